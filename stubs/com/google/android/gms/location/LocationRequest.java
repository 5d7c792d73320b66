// Stand-in for Google Play services' LocationRequest (the Play services app is not on these
// machines): how often FusedLocationApi asks Android's LocationManager for fixes.
package com.google.android.gms.location;

import android.location.LocationManager;

public class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private long mInterval = 3600000;
	private int mPriority = 102;

	public LocationRequest() {
	}

	public LocationRequest setInterval(long millis) {
		mInterval = millis;
		return this;
	}

	/** LocationManager has no such lower bound; updates come at the interval asked for. */
	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	public LocationRequest setPriority(int priority) {
		mPriority = priority;
		return this;
	}

	long getInterval() {
		return mInterval;
	}

	String getProvider() {
		return mPriority == PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
	}
}
