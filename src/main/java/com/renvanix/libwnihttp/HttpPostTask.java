/*
 * Sends URL-encoded form fields as an HTTP POST off the main thread through HttpClientUtil.execute
 * and reports the UTF-8 body to an OnHttpTaskListener. Fields are collected with setPostValue or
 * setPostValues before execute; without any, no request is made and the listener gets RES_ERROR.
 * doInBackground tries up to three times on a non-200 status or an exception and checks
 * isCancelled around the send, while onPostExecute reports RES_ERR_NETWORK whenever the
 * constructor found the device offline.
 */
package com.renvanix.libwnihttp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class HttpPostTask extends HttpTaskBase {

    private Context context = null;

    /**
     * パラメータオブジェクト
     */
    private List<NameValuePair> nameValuePair = null;

    /**
     * コンストラクタ
     * @param context アプリケーションコンテキスト
     * @param listener インターフェース
     */
    public HttpPostTask(Context context, HttpListener.OnHttpTaskListener listener) {
        // If either argument is null nothing is stored.
        if (context != null && listener != null) {
            this.context = context;
            onHttpTaskListener = listener;
            isNetworkError = false;
            // ネットワーク接続チェック
            if ( !isConnected(context) ) {
                isNetworkError = true;
            }
        }
    }

    public void setPostValue(String key, String value) {
        // null and "" values are skipped; the same key added twice is sent twice.
        if (value != null && !value.equals("")) {
            if (nameValuePair == null) {
                nameValuePair = new ArrayList<NameValuePair>();
            }
            nameValuePair.add(new BasicNameValuePair(key, value));
        }
    }

    public void setPostValues(List<NameValuePair> values) {
        // Replaces any fields added earlier with a new list holding the given values.
        nameValuePair = new ArrayList<NameValuePair>(values);
    }

    /**
     * APPのバージョン取得
     * @return String
     */
    private String getVersionName() {
        // Returns null without a context, "0" if the package lookup fails, otherwise versionName
        // from PackageManager.
        String version;
        if (context == null) {
            version = null;
        } else {
            PackageManager pm = context.getPackageManager();
            version = "0";
            PackageInfo pi;
            try {
                pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                version = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return version;
    }

    /************************************************************************************
     * 処理前最終準備
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callbackStarted();
    }

    /************************************************************************************
     * 通信処理本体
     */
    @Override

    protected String doInBackground(String... params) {
        String ret = null;
        if (!isNetworkError) {
            if (params != null && params[0] != null) {
                if (nameValuePair != null) {
                    HttpResponse rp;
                    int cnt = 3;
                    ByteArrayOutputStream baos = null;
                    while(cnt>0) {
                        try {
                            HttpPost hp = new HttpPost(params[0]);
                            // The entity is rebuilt on each attempt from the current field list.
                            HttpEntity he = new UrlEncodedFormEntity(nameValuePair, "UTF-8");
                            hp.setEntity(he);

                            // Checked before sending, so a cancelled task makes no request.
                            if (isCancelled()) {
                                ret = null;
                                return null;
                            }

                            rp = HttpClientUtil.execute(hp);
                            if (isCancelled()) {
                                return null;
                            }

                            // Only 200 counts as success; any other status costs an attempt and
                            // leaves ret null.
                            if (rp.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                                baos = new ByteArrayOutputStream();
                                rp.getEntity().writeTo(baos);
                                // setEntityの設定とgetの時の明示的キャラセック設定は一致せねばならない
                                ret = baos.toString("UTF-8");
                                cnt = 0;
                            } else {
                                cnt--;
                                sleep(cnt);
                            }
                            if (isCancelled()) {
                                ret = null;
                                return null;
                            }
                        } catch (Exception e) {
                            // Resetting ret means that a failed final attempt yields null and
                            // RES_ERROR.
                            cnt--;
                            sleep(cnt);
                            ret = null;
                        } finally {
                            // Runs on every attempt, so each successful read closes and drops its
                            // buffer.
                            if (baos != null) {
                                try {
                                    baos.close();
                                    baos = null;
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }


    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(String result) {
        HttpListener.HttpResult res = (null != result) ? HttpListener.HttpResult.RES_OK : HttpListener.HttpResult.RES_ERROR;
        // An offline state found in the constructor overrides the outcome of the request.
        callbackFinished(isNetworkError ? HttpListener.HttpResult.RES_ERR_NETWORK : res, result);
    }

    @Override
    protected void onCancelled(){
        super.onCancelled();
        // Reports RES_CANCEL with no body in place of onPostExecute.
        callbackFinished(HttpListener.HttpResult.RES_CANCEL, null);
    }
}
