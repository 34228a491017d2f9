/*
 * Stand-in for Google Maps' UiSettings (com.google.android.gms.maps), which no registry here
 * serves: it keeps whether zoom controls are wanted. The stand-in map shows no controls.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
