/*
 * Stand-in for Google Maps' MarkerOptions (com.google.android.gms.maps.model), which no registry
 * here serves: it keeps the position, title, visibility and icon of a marker that the stand-in
 * GoogleMap is given. Nothing draws it.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	LatLng position;
	String title;
	boolean visible = true;
	BitmapDescriptor icon;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
