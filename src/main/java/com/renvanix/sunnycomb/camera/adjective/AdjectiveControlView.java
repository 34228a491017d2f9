/*
 * A sliding panel that builds one editable row plus up to seven labelled AdjectiveButtonView rows
 * and coordinates their states. A row click puts the tapped row into the feeling state and every
 * other row into the shutter state; a shutter tap resets every row, and feeling taps are passed on
 * to the FeelingListener. button_area and caulking are looked up when the view is attached, and
 * init(width, height) supplies the row height and slide distance, so both must come before
 * createAdjectiveButtons and open. The panel slides in from the left, and close() slides it back
 * and then sets it GONE.
 */
package com.renvanix.sunnycomb.camera.adjective;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.common.ViewPropertyAnimatorHelper;

import java.util.List;

/**
 * 形容詞区画。形容詞ボタンをすべて含む。
 */
public class AdjectiveControlView extends RelativeLayout implements View.OnClickListener {

    // 形容詞ボタンの配置先
    private RelativeLayout button_area;
    private View caulking;

    // アニメ用
    private ViewPropertyAnimatorHelper mHelper = new ViewPropertyAnimatorHelper();

    // 外にわたすリスナ
    private FeelingListener mFeelingListener = null;

    private LayoutInflater mInflater = null;

    // 編集フィールドがある区画なので、Viewを閉じた時に「キャンセル」と「完了」の役目ができるようにするためのフラグ
    private boolean mAbleToClose = false;
    /**
     * Set only by init(width, height); until then rows are created 0 px tall and the slide
     * distance is 0.
     */
    private int mHeight = 0;
    private int mWidth = 0;

    public AdjectiveControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setVisibility(View.GONE);
    }

    public void setFeelingListener(FeelingListener mFeelingListener) {
        this.mFeelingListener = mFeelingListener;
    }

    public void setAbleToClose(boolean able) {
        mAbleToClose = able;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The lookups happen here, so button_area is null and createAdjectiveButtons would fail
        // until the view is attached.
        init();
    }

    private void init() {
        button_area = (RelativeLayout) findViewById(R.id.button_area);

        // 透過部区画透明コンテンツ
        caulking = findViewById(R.id.caulking);

        // タップ時にsetAbleToCloseのフラグで閉じるか判断する
        caulking.setVisibility(View.VISIBLE);
        caulking.setOnClickListener(this);
    }

    // AdjectiveButtonViewの生成、配置する
    private void addAdjectiveLineView(int index, int bgColor, int feelingBgColor,
                                      String label, Typeface tf, int height) {
        // Viewにidをつける
        int currentId = index + 1;
        int aboveId = index;

        // Inflated without attaching, then added to button_area once its init, listener and layout
        // params are set.
        AdjectiveButtonView v = (AdjectiveButtonView) mInflater.inflate(R.layout.adjective_button_view, this, false);
        v.init(index, bgColor, feelingBgColor, label, tf);
        v.setAdjectiveListener(adjectiveListener);
        v.setLayoutParams(currentId, aboveId, height);

        button_area.addView(v);
    }

    public void createAdjectiveButtons(List<String> labelList, int idBgColorArray, int feelingBgColor) {
        Typeface tfRegular = SCFontStyle.getInstance().getRegular();
        TypedArray bgColorArray = getResources().obtainTypedArray(idBgColorArray);

        int bgNo = 0;
        int currentIndex = 0;
        // 形容詞入力（先頭index=0,背景色=TRANSPARENT,右側感度ボタン背景色=feelingBgColor)
        addAdjectiveLineView(currentIndex++, Color.TRANSPARENT, feelingBgColor, null, tfRegular, mHeight);
        if(labelList == null || labelList.size() == 0) {
            if(bgColorArray != null) {
                bgColorArray.recycle();
            }
            return;
        }

        // 最大7つに制限
        int listSize;
        // Labels past the seventh are dropped, so at most eight rows exist.
        if(labelList.size() > 7) {
            listSize = 7;
        } else {
            listSize = labelList.size();
        }

        for(int i = 0; i < listSize; i++) {
            String adjective = labelList.get(i);
            // Colours are taken from the typed array in order; a missing entry gives
            // Color.TRANSPARENT.
            int bgColor = bgColorArray.getColor(bgNo++, Color.TRANSPARENT);
            addAdjectiveLineView(currentIndex++, bgColor, feelingBgColor, adjective, tfRegular, mHeight);
        }

        if(bgColorArray != null) {
            bgColorArray.recycle();
        }
    }

    public void init(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public boolean open(int delay) {
        // A panel that is already visible returns false and is not animated again.
        if(getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            // 各ボタンを表示してから、左からスライドして表示

            int size = button_area.getChildCount();
            // Rows start GONE from their own constructor, so each one is made visible before the
            // slide.
            for(int i = 0; i < size; i++) {
                AdjectiveButtonView buttonWrapper = (AdjectiveButtonView) button_area.getChildAt(i);
                buttonWrapper.setVisibility(View.VISIBLE);
            }
            caulking.setVisibility(View.VISIBLE);
            setTranslationX(-mWidth);
            mHelper.anim(this, delay, 300, null).translationX(0);

            return true;
        } else {
            return false;
        }

    }

    public void changeStatus(String target) {
        boolean targetFound = false;
        for(int i = 0; i < button_area.getChildCount(); i++) {
            AdjectiveButtonView v = (AdjectiveButtonView) button_area.getChildAt(i);
            String label = v.getLabel();
            // TextUtils.equals treats two nulls as equal. Neither branch animates: the matching
            // row shows its strip at once and all others show the shutter.
            if(TextUtils.equals(label, target)) {
                v.showFeeling(false);
                targetFound = true;
            } else {
                v.showShutter(false);
            }
        }

        // 一致する形容詞ボタンがない場合は入力欄にセットする
        if(!targetFound) {
            for(int i = 0; i < button_area.getChildCount(); i++) {
                AdjectiveButtonView v = (AdjectiveButtonView) button_area.getChildAt(i);
                if(v.isEditMode()) {
                    v.setEditText(target);
                    // The first loop put the edit row in the shutter state; hideShutter(false)
                    // removes that icon and sets the row to initial before the strip appears.
                    v.hideShutter(false);
                    v.showFeeling(false);
                    break;
                }
            }
        }
    }

    /**
     * リストを左に隠す
     */
    public boolean close() {
        return close(new AnimatorListenerAdapter() {
            // 正常終了後
            @Override
            public void onAnimationEnd(Animator animation) {
                AdjectiveControlView.this.setVisibility(View.GONE);
            }
        });
    }

    public boolean close(AnimatorListenerAdapter listener) {

        // Always returns true. The given listener decides what happens after the slide, and only
        // the no-argument close sets the panel GONE, which open needs before it runs again.
        mHelper.anim(this, 0, 300, listener).translationX(-mWidth);

        return true;
    }

    private void showFeelingButton(View target) {
        for(int i = 0; i < button_area.getChildCount(); i++) {
            AdjectiveButtonView v = (AdjectiveButtonView) button_area.getChildAt(i);
            // Rows are compared by identity: the clicked row slides its strip in and all the
            // others fade their shutter in.
            if(target == v) {
                v.showFeeling(true);
            } else {
                v.showShutter(true);
            }
        }
    }

    public boolean resetViews() {
        boolean isExecuted = false;
        // A hidden panel is left alone. Otherwise every row is asked to hide both overlays, and
        // the result is true if any row was not already initial.
        if(getVisibility() == View.GONE) {
            isExecuted = false;
        } else {
            for(int i = 0; i < button_area.getChildCount(); i++) {
                AdjectiveButtonView view = (AdjectiveButtonView) button_area.getChildAt(i);
                if(view.hideFeeling()) {
                    isExecuted = true;
                }
                if(view.hideShutter(true)) {
                    isExecuted = true;
                }
            }
        }

        return isExecuted;
    }

    private AdjectiveListener adjectiveListener = new AdjectiveListener() {
        @Override
        public void onClick(AdjectiveButtonView v) {
            // 自分が選択されたとき。
            showFeelingButton(v);
        }

        @Override
        public void onClickFeeling(String adjective, int feelingIndex) {
            if(mFeelingListener != null) {
                mFeelingListener.onClickFeeling(adjective, feelingIndex);
            }
        }

        @Override
        public void onClickShutter() {
            // A shutter tap on any row returns every row to its initial state.
            resetViews();
        }
    };

    // これは透過区画タップ時に呼び出される
    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        // 半透過画像をタップすれば画面を消したい。
        // ただし、閉じることが許可されていない場合はここでははじく。
        if(mAbleToClose && v == caulking) {
            // Both the slide-away and the keyboard closing need mAbleToClose; without it, taps on
            // the caulking do nothing.
            close();
            closeKeyboard();
        }
    }

}
