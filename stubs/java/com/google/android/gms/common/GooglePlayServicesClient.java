/*
 * Stand-in for Google Play services' GooglePlayServicesClient (com.google.android.gms.common),
 * which no registry here serves. It holds only the two callback interfaces that a client
 * (the stand-in LocationClient) reports its connection through.
 */
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Declares no connect, disconnect or isConnected methods, unlike the Play services interface.
 */
public interface GooglePlayServicesClient {

	public interface ConnectionCallbacks {
		/**
		 * Called on the main thread once connect() has connected; the hint bundle is null.
		 */
		public void onConnected(Bundle connectionHint);

		/**
		 * Called when a connection is lost without disconnect() being asked for (the stand-in never
		 * loses one).
		 */
		public void onDisconnected();
	}

	public interface OnConnectionFailedListener {
		public void onConnectionFailed(ConnectionResult result);
	}
}
