/*
 * Stand-in for Google Play services' LocationRequest (com.google.android.gms.location), which no
 * registry here serves. It keeps the priority and intervals it is given; the stand-in
 * LocationClient passes the interval on to LocationManager as the minimum time between updates.
 * The priority is kept but chooses nothing: the stand-in always listens to every enabled provider.
 */
package com.google.android.gms.location;

public final class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	int priority = PRIORITY_HIGH_ACCURACY;
	long interval = 60 * 60 * 1000L;
	long fastestInterval = 0L;

	private LocationRequest() {
	}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}
}
