/*
 * A list row that starts hidden and, once init has looked up its child views, shows either an
 * editable adjective field (row 0) or a fixed label. Each row moves between three states held in
 * mStatus: initial, a faded-in shutter icon, or a slid-in strip of five feeling buttons over a
 * colour-fading backdrop. Taps on the row, the shutter and the feeling buttons go to one
 * AdjectiveListener, and a feeling tap passes the row's current text and a 1-to-5 score. The show
 * and hide methods return false and do nothing when the current state makes the call a no-op, so
 * callers can tell whether anything changed.
 */
package com.renvanix.sunnycomb.camera.adjective;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.ViewPropertyAnimatorHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 形容詞ボタンを画像化した画像のボタン。
 * Editテキストが含まれている場合と、含まれていない場合がある。
 */
@SuppressLint("ClickableViewAccessibility")
public class AdjectiveButtonView extends RelativeLayout implements TextView.OnEditorActionListener, View.OnTouchListener {

    // 状態
    // ・初期表示
    // ・シャッター表示状態
    // ・感度ボタン表示状態
    private static final int STS_INITIAL = 1000;
    private static final int STS_SHUTTER = 1001;
    private static final int STS_FEELING = 1002;

    /**
     * hideShutter and hideFeeling set this back to STS_INITIAL only when their fade or slide ends,
     * so during the animation the row still counts as showing.
     */
    private int mStatus = STS_INITIAL;

    // 形容詞
    private TextView text_label;
    private EditText edit_adjective;

    // シャッターアイコン
    private View shutter;

    // 座布団。シャッターアイコン時もフィーリングボタン時に表示される際にも
    // どちらも透明な状態と不透明な状態に切り替えるときに使う
    private View zabuton;

    // 感度ボタン
    private View feeling_area;
    private List<FeelingButton> feeling_buttons;

    // マスター発生時タップ用背景色（デフォルト値）
    private int mTapColor;

    // マスター背景色（デフォルト値）
    private int mBgColor;
    /**
     * Target colour of the zabuton fade in startAnimBgColor. mBgColor is only set for label rows,
     * so for row 0 it stays 0, which is fully transparent, and onTouch restores that value on
     * release.
     */
    private int mFeelingBgColor;

    // リスナー
    private AdjectiveListener mAdjectiveListener = null;

    private ViewPropertyAnimatorHelper mHelper = new ViewPropertyAnimatorHelper();

    public AdjectiveButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rows stay GONE until AdjectiveControlView.open makes each child visible.
        super.setVisibility(View.GONE);

        // Filled by findViews in the order button_feeling1 to button_feeling5; that order becomes
        // each button's index and so its score.
        feeling_buttons = new ArrayList<FeelingButton>();
    }

    public void setAdjectiveListener(AdjectiveListener mAdjectiveListener) {
        this.mAdjectiveListener = mAdjectiveListener;
    }

    private void findViews() {
        // 形容詞
        text_label = (TextView) findViewById(R.id.text_label);
        edit_adjective = (EditText) findViewById(R.id.edit_adjective);

        // シャッターアイコン
        shutter = findViewById(R.id.shutter);

        // 感度
        zabuton = findViewById(R.id.zabuton);
        feeling_area = findViewById(R.id.feeling_area);

        int[] feelingButtonIds = {R.id.button_feeling1, R.id.button_feeling2,
                R.id.button_feeling3, R.id.button_feeling4, R.id.button_feeling5};

        for(int i = 0; i < feelingButtonIds.length; i++) {
            feeling_buttons.add((FeelingButton)findViewById(feelingButtonIds[i]));
        }
    }

    private void setListener() {
        // Goes through the overridden setOnClickListener below, which also hooks up the tap colour
        // change.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ここにきたら選択されたことにする
                notifyOnClick();
            }
        });

        // Makes the strip clickable, so taps between the feeling buttons are taken by it instead
        // of falling through to the row.
        feeling_area.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 特に何もしないようにします
            }
        });

        shutter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ここにきたら選択されたことにする
                notifyOnClickShutter();
            }
        });
        // リスナの作成
        for(int i = 0 ; i < feeling_buttons.size() ; i++) {
            FeelingButton v = feeling_buttons.get(i);
            v.setOnClickListener(feelingButtonClickListener);
            // Index i is 0-based; feelingButtonClickListener adds 1 to report scores 1 to 5.
            v.setIndex(i);
        }
    }

    /**
     * 全体の色をセットする
     * @param index リスト番号。0が形容詞入力するリスト。
     * @param bgColor 背景色
     * @param feelingBgColor 感度をクリックしたときの背景色
     * @param label 形容詞のラベル
     * @param tf フォント
     */
    public void init(int index, int bgColor, int feelingBgColor, String label, Typeface tf) {
        // 各種ビューの参照
        findViews();

        // reset needs the views from findViews, so this order must hold; it puts the row back to
        // STS_INITIAL with the shutter, zabuton and feeling strip gone.
        reset();
        // 各種リスナーの登録
        setListener();

        // タップ時の背景色
        mTapColor = getResources().getColor(R.color.adjective_tap);

        // 座布団は非表示
        // --------------
        // ・シャッター表示するときに座布団を使う
        zabuton.setVisibility(View.GONE);
        mFeelingBgColor = feelingBgColor;
        // Row 0 is the free-text row: it keeps the layout's background and its label text is never
        // set, so feeling taps read the EditText instead.
        if(index == 0) {
            edit_adjective.setTypeface(tf);
            edit_adjective.setVisibility(View.VISIBLE);

            // テキストが入力されて「次へ」が押されたら
            edit_adjective.setOnEditorActionListener(this);
        } else {
            // ここではviewを覆っている区画の色を設定。
            // --------------------------------------------------
            mBgColor = bgColor;
            setBackgroundColor(mBgColor);
            text_label.setText(label);
            text_label.setTypeface(tf);

            // EditTextは消す
            edit_adjective.setVisibility(View.GONE);
        }
    }

    /**
     * Edit mode is decided only by the EditText's visibility, which init sets from the row index.
     */
    public boolean isEditMode() {
        return edit_adjective.getVisibility() == View.VISIBLE;
    }

    /**
     * 縦方向の位置を決める。
     * above以下に配置されるようにviewIdを指定する。
     * @param id 自分のView id
     * @param above このIDよりも下に配置される
     * @param heightPixel viewの高さ（px）
     */
    public void setLayoutParams(int id, int above, int heightPixel) {
        // Example: AdjectiveControlView gives row index 2 the id 3 and places it below id 2, the
        // row before it, so the rows stack in creation order.
        setId(id);
        // 幅は親いっぱいに広げる
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, heightPixel);
        params.addRule(RelativeLayout.BELOW, above);
        setLayoutParams(params);
    }

    // シャッター表示
    public boolean showShutter(boolean anim) {
        if(mStatus == STS_SHUTTER) {
            return false;
        } else {
            // Only the state and the shutter change here; a feeling strip or zabuton that is
            // already showing is left as it is.
            mStatus = STS_SHUTTER;
            // ------------
            // シャッター表示状態にするパターンは主に2パターンある。
            // １．直前まで感度ボタンを表示させていたものを非表示にするパターン。
            // ２．直前まで形容詞（テキスト表示）だったものを、シャッターを表示させるパターン。
            // 座布団はシャッターアイコンが見えなくなるので座布団は出さない。

            shutter.setVisibility(View.VISIBLE);
            if(anim) {
                // Fades from fully transparent to opaque through the helper.
                shutter.setAlpha(0.0f);
                mHelper.anim(shutter).alpha(1.0f);
            } else {
                shutter.setAlpha(1.0f);
            }

            // 編集モードだったら、キーボードを閉じる
            if(isEditMode()) {
                closeKeyboard();
            }

            return true;
        }
    }

    // シャッター消す
    public boolean hideShutter(boolean alpha) {
        // Any non-initial state, including STS_FEELING, goes ahead and removes the shutter.
        if(mStatus == STS_INITIAL) {
            return false;
        } else {
            if(alpha) {
                // With alpha, the state becomes STS_INITIAL only in onAnimationEnd, so a
                // showShutter call during the fade still sees STS_SHUTTER and returns false.
                mHelper.anim(shutter, 0, 300, new AnimatorListenerAdapter() {
                    // アニメ終了後に実行
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        shutter.setVisibility(View.GONE);
                        mStatus = STS_INITIAL;
                    }
                }).alpha(0.0f);
            } else {
                shutter.setAlpha(0.0f);
                shutter.setVisibility(View.GONE);
                mStatus = STS_INITIAL;
            }
            return true;
        }
    }

    /**
     * 感度を表示させる。
     * @param alpha trueの場合、感度ボタンを左からスライドさせて表示する
     */
    public boolean showFeeling(boolean alpha) {
        // Checking only STS_FEELING lets a row in the shutter state switch straight to the strip;
        // the shutter icon itself is not hidden here.
        if(mStatus == STS_FEELING) {
            return false;
        } else {
            // シャッター表示されているものを非表示にして、次に感度ボタン表示にする。
            mStatus = STS_FEELING;
            feeling_area.setVisibility(View.VISIBLE);
            if(alpha) {
                // Starts one full row width to the left of its place and slides back to 0.
                feeling_area.setTranslationX(-getWidth());
                mHelper.anim(feeling_area, 400, 300, null).translationX(0);
            } else {
                feeling_area.setTranslationX(0);
            }
            // Fades the zabuton in from transparent to mFeelingBgColor, with or without the slide.
            startAnimBgColor(true);

            return true;
        }
    }

    public boolean hideFeeling() {
        // Runs from either shown state; in the shutter state it still slides the hidden strip and
        // asks for a reverse fade, which startAnimBgColor skips when the zabuton is gone.
        if(mStatus == STS_INITIAL) {
            return false;
        } else {
            mHelper.anim(feeling_area, 100, 300, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    feeling_area.setVisibility(View.GONE);
                    mStatus = STS_INITIAL;
                }
            }).translationX(-getWidth());

            startAnimBgColor(false);

            return true;
        }
    }

    public void startAnimBgColor(boolean forward) {
        // The forward fade always runs; the backward fade runs only while the zabuton is visible,
        // so hiding a row whose backdrop never faded in does nothing.
        if(forward || zabuton.getVisibility() != View.GONE) {
            // Colour 0 is fully transparent, so forward fades from clear to mFeelingBgColor and
            // backward fades the other way; ArgbEvaluator blends each ARGB channel instead of the
            // raw int.
            int colorFm = (forward ? 0 : mFeelingBgColor);
            int colorTo = (forward ? mFeelingBgColor : 0);

            zabuton.setVisibility(View.VISIBLE);
            ObjectAnimator anim = ObjectAnimator.ofInt(zabuton, "backgroundColor", colorFm, colorTo);
            anim.setEvaluator(new ArgbEvaluator());
            anim.setDuration(600);

            // Only the backward fade hides the zabuton at its end, and that is what makes the
            // check above skip a second backward fade.
            if(!forward) {
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        zabuton.setVisibility(View.GONE);
                    }
                });
            }
            anim.start();
        }
    }

    private void reset() {
        // 各種アニメをリセット
        text_label.setAlpha(1.0f);
        shutter.setVisibility(View.GONE);
        zabuton.setVisibility(View.GONE);
        feeling_area.setVisibility(View.GONE);

        mStatus = STS_INITIAL;
    }

    private boolean isBlank(String txt) {
        // TextUtils.isEmpty runs first because trimSpace would throw on null; a lone full-width
        // space counts as blank, "a " does not.
        return TextUtils.isEmpty(txt) || trimSpace(txt).length() <= 0;
    }

    // TrimSpaceと言いつつ、全角半角スペースの除去機能もあります
    public String trimSpace(String orgStr) {
        // Needs a non-null string. Example: a full-width space, a space, "abc" and a space give st
        // 2 and len 5, so substring(2, 5) returns "abc"; when there is nothing to strip, the same
        // object comes back.
        int len = orgStr.length();
        int st = 0;
        char[] value = orgStr.toCharArray();
        char[] val = value;

        // 文字コード32（半角スペース）以下の値と0x3000(全角スペース)をスペースとみなして文字列を削除する
        while ((st < len) && ((val[st] <= ' ') || (val[st] == 0x3000))) {
            st++;
        }
        // The st < len test also stops this loop for an all-space string, which then yields an
        // empty string.
        while ((st < len) && ((val[len - 1] <= ' ') || (val[len - 1] == 0x3000))) {
            len--;
        }

        return ((st > 0) || (len < value.length)) ?
                orgStr.substring(st, len) : orgStr;
    }

    public void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides whichever soft keyboard is open for this row's window.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // クリックリスナーがある場合のみタップ色の切り替えを行う
        setOnTouchListener(l == null ? null : this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_MOVE leaves the tap colour in place until UP or CANCEL arrives.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWNの時にタップ用色に変更
                setBackgroundColor(mTapColor);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_UP/ACTION_CANCELの時に背景色に戻す
                setBackgroundColor(mBgColor);
                break;
        }
        // Viewに伝搬させたいので false
        return false;
    }

    private void notifyOnClick() {
        if(mAdjectiveListener != null) {
            mAdjectiveListener.onClick(this);
        }
    }

    private void notifyOnClickShutter() {
        if(mAdjectiveListener != null) {
            mAdjectiveListener.onClickShutter();
        }
    }

    private void notifyOnClickFeeling(String adjective, int index) {
        if(mAdjectiveListener != null) {
            mAdjectiveListener.onClickFeeling(adjective, index);
        }
    }

    /**
     * One listener is shared by all five buttons. It reports only when a listener is set, and it
     * reads the adjective at tap time, so edits made after init are included.
     */
    private OnClickListener feelingButtonClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v instanceof FeelingButton) {
                if(mAdjectiveListener != null) {
                    FeelingButton feelingButton = (FeelingButton) v;

                    // 対象のボタンが登録された形容詞を特定
                    String adjective;
                    if(isEditMode()) {
                        adjective = edit_adjective.getText().toString();
                    } else {
                        adjective = text_label.getText().toString();
                    }
                    // 感度を決定
                    int feeling = feelingButton.getIndex();
                    // コールバックに通知
                    notifyOnClickFeeling(adjective, feeling + 1); // 5段階で1-5を表すのでインデックス番号に1を加える
                }
            }
        }
    };

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other actions, and Next on blank text, return false so the editor handles them as usual;
        // blank input such as only spaces is cleared to an empty field.
        if(actionId == EditorInfo.IME_ACTION_NEXT) {
            String adjective = v.getText().toString();
            if(isBlank(adjective)) {
                setEditText("");
            } else {
                // 選択されたことにする
                notifyOnClick();
                // フォーカスもはずす
                edit_adjective.clearFocus();
                closeKeyboard();
                return true;
            }
        }
        return false;
    }

    public void setEditText(String text) {
        // Guards against calls made before init has found the views.
        if(edit_adjective != null) {
            edit_adjective.setText(text);
        }
    }

    public String getLabel() {
        // Returns null before init; for row 0 it returns whatever the layout gave the label, since
        // init never sets it.
        return (text_label == null ? null : text_label.getText().toString());
    }
}
