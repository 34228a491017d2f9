/*
 * Stand-in for Google Maps' LatLng (com.google.android.gms.maps.model), which no registry here
 * serves: a plain pair of degrees. It does not clamp or wrap the values it is given.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
