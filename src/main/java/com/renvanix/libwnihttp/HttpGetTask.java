/*
 * Runs one HTTP GET off the main thread and reports the body to an OnHttpTaskListener. The context
 * constructor records an offline state up front; doInBackground then skips the request and
 * onPostExecute reports RES_ERR_NETWORK instead of the outcome. Each of up to RETRY_COUNT outer
 * attempts calls HttpClientUtil.getString with retry 0, so the interceptor allows one try per
 * attempt.
 */
package com.renvanix.libwnihttp;

import android.content.Context;

public class HttpGetTask extends HttpTaskBase {

    private static final int RETRY_COUNT = 3;

    /**
     * コンストラクタ
     * @param context アプリケーションコンテキスト
     * @param listener インターフェース
     */
    public HttpGetTask(Context context, HttpListener.OnHttpTaskListener listener) {
        // If context or listener is null nothing is stored, and the task has no listener.
        if (context != null) {
            if (listener != null) {
                isNetworkError = false;
                onHttpTaskListener = listener;
                // ネットワーク接続状態の取得
                if (!isConnected(context)) {
                    isNetworkError = true;
                }
            }
        }
    }

    /**
     * コンストラクタ
     * @param listener インターフェース
     */
    public HttpGetTask(HttpListener.OnHttpTaskListener listener) {
        if (listener != null) {
            onHttpTaskListener = listener;
        }
    }

    /**
     * 処理前最終準備
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callbackStarted();
    }

    /**
     * パラメータがない場合はリクエストをしない
     */
    @Override
    protected String doInBackground(String... params) {
        String result = null;
        if (!isNetworkError) {
            // Only the first parameter is used as the URL; any others are ignored.
            if (params != null && params[0] != null) {
                int cnt = RETRY_COUNT;
                while (cnt > 0) {
                    try {
                        // A null from getString stands for an invalid URI, a transport failure or
                        // a non-2xx status alike, and each costs one attempt.
                        if ( (result = HttpClientUtil.getString(params[0], 0)) == null) {
                            cnt--;
                            sleep(cnt);
                        } else {
                            cnt = 0;
                        }
                    } catch (RuntimeException e) {
                        // An interruption wrapped in a RuntimeException ends the task at once with
                        // null instead of using up the remaining attempts.
                        if (e.getCause() instanceof InterruptedException) {
                            return null;
                        } else {
                            cnt--;
                            sleep(cnt);
                        }
                    } catch (Exception e) {
                        cnt--;
                        sleep(cnt);
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(String result) {
        // An empty body "" is non-null and still counts as RES_OK.
        HttpListener.HttpResult res = (null != result) ? HttpListener.HttpResult.RES_OK : HttpListener.HttpResult.RES_ERROR;
        callbackFinished(isNetworkError ? HttpListener.HttpResult.RES_ERR_NETWORK : res, result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Reports RES_CANCEL with no body in place of onPostExecute.
        callbackFinished(HttpListener.HttpResult.RES_CANCEL, null);
    }

}
