/*
 * Builds preconfigured OkHttp clients and wraps them in one-shot helpers that fetch a String or a
 * Bitmap, send an Apache HttpUriRequest, or open an HttpURLConnection. Every helper goes through
 * createDefaultClient, so each call gets a new client with 10-second connect, read and write
 * timeouts, redirects followed, and an interceptor that repeats failed attempts after a fixed
 * wait. Transport failures caught by that interceptor become a synthesized 408 response, so
 * getString and getBitmap see an unsuccessful response and return null instead of throwing. The
 * overloads without retry arguments fall back to DEFAULT_RETRY and DEFAULT_RETRY_WAIT.
 */
package com.renvanix.libwnihttp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.apache.OkApacheClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public class HttpClientUtil {

    public final static int DEFAULT_CONNECTION_TIMEOUT = 10 * 1000;// ミリ秒
    public final static int DEFAULT_READ_TIMEOUT = 10 * 1000;// ミリ秒
    public final static int DEFAULT_WRITE_TIMEOUT = 10 * 1000;// ミリ秒
    public final static boolean DEFAULT_FOLLOW_REDIRECT = true;
    /**
     * Extra attempts the interceptor makes after a failure; 5 allows up to 6 calls to
     * chain.proceed for one request.
     */
    public static final int DEFAULT_RETRY = 5;
    /**
     * Pause in milliseconds between interceptor attempts, passed straight to Thread.sleep.
     */
    public static final long DEFAULT_RETRY_WAIT = 100;

    private static final String TAG = HttpClientUtil.class.getSimpleName();

    /**
     * Shared by every getBitmap call; RGB_565 stores 2 bytes per pixel and no alpha, so a
     * 1000x1000 image takes about 2 MB instead of about 4 MB as ARGB_8888.
     */
    private static final BitmapFactory.Options DEFAULT_BITMAP_OPTION = new BitmapFactory.Options();
    static {
        DEFAULT_BITMAP_OPTION.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    /**
     * Only static helpers are offered, so no instances are created.
     */
    private HttpClientUtil() {
    }

    /**
     * 標準のタイムアウト時間を設定した新規インスタンスを返します。
     * OkHttpClient#setでの設定と同一です。
     *
     * @return OkHttpClient
     */
    @NonNull
    public static OkHttpClient createDefaultClient() {
        return createDefaultClient(DEFAULT_RETRY, DEFAULT_RETRY_WAIT);
    }

    /**
     * 標準のタイムアウト時間を設定した新規インスタンスを返します。
     * OkHttpClient#setでの設定と同一です。
     *
     * @return OkHttpClient
     */
    @NonNull
    public static OkHttpClient createDefaultClient(final int maxRetry, final long retryWait) {
        // A new client per call, so these settings and the interceptor belong to this caller
        // alone.
        final OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
        client.setReadTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.MILLISECONDS);
        client.setWriteTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
        client.setFollowRedirects(DEFAULT_FOLLOW_REDIRECT);
        // OkHttp's own retry on connection failure is switched on only when the caller asked for
        // retries; with 0 it keeps the client default.
        if (maxRetry > 0) {
            client.setRetryOnConnectionFailure(true);
        }
        // Registered as an application interceptor, so each chain.proceed runs the rest of the
        // chain once more for the same request.
        client.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response res = null;
                if (chain != null) {
                    final Request req = chain.request();
                    if (req != null) {
                        int errNo = 0;
                        // errNo counts failed attempts, so up to maxRetry + 1 tries are made: with
                        // maxRetry 2, failures at errNo 0, 1 and 2 are retried and the loop ends
                        // when errNo reaches 3.
                        while (res == null && errNo <= maxRetry) {
                            boolean isError = false;
                            try {
                                res = chain.proceed(req);
                            } catch (Exception e) {
                                // Treated as fatal unless the exception is retryable and the wait
                                // finishes; only then is the flag cleared.
                                isError = true;
                                // キャンセル由来の例外でなければリトライ
                                if (!(e instanceof InterruptedIOException) && !(e instanceof InterruptedException)) {
                                    try {
                                        errNo++;
                                        Thread.sleep(retryWait);
                                        isError = false;
                                    } catch (InterruptedException ex) {
                                    }
                                }
                            }
                            // A cancellation-type exception, or an interrupted wait, leaves
                            // isError true and stops at once with res still null.
                            if (isError) break;
                        }
                        // This also covers the cancellation break above; 408 lies outside 2xx, so
                        // isSuccessful is false for every caller.
                        if (res == null) {
                            // リトライしても応答が得られなかった場合は408を返す
                            res = new Response.Builder().request(req).protocol(Protocol.HTTP_1_0).code(408).build();
                        }
                    }
                }
                // Stays null only when the chain or its request is null.
                return res;
            }
        });
        return client;
    }

    /**
     * URIのバリデーションを行います。
     *
     * @param uri
     */
    private static void validateUri(@Nullable final String uri) {
        final String scheme = Uri.parse(uri).getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            throw new IllegalArgumentException("uri = " + uri);
        }
    }

    /**
     * {@link String}形式でGETします。
     *
     * @param uri 接続先URI(パラメータ含む)
     * @return 取得した文字列(失敗:null)
     */
    @Nullable
    public static String getString(@NonNull final String uri) {
        return getString(uri, DEFAULT_RETRY, DEFAULT_RETRY_WAIT);
    }

    @Nullable
    public static String getString(@NonNull final String uri, final int retry) {
        return getString(uri, retry, DEFAULT_RETRY_WAIT);
    }

    @Nullable
    public static String getString(@NonNull final String uri, final int retry, final long retryWait) {
        // A rejected URI returns null instead of throwing, so it looks like any other failed
        // fetch.
        String result = null;
        try {
            validateUri(uri);
        } catch (IllegalArgumentException e) {
            return result;
        }
        final OkHttpClient client = createDefaultClient(retry, retryWait);
        // The connection: close header asks the server to close the connection after this response
        // instead of keeping it for reuse.
        final Request req = new Request.Builder().addHeader("connection", "close").get().url(uri).build();

        Response res = null;
        try {
            // execute is synchronous and blocks the calling thread until the interceptor returns.
            res = client.newCall(req).execute();
        } catch (Exception e) {
            return result;
        }
        // Non-2xx codes, including the synthesized 408, leave result null; a failed body read is
        // swallowed and also gives null.
        if (res != null && res.isSuccessful()) {
            try {
                result = res.body().string();
            } catch (Exception ignore) {
            }
        }
        return result;
    }

    /**
     * {@link Bitmap}形式でGETします。
     *
     * @param uri 接続先URI(パラメータ含む)
     * @return 取得したBitmap(失敗:null)
     */
    @Nullable
    public static Bitmap getBitmap(@NonNull final String uri) {
        return getBitmap(uri, DEFAULT_RETRY, DEFAULT_RETRY_WAIT);
    }

    @Nullable
    public static Bitmap getBitmap(@NonNull final String uri, final int retry) {
        return getBitmap(uri, retry, DEFAULT_RETRY_WAIT);
    }

    @Nullable
    public static Bitmap getBitmap(@NonNull final String uri, final int retry, final long retryWait) {
        Bitmap result = null;
        try {
            validateUri(uri);
        } catch (IllegalArgumentException e) {
            return result;
        }
        // Follows the same path as getString, but without the connection: close header.
        final OkHttpClient client = createDefaultClient(retry, retryWait);
        final Request req = new Request.Builder().get().url(uri).build();

        Response res = null;
        try {
            res = client.newCall(req).execute();
        } catch (Exception e) {
            return result;
        }
        if (res != null && res.isSuccessful()) {
            InputStream is = null;
            try {
                is = res.body().byteStream();
                // decodeStream returns null for bytes it cannot decode, so a 200 response with a
                // non-image body still gives null.
                result = BitmapFactory.decodeStream(is, null, DEFAULT_BITMAP_OPTION);
            } catch (Exception ignore) {
            } finally {
                // The body stream is closed whether decoding succeeded or threw.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }
        return result;
    }

    /**
     * {@link HttpUriRequest}を送信します。
     *
     * @param request リクエスト
     * @return {@link HttpResponse}の実装
     * @throws IOException IO例外
     */
    @NonNull
    public static HttpResponse execute(@NonNull final HttpUriRequest request) throws IOException {
        return execute(request, DEFAULT_RETRY, DEFAULT_RETRY_WAIT);
    }

    @NonNull
    public static HttpResponse execute(@NonNull final HttpUriRequest request, final int retry) throws IOException {
        return execute(request, retry, DEFAULT_RETRY_WAIT);
    }

    @NonNull
    public static HttpResponse execute(@NonNull final HttpUriRequest request, final int retry, final long retryWait) throws IOException {
        // OkApacheClient maps the Apache request and response types onto the client built here, so
        // its timeouts and redirect setting apply.
        final OkApacheClient client = new OkApacheClient(createDefaultClient(retry, retryWait));
        return client.execute(request);
    }

    /**
     * 標準のタイムアウト時間を設定したHTTP/HTTPSを処理する
     * {@link HttpURLConnection}インスタンスを返します。
     *
     * @param url URL
     * @return {@link HttpURLConnection}
     */
    @NonNull
    public static HttpURLConnection openConnection(@NonNull final URL url) {
        return openConnection(url, DEFAULT_RETRY, DEFAULT_RETRY_WAIT);
    }

    @NonNull
    public static HttpURLConnection openConnection(@NonNull final URL url, final int retry) {
        return openConnection(url, retry, DEFAULT_RETRY_WAIT);
    }

    @NonNull
    public static HttpURLConnection openConnection(@NonNull final URL url, final int retry, final long retryWait) {
        // Opening does no network I/O; the connection is made when the caller opens streams or
        // asks for the response code.
        final HttpURLConnection connection = new OkUrlFactory(createDefaultClient(retry, retryWait)).open(url);
        return connection;
    }

}
