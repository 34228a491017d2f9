/*
 * Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps), which no registry here
 * serves. A map is a renderer; this one draws nothing. It keeps the camera position and the
 * markers it is given (package-private, read by nothing in the app): animateCamera moves the
 * camera at once and then tells the camera-change listener, as a finished animation would.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnCameraChangeListener {
		public void onCameraChange(CameraPosition position);
	}

	CameraPosition camera = new CameraPosition.Builder().build();
	final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private final UiSettings uiSettings = new UiSettings();
	private OnCameraChangeListener onCameraChangeListener;

	GoogleMap() {
	}

	public void animateCamera(CameraUpdate update) {
		camera = update.applyTo(camera);
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(camera);
		}
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * Keeps the marker. (The app does not use a returned marker, so none is made.)
	 */
	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}
}
