/*
 * Singleton that repeatedly connects to Google Play services' LocationClient and reports position
 * fixes and a reverse-geocoded place name to one registered listener. start() schedules a Timer;
 * each ConnectTask tick posts to a Handler that builds a LocationRequest and connects. onConnected
 * then reports the last known fix, registers for updates and, with automatic reverse geocoding on,
 * geocodes and disconnects until the next tick. A fix reaches the listener only when it lies at
 * least INTERVAL_DISTANCE km from the last reported position, kept in lastLat/lastLon. When there
 * is no fix at all, -999 is reported for both coordinates.
 */
package com.renvanix.libwniview.gps;

import android.app.Activity;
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

/**
 * 位置情報を取得するクラス
 */
public class GpsLocation implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {
    /**
     * Built eagerly and shared by all callers, so listener, context and timer state are common to
     * them all; a later start replaces the earlier caller's listener.
     */
    private static GpsLocation instance = new GpsLocation();
    
    public static GpsLocation getInstance() {
        return instance;
    }
    // デフォルトの座標(ニューヨーク)
    private final double DEF_LAT = 40.759212;
    private final double DEF_LON = -73.984634;
    
    private Activity context;
    /**
     * Sentinel passed to onFinished when no fix exists; isErr tests a coordinate against it.
     */
    private final double ERR_LAT_LON = -999;

    private final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    private LocationRequest mLocationRequest;
    private LocationClient mLocationClient;
    LocationListener mLocListener;
    private Location mLocation;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * getLat and getLon return this null value while no fix has been stored.
     */
    private final String ERR = null;
    private GpsLocationListener gpsLocationListener = null;
    private boolean isFusedlocationEnable = true;
    public interface GpsLocationListener {
        public void onFinished(double lat, double lon);

        public void onFinishedRevGeocoding(String city);
    }

    public double getLastLat() {
        return this.lastLat;
    }

    public double getLastLon() {
        return this.lastLon;
    }

    public double getDefaultLat() {
        return this.DEF_LAT;
    }

    public double getDefaultLon() {
        return this.DEF_LON;
    }

    public boolean isErr(double param) {
        return (param == ERR_LAT_LON);
    }

    public synchronized void setFusedLocationEnable(boolean flag) {
        isFusedlocationEnable = flag;
    }

    public synchronized boolean getFusedLocationEnable() {
        return isFusedlocationEnable;
    }

    public synchronized String getLat() {
        return (mLocation == null)? ERR: String.valueOf(mLocation.getLatitude());
    }

    public synchronized String getLon() {
        return (mLocation == null)? ERR: String.valueOf(mLocation.getLongitude());
    }

    public synchronized String getCity() {
        return city;
    }

    private void notifyOnFinish(double lat, double lon) {
        if (gpsLocationListener != null) {
            gpsLocationListener.onFinished(lat, lon);
        }
    }

    private void notifyOnFinishRevGeo(String city) {
        if (gpsLocationListener != null) {
            gpsLocationListener.onFinishedRevGeocoding(city);
        }
    }

    public void setGpsLocationListener(GpsLocationListener listener) {
        this.gpsLocationListener = listener;
    }

    /**
     * act must be non-null, because it is the context for both the LocationClient and the
     * geocoder. The client is created after the timer is scheduled, but the first tick runs only
     * after 1000 ms.
     */
    public void start(Activity act, GpsLocationListener listener) {
        setGpsLocationListener(listener);

        this.context = act;

        if (mLocListener == null) {
            mLocListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    mLocation = location;
                    startRevGeocorder();
                }
            };
        }

        // Stopping first means repeated start calls leave only one task scheduled.
        stopTimer();
        timer = new Timer();
        timerTask = new ConnectTask(context);
        // First run after 1000 ms, then every UPDATE_INTERVAL ms (by default 3,600,000, one hour).
        timer.scheduleAtFixedRate(timerTask, 1000, UPDATE_INTERVAL);

        // 位置情報取得
        mLocationClient = new LocationClient(act, this, this);
    }

    public void stop() {
        // Only a connected client is unregistered and disconnected; the timer is stopped in every
        // case, so no further reconnects happen.
        if (mLocationClient != null && mLocationClient.isConnected()) {
            mLocationClient.removeLocationUpdates(mLocListener);
            mLocationClient.disconnect();
        }

        stopTimer();
    }

    private void setLocation(Location nowLocation) {
        if (nowLocation != null) {
            // Example: with the last report at 40.759212,-73.984634 and a fix at 40.769212, the
            // same longitude, l1 ≈ 0.0001745 rad and the distance ≈ 6378.137 × 0.0001745 ≈ 1.11
            // km, above the 1 km default, so mLocation is replaced.
            double dist = calcDist(nowLocation.getLatitude(), nowLocation.getLongitude());
            if (dist > INTERVAL_DISTANCE) {
                mLocation = nowLocation;
            }
        }

        // Runs even when the fix was null or too close, so a listener can receive -999 while no
        // fix has ever been stored.
        callback(false);
    }

    private void callback(boolean isGeocorder) {
        if (mLocation == null) {
            notifyOnFinish(ERR_LAT_LON, ERR_LAT_LON);
        } else {
            double dist = calcDist(mLocation.getLatitude(), mLocation.getLongitude());
            // A distance exactly equal to the threshold still reports; reporting moves
            // lastLat/lastLon, so later fixes are measured from this point.
            if (!(dist < INTERVAL_DISTANCE)) {
                lastLat = mLocation.getLatitude();
                lastLon = mLocation.getLongitude();

                notifyOnFinish(mLocation.getLatitude(), mLocation.getLongitude());
            }
        }
    }

    private double deg2rad(double deg) {
        return deg * (Math.PI / 180);
    }

    /**
     * Flat-earth approximation in km: the latitude difference and the longitude difference (scaled
     * by the cosine of the new latitude) are combined by Pythagoras. It measures from the last
     * reported point, not from mLocation.
     */
    private double calcDist(double lat, double lon) {
        // 地球の半径（km）
        double R = 6378.137;

        // ２つの座標の差の定義。Δｘ＝a、Δｙ＝b とする。

        double a = Math.abs(lat - lastLat);
        double b = Math.abs(lon - lastLon);

        // ラジアン単位に変換。Δx→Δl1,Δy→Δl2 とする。
        double l1 = deg2rad(a);
        double l2 = deg2rad(b);

        // ２つの座標間の距離(km)
        double l3 = Math.sqrt(Math.pow(R * l1, 2) + Math.pow(R * Math.cos(deg2rad(lat)) * l2, 2));

        return l3;
    }

    public String point2address(Context context, double latitude, double longitude) throws IOException {
        String ret = "";

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        // Asks for at most two candidates; an IOException from the geocoder reaches the caller.
        List<Address> list_address = geocoder.getFromLocation(latitude, longitude, 2);
        if (list_address != null && !list_address.isEmpty()) {
            try {
                int t_size = list_address.size();

                // Preference: the first non-null locality among all candidates, then the first
                // sublocality, then the first admin area. A second candidate's locality therefore
                // wins over the first candidate's sublocality.
                for (int i = 0;i < t_size;i++) {
                    Address address = list_address.get(i);

                    ret = address.getLocality();
                    if (ret != null) {
                        return ret;
                    }
                }

                for (int i = 0;i < t_size;i++) {
                    Address address = list_address.get(i);

                    ret = address.getSubLocality();
                    if (ret != null) {
                        return ret;
                    }
                }

                for (int i = 0;i < t_size;i++) {
                    Address address = list_address.get(i);

                    ret = address.getAdminArea();
                    if (ret != null) {
                        return ret;
                    }
                }
            } catch (Exception e) {
                // NOP
            }
            // Reached when none of the three fields is present or a loop threw; the result is then
            // "".
            ret = "";
        }

        return ret;
    }

    /**
     * Geocodes the given coordinates; city becomes null on IOException (the private variant uses
     * "" instead), and the listener is notified in both cases.
     */
    public void startRevGeocorder(Context ctx, double lat, double lon) {
        try {
            city = point2address(ctx, lat, lon);
        } catch (IOException e) {
            city = null;
        }
        notifyOnFinishRevGeo(city);
    }

    private boolean isAutoRevGeo = true;

    /**
     * Runs only with auto geocoding on and a client created. A null mLocation raises a
     * NullPointerException, which is caught and gives "".
     */
    private void startRevGeocorder() {
        if (isAutoRevGeo) {
            if (this.mLocationClient != null) {
                String address = "";
                try {
                    address = point2address(context, mLocation.getLatitude(), mLocation.getLongitude());
                } catch (IOException e) {
                    address = "";
                } catch (NullPointerException e) {
                    address = "";
                }

                city = address;
                notifyOnFinishRevGeo(city);

                // Disconnects after every automatic geocode; the timer's next tick connects again.
                mLocationClient.disconnect();
            }
        }
    }

    //////////////////////////////////////
    // for googlePlayService
    //////////////////////////////////////
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        try {
            // Only failures with a resolution are acted on. The resolution is started on the
            // activity with request code 9000, which comes back to that activity's
            // onActivityResult.
            if (connectionResult.hasResolution()) {
                try {
                    // Locationを通じて位置情報updateにリスナーとして登録
                    if (mLocationClient.isConnected()) {
                        mLocationClient.requestLocationUpdates(mLocationRequest, mLocListener);
                    }

                    // エラーの解決をシステムに試みさせる
                    connectionResult.startResolutionForResult(context, CONNECTION_FAILURE_RESOLUTION_REQUEST);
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
        if (mLocationClient.isConnected()) {

            // Reports the cached fix first, then registers for updates, then geocodes, which with
            // auto reverse geocoding on disconnects again. mLocationRequest is set here because
            // ConnectTask builds it before connect.
            Location loc = mLocationClient.getLastLocation();

            // setLocation may notify the listener before updates are registered on the next line.
            setLocation(loc);

            // Each update goes to mLocListener, which stores the fix, filters it through
            // setLocation and geocodes.
            mLocationClient.requestLocationUpdates(mLocationRequest, mLocListener);

            // リバースジオコーダ
            startRevGeocorder();
        }
    }

    @Override
    public void onDisconnected() {
        // NOP
    }

    //////////////////////////////////////
    // for fuseLocation
    //////////////////////////////////////
    public void getCurrentPosition() {
        // Works only after start has created the client; the last known location may be null,
        // which setLocation turns into a -999 report.
        if (mLocationClient != null) {
            Location loc = mLocationClient.getLastLocation();
            setLocation(loc);
            startRevGeocorder();
        }
    }

    public void setReload(boolean flag) {
        // Whatever the flag, resets the reference point to the default coordinates, so the next
        // fix farther than the threshold from there is reported even if it is near the previous
        // report.
        lastLat = DEF_LAT;
        lastLon = DEF_LON;
    }

    public void setDistance(double distance) {
        // Distance in km, compared with calcDist results.
        this.INTERVAL_DISTANCE = distance;
    }

    private void restartTimer() {
        stopTimer();
        timer = new Timer();
        timerTask = new ConnectTask(context);
        timer.scheduleAtFixedRate(timerTask, 1000, UPDATE_INTERVAL);
    }

    public void setUpdateInterval(int min) {
        // The argument is in minutes, and zero or negative values mean 60. Example: 5 gives
        // 300,000 ms. The timer restarts only once start has created a client; otherwise the value
        // is used by the next start.
        min = (min <= 0) ? 60 : min;

        UPDATE_INTERVAL = min * 60 * 1000;
        if (mLocationClient != null) {
            restartTimer();
        }
    }

    public void setLocationQuality(int quality) {
        // The priority is applied at the next tick, when ConnectTask builds a new request.
        LOCATION_QUALITY = quality;
    }

    private final int MILLISECONDS_PER_SECOND = 1000;
    /**
     * Read only while the object is built, to derive UPDATE_INTERVAL.
     */
    public int UPDATE_INTERVAL_IN_SECONDS = 60 * 60;
    private long UPDATE_INTERVAL = UPDATE_INTERVAL_IN_SECONDS * MILLISECONDS_PER_SECOND;

    private final int FASTEST_INTERVAL_IN_SECONDS = 1;
    private final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

    private int LOCATION_QUALITY = LocationRequest.PRIORITY_HIGH_ACCURACY;

    /**
     * Threshold in km.
     */
    private double INTERVAL_DISTANCE = 1f;
    private double lastLat = DEF_LAT;
    private double lastLon = DEF_LON;
    private String city = null;

    private GpsLocation() {
        // Because the constructor sets this listener, the null check in start finds it already set
        // and keeps this one.
        mLocListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                mLocation = location;
                setLocation(mLocation);
                startRevGeocorder();
            }
        };
    }

    public class ConnectTask extends TimerTask {
        /**
         * Created on the thread that builds the task (the caller of start or setUpdateInterval);
         * the Timer thread posts to it, so connect runs on that thread.
         */
        private Handler taskHandler = new Handler();

        public ConnectTask(Context w) {
            // NOP
        }

        @Override
        public void run() {
            taskHandler.post(new Runnable() {
                public void run() {
                    // 位置情報取得を呼び出す
                    mLocationRequest = LocationRequest.create();

                    mLocationRequest.setPriority(LOCATION_QUALITY);
                    mLocationRequest.setInterval(UPDATE_INTERVAL);
                    mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

                    // Google Play servicesに接続
                    mLocationClient.connect();
                }
            });
        }
    }

    private void stopTimer() {
        // A null timerTask means nothing is scheduled; cancel stops future runs and purge removes
        // cancelled tasks from the timer's queue.
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timer.purge();
            this.timerTask = null;
        }
    }

    /**
     * When off, neither onConnected nor location updates geocode or disconnect; the public
     * startRevGeocorder still works.
     */
    public void setAutoRevGeo(boolean isAutoRevGeo) {
        this.isAutoRevGeo = isAutoRevGeo;
    }
}
