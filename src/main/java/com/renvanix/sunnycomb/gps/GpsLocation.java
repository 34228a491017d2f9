/*
 * Keeps one shared locator that periodically connects a Play Services location client, reports the
 * device position to one registered listener and reverse-geocodes it into a place name. start
 * stores the context and listener, then schedules a Timer whose task posts to a Handler that
 * builds a LocationRequest and connects the client. onConnected reads the cached fix, requests
 * updates and geocodes, and startRevGeocorder then disconnects the client when auto
 * reverse-geocoding is on. Position reports are filtered by distance from the last reported point
 * (lastLat/lastLon). mLocation, city and that point are shared by the timer path, the update
 * listener and the public getters.
 */
package com.renvanix.sunnycomb.gps;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GpsLocation implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	// デフォルト地点(ニューヨーク)
	private final double DEF_LAT = 40.759212;
	private final double DEF_LON = -73.984634;

	/**
	 * Value passed for latitude, longitude and altitude when there is no fix; isErr tests for it
	 * by exact equality, which holds because the value reaches the listener unchanged.
	 */
	private final double ERR_LAT_LON = -999.0;

	private final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	/**
	 * getLat, getLon and getAlt return this null before any fix arrives, so callers must
	 * null-check their results.
	 */
	private final String ERR = null;

	/**
	 * Created eagerly when the class loads; every caller of getInstance shares this object, its
	 * state and its single listener slot.
	 */
	private static GpsLocation instance = new GpsLocation();
	/**
	 * Latest fix, written by the update listener and setLocation; null until the first fix
	 * arrives.
	 */
	private Location mLocation;

	/**
	 * Only one listener is kept; start or setGpsLocationListener replaces the previous one.
	 */
	private GpsLocationListener gpsLocationListener = null;
	private boolean isFusedlocationEnable = true;
	private boolean isAutoRevGeo = true;

	private final int MILLISECONDS_PER_SECOND = 1000;
	public int UPDATE_INTERVAL_IN_SECONDS = 60 * 60;
	/**
	 * Computed once when the instance is built, after the field above is set: 1000 × 3600 =
	 * 3,600,000 ms. Changing UPDATE_INTERVAL_IN_SECONDS later has no effect here; only
	 * setUpdateInterval changes this value.
	 */
	private long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND
			* UPDATE_INTERVAL_IN_SECONDS;
	private final int FASTEST_INTERVAL_IN_SECONDS = 1;
	private final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND
			* FASTEST_INTERVAL_IN_SECONDS;

	private int LOCATION_QUALITY = LocationRequest.PRIORITY_HIGH_ACCURACY;
	/**
	 * Threshold in kilometres, compared with calcDist, that a new fix must reach before it becomes
	 * the reported point; setDistance changes it.
	 */
	private double INTERVAL_DISTANCE = 1.0;

	private Context context;

	/**
	 * Last point reported to the listener. It starts at the default point, so a first fix within
	 * INTERVAL_DISTANCE of the default point is not reported.
	 */
	private double lastLat = DEF_LAT;
	private double lastLon = DEF_LON;

	private String city = null;

	private Timer timer;
	private TimerTask timerTask;
	private LocationClient mLocationClient;
	private LocationRequest mLocationRequest;

	// 現在地変更リスナ
	public interface GpsLocationListener {
		public abstract void onFinished(double lat, double lon, double alt);

		public abstract void onFinishedRevGeocoding(String city);
	}

	/**
	 * インスタンス取得
	 * 
	 * @return
	 */
	public static GpsLocation getInstance() {
		return instance;
	}

	public double getLastLat() {
		return lastLat;
	}

	public double getLastLon() {
		return lastLon;
	}

	public double getDefaultLat() {
		return DEF_LAT;
	}

	public double getDefaultLon() {
		return DEF_LON;
	}

	/**
	 * 緯度経度を取得できなかったかどうかを判断する
	 * 
	 * @param d
	 *            取得できなかったかどうかを判断したい緯度経度を指定
	 */
	public boolean isErr(double d) {
		if (d == ERR_LAT_LON) {
			return true;
		}
		return false;
	}

	/**
	 * 位置情報のリクエストモード(信頼できるプロバイダ/NETによる測位)を設定する
	 * 
	 * @param isFused
	 *            true:fusedLocationProviderApi false:NET
	 */
	public synchronized void setFusedLocationEnable(boolean isFused) {
		isFusedlocationEnable = isFused;
	}

	/**
	 * 位置情報のリクエストモード(信頼できるプロバイダ/NETによる測位)を取得する
	 * 
	 * @return true:fusedLocationProviderApi 
	 * 		               false:NET
	 */
	public synchronized boolean getFusedLocationEnable() {
		return isFusedlocationEnable;
	}

	/**
	 * 緯度を取得する
	 * 
	 * @return 緯度
	 */
	public synchronized String getLat() {
		if (mLocation == null) {
			return ERR;
		} else {
			return String.valueOf(mLocation.getLatitude());
		}
	}

	/**
	 * 経度を取得する
	 * 
	 * @return 経度
	 */
	public synchronized String getLon() {
		if (mLocation == null) {
			return ERR;
		} else {
			return String.valueOf(mLocation.getLongitude());
		}
	}

	/**
	 * 高度を取得する
	 * 
	 * @return 高度
	 */
	public synchronized String getAlt() {
		if (mLocation == null) {
			return ERR;
		} else {
			return String.valueOf(mLocation.getAltitude());
		}
	}

	/**
	 * 市区町村を取得する
	 * 
	 * @return
	 */
	public synchronized String getCity() {
		return city;
	}

	/**
	 * 現在地変更リスナ通知
	 * 
	 * @param lat
	 *            緯度
	 * @param lon
	 *            経度
	 */
	private void notifyOnFinish(double lat, double lon, double alt) {
		if (gpsLocationListener != null) {
			gpsLocationListener.onFinished(lat, lon, alt);
		}
	}

	private void notifyOnFinishRevGeo(String city) {
		if (gpsLocationListener != null) {
			gpsLocationListener.onFinishedRevGeocoding(city);
		}
	}

	/**
	 * 現在地変更リスナ設定
	 * 
	 * @param listener
	 *            現在地変更リスナ
	 */
	public void setGpsLocationListener(GpsLocationListener listener) {
		gpsLocationListener = listener;
	}

	/**
	 * 現在地測定開始
	 * 
	 * @param cnt
	 *            コンテキスト
	 * @param listener
	 *            現在地変更リスナ
	 */
	public void start(Context cnt, GpsLocationListener listener) {
		setGpsLocationListener(listener);
		context = cnt;

		if (mLocListener == null) {
			mLocListener = new LocationListener() {
				@Override
				public void onLocationChanged(final Location location) {
					mLocation = location;
					startRevGeocorder();
				}
			};
		}

		// Any earlier task is cancelled first, so repeated start calls do not leave two tasks
		// connecting the client.
		stopTimer();
		timer = new Timer();
		timerTask = new ConnectTask(context);
		// The first tick comes 1000 ms later and then one every UPDATE_INTERVAL ms; each tick runs
		// ConnectTask.
		timer.scheduleAtFixedRate(timerTask, 1000, UPDATE_INTERVAL);
		// The task reads this field when it runs, so it connects the client created here.
		mLocationClient = new LocationClient(cnt, this, this);
	}

	/**
	 * Updates are removed and the client is disconnected only while it is connected; the timer
	 * task is cancelled in every case.
	 */
	public void stop() {
		if (mLocationClient != null) {
			if (mLocationClient.isConnected()) {
				mLocationClient.removeLocationUpdates(mLocListener);
				mLocationClient.disconnect();
			}
		}
		stopTimer();
	}

	/**
	 * 現在地設定
	 * 
	 * @param location
	 *            現在地座標
	 */
	private void setLocation(Location location) {
		// A null fix leaves mLocation unchanged. A fix replaces it only if it lies more than
		// INTERVAL_DISTANCE km from the last reported point. Either way, callback then reports the
		// current state.
		if (location != null) {
			double dist = calcDist(location.getLatitude(),
					location.getLongitude());
			if (dist > INTERVAL_DISTANCE) {
				mLocation = location;
			}
		}
		callback(false);
	}

	/**
	 * リスナへの現在地座標通知
	 */
	private void callback(boolean isApi) {
		// save location info
		if (mLocation == null) {
			// With no fix yet, the listener gets the ERR_LAT_LON value for all three arguments,
			// which isErr detects.
			notifyOnFinish(ERR_LAT_LON, ERR_LAT_LON, ERR_LAT_LON);
		} else {
			double dist = calcDist(mLocation.getLatitude(),
					mLocation.getLongitude());
			// A fix at least INTERVAL_DISTANCE km from the last reported point is reported and
			// becomes the new reference point; a closer fix is dropped without any notification.
			if (!(dist < INTERVAL_DISTANCE)) {
				lastLat = mLocation.getLatitude();
				lastLon = mLocation.getLongitude();
				notifyOnFinish(mLocation.getLatitude(),
						mLocation.getLongitude(), mLocation.getAltitude());
			}
		}
	}

	private double deg2rad(double deg) {
		return deg * (Math.PI / 180);
	}

	// 前回の緯度経度からの距離(km)計算
	private double calcDist(double lat, double lon) {
		// 計算用地球半径(km)
		double earth_r = 6378.137;

		double lat_dif;
		double lon_dif;

		// Absolute differences are enough because each term is squared below.
		lat_dif = Math.abs(lat - lastLat);
		lon_dif = Math.abs(lon - lastLon);

		lat_dif = deg2rad(lat_dif);
		lon_dif = deg2rad(lon_dif);

		// Flat-earth approximation: the north-south offset is radius × latitude difference, and
		// the east-west offset is also scaled by cos(latitude). Example: at the same latitude
		// 40.76°, a longitude change of 0.01° is 0.0001745 rad; × 6378.137 × cos 40.76° (≈0.757) ≈
		// 0.84 km, which is below the default 1.0 km threshold.
		double dist = Math.sqrt(Math.pow(earth_r * lat_dif, 2)
				+ Math.pow(Math.cos(deg2rad(lat)) * lon_dif * earth_r, 2));
		return dist;
	}

	/**
	 * Asks for up to two results. Returns the first non-null locality from any result, else the
	 * first sub-locality, else the first admin area, else "". A null or empty result list also gives "".
	 * IOException reaches the caller.
	 */
	public String point2address(Context cnt, double latitude, double longitude)
			throws IOException, IllegalArgumentException {

		Geocoder geocoder = new Geocoder(cnt, Locale.getDefault());
		String strLocality = "";
		List<Address> list_address = geocoder.getFromLocation(latitude,
				longitude, 2);
		if (list_address == null || list_address.isEmpty()) {
			return strLocality;
		} else {
			try {
				// Each field is tried across all results before the next field, so a locality in
				// the second result beats a sub-locality in the first.
				for (int i = 0; i < list_address.size(); i++) {
					Address address = list_address.get(i);
					if (address.getLocality() != null) {
						strLocality = address.getLocality();
						return strLocality;
					}
				}

				for (int i = 0; i < list_address.size(); i++) {
					Address address = list_address.get(i);
					if (address.getSubLocality() != null) {
						strLocality = address.getSubLocality();
						return strLocality;
					}
				}

				for (int i = 0; i < list_address.size(); i++) {
					Address address = list_address.get(i);
					if (address.getAdminArea() != null) {
						strLocality = address.getAdminArea();
						return strLocality;
					}
				}
			} catch (Exception e) {
				// Any exception while reading the results returns "", since each value that is
				// found has already returned.
				return strLocality;
			}
		}
		return strLocality;
	}

	/**
	 * Geocodes any point on the calling thread and stores the result in city: null on IOException,
	 * "" when nothing is found. The listener is then notified; an IllegalArgumentException from
	 * point2address propagates instead and skips that notification.
	 */
	public void startRevGeocorder(Context cnt, double latitude,
			double longitude) {
		try {
			String value = point2address(cnt, latitude, longitude);
			city = value;

		} catch (IOException e) {
			city = null;
		}
		notifyOnFinishRevGeo(city);
	}

	private void startRevGeocorder() {
		// With auto reverse-geocoding off, this returns before the disconnect below, so the client
		// stays connected.
		if (!isAutoRevGeo)
			return;

		if (mLocationClient != null) {
			// A null mLocation raises NullPointerException, which, like IOException, sets city to
			// "" rather than null.
			try {
				String value = point2address(context, mLocation.getLatitude(),
						mLocation.getLongitude());
				city = value;
			} catch (IOException | NullPointerException e ) {
				city = "";
			}
			notifyOnFinishRevGeo(city);
			// Ends the connection opened by the timer tick; the next ConnectTask run connects the
			// client again.
			mLocationClient.disconnect();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		try {
			// Only failures that offer a resolution are acted on; the update request and any
			// exception it raises are logged and otherwise ignored.
			if (arg0.hasResolution()) {
				try {
					mLocationClient.requestLocationUpdates(mLocationRequest,
							mLocListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnected(Bundle arg0) {
		// The order matters. The cached fix is applied and reported first, and updates are then
		// requested with the request ConnectTask built. startRevGeocorder runs last because it may
		// disconnect the client.
		if (mLocationClient.isConnected()) {
			setLocation(mLocationClient.getLastLocation());
			mLocationClient.requestLocationUpdates(mLocationRequest,
					mLocListener);
			startRevGeocorder();
		}

	}

	@Override
	public void onDisconnected() {
	}

	/**
	 * Reapplies the client's cached fix through the same distance filter and geocodes it without
	 * waiting for a tick; does nothing before start has created the client.
	 */
	public void getCurrentPosition() {
		if (mLocationClient != null) {
			setLocation(mLocationClient.getLastLocation());
			startRevGeocorder();
		}
	}



	public void setReload(boolean toForce) {
		// Resets the reference point to the default, so the next fix farther than
		// INTERVAL_DISTANCE from it is reported even if the device has not moved.
		lastLat = DEF_LAT;
		lastLon = DEF_LON;
	}

	/**
	 * Listener passed to requestLocationUpdates: it stores each fix, runs it through setLocation
	 * and callback, then geocodes. It is assigned at construction, so start's null check keeps
	 * this instance.
	 */
	LocationListener mLocListener = new LocationListener() {
		@Override
		public void onLocationChanged(final Location location) {
			mLocation = location;
			setLocation(mLocation);
			startRevGeocorder();
		}
	};

	public void setDistance(double set_dist) {
		INTERVAL_DISTANCE = set_dist;
	}

	/**
	 * Uses the context saved by start and schedules the new task with the current UPDATE_INTERVAL.
	 */
	private void restartTimer() {
		stopTimer();
		timer = new Timer();
		timerTask = new ConnectTask(context);
		timer.scheduleAtFixedRate(timerTask, 1000, UPDATE_INTERVAL);
	}

	public void setUpdateInterval(int min) {
		// The argument is in minutes; zero or a negative value falls back to 60. For example, 30
		// gives 1000 × 60 × 30 = 1,800,000 ms, and the timer is rebuilt at once so the new period
		// takes effect.
		if (min <= 0) {
			min = 60;
		}
		UPDATE_INTERVAL = (MILLISECONDS_PER_SECOND * (60 * min));
		restartTimer();
	}

	public void setLocationQuality(int set_quality) {
		// Read by ConnectTask when it builds the next request, so a change applies from the next
		// tick.
		LOCATION_QUALITY = set_quality;
	}

	private void stopTimer() {
		// Cancels the pending task and purges it from the timer's queue; a null task means nothing
		// is scheduled.
		if (timerTask != null) {
			timerTask.cancel();
			timer.purge();
			timerTask = null;
		}
	}

	/**
	 * Runs on the Timer thread and hands its work to a Handler, so the request is built and the
	 * client connected on the thread that created the task: the caller of start, restartTimer or
	 * setUpdateInterval.
	 */
	public class ConnectTask extends TimerTask {
		private Handler taskHandler = new Handler();

		public ConnectTask(Context context) {

		}

		@Override
		public void run() {
			taskHandler.post(new Runnable() {
				public void run() {
					// A fresh request each tick picks up the current LOCATION_QUALITY and
					// UPDATE_INTERVAL; onConnected passes it to requestLocationUpdates.
					mLocationRequest = LocationRequest.create();
					mLocationRequest.setPriority(LOCATION_QUALITY);
					mLocationRequest.setInterval(UPDATE_INTERVAL);
					mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
					// Open the client connection
					mLocationClient.connect();

				}
			});
		}
	}

	/**
	 * Turning this off stops geocoding after fixes and also skips the disconnect that follows it.
	 */
	public void setAutoRevGeo(boolean bool) {
		isAutoRevGeo = bool;
	}
}
