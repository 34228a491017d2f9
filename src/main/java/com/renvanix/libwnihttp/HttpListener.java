package com.renvanix.libwnihttp;

import android.graphics.Bitmap;

/**
 * Result codes and callback interfaces shared by the HTTP tasks.
 */
public class HttpListener {

    /**
     * HTTP処理結果
     */
    public enum HttpResult {
        /**
         * RES_INITIAL means no result has been set yet. In the multipart task any other preset
         * value replaces the OK/ERROR decision.
         */
        RES_INITIAL         ,
        RES_OK              ,
        RES_CANCEL          ,
        RES_ERROR           ,
        RES_ERR_NETWORK     ,
        /**
         * RES_ERR_SEND and RES_ERR_MIMETYPE are set only by HttpPostMultipartTask.
         */
        RES_ERR_SEND        ,
        RES_ERR_MIMETYPE    ,
    }

    /**
     * 汎用HTTPタスクリスナー
     */
    public interface OnHttpTaskListener {
        /** 処理前 */
        void onStart();
        /**
         *
         * @param result  {@link HttpResult}
         * @param resStr  取得文字列 (失敗:null)
         */
        void onFinish(HttpResult result, String resStr);
    }

    /**
     * マルチパートタスクリスナー
     */
    public interface OnHttpMultipartTaskListener extends OnHttpTaskListener {
        /**
         * 進捗通知
         * @param progress 進捗値
         */
        void onProgress(int progress);
    }

    /**
     * イメージ取得タスクリスナー
     */
    public interface OnImageGetTaskListener {
        /** 処理前 */
        void onStart();

        /**
         * イメージ取得後処理
         * @param result {@link HttpResult}
         * @param bitmap 取得したBitmap (失敗:null)
         */
        void onFinish(HttpResult result, Bitmap bitmap);
    }


}
