/*
 * Queues HTTP GET requests in a shared static deque and runs them on one background worker thread,
 * delivering start and finish events to listeners through a Handler. add and addFirst enqueue a
 * request and post a start event. The worker takes each entry, fetches the body as UTF-8 text with
 * up to three attempts, and posts a finish event carrying OK, ERROR or CANCEL. setCancel raises a
 * shared flag that both the worker and the fetch loop poll, and the next enqueue lowers it again.
 * count, countWithArgs and countReportSent build logging URLs from device and app values and
 * enqueue them with no listener, so they produce no callbacks.
 */
package com.renvanix.sunnycomb.loader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.renvanix.libwniutil.UtilDevice;
import com.renvanix.libwniutil.UtilUrl;
import com.renvanix.sunnycomb.debug.DebugLog;
import com.renvanix.sunnycomb.loader.data.BlockingHttpLoaderData;
import com.renvanix.sunnycomb.util.UtilProf;

import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class BlockingHttpLoader {
	/**
	 * Message.what codes that tell CallbackHandler which listener method to call.
	 */
	private static final int MSG_STARTED = 1000;
	private static final int MSG_FINISHED = 1001;

	public static enum ResultCode {
		OK, ERROR, CANCEL
	}

	public interface BlockingHttpLoaderListener {
		void onLoaderStarted(String url);

		void onLoaderFinished(ResultCode resultCode, String url, String result);
	}

	/**
	 * One worker thread, so queued requests are fetched strictly one at a time in deque order.
	 */
	private static final int THREAD_MAX_NUM = 1;
    private static final String baseUrl = "http://countlog.example/api_countlog.fcgi";
	private static final int SEC = 1000;
	/**
	 * Total attempts per request in getData; SEC is the unit for the back-off between attempts.
	 */
	private static final int RETRY_CNT = 3;
	private static final int TIMEOUT_CONNECTION = 5000;
	private static final int TIMEOUT_SOCKET = 30000;

	/**
	 * Read through the synchronized isCancel(); set by setCancel and cleared by every add,
	 * addFirst and count call, so a cancel lasts only until the next request is queued.
	 */
	private static boolean isCancel = false;
	/**
	 * Built during class initialization, so the no-argument Handler binds to the Looper of the
	 * thread that first loads this class, and all listener calls run on that thread.
	 */
	private final static CallbackHandler callbackHandler = new CallbackHandler();
	private static LinkedBlockingDeque<BlockingHttpLoaderData> blockingDeque = new LinkedBlockingDeque<BlockingHttpLoaderData>();

	static {
		// Workers start once per process when the class is initialized and loop forever on take().
		for (int i = 0; i < THREAD_MAX_NUM; i++) {
			new Thread(new WorkerThread()).start();
		}
	}

	/**
	 * Sets the flag first so a request being fetched now is abandoned. It then drains up to 1000
	 * waiting entries and posts a CANCEL finish for each. poll returns null once the deque is
	 * empty, which callback ignores, and clear drops anything past the 1000th entry.
	 */
	public synchronized static void setCancel() {
		isCancel = true;

		if (blockingDeque != null) {

			for (int i = 0; i < 1000; i++) {
				BlockingHttpLoaderData data = blockingDeque.poll();
				callback(data, MSG_FINISHED, ResultCode.CANCEL, null);
				if (data == null) {
					DebugLog.e("setCancel: " + String.valueOf(i));
					break;
				}
			}
			blockingDeque.clear();
		}
	}

	synchronized private static boolean isCancel() {
		return isCancel;
	}

	/**
	 * Counts only entries still waiting; the entry the worker has already taken is not included,
	 * so this can be false while a fetch is running.
	 */
	public synchronized static boolean isLoading() {
		if (blockingDeque != null) {
			if (blockingDeque.size() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Appends to the tail and posts the start event at once, before the worker reaches the entry.
	 */
	public synchronized static void add(String url,
			BlockingHttpLoaderListener listener) {
		isCancel = false;

		BlockingHttpLoaderData data = new BlockingHttpLoaderData(url, listener);
		blockingDeque.add(data);
		callback(data, MSG_STARTED);
	}

	/**
	 * Inserts at the head so this request is the next one the worker takes, ahead of everything
	 * already waiting.
	 */
	public synchronized static void addFirst(String url,BlockingHttpLoaderListener listener) {
		isCancel = false;

		BlockingHttpLoaderData data = new BlockingHttpLoaderData(url, listener);
		blockingDeque.addFirst(data);
		callback(data, MSG_STARTED);
	}

	private static void callback(BlockingHttpLoaderData ghsd, int msg) {
		callback(ghsd, msg, null, null);
	}

	/**
	 * Stores the result and body in the data object itself and posts that object as the message
	 * payload. The handler reads them back, so one instance carries both the request and its
	 * outcome. A null entry is skipped without posting.
	 */
	private static void callback(BlockingHttpLoaderData ghsd, int msg,
			ResultCode rs, String json) {
		if (ghsd != null) {
			ghsd.setResultCode(rs);
		    ghsd.setJsonString(json);

			Message m = new Message();
			m.obj = ghsd;
			m.what = msg;
			callbackHandler.sendMessage(m);
		}
	}

	/**
	 * Tries up to RETRY_CNT times and builds a new client for each attempt. A 200 response sets i
	 * to 0 to leave the loop with the body. A non-200 status or any exception counts down and
	 * sleeps first. Three failures trace as i=2 sleeping 1000 ms, i=1 sleeping 2000 ms and i=0
	 * sleeping 3000 ms; the loop then ends and returns null. The cancel flag is checked before and
	 * after execute and after each attempt, and a raised flag returns null.
	 */
	private static String getData(String Url) {
		HttpClient httpClient = null;
		String json = null;

		for (int i = RETRY_CNT; i > 0;) {
			try {
				httpClient = BlockingHttpLoader.createHttpClient(
						TIMEOUT_CONNECTION, TIMEOUT_SOCKET);
				HttpUriRequest request = new HttpGet(Url);

				if (BlockingHttpLoader.isCancel()) {
					return null;
				}

				HttpResponse response = httpClient.execute(request);
				if (BlockingHttpLoader.isCancel()) {
					return null;
				}

				// Only status 200 counts as success; any other code, including other 2xx codes, is
				// retried.
				if (HttpStatus.SC_OK == response.getStatusLine()
						.getStatusCode()) {
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					HttpEntity entity = response.getEntity();
					entity.writeTo(buf);
					json = buf.toString("UTF-8");
					i = 0;
				} else {
					json = null;
					i--;
					sleep(i);
				}
				if (BlockingHttpLoader.isCancel()) {
					return null;
				}
				continue;
			} catch (Exception e) {
				json = null;
				i--;
				sleep(i);
			} finally {
				// Runs after every attempt, including the early cancel returns, so each client's
				// connections are released before the next attempt builds a new client.
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}

		return json;
	}

	private static HttpClient createHttpClient(int timeoutconnection,
			int timeoutsocket) throws Exception {
		HttpClient client = null;

		try {
			client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			// getData passes a 5000 ms connect timeout and a 30000 ms read timeout.
			HttpConnectionParams.setConnectionTimeout(httpParams,timeoutconnection);
			HttpConnectionParams.setSoTimeout(httpParams, timeoutsocket);
		} catch (Exception e) {
			throw e;
		}

		return client;
	}

	private static int sleep(int cnt) {
		int sleep = 0;
		try {
			// Waits longer as fewer attempts remain: cnt 2 gives 1000 ms, 1 gives 2000 ms and 0
			// gives 3000 ms, and the floor keeps every wait at least one second. An interrupt ends
			// the wait early, and callers ignore the returned value.
			sleep = Math.max((RETRY_CNT - cnt) * SEC, SEC);
			Thread.sleep(sleep);
		} catch (InterruptedException e1) {
			sleep = 0;
		}

		return sleep;
	}
	
	private static class WorkerThread implements Runnable {
		public void run() {
			while (true) {
				try {
					// take blocks until an entry is available, so an idle worker waits here
					// without polling.
					BlockingHttpLoaderData data = blockingDeque.take();
					if (data == null) {
						DebugLog.e("cancel");
						continue;
					}

					// Entries taken after setCancel but before the next enqueue finish as CANCEL
					// without any network request.
					if (isCancel()) {
						callback(data, MSG_FINISHED, ResultCode.CANCEL, null);
						DebugLog.e(">>> cancel >>> " + data.getUrl());
						continue;
					}

					String json = getData(data.getUrl());
					// Checked again because getData returns null on cancel, which would otherwise
					// be reported as ERROR.
					if (isCancel()) {
						callback(data, MSG_FINISHED, ResultCode.CANCEL, null);
						DebugLog.e(">>> cancel >>> " + data.getUrl());
						continue;
					}

					// An empty body counts as ERROR, the same as a failed fetch.
					callback(data, MSG_FINISHED, (json == null || json.equals("") ? ResultCode.ERROR : ResultCode.OK), json);
				} catch (Exception e) {
				}
			}
		}
	}

	private static class CallbackHandler extends Handler {
		public void handleMessage(Message msg) {
			BlockingHttpLoaderData ghsd = (BlockingHttpLoaderData) msg.obj;
			// Entries queued by the count methods carry a null listener and are dropped here
			// without any callback.
			if (ghsd != null) {
				BlockingHttpLoaderListener listener = ghsd.getBlockingHttpLoaderListener();
				if (listener != null) {
					ResultCode rs = ghsd.getResult();
					String url = ghsd.getUrl();
					String json = ghsd.getJsonString();
					switch (msg.what) {
					case MSG_STARTED:
						listener.onLoaderStarted(url);
						break;
					case MSG_FINISHED:
						listener.onLoaderFinished(rs, url, json);
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Maps the active network to a label: "WiFi" for type WIFI, the SIM operator name for type
	 * mobile, and null when there is no active network or it is of any other type.
	 */
	private static String getNetworkName(Context context) {
		String name = null;

		ConnectivityManager mng = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null;
		if(mng != null) {
			info = mng.getActiveNetworkInfo();
		}

		if(info != null) {
			String type = info.getTypeName();
			if (!type.isEmpty()) {
				if(type.equals("WIFI")) {
					name = "WiFi";
				} else if(type.equals("mobile")) {
					TelephonyManager teleMng = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					name = teleMng.getSimOperatorName();
				}
			}
		}
		return name;
	}

	/**
	 * True only for a non-null, non-empty string; used to leave optional parameters out of the
	 * URL.
	 */
	private static boolean isString(String str) {
		if (str != null && str.length() > 0) {
			return true;
		}
		return false;
	}

	synchronized public static void count(Context context,
			String tag, String from) {
		count(context, tag, from, null);
	}

	synchronized public static void countWithArgs(Context context,
			String tag, String from, String args) {
		count(context, tag, from, args);
	}

	/**
	 * Builds a logging URL with tag, optional from and args, and app and device fields, then
	 * enqueues it with no listener and no start event. Any exception while adding parameters is
	 * swallowed, and the URL is still enqueued with the parameters added so far.
	 */
	synchronized private static void count(Context context,
			String tag, String from, String args) {
		UtilProf fileProf = new UtilProf(context);
		UtilUrl fileUrl = new UtilUrl(baseUrl);

		UtilDevice utilDevice = new UtilDevice(context);

		isCancel = false;

		try {
			fileUrl.addParam("tag", tag);
			if(isString(from)){
				fileUrl.addParam("from", from);
			}

			if (isString(args)) {
				fileUrl.addParam("args", args);
			}

			fileUrl.addParam("akey", fileProf.getAkey());
			fileUrl.addParam("carrier",utilDevice.getCarrier());
			fileUrl.addParam("gmail", fileProf.getAccountMD5(context));
			fileUrl.addParam("app", "sunnycomb");
			fileUrl.addParam("app_ver", fileProf.getVersionNumber(""));
			fileUrl.addParam("os_ver", Build.VERSION.RELEASE);
		} catch (Exception e) {
		}
		BlockingHttpLoaderData data = new BlockingHttpLoaderData(fileUrl.getUrl(), null);
		blockingDeque.add(data);
	}

	/**
	 * Follows the same pattern as count but uses a fixed tag and adds transfer details. sentTime
	 * is divided by 1000.0, so 2500 becomes 2.5, and result maps to OK or NG. network may be null
	 * when getNetworkName finds no Wi-Fi or mobile connection.
	 */
	synchronized public static void countReportSent(Context context,
			boolean result, int totalSize, int sentSize, double sentTime, String latitude, String longitude) {
		UtilProf fileProf = new UtilProf(context);
		UtilUrl fileUrl = new UtilUrl(baseUrl);

		UtilDevice utilDevice = new UtilDevice(context);

		isCancel = false;

		try {
			fileUrl.addParam("tag", "report_sent");
			fileUrl.addParam("akey", fileProf.getAkey());
			fileUrl.addParam("carrier",utilDevice.getCarrier());
			fileUrl.addParam("app_ver", fileProf.getVersionNumber(""));
			fileUrl.addParam("os_ver", Build.VERSION.RELEASE);
			fileUrl.addParam("app", "sunnycomb");
			fileUrl.addParam("gmail", fileProf.getAccountMD5(context));
			fileUrl.addParam("send_result", result ? "OK" : "NG");
			fileUrl.addParam("total_size", totalSize);
			fileUrl.addParam("sent_size", sentSize);
			fileUrl.addParam("sent_time", sentTime/1000.0);
			fileUrl.addParam("lat", latitude);
			fileUrl.addParam("lon", longitude);
			fileUrl.addParam("device", Build.MODEL);
			fileUrl.addParam("network", getNetworkName(context));
			fileUrl.addParam("locale", Locale.getDefault().toString());
			fileUrl.addParam("tz", TimeZone.getDefault().getID());
		} catch (Exception e) {
		}
		BlockingHttpLoaderData data = new BlockingHttpLoaderData(fileUrl.getUrl(), null);
		blockingDeque.add(data);
	}
}
