/*
 * Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps), which no registry here
 * serves: a move of the camera, worked out from the camera's current position. Made by
 * CameraUpdateFactory; applied at once by the stand-in GoogleMap (there is no animation).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

	/** The whole new position, or null when only the zoom changes. */
	private final CameraPosition position;
	private final float zoom;

	CameraUpdate(CameraPosition position, float zoom) {
		this.position = position;
		this.zoom = zoom;
	}

	CameraPosition applyTo(CameraPosition current) {
		if (position != null) {
			return position;
		}
		return new CameraPosition.Builder().target(current.target).zoom(zoom)
				.bearing(current.bearing).build();
	}
}
