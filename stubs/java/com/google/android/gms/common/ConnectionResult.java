/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common), which no
 * registry here serves. It holds only what the app uses: the SUCCESS code that
 * GooglePlayServicesUtil answers and hasResolution(). The stand-in clients never fail to connect,
 * so nothing makes a failed result; there is no resolution activity.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}

	/**
	 * A failure here never has an activity that could resolve it.
	 */
	public boolean hasResolution() {
		return false;
	}
}
