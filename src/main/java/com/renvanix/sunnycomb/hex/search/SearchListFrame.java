/*
 * Search panel that ties a text box, a result list and the saved search history together. init
 * must run after inflation: it finds the child views, wires the cancel text to the given Runnable,
 * attaches the keyboard and text listeners, and creates SearchHistory. Typed text of three or more
 * characters, or closing the keyboard, sends an HTTP query. Its JSON array reply goes through
 * parse with the history flag false. Empty text shows history instead, through the same parse path
 * with the flag true. stopTask cancels any earlier request before each new one, and show, hide and
 * hideQuickly animate the panel's visibility.
 */
package com.renvanix.sunnycomb.hex.search;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.libwnianim.ModAlphaAnim;
import com.renvanix.libwnianim.ModAnimListener;
import com.renvanix.libwnianim.ModAnimSet;
import com.renvanix.libwnianim.ModTranslateAnim;
import com.renvanix.libwnihttp.HttpGetTask;
import com.renvanix.libwnihttp.HttpListener;
import com.renvanix.libwnijson.ModJSONArray;
import com.renvanix.libwnijson.ModJSONObject;
import com.renvanix.libwniutil.UtilUrl;
import com.renvanix.libwniview.view.ModEditText;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.ColorManager;
import com.renvanix.sunnycomb.common.JsonPath;
import com.renvanix.sunnycomb.common.SCFontStyle;

import org.json.JSONException;

public class SearchListFrame extends RelativeLayout {

    /**
     * searchLocale adds the q parameter and a time value to this base to build each request.
     */
    private static final String URL_BASE = "http://g.api.example/grpt/api/api_search_loc.cgi";
    /**
     * hide waits this long before fading, so it reports a total of 500 + 200 = 700 ms.
     */
    private static final int ANIM_OFFSET   = 500;  // アニメーション待ち時間
    private static final int ANIM_DURATION = 200;  // アニメーション時間

    private ModEditText edit_search;
    private SearchListView list_search;
    private View loading;
    private TextView text_cancel;

    /**
     * The request in flight; null once stopTask has run.
     */
    private HttpGetTask httpGetTask = null;
    private Runnable runnable = null;
    /**
     * The listener is read when an animation ends, so if hide or hideQuickly is called again
     * before then, the newer listener is the one notified.
     */
    private ModAnimListener modAnimListener;
    /**
     * Null until init, so updateHistory and saveSearchHistory do nothing before it.
     */
    private SearchHistory searchHistory;

    /*
     * 履歴削除イベントの通知
     */
    private SearchListLine.OnRemoveButtonClickListener onRemoveButtonClickListener = new SearchListLine.OnRemoveButtonClickListener(){
        @Override
        public void onClick(String key) {
            // 指定したキーの履歴を削除し、履歴ビューを更新する
            if(searchHistory != null) {
                // The list is reloaded only when removeHistory reports that the rebuilt history
                // was written.
                if(searchHistory.removeHistory(key)) {
                    updateHistory();
                }
            }
        }
    };
    /**
     * The last text the change listener saw; it filters out repeated change events and is the
     * query sent when the keyboard closes.
     */
    private String prevText = null;

    /*
     * キーボード下げリスナー
     */
    private ModEditText.KeyboardListener keyboardListener = new ModEditText.KeyboardListener() {
        @Override
        public void onClose(int keycode) {

            // 検索文字列を指定して画面更新
            searchLocale(true, prevText);
        }
    };

    /*
     * テキスト変更リスナー
     */
    private ModEditText.TextChangedListener textChangedListener = new ModEditText.TextChangedListener() {
        @Override
        public void afterTextChanged(String text) {

            // 前回と異なる文字列の場合のみ検索する
            if(prevText == null || !prevText.equals(text)) {
                searchLocale(false, text);
            }

            prevText = text;
        }
    };

    /*
     * コンストラクタ
     */
    public SearchListFrame(Context context) {
        super(context);
    }
    public SearchListFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /*
     * 初期化処理
     */
    public void init(Context context, Runnable run) {
        // initWidget must run before the calls after it, since they use the views it finds.
        runnable = run;
        initWidget();
        setListener();
        setFontStyle();
        edit_search.setKeyboardListener(keyboardListener);
        edit_search.setTextChangedListener(textChangedListener);
        edit_search.showKeyboard();
        list_search.initListView(context, onRemoveButtonClickListener);
        loading.setVisibility(View.GONE);

        // 背景色設定
        ColorManager.getInstance().addOnColorChangedListener("SearchListFrame", 0.8F, new ColorManager.OnColorChangedListener() {
            @Override
            public void onChanged(ColorManager.ColorOfTime colorOfTime, int duration, int currentColor, int nextColor) {
                setBackgroundColor(currentColor);
            }
        });
        
        // 検索履歴のオブジェクトを取得して履歴の表示を更新する
        searchHistory = new SearchHistory(context);
        updateHistory();
    }

    private void setFontStyle() {
        Typeface tf = SCFontStyle.getInstance().getRegular();
        text_cancel.setTypeface(tf);
        edit_search.setTypeface(tf);
    }

    // リスナー設定
    private void setListener() {
        if (text_cancel != null) {
            text_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (runnable != null) runnable.run();
                }
            });
        }
    }

    // ウィジェット
    private void initWidget() {
        list_search = (SearchListView) findViewById(R.id.list_search);
        loading = findViewById(R.id.loading);
        text_cancel = (TextView) findViewById(R.id.text_cancel);
        edit_search = (ModEditText) findViewById(R.id.edit_search);
    }

    public boolean show() {
        boolean flag = false;
        // Returns false and does nothing when the panel is already visible.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);

            // 検索履歴を取得してリスト表示に反映させる
            updateHistory();
            ModAnimSet anim = new ModAnimSet(true, 0, ANIM_DURATION);
            anim.addAnimation(new AlphaAnimation(0, 1));
            // Slides up from 300 px below while fading in, over ANIM_DURATION.
            anim.addAnimation(new TranslateAnimation(0, 0, 300, 0));
            startAnimation(anim);
            flag = true;
        }
        return flag;
    }

    /*
     * フレームを高速で消す
     * 主に選択後の高速消去用
     */
    public void hideQuickly(ModAnimListener listener) {
        // When the panel is already hidden, nothing runs and the listener is never called.
        if (getVisibility() == View.VISIBLE) {
            modAnimListener = listener;
            // Fades out without delay; at the end it hides the view, closes the keyboard, then
            // notifies modAnimListener.
            Animation anim = new ModAlphaAnim(1, 0, 0, ANIM_DURATION,
                new ModAnimListener() {
                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.GONE);

                    if(edit_search != null) {
                        edit_search.hideKeyboard();
                    }

                    if(modAnimListener != null) {
                        modAnimListener.onAnimationEnd(animation);
                    }
                }
            });
            startAnimation(anim);
        }
    }

    public int hide(boolean flag, ModAnimListener listener) {

        int duration = -1;
        if (getVisibility() != View.VISIBLE) {
            // -1 tells the caller that no animation was started and the listener will not be
            // called.
            return duration;
        }
        modAnimListener = listener;
        ModAnimSet anim = new ModAnimSet(true, ANIM_OFFSET, ANIM_DURATION, new ModAnimListener() {
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
                if(modAnimListener != null) {
                    modAnimListener.onAnimationEnd(animation);
                }
            }
        });
        anim.addAnimation(new ModAlphaAnim(1, 0, 0, ANIM_DURATION));
        if (flag) {
            // With flag set, the panel also slides down by its own height while fading.
            anim.addAnimation(new ModTranslateAnim(0, 0, 0, getHeight(), 0, ANIM_DURATION));
        }
        startAnimation(anim);
        duration = ANIM_OFFSET + ANIM_DURATION;

        return duration;
    }
    
    /**
     * Cancels any pending request and empties the list.
     */
    private void reset() {
        stopTask();
        list_search.reset();
    }

    public void searchLocale(boolean enter, String value) {
        if (value == null || value.length() == 0) {
            reset();

            // 履歴を表示する
            updateHistory();

        } else if (enter || value.length() >= 3) {

            String url;
            log("*** search ["+value+"]");
            // Cancels the previous request so only one task is held at a time.
            stopTask();

            // API呼び出し
            url = new UtilUrl(URL_BASE).add("q", value).addTime().get();
            httpGetTask = new HttpGetTask(new HttpListener.OnHttpTaskListener() {
                public void onStart() {
                    loading.setVisibility(View.VISIBLE);
                }

                public void onFinish(HttpListener.HttpResult result, String json) {
                    loading.setVisibility(View.GONE);
                    // On a non-OK result the loading indicator is hidden and the list stays as it
                    // was.
                    if (result == HttpListener.HttpResult.RES_OK) {
                        parse(json, false);
                    }
                }
            });
            httpGetTask.start(url);
        }
    }

    /**
     * 地名検索/履歴表示
     *
     * @param json 地名検索JSONデータ/履歴JSONデータ
     * @param history true:JSONデータは履歴 false:JSONデータは地名検索
     */
    private void parse(String json, boolean history) {
        // No stored history (null) leaves the list untouched; the empty-text path has already
        // cleared it.
        if (json == null) return;

        try {
            // Clears the list first, so new results replace the rows instead of being appended.
            reset();
            ModJSONArray locations = new ModJSONArray(json);
            // 地名検索JSONデータ/履歴JSONデータから検索リストを作成する
            for (int i = 0; i < locations.length(); i++) {
                ModJSONObject location = locations.getModJSONObject(i);

                String key = location.getString("Key",null);
                String localizedName = location.getString("LocalizedName",null);
                // Nested fields are read by path; createJsonObj writes history in this same shape,
                // so saved entries read back the same way as API results.
                String countryName = JsonPath.getString(location, "Country.LocalizedName");
                String abbreviation = JsonPath.getString(location, "AdministrativeArea.abbreviation");
                String lat = location.getString("lat",null);
                String lon = location.getString("lon",null);

                // Each row is typed SEARCH_LOCATION; the history flag alone decides whether its
                // remove button shows.
                list_search.addLine(key, localizedName, countryName, abbreviation, lat, lon, history,
                        SearchType.SEARCH_LOCATION);
            }
        } catch (JSONException e) {
            // On a parse error the list ends up empty, including rows added before the failure.
            reset();
        }

        // 最上部を選択する
        list_search.invalidateViews();
        // Scrolls back to the first row after each reload.
        list_search.setSelection(0);
    }

    public void setOnSearchItemClickListener(SearchListView.OnSearchItemClickListener listener) {
        // Calls made before init are ignored, because the list view is found there.
        if (list_search != null) {
            list_search.setOnSearchItemClickListener(listener);
        }
    }

    private void log(String msg) {
    }

    private void stopTask() {
        if (httpGetTask != null) {
            // 通信タスクのキャンセル
            httpGetTask.cancel(true);
        }
        httpGetTask = null;
    }

    /**
     * 指定した検索項目の情報を検索履歴に加える
     * 
     * @param pin (in) 検索項目の情報
     */
    public void saveSearchHistory(SearchListInfo pin) {
        
        // Only preferences and the cache are updated; the list shows the new entry on the next
        // updateHistory, through show, empty text or a removal.
        if(searchHistory != null) {
            // 検索項目の情報を検索履歴に追加する
            searchHistory.addHistory(pin);
        }
    }
    
    /**
     * 検索履歴をプリファレンスから読み込み、addLineで追加できる形に変換して
     * リストを更新する
     */
    private void updateHistory() {
        
        if(searchHistory != null) {
            // 検索履歴のJSONデータを取得する
            String jsonData = searchHistory.getHistoryJson();
            
            // 履歴のJSONデータにより、検索リストを更新する
            parse(jsonData, true);
        }
        
    }
}
