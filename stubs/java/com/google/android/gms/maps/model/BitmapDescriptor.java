/*
 * Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms.maps.model), which no
 * registry here serves: it names the drawable resource a marker's icon comes from. The stand-in
 * map draws nothing, so the image is never loaded.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
