/*
 * Stand-in for Google Play services' location LocationListener
 * (com.google.android.gms.location), which no registry here serves: the callback that the
 * stand-in LocationClient hands each fix to, on the main thread.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	public void onLocationChanged(Location location);
}
