/*
 * Base for loaders that fetch one JSON document over HTTP and pass it to a subclass to parse,
 * relaying start and finish to a listener on the Handler's thread. A subclass supplies the URL
 * through getJsonUrl and consumes the body in parse. start wraps the URL and runs an HttpGetTask,
 * whose callbacks update the loading flag and result code before notifying the listener.
 */
package com.renvanix.sunnycomb.loader;

import android.content.Context;
import android.os.Handler;

import com.renvanix.libwnihttp.HttpGetTask;
import com.renvanix.libwnihttp.HttpListener.HttpResult;
import com.renvanix.libwnihttp.HttpListener.OnHttpTaskListener;
import com.renvanix.libwniutil.UtilUrl;

abstract public class DataLoaderBase {
    /**
     * Created with the object, so listener calls are posted to the Looper of the thread that
     * constructs the loader.
     */
    private Handler handler = new Handler();
    protected Context context;
    private HttpGetTask httpGetTask = null;
    private OnDataLoaderListener onDataLoaderListener = null;
    private boolean isLoading = false;
    /**
     * Stays RES_ERROR until the first task reports onStart, and after that follows the latest
     * task.
     */
    private HttpResult resultCode = HttpResult.RES_ERROR;
    protected String stautsAuth;
    protected String reason;

    abstract public String getJsonUrl();

    abstract public void parse(String json);
    abstract public void clearData();

    public HttpResult getResultCode() {
        return resultCode;
    }
    private void setResultCode(HttpResult resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Never returns null; an unset value reads as an empty string.
     */
    public String getStatusAuth() {
        return stautsAuth == null ? "" : stautsAuth;
    }

    public String getReason() {
        return reason == null ? "" : reason;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Cancels the current task if there is one, then drops the reference; when no task exists it
     * only clears the field.
     */
    public void stopTask() {
        if (httpGetTask != null) {
            httpGetTask.cancel(true);
        }
        httpGetTask = null;
    }

    public void start(Context context, OnDataLoaderListener onDataLoaderListener) {
        this.context = context;
        this.onDataLoaderListener = onDataLoaderListener;

        // A call made while loading is ignored, apart from replacing the context and listener
        // above. isLoading becomes true only when the task reports onStart, so a second start
        // before that replaces the pending task.
        if (!isLoading()) {
            stopTask();

            UtilUrl utilUrl = new UtilUrl(getJsonUrl());
            utilUrl.addTimestamp();

            httpGetTask = new HttpGetTask(context, new OnHttpTaskListener() {
                @Override
                public void onStart() {
                    isLoading = true;
                    setResultCode(HttpResult.RES_INITIAL);
                    notifyStart();
                }

                @Override
                public void onFinish(HttpResult resultCode, String result) {
                    isLoading = false;
                    setResultCode(resultCode);
                    // parse runs only for RES_OK with a body. A cancelled task notifies nothing,
                    // and every other outcome reports false.
                    if (HttpResult.RES_OK == resultCode && result != null) {
                        parse(result);
                        notifyFinish(true);
                    } else if (HttpResult.RES_CANCEL != resultCode) {
                        notifyFinish(false);
                    }
                }
            });
            httpGetTask.start(utilUrl.getUrl());
        }
    }

    protected void notifyStart() {
        if (onDataLoaderListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onDataLoaderListener.onStart();
                }
            });
        }
    }

    protected void notifyFinish(final boolean result) {
        if (onDataLoaderListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onDataLoaderListener.onFinish(result);
                }
            });
        }
    }
}
