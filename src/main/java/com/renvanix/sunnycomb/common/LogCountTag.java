/*
 * Turns CountTag events into short string codes and reports them through BlockingHttpLoader,
 * together with the code of the screen or action the user came from. The origin is read once, in
 * the constructor, from the Intent's "tag_from" extra, and is reused by the one-argument countLog.
 * The two- and three-argument variants ignore that origin and take an explicit one instead.
 * tagTable is the only mapping from constant to code, and every method goes through getString to
 * reach it, so a null or unmapped tag is passed on as null.
 */
package com.renvanix.sunnycomb.common;

import android.content.Context;
import android.content.Intent;

import com.renvanix.sunnycomb.loader.BlockingHttpLoader;

import java.util.HashMap;

public class LogCountTag {

    /**
     * Events that can be counted. Each constant has an entry in tagTable whose code is its
     * lowercase name, except BACKGROUD, which is sent as background.
     */
    public enum CountTag {
        /**
         * バックグランドから戻る
         */
        BACKGROUD,
        /**
         * 起動
         */
        STARTUP,
        /**
         * 利用開始画面
         */
        INTRO,
        /**
         * 利用開始画面の「Skip」ボタン
         */
        SKIP,
        /**
         * 利用開始画面の「Log in by Facebook」ボタン
         */
        LOGIN_FB,
        /**
         * MAPの「Back to HEX」ボタン
         */
        HEX,
        /**
         * 一覧の「RELOAD」ボタン
         */
        RELOAD,
        /**
         * 地点検索画面
         */
        SEARCH,
        /**
         * 地点検索結果の項目タップ
         */
        SEARCH_RESULT,
        /**
         * 地点検索履歴の項目タップ
         */
        SEARCH_HISTORY,
        /**
         * NowSearch画面への「Weather」遷移
         */
        WEATHER,
        /**
         * NowSearch画面への「Week」遷移
         */
        WEEK,
        /**
         * NowSearch画面への「Graph」遷移
         */
        GRAPH,
        /**
         * ADJECTIVE画面への遷移
         */
        ADJECTIVE,
        /**
         * REPORT画面への遷移
         */
        REPORT,
        /**
         * REPORTのマップ遷移
         */
        REPORT_MAP,
        /**
         * SKYMATCH画面への遷移
         */
        SKYMATCH,
        /**
         * Instagram画面への遷移
         */
        INSTAGRAM,
        /**
         * PROFILE画面への遷移
         */
        PROFILE,
        /**
         * HISTORY画面への遷移
         */
        HISTORY,
        /**
         * MOOD画面への遷移
         */
        MOOD,
        /**
         * WEB画面への遷移
         */
        WEB,
        /**
         * FEEDBACK画面への遷移
         */
        FEEDBACK,
        /**
         * SHARE画面への遷移
         */
        SHARE,
        /**
         * ABOUT画面への遷移
         */
        ABOUT,
        /**
         * ポップアップ「Allow」
         */
        POPUP_OPEN,
        /**
         * ポップアップ「Don't allow」
         */
        POPUP_CLOSE,
        /**
         * プッシュ「Allow」
         */
        PUSH_OPEN,
        /**
         * プッシュ「Deny」
         */
        PUSH_CLOSE,
        /**
         * MyTimelineへの遷移
         */
        TIMELINE,
        /**
         * SettingListへの遷移
         */
        SETTING,
        /**
         * PROFILEのMenu遷移
         */
        MENU,
        /**
         * Loginへの遷移
         */
        LOGIN,
        /**
         * Logout action, sent as logout.
         */
        LOGOUT,
        /**
         * ポップアップ画面の説明ボタン押下
         */
        POPUP
    };

    /**
     * カウントデータテーブル
     */
    private final HashMap<CountTag, String> tagTable = new HashMap<CountTag, String>() {
        // The anonymous subclass inherits Serializable from HashMap, so it declares its own
        // version id.
        private static final long serialVersionUID = 1L;

        {
            // Instance initializer of the anonymous subclass; it runs for each LogCountTag, so
            // every instance carries the full table. Changing a string here changes the code
            // passed to BlockingHttpLoader for that event.
            put(CountTag.BACKGROUD, "background");
            put(CountTag.STARTUP, "startup");
            put(CountTag.INTRO, "intro");
            put(CountTag.SKIP, "skip");
            put(CountTag.LOGIN_FB, "login_fb");
            put(CountTag.HEX, "hex");
            put(CountTag.RELOAD, "reload");
            put(CountTag.SEARCH, "search");
            put(CountTag.SEARCH_RESULT, "search_result");
            put(CountTag.SEARCH_HISTORY, "search_history");
            put(CountTag.WEATHER, "weather");
            put(CountTag.WEEK, "week");
            put(CountTag.GRAPH, "graph");
            put(CountTag.ADJECTIVE, "adjective");
            put(CountTag.REPORT, "report");
            put(CountTag.REPORT_MAP, "report_map");
            put(CountTag.SKYMATCH, "skymatch");
            put(CountTag.INSTAGRAM, "instagram");
            put(CountTag.PROFILE, "profile");
            put(CountTag.HISTORY, "history");
            put(CountTag.MOOD, "mood");
            put(CountTag.WEB, "web");
            put(CountTag.FEEDBACK, "feedback");
            put(CountTag.SHARE, "share");
            put(CountTag.ABOUT, "about");
            put(CountTag.POPUP_OPEN, "popup_open");
            put(CountTag.POPUP_CLOSE, "popup_close");
            put(CountTag.PUSH_OPEN, "push_open");
            put(CountTag.PUSH_CLOSE, "push_close");
            put(CountTag.TIMELINE, "timeline");
            put(CountTag.SETTING, "setting");
            put(CountTag.MENU, "menu");
            put(CountTag.LOGIN, "login");
            put(CountTag.LOGOUT, "logout");
            put(CountTag.POPUP, "popup");
        }
    };

    /**
     * コンテキスト
     */
    private Context context = null;

    /**
     * 遷移元の文字列
     */
    private String tagFromStr = null;

    /**
     *
     * @param context
     * @param intent
     */
    public LogCountTag(Context context, Intent intent) {
        this.context = context;
        IntentExtra intentExtra = new IntentExtra(intent);
        // When the extra bundle is not valid, tagFromStr stays null and every one-argument
        // countLog call reports no origin.
        if (intentExtra.isValid()) {
            // The stored value must be a CountTag for this cast to succeed; a null value becomes a
            // null origin through getString.
            CountTag tag = (CountTag)intentExtra.getSerializable("tag_from");
            this.tagFromStr = getString(tag);
        }
    }

    /**
     *
     * @param tagId
     */
    public void countLog (CountTag tagId) {
        // The destination comes from tagId and the origin from the intent read in the constructor;
        // count takes the destination code before the origin code.
        BlockingHttpLoader.count(context, getString(tagId), tagFromStr);
    }

    /**
     *
     * @param tagFromTagId
     * @param tagToTagId
     */
    public void countLog (CountTag tagFromTagId, CountTag tagToTagId) {
        // The constructor's origin is ignored here, and the codes go to count destination first,
        // origin second. For example, countLog(SEARCH, SEARCH_RESULT) sends search_result with
        // search as its origin.
        BlockingHttpLoader.count(context, getString(tagToTagId), getString(tagFromTagId));
    }

    /**
     *
     * @param tagFromTagId
     * @param tagToTagId
     * @param args
     */
    public void countLogWithArgs (CountTag tagFromTagId, CountTag tagToTagId, String args) {
        // Same argument order as the two-tag countLog, with args forwarded to countWithArgs as one
        // more value.
        BlockingHttpLoader.countWithArgs(context, getString(tagToTagId), getString(tagFromTagId), args);
    }

    /**
     *
     * @param tagId
     * @return
     */
    public String getString (CountTag tagId) {
        String ansStr = null;
        // A null tag returns null without a lookup.
        if ((tagId != null) && tagTable.containsKey(tagId)) {
            ansStr = tagTable.get(tagId);
        }
        return ansStr;
    }
}
