/*
 * Decides once per process whether debug logging is on by reading a shared-preferences string from
 * a separate package. update caches the result in mode, and isDebug returns it; both are
 * synchronized on the class, so a reader sees either the initial false or the finished result.
 */
package com.renvanix.sunnycomb.debug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;

/*
 * 調査ログ有効無効のDebugモード管理クラス
 */
public class DebugMode2 {

    /*
     * 調査ログ専用アプリ
     */
    public static final String PACKAGE_NAME = "com.renvanix.debugmode2";

    /*
     * SharePrefrenceFile：ファイル名
     */
    public static final String PREFS_NAME = "wni_debugmode2";

    /*
     * SharePrefrenceFile：キー名
     */
    public static final String PREFS_KEY = "mode";

    /*
     * 検索対象となるデバッグモード
     */
    public static final String PREFS_TEXT = "debug";

    // 一度だけ読み込む
    public static boolean once = false;

    /*
     * デバッグモード読み込み結果
     */
    public static boolean mode = false;

    /**
     * デバッグモードを取得する
     */
    public synchronized static boolean isDebug() {
        return mode;
    }

    /**
     * デバッグモード状態をアップデートする
     */
    @SuppressLint("WorldReadableFiles")
    @SuppressWarnings("deprecation")
    public synchronized static void update(Context context) {

        // 最初の実行のみ行う
        if (!once) {

            // The flag is set before the read, so a failed lookup is not retried on later calls.
            once = true;

            try {
                // デバッグモードアプリから、デバッグモードファイルを取得する
                String ret = context.createPackageContext(PACKAGE_NAME, Context.CONTEXT_IGNORE_SECURITY)
                        .getSharedPreferences(PREFS_NAME, Context.MODE_WORLD_READABLE)
                        .getString(PREFS_KEY, null);

                // デバッグモードが取得でき、内容がdebugと一致する
                if (ret != null && ret.equals(PREFS_TEXT)) {
                    mode = true; // デバッグ時のための開発環境
                } else {
                    mode = false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If that package is not installed, mode stays false.
                mode = false;
            }
        }
    }
}
