/*
 * One row of the search list: an icon, the combined place text, and a remove button shown only for
 * history entries. init() must be called after inflation, because each setter does nothing while
 * its child view is null. Pressing remove detaches the button's own click listener and slides the
 * row off to the right by the display width. Only when that animation ends does the row's key go
 * to the OnRemoveButtonClickListener.
 */
package com.renvanix.sunnycomb.hex.search;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.libwnianim.ModAnimListener;
import com.renvanix.libwnianim.ModTranslateAnim;
import com.renvanix.libwniview.view.ModImageView;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.CommonParams;

public class SearchListLine extends RelativeLayout {

    private static final int DURATION = 200; // アニメーションの時間

    /**
     * Key of the item bound now; the adapter replaces it on every bind, and it is read when the
     * slide ends.
     */
    private String key = null;
    // 履歴削除リスナー定義
    private OnRemoveButtonClickListener onRemoveButtonClickListener = null;

    private ImageView icon;
    private TextView text_locale;
    private ModImageView button_close;

    // コンストラクタ
    public SearchListLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // インフレート後の初期化
    public void init() {
        find();
    }

    private void find() {
        icon = (ImageView)findViewById(R.id.icon);
        text_locale = (TextView) findViewById(R.id.text_locale);
        button_close = (ModImageView) findViewById(R.id.button_close);
    }

    /**
     * 履歴削除ボタン
     * ONの場合に削除ボタンとクリックイベントを設定し、OFFの場合削除ボタンを消す
     * 
     * @param isSet (IN) true/false:ON/OFF
     */
    public void setCloseButtonEnabled(boolean isSet) {
        
        if(button_close != null) {
            if(isSet) {
                // 履歴の場合
                button_close.setGrayoutFilter();
                button_close.setVisibility(View.VISIBLE);
    
                // クリック処理の設定
                button_close.setOnClickListener(new OnClickListener(){
                    // The listener removes itself on first click, so a double tap reports only one
                    // removal; the next bind installs a fresh one.
                    @Override
                    public void onClick(View v) {
                        
                        // ダブルクリックがあって2回クリックイベントが起きるので、リスナの削除
                        button_close.setOnClickListener(null);
                        
                        // 通知
                        nofityOnClick();
                    }
                });
            } else {
                // フリーワード入力の場合
                button_close.removeGrayoutFilter();
                // Hidden with its listener cleared, so a recycled row for a typed-search entry
                // cannot report a removal.
                button_close.setVisibility(View.GONE);
    
                // クリック処理に設定されたリスナを除去する
                button_close.setOnClickListener(null);
            }
        }
        
    }
    
    /**
     * ピンの情報を履歴に加える場合に、JSON用のKEYを設定する
     * 
     * @param key (IN) JSON用のKEY
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * 履歴削除イベントへの登録
     * 
     * @param listener
     */
    public void setOnRemoveButtonClickListener(OnRemoveButtonClickListener listener) {
        onRemoveButtonClickListener = listener;
    }

    /**
     * クリックイベント通知
     * アニメーション後に設定した履歴削除イベントを通知する
     */
    private void nofityOnClick() {
        
        // Without a listener the row does not animate either, so the click has no visible effect.
        if(onRemoveButtonClickListener != null) {
            // 履歴削除時右にスライドさせて削除する為
            int parentWidth = CommonParams.getInstance().getDispWidth();

            // Slides from x 0 to the display width over DURATION ms.
            startAnimation(new ModTranslateAnim(0, parentWidth, 0, 0, 0, DURATION,
                    new ModAnimListener() {
            
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Reports whatever key is bound when the animation ends.
                    onRemoveButtonClickListener.onClick(key);
                }
            }));
        }    
    }

    /**
     * 検索項目のフォントを設定する
     * @param typeface
     */
    public void setTypeface(Typeface typeface) {
        if(text_locale != null) {
            text_locale.setTypeface(typeface);
        }
    }

    public void setLocale(String locale, String country) {
        if(text_locale != null) {

            // Example: ("Springfield", "IL") shows "Springfield, IL"; a null or "" country shows
            // just "Springfield".
            if(country == null || country.equals("")) {
                text_locale.setText(locale);
            } else {
                String combine = String.format("%s, %s", locale, country);
                text_locale.setText(combine);
            }
        }
    }

    /**
     * 検索項目のアイコンを設定する
     * @param type 設定するアイコンの種類
     */
    public void setIcon(SearchType type) {
        if (icon != null) {
            // Only current-location and world rows get an icon; location-search rows hide it.
            switch (type) {
                case CURRENT_LOCATION:
                    icon.setImageResource(R.drawable.icon_gps);
                    icon.setVisibility(View.VISIBLE);
                    break;
                case AROUND_THE_WORLD:
                    icon.setImageResource(R.drawable.icon_world);
                    icon.setVisibility(View.VISIBLE);
                    break;
                default:
                    icon.setVisibility(View.GONE);
                    break;
            }
        }
    }

    //--------------------------------------------------------------------------------
    // 履歴削除イベント
    //--------------------------------------------------------------------------------
    public interface OnRemoveButtonClickListener{
        /**
         * 履歴削除ボタンのクリックイベント
         *
         * @param key
         * 履歴に保存しておくべきKEY
         */
        public void onClick(String key);
    }
}
