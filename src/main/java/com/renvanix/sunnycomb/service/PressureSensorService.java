/*
 * Runs in the background: it samples the barometer, writes readings with their location to a
 * private file, and sends the latest reading to an observation API. Both starting and binding
 * cancel and restart two daemon timers. The sampling timer first fires after 100 ms and then every
 * 60 s; the send timer fires every SEND_TIMER_TERM ms, initially 120 s. Each sample goes through
 * writeValue, which requests a GPS fix while no location is known; the fix callback then calls
 * writeValue again. Both timers skip their work while the profile's elapsed-time status equals
 * RELOAD, and a new server interval makes the send task restart both timers.
 */
package com.renvanix.sunnycomb.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.renvanix.sunnycomb.common.ProfileManager;
import com.renvanix.sunnycomb.gps.GpsLocation;
import com.renvanix.sunnycomb.pressure.PressureSensorManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PressureSensorService extends Service{
	/**
	 * Returns the service instance, so in-process clients can call getPressureData or getLastLL
	 * directly.
	 */
	public class PressureSensorServiceBinder extends Binder {
		public PressureSensorService getService(){
			return PressureSensorService.this;
		}
	}
	
	private final String TAG = "PressureSensorService";
	private final String filename = "PressureData.txt";
	private final String api_senddata = "https://obs.example/gloc/sunnycomb/api_obs_submit.fcgi";
	/**
	 * Latest reading that had a location; read by sendData and getPressureData, and null until one
	 * is built.
	 */
	private PressureSensorData mPressureSensorData = null;
	
	/**
	 * Last in-range value, rewritten by finishGetLocation once a GPS fix arrives.
	 */
	private float latestPressValue = 0;
	private double altitude = 0;
	private GpsLocation gps = null;
	private LatLng ll = null;
	private PressureSensorManager mPressureSensorManager = null;
	private ProfileManager profManager = null;
	
	private final IBinder mBinder;
	/**
	 * In seconds; getStringFromUrl multiplies it by 1000 for the connect and read timeouts.
	 */
	private final int TIME_OUT = 10;

	 private final long TIMER_TERM = 60000;//1 mins
	 private Timer mTimer = null;
	 
	 /**
	  * Send period in milliseconds; updateSchedule overwrites it with the server interval, so the
	  * restarted timers use the new period.
	  */
	 private int SEND_TIMER_TERM = 120000;//default
	 private Timer mSendTimer = null;
	 
	 /**
	  * Server-supplied period in milliseconds; it equals SEND_TIMER_TERM until a response changes
	  * it.
	  */
	 private int interval = SEND_TIMER_TERM;
	
	public PressureSensorService(){
		mBinder = new PressureSensorServiceBinder();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancelling first means repeated start commands leave only one pair of timers running.
		stopTimer();	//既にタイマーが動いている場合には一度止める
		startTimer();//タイマーの設定及び開始処理
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		stopTimer();
		if( mPressureSensorManager != null){
			mPressureSensorManager.stop();
			mPressureSensorManager = null;
		}
		super.onDestroy();
	}
	
	/**
	 * タイマー停止処理
	 */
	private void stopTimer() {
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		
		if(mSendTimer != null){
			mSendTimer.cancel();
			mSendTimer = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		stopTimer();	//既にタイマーが動いている場合には一度止める
		startTimer();	//タイマーの設定及び開始処理
		return this.mBinder;
	}
	
	/**
	 * タイマーの設定及び開始処理
	 */
	private void startTimer() {
		profManager = ProfileManager.getInstance();
		profManager.init(this);
		mTimer = new Timer(true);
		mTimer.schedule(new TimerTask() {
			public void run() {
				if(profManager.elapsedTimeStatus() != profManager.RELOAD){
					// The sensor manager is created on the first tick and reused afterwards. The
					// listener stops it after delivering a value, so the sensor runs only until a
					// reading is written on each tick.
					if(mPressureSensorManager == null){
						mPressureSensorManager = new PressureSensorManager();
						mPressureSensorManager.init(PressureSensorService.this);
					}
					if (mPressureSensorManager.hasPressureSensor()) {
						mPressureSensorManager.setOnPressureSensorListener(new PressureSensorManager.OnPressureSensorListener() {
							@Override
							public void onSensorChanged(float value) {
								writeValue(value);
								mPressureSensorManager.stop();
							}
						});
						mPressureSensorManager.start();
					}
				}
			}
		}, 100, TIMER_TERM);
		
		mSendTimer = new Timer(true);
		mSendTimer.schedule(new TimerTask() {
			public void run() {
				if(profManager.elapsedTimeStatus() != profManager.RELOAD){
					sendData();
					// The file is deleted after every send attempt, whether or not the request got
					// a response.
					deleteData();
					// Rescheduling happens only for a positive interval that differs from the
					// current term. For example, a server interval of 300 becomes 300000 ms, which
					// differs from 120000, so both timers restart with a 300 s send period.
					if(interval > 0 && interval != SEND_TIMER_TERM){
						updateSchedule();
					}
				}
			}
		}, SEND_TIMER_TERM, SEND_TIMER_TERM);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	private void getLocation(){
		gps = new GpsLocation();
		// A fresh GpsLocation is created on each call and stopped before it is started.
		gps.stop();
		gps.start(this, new GpsLocation.GpsLocationListener(){
			@Override
			public void onFinished(double lat, double lon, double alt) {
				finishGetLocation(lat, lon, alt);
			}

			@Override
			public void onFinishedRevGeocoding(String a_name) {
			}
		});
	}
	
	public void finishGetLocation(double lat, double lon, double alt){
		if (ll != null) {
			ll = null;
		}
		// The fix is stored first so that the writeValue call below passes its location check. If
		// latestPressValue is still 0, writeValue returns early and nothing is written.
		ll = new LatLng(lat, lon);
		altitude = alt;
		writeValue(latestPressValue);
	}
	
	public LatLng getLastLL(){
		return ll;
	}
	public void writeValue(float value){
		// Both bounds are exclusive: 0 and 1100 are rejected, while 1013.2 is accepted.
		if(value <= 0 || value >= 1100){
			//上記範囲外の値は保持しないようにする
			return;
		}
		
		latestPressValue = value;
		// Without a location, the value is kept in latestPressValue and a GPS fix is requested;
		// nothing is written until finishGetLocation runs.
		if(ll == null){
			getLocation();
			return;
		}
		
		mPressureSensorData = new PressureSensorData(System.currentTimeMillis(), ll.latitude, ll.longitude
				, altitude ,value);
		String save_value = null;
		if(ll != null){
			save_value = String.format("\"date\":%d, \"lat\":%f, \"lon\":%f, \"press\":%f\n",System.currentTimeMillis(), ll.latitude, ll.longitude, value);
		}else{
			save_value = String.format("\"date\":%d, \"lat\":-999, \"lon\":-999, \"press\":%f\n",System.currentTimeMillis(), value);
		}
		// The new entry goes before the existing content, and openFileOutput replaces the file
		// each time, so the whole text is rewritten with the newest entry first.
		save_value = save_value + readFile();
		OutputStream out;
		try {
			out = this.openFileOutput(filename, MODE_PRIVATE);
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(out,"UTF-8"));
			writer.append(save_value);
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns the file's lines joined without their line breaks, because readLine drops them;
	 * returns "" when the file is missing or unreadable.
	 */
	public String readFile(){
		String read_text = "";
		try{
			FileInputStream input = this.openFileInput(filename);
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			StringBuffer strBuffer = new StringBuffer();
			String line;
		    while ((line = reader.readLine()) != null) {
		    	strBuffer.append(line);
		    }
		    reader.close();
		    read_text = strBuffer.toString();
		
		}catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return read_text;
	}
	
	private void deleteData(){
		this.deleteFile(filename);
	}
	
	public PressureSensorData getPressureData(){
		return mPressureSensorData;
	}
	
	private void sendData(){
		// Without an akey or a location, nothing is sent and the interval stays unchanged.
		final String akey = ProfileManager.getInstance().getAkey();
		if (TextUtils.isEmpty(akey)) {
			return;
		}

		if(ll == null){
			return;
		}
		
		// UAを取得
		String ua = "";
		try {
			// The device model is URL-encoded and sent as the ua parameter.
			ua = URLEncoder.encode(Build.MODEL, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(ua)) {
			return;
		}

		// 引数生成
		String params = String.format("%s?akey=%s&ua=%s", api_senddata, akey, ua );
		// Coordinates, altitude and pressure are appended as plain double strings from the last
		// stored reading.
		params += "&lat=" + mPressureSensorData.getLat();
		params += "&lon=" + mPressureSensorData.getLon();
		params += "&alt=" + mPressureSensorData.getAlititude();
		params += "&pres=" + mPressureSensorData.getPressure();
		
		String result = null;
		try {
			result = getStringFromUrl(new URL(params), TIME_OUT);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObj = new JSONObject(result);
				JSONObject jsonStatus = jsonObj.getJSONObject("status");
				// The response carries status.interval in seconds, which is converted to
				// milliseconds (180 becomes 180000). A missing key throws JSONException and leaves
				// interval unchanged.
				interval = jsonStatus.getInt("interval") * 1000;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		  
		}
	}
	/**
	 * Reads the whole body into memory in 1024-byte chunks and decodes it with the platform
	 * default charset. If an exception occurs after the buffer is created, the bytes received so
	 * far are returned.
	 */
	private String getStringFromUrl(URL u, int timeout_sec) {
		URLConnection conn;
		InputStream is = null;
		ByteArrayOutputStream dout = null;
		try {
			conn = u.openConnection();

			conn.setConnectTimeout(timeout_sec * 1000);
			conn.setReadTimeout(timeout_sec * 1000);

			is = conn.getInputStream();
			int nb;
			byte[] tmp = new byte[1024];
			dout = new ByteArrayOutputStream();
			while(-1 != (nb = is.read(tmp, 0, tmp.length))) {
				dout.write(tmp, 0, nb);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(null != is) {
				try {
					is.close();
				}catch(IOException ex) {
					/* PASS */
				}
			}
		}
		// 接続に失敗した場合は null を返す
		return dout == null ? null : dout.toString();
	}
	
	private void updateSchedule(){
		// Called from the send timer's own task, so cancelling it there ends further runs. The
		// sampling timer also restarts, again with its 100 ms first delay.
		SEND_TIMER_TERM = interval;
		stopTimer();
		startTimer();
	}

}
