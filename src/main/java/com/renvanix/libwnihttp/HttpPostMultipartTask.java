/*
 * Uploads string fields and image files as a multipart/form-data POST over an HttpURLConnection or
 * HttpsURLConnection, chosen by HpmtMode, and reports the response body to the listener. Callers
 * fill stringValue and imageFiles through the setters before execute; doInBackground then opens
 * the connection, writes every part and the closing boundary, reads the response and disconnects,
 * repeating up to three times on a non-200 status or IOException. The connection, the output
 * stream and the failure code in hpmtResult are fields shared by these steps, and disconnect
 * clears them so each attempt starts fresh. Listener callbacks are posted through a Handler
 * created in the constructor, so they run on the thread that built the task.
 */
package com.renvanix.libwnihttp;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class HttpPostMultipartTask extends HttpTaskBase {

    /**
     * Used after "boundary=" in the Content-Type header; the body delimiters prepend two more
     * hyphens, "--" + BOUNDARY before each part and "--" + BOUNDARY + "--" at the end.
     */
    private String BOUNDARY = "--12345678901234567890";
    private String END      = "\r\n";
    private String HYPHENS  = "--";
    private String DQ       = "\"";

    /**
     * Must match the URL scheme given to doInBackground, since the HTTPS branch casts the opened
     * connection to HttpsURLConnection.
     */
    private HpmtMode   hpmtMode = HpmtMode.HTTP;

    /**
     * RES_INITIAL means no specific failure is recorded; any other value overrides the result
     * chosen in onPostExecute.
     */
    private HttpListener.HttpResult hpmtResult = HttpListener.HttpResult.RES_INITIAL;

    /**
     * HTTP(HTTPS)の切替定数
     */
    public static enum HpmtMode {
        HTTP,
        HTTPS
    }

    /** パラメータペア String/Image */
    private HashMap<String, String> stringValue = new HashMap<String, String>();
    /**
     * Field name to file path; HashMap order decides the order of the parts, and a repeated key
     * replaces the earlier path.
     */
    private HashMap<String, String> imageFiles = new HashMap<String, String>();

    /** HTTP*/
    private HttpURLConnection   conHttp;

    /** HTTPS */
    private HttpsURLConnection  conHttps;

    /** DataOutput */
    private DataOutputStream    dataOutputStream;

    /** mainHandler */
    private Handler handler;

    /**
     * コンストラクタ
     * @param context アプリケーションコンテキスト
     * @param hpm_mode   {@link HpmtMode}
     * @param listener インターフェース
     */
    public HttpPostMultipartTask(Context context, HpmtMode hpm_mode, HttpListener.OnHttpTaskListener listener) {
        if (context != null && listener != null) {
            hpmtMode = hpm_mode;
            onHttpTaskListener = listener;
            // The Handler binds to the constructing thread's Looper, so that thread needs one, for
            // example the main thread.
            handler = new Handler();

            conHttp = null;
            conHttps = null;
            dataOutputStream = null;

            // ネットワーク接続チェック
            if ( !isConnected(context) ) {
                // The offline case is reported at once, but the task can still be executed
                // afterwards.
                handler.post(new Runnable() {
                    public void run() {
                        onHttpTaskListener.onFinish(HttpListener.HttpResult.RES_ERR_NETWORK, null);
                    }
                });
            }
        }
    }

    private boolean isHttp() {
        return (hpmtMode == HpmtMode.HTTP)? true : false ;
    }

    /**
     * 処理前最終準備
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        handler.post(new Runnable() {
            public void run() {
                onHttpTaskListener.onStart();
            }
        });

    }

    /**
     * パラメータがない場合はリクエストをしない
     */
    @Override
    protected String doInBackground(String... params) {
        String result = null;

        if (params != null && params[0] != null) {
            int cnt = 3;
            while(cnt>0) {
                try {
                    setConnection(params[0]);

                    // String追加
                    for (String key : stringValue.keySet()) {
                        String value = stringValue.get(key);
                        append_string(key, value);
                    }

                    // Image追加
                    for (String key : imageFiles.keySet()) {
                        String value = imageFiles.get(key);
                        // A path without a recognised image extension ends the whole upload with
                        // RES_ERR_MIMETYPE and no further attempt.
                        if (!append_image(key, value)) {
                            hpmtResult = HttpListener.HttpResult.RES_ERR_MIMETYPE;
                            return null;
                        }
                    }

                    // リクエスト終了
                    append_final();

                    // send+Recv
                    if (doConnect() != HttpURLConnection.HTTP_OK) {
                        // Any status other than 200, including 201 or 204, counts as a send
                        // failure and uses an attempt.
                        disconnect();
                        hpmtResult = HttpListener.HttpResult.RES_ERR_SEND;
                        cnt--;
                        sleep(cnt);
                        continue;
                    }

                    // 入力
                    BufferedReader reader = readInput();
                    // readLine drops line terminators, so a body "a\nb" arrives as "ab".
                    result = "";
                    String buf = null;
                    while ((buf = reader.readLine()) != null) {
                        result += buf;
                    }
                    cnt = 0;
                    // Clears an RES_ERR_SEND left by an earlier attempt so that a success reports
                    // RES_OK.
                    hpmtResult = HttpListener.HttpResult.RES_INITIAL;
                    disconnect();

                } catch (IOException e) {
                    cnt--;
                    sleep(cnt);
                    // If the last attempt fails here, hpmtResult keeps what an earlier attempt
                    // recorded, so onPostExecute reports RES_ERR_SEND if any attempt got a bad
                    // status, otherwise RES_ERROR.
                    result = null;
                    e.printStackTrace();
                    // 切断
                    disconnect();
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
    protected void onPostExecute(final String result) {
        handler.post(new Runnable() {
            public void run() {
                // Precedence: a recorded failure first, then RES_OK for a non-null body, otherwise
                // RES_ERROR.
                HttpListener.HttpResult res = (hpmtResult != HttpListener.HttpResult.RES_INITIAL) ? hpmtResult : (result != null) ? HttpListener.HttpResult.RES_OK : HttpListener.HttpResult.RES_ERROR;
                onHttpTaskListener.onFinish(res, result);
            }
        });
    }

    /** キャンセル */
    @Override
    protected void onCancelled() {
        super.onCancelled();

        handler.post(new Runnable() {
            public void run() {
                onHttpTaskListener.onFinish(HttpListener.HttpResult.RES_CANCEL, null);
            }
        });
    }

    public void setStringValue(String key, String value) {
        // Values rejected by isValid are dropped without notice; a repeated key replaces the
        // earlier value.
        if (isValid(value)) {
            stringValue.put(key, value);
        }
    }

    public void setImageFile(String key, String filePath) {
        if (isValid(filePath)) {
            imageFiles.put(key, filePath);
        }
    }

    /************************************************************************************
     * Private Members
     ************************************************************************************/

    private void setConnection(String strUrl) throws IOException {
        URL url = new URL(strUrl);
        if (isHttp()) {
            // Opened with the client's 10-second defaults, then this connection's connect and read
            // timeouts are raised to 30 seconds.
            conHttp = HttpClientUtil.openConnection(url);
            conHttp.setConnectTimeout(30*1000);    // タイムアウト：30秒
            conHttp.setReadTimeout(30*1000);
            conHttp.setDoOutput(true);
            conHttp.setDoInput(true);
            // Headers and method are set before getOutputStream, since opening the stream for
            // writing starts the request.
            conHttp.setRequestProperty("Content-Type", "multipart/form-data; boundary="+BOUNDARY);
            conHttp.setRequestProperty("Charset", "UTF-8");
            conHttp.setRequestMethod("POST");
            dataOutputStream = new DataOutputStream(conHttp.getOutputStream());
        } else {
            conHttps = (HttpsURLConnection) HttpClientUtil.openConnection(url);
            conHttps.setConnectTimeout(30*1000);    // タイムアウト：30秒
            conHttps.setReadTimeout(30*1000);
            conHttps.setDoOutput(true);
            conHttps.setDoInput(true);
            conHttps.setRequestProperty("Content-Type", "multipart/form-data; boundary="+BOUNDARY);
            conHttps.setRequestProperty("Charset", "UTF-8");
            conHttps.setRequestMethod("POST");
            dataOutputStream = new DataOutputStream(conHttps.getOutputStream());
        }
    }

    private void append_string(String key, String value) throws UnsupportedEncodingException, IOException {
        dataOutputStream.write((HYPHENS + BOUNDARY + END).getBytes("UTF8"));
        // The blank line from END + END separates the part header from its value.
        dataOutputStream.write( ("Content-Disposition: form-data; name=" + DQ + key + DQ + END + END).getBytes("UTF8") );
        dataOutputStream.write( (value + END).getBytes("UTF8") );
    }

    private boolean append_image(String key, String value) throws UnsupportedEncodingException, IOException {
        String mimeType = getMimeType(value);
        if (mimeType == null) {
            return false;
        } else {
            Log.i("append_image","name:"+key+"  value:"+value);
            dataOutputStream.write((HYPHENS + BOUNDARY + END).getBytes("UTF8"));
            dataOutputStream.write( ("Content-Disposition: form-data; name=" + DQ + key + DQ + "; filename=" + DQ + value + DQ + END).getBytes("UTF8") );
            // Content-Type, then a blank line, then the raw file bytes follow.
            dataOutputStream.write( ("Content-Type: " + mimeType + END + END).getBytes("UTF8") );

            File jpegFile = new File(value);
            FileInputStream fis = new FileInputStream(jpegFile);
            byte[] byteData = new byte[1024];
            int wLength;
            // Copies the file in 1024-byte chunks, writing only the wLength bytes each read
            // returned.
            while ((wLength = fis.read(byteData)) != -1) {
                dataOutputStream.write(byteData, 0, wLength);
            }
            // The CRLF after the file data comes before the next delimiter line.
            dataOutputStream.write(END.getBytes("UTF8"));
            fis.close();
            return true;
        }
    }

    private void append_final() throws IOException {
        if(dataOutputStream != null) {
            // Closing delimiter; the stream is flushed and closed so the body is complete before
            // the response is read.
            dataOutputStream.write( (HYPHENS + BOUNDARY + HYPHENS + END).getBytes("UTF8") );
            dataOutputStream.flush();
            dataOutputStream.close();
        }
    }

    private String getMimeType(String file) {
        String mimeType = null;
        String lower = file.toLowerCase();
        // indexOf > 0 matches the extension anywhere after the first character: "/sdcard/a.JPG"
        // gives image/jpeg and "x.png.bak" gives image/png, while ".png" alone (index 0) gives
        // null.
        if (lower.indexOf(".jpg") > 0 || lower.indexOf(".jpeg") > 0) {
            mimeType = "image/jpeg";
        } else if (lower.indexOf(".png") > 0) {
            mimeType = "image/png";
        } else if (lower.indexOf(".gif") > 0) {
            mimeType = "image/gif";
        }
        return mimeType;
    }

    private int doConnect() throws IOException {
        // Stays -1 when the connection for the current mode is null, which doInBackground treats
        // as a send failure.
        int responseCode = -1;
        if (isHttp()) {
            if (conHttp != null) {
                conHttp.connect();
                responseCode = conHttp.getResponseCode();
            }
        } else {
            if (conHttps != null) {
                conHttps.connect();
                responseCode = conHttps.getResponseCode();
            }
        }
        return responseCode;
    }

    private void disconnect() {
        if (isHttp()) {
            if (conHttp != null) {
                conHttp.disconnect();
            }
            conHttp = null;
        } else {
            if (conHttps != null) {
                conHttps.disconnect();
            }
            conHttps = null;
        }
        // Clearing these makes the next setConnection build a new connection and stream.
        dataOutputStream = null;
    }

    private BufferedReader readInput() throws IOException {
        BufferedReader reader = null;
        if (isHttp()) {
            // No charset is given to InputStreamReader, so the body is decoded with the platform
            // default.
            reader = new BufferedReader(new InputStreamReader(conHttp.getInputStream()));
        } else {
            reader = new BufferedReader(new InputStreamReader(conHttps.getInputStream()));
        }
        return reader;
    }
}
