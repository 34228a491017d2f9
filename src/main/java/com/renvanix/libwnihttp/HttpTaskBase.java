/*
 * Base AsyncTask for HTTP requests. start() sends RES_ERROR to the listener when the URL is null
 * or empty, and otherwise executes the task with that URL. doInBackground here just returns null.
 * Start and finish callbacks are posted through a Handler created when the instance is built, and
 * they do nothing unless onHttpTaskListener has been set. sleep() gives a growing delay between
 * retries, and isConnected() checks the active network.
 */
package com.renvanix.libwnihttp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;

public class HttpTaskBase extends AsyncTask<String, Integer, String> {

	private static final int SEC = 1000;
	protected static final int TIMEOUT_SOCKET = SEC * 30;
	protected static final int TIMEOUT_CONNECTION = SEC * 30;
	protected static final int RETRY_CNT = 3;

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the task, so posted
	 * callbacks run on that thread.
	 */
	protected Handler handler = new Handler();
	protected boolean isNetworkError = false;
	protected HttpListener.OnHttpTaskListener onHttpTaskListener = null;

	@Override
	protected String doInBackground(String... url) {
		return null;
	}

	public boolean isConnected(Context context) {
		boolean ret = false;
		// Any exception during the lookup yields false instead of propagating.
		try {
			if(context != null) {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null) {
					ret = cm.getActiveNetworkInfo().isConnected();
				}
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	protected boolean isValid(String val) {
		return (!(val == null || val.length() == 0));
	}

	protected int sleep(final int remainingRetryCount) {
		int timeInterval = 0;
		try {
			// The delay grows as retries are used up. With RETRY_CNT 3, remaining 2 gives 1000 ms
			// and remaining 0 gives 3000 ms. Remaining 3 gives 0, which the floor below raises to
			// 1000 ms.
			final int time = (RETRY_CNT - remainingRetryCount) * SEC;
			timeInterval = Math.max(time, SEC);
			Thread.sleep(timeInterval);
		} catch (InterruptedException exception) {
			// An interrupted wait reports 0 instead of the planned interval.
			timeInterval = 0;
		}
		return timeInterval;
	}

	protected void callbackStarted() {
		if((handler != null) && (onHttpTaskListener != null)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onHttpTaskListener.onStart();
				}
			});
		}
	}

	protected void callbackFinished(final HttpListener.HttpResult resultCode, final String result) {
		if((handler != null) && (onHttpTaskListener != null)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onHttpTaskListener.onFinish(resultCode, result);
				}
			});
		}
	}

	public void start(String url) {
		// Empty input never reaches execute(); the error is still delivered later, through the
		// handler.
		if ((url == null) || url.equals("")) {
			//url null or none
			callbackFinished(HttpListener.HttpResult.RES_ERROR, null);
		} else {
			execute(url);
		}
	}

}
