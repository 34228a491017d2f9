/*
 * Downloads images on three background worker threads from a shared static deque, decodes them as
 * RGB_565 bitmaps, and reports start and finish to listeners through a Handler. When asked, add
 * and addFirst first check an in-memory cache keyed by URL; a hit gets an immediate OK finish and
 * skips the download. Each fetch gets up to three attempts with a growing back-off. A shared
 * cancel flag, polled by the workers and the fetch loop, turns pending and in-flight requests into
 * CANCEL results. The handler stores every finished bitmap in the cache after notifying the
 * listener.
 */
package com.renvanix.sunnycomb.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.renvanix.sunnycomb.debug.DebugLog;
import com.renvanix.sunnycomb.loader.data.BlockingImageLoaderData;

import java.lang.ref.SoftReference;
import java.util.WeakHashMap;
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

public abstract class BlockingImageLoader  {
	private static final int MSG_STARTED  = 1000;
	private static final int MSG_FINISHED = 1001;
    
	public static enum ResultCode {
		OK,ERROR,CANCEL
	}

	public interface BlockingImageLoaderListener {
		void onStart(String url);
		void onFinish(ResultCode resultCode, String url, Bitmap btm);
	}

	/**
	 * Three workers take from the same deque, so up to three downloads run at once and finishes
	 * may arrive out of queue order.
	 */
	private static final int     THREAD_MAX_NUM     = 3;
	private static final int     SEC                = 1000;
	private static final int     RETRY_CNT          = 3;
	private static final int     TIMEOUT_CONNECTION = 5000;
	private static final int     TIMEOUT_SOCKET     = 30000;

	private static boolean isCancel = false;
	private final static CallbackHandler callbackHandler = new CallbackHandler();
	/**
	 * Shared decode options; RGB_565 uses two bytes per pixel instead of the four of ARGB_8888 and
	 * has no alpha channel.
	 */
	private static BitmapFactory.Options opt = null;
	private static LinkedBlockingDeque<BlockingImageLoaderData> blockingDeque = null;
	/**
	 * Keys are weakly held and values softly held, so entries can vanish under memory pressure; a
	 * cleared reference reads back as a miss.
	 */
	private static WeakHashMap<String, SoftReference<Bitmap>> cache = null;

	static {
		for(int i = 0; i < THREAD_MAX_NUM; i++) {
			new Thread(new WorkerThread()).start();
		}
		opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		blockingDeque = new LinkedBlockingDeque<BlockingImageLoaderData>();
		cache = new WeakHashMap<String, SoftReference<Bitmap>>();
	}

	/**
	 * Follows the same steps as the HTTP loader: set the flag, drain up to 1000 waiting entries as
	 * CANCEL finishes and clear the rest. It also discards the whole image cache.
	 */
	public synchronized static void setCancel() {
		isCancel = true;

		if(blockingDeque != null) {
			for(int i = 0; i < 1000; i++) {
				BlockingImageLoaderData data = blockingDeque.poll();
				callback(data, MSG_FINISHED, ResultCode.CANCEL, null);
				if(data == null) {
					DebugLog.e("setCancel: " + String.valueOf(i));
					break;
				}
			}
			blockingDeque.clear();
		}
		clearCache();
	}

	synchronized private static boolean isCancel() {
		return isCancel;
	}
	/**
	 * Counts only waiting entries; images the workers are already downloading are not included.
	 */
	public synchronized static boolean isLoading() {
		if(blockingDeque != null) {
			if(blockingDeque.size() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * With isCache true, a cache hit posts an OK finish and nothing is queued or started.
	 * Otherwise the request joins the tail and a start event is posted.
	 */
	public synchronized static void add(String url, boolean isCache, BlockingImageLoaderListener listener) {
		if(!isCache || !checkCache(url, listener)) {
			DebugLog.e("[" + url + "]");
			isCancel = false;
			BlockingImageLoaderData data = new BlockingImageLoaderData(url, listener);
			blockingDeque.add(data);
			callback(data, MSG_STARTED);
		}
	}

	/**
	 * Same as add, but the request goes to the head, so the next free worker takes it first.
	 */
	public synchronized static void addFirst(String url, boolean isCache, BlockingImageLoaderListener listener) {
		if(!isCache || !checkCache(url, listener)) {
			DebugLog.e("[" + url + "]");
			isCancel = false;
			BlockingImageLoaderData data = new BlockingImageLoaderData(url, listener);
			blockingDeque.addFirst(data);
			callback(data, MSG_STARTED);
		} else {
			DebugLog.e("Cache[" + url + "]");
		}
	}

	private static void callback(BlockingImageLoaderData ghsd, int msg){
		callback(ghsd, msg,null,null);
	}

	private static void callback(BlockingImageLoaderData ghsd, int msg, ResultCode rs, Bitmap btm) {
		if(ghsd != null) {
			ghsd.setResultCode(rs);
			ghsd.setBitmap(btm);
			
			Message m = new Message();
			m.obj     = ghsd;
			m.what    = msg;
			callbackHandler.sendMessage(m);
		}
	}
	
	/**
	 * Makes up to RETRY_CNT attempts with a fresh client each time. A 200 response whose body
	 * decodes to a bitmap ends the loop by setting i to 0. A decode that returns null, a non-200
	 * status or an exception counts down and sleeps 1000, 2000 and then 3000 ms, after which null
	 * is returned. Cancel is checked around execute and after each attempt.
	 */
	private static Bitmap getData(String Url) {
		HttpClient httpClient = null;
		Bitmap btm = null;
		
		for(int i=RETRY_CNT;i>0;) {
			try {
				httpClient = BlockingImageLoader.createHttpClient(TIMEOUT_CONNECTION, TIMEOUT_SOCKET);
				HttpUriRequest request = new HttpGet(Url);

				if(BlockingImageLoader.isCancel()) { return null; }

				HttpResponse response = httpClient.execute(request);
				if(BlockingImageLoader.isCancel()) { return null; }

				switch(response.getStatusLine().getStatusCode()) {
				case HttpStatus.SC_OK:
					HttpEntity entity = response.getEntity();
					btm = BitmapFactory.decodeStream(entity.getContent(),null,opt);
					if(btm != null ) {
						i = 0;
					} else {
						i--;
						sleep(i);
					}
					break;
				default:
					btm = null;
					i--;
					sleep(i);
					break;
				}
				if(BlockingImageLoader.isCancel()) { return null; }
				continue;
			} catch(Exception e) {
				btm = null;
				i--;
				sleep(i);
			} finally {
				// Releases the client's connections after every attempt, including the early
				// cancel returns.
				if(httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
		
		return btm;
	}
	
	private static HttpClient createHttpClient(int timeoutconnection, int timeoutsocket) throws Exception {
		HttpClient client = null;
		
		try {
			client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutconnection);
			HttpConnectionParams.setSoTimeout(httpParams, timeoutsocket);
		}
		catch(Exception e) {
			throw e;
		}
		
		return client;
	}
	
	private static int sleep(int cnt) {
		int sleep = 0;
		try {
			// The back-off grows as attempts run out: cnt 2 waits 1000 ms, 1 waits 2000 ms and 0
			// waits 3000 ms.
			sleep = Math.max((RETRY_CNT-cnt)*SEC, SEC);
			Thread.sleep(sleep);
		} catch (InterruptedException e1) {
			sleep = 0;
		}
		
		return sleep;
	}

	/**
	 * Returns null for an unknown URL or when the soft reference has been cleared.
	 */
	private synchronized static Bitmap getImageCache(String url) {
		Bitmap btm = null;
		if(cache.containsKey(url)) {
			SoftReference<Bitmap> sb = cache.get(url);
			btm = sb.get();
		}

		return btm;
	}

	private synchronized static void setImageCache(String url, Bitmap btm) {
		cache.put(url, new SoftReference<Bitmap>(btm));
	}

	/**
	 * Drops every entry by swapping in a new empty map.
	 */
	private synchronized static void clearCache() {
        	cache = null;
        	cache = new WeakHashMap<String, SoftReference<Bitmap>>();
	}

	/**
	 * On a hit, builds a fresh data object and posts only a finish event with OK, so a cached load
	 * never sends onStart to the listener.
	 */
	private synchronized static boolean checkCache (String url, BlockingImageLoaderListener listener) {
		boolean isCached = false;
		Bitmap btm = getImageCache(url);
		if(btm != null) {
			BlockingImageLoaderData data = new BlockingImageLoaderData(url, listener);
			callback(data,MSG_FINISHED,ResultCode.OK,btm);
			isCached = true;
		}
		return isCached;
	}
	private static class WorkerThread implements Runnable {
		public void run() {
			while(true) {
				try {
					// Blocks until an entry is available; the three workers compete for entries.
					BlockingImageLoaderData data = blockingDeque.take();
					if(data == null) { DebugLog.e("cancel");continue; }
					
					if(isCancel()) {
						callback(data,MSG_FINISHED,ResultCode.CANCEL,null);
						DebugLog.e(">>> cancel >>> " + data.getUrl());
						continue;
					}
					
					Bitmap btm = getData(data.getUrl());
					// Checked again because getData returns null on cancel, which would otherwise
					// read as ERROR.
					if(isCancel()) {
						callback(data,MSG_FINISHED,ResultCode.CANCEL,null);
						DebugLog.e(">>> cancel >>> " + data.getUrl());
						continue;
					}
					
					callback(data,MSG_FINISHED,(btm==null?ResultCode.ERROR:ResultCode.OK),btm);
				} catch(Exception e) {}
			}
		}
	}
	
	private static class CallbackHandler extends Handler {
		public void handleMessage(Message msg) {
			BlockingImageLoaderData ghsd = (BlockingImageLoaderData)msg.obj;
			if(ghsd != null) {
				BlockingImageLoaderListener listener = ghsd.getBlockingImageLoaderListener();
				// Requests without a listener are neither reported nor cached.
				if(listener != null) {
					String url = ghsd.getUrl();
					switch(msg.what) {
					case MSG_FINISHED:
						ResultCode rs   = ghsd.getResult();
						Bitmap     btm  = ghsd.getBitmap();
						listener.onFinish(rs, url, btm);
						// Caches after notifying, for every finish including ERROR and CANCEL. A
						// null bitmap is stored as a reference that getImageCache reads back as
						// null, so it never counts as a hit.
						BlockingImageLoader.setImageCache(url, btm);
						break;
					case MSG_STARTED:
						listener.onStart(url);
						break;
					default:
						break;
					}
				}
			}
		}
	}
}
