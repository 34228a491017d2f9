/*
 * Stand-in for Google Play services' fused LocationClient (com.google.android.gms.location), which
 * no registry here serves. It hands on to the phone's android.location.LocationManager: the last
 * location is the newest last-known fix of the enabled providers, and updates are asked of every
 * enabled provider (except the passive one) and delivered on the main thread. connect() reports
 * onConnected on the main looper, as an asynchronous connect would. It does no fusing, no
 * priority choice, no fastest-interval throttling and never fails to connect.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {

	private final Context context;
	private final GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<LocationListener, android.location.LocationListener> listeners =
			new HashMap<LocationListener, android.location.LocationListener>();

	private boolean connected = false;
	private boolean connecting = false;

	private final Runnable connectTask = new Runnable() {
		@Override
		public void run() {
			connecting = false;
			connected = true;
			if (connectionCallbacks != null) {
				connectionCallbacks.onConnected(null);
			}
		}
	};

	public LocationClient(Context context,
			GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
			GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.connectionCallbacks = connectionCallbacks;
	}

	/**
	 * Connects asynchronously: onConnected follows on the main looper. Does nothing when connected
	 * or connecting already.
	 */
	public void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		handler.post(connectTask);
	}

	/**
	 * Drops every update request and the connection (a pending connect is cancelled). No callback
	 * follows.
	 */
	public void disconnect() {
		handler.removeCallbacks(connectTask);
		connecting = false;
		connected = false;
		LocationManager lm = getLocationManager();
		for (android.location.LocationListener l : listeners.values()) {
			if (lm != null) {
				lm.removeUpdates(l);
			}
		}
		listeners.clear();
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * The newest last-known location among the enabled providers, or null when none has one.
	 */
	public Location getLastLocation() {
		// This runs whether or not connect() has finished; the Play services client throws
		// IllegalStateException when it is not connected.
		LocationManager lm = getLocationManager();
		if (lm == null) {
			return null;
		}
		Location best = null;
		for (String provider : lm.getProviders(true)) {
			Location loc;
			try {
				loc = lm.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				loc = null;
			}
			if (loc != null && (best == null || loc.getTime() > best.getTime())) {
				best = loc;
			}
		}
		return best;
	}

	/**
	 * Asks every enabled provider but the passive one for updates at the request's interval; each
	 * fix reaches the listener on the main thread until removeLocationUpdates or disconnect.
	 */
	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		// As in getLastLocation, a client that is not connected still gets updates here, where
		// Play services throws IllegalStateException.
		LocationManager lm = getLocationManager();
		if (lm == null || listener == null) {
			return;
		}
		removeLocationUpdates(listener);
		android.location.LocationListener forward = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		long interval = request != null ? request.interval : 0L;
		List<String> providers = lm.getProviders(true);
		for (String provider : providers) {
			if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				continue;
			}
			try {
				lm.requestLocationUpdates(provider, interval, 0f, forward, Looper.getMainLooper());
			} catch (SecurityException e) {
				// no location permission: this provider sends nothing
			}
		}
		listeners.put(listener, forward);
	}

	public void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener forward = listeners.remove(listener);
		LocationManager lm = getLocationManager();
		if (forward != null && lm != null) {
			lm.removeUpdates(forward);
		}
	}

	private LocationManager getLocationManager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
}
