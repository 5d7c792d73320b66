// Stand-in for Google Play services' ConnectionResult (the Play services app is not on these
// machines): the reason a GoogleApiClient could not connect.
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SERVICE_MISSING = 1;

	private final int mErrorCode;

	public ConnectionResult(int errorCode) {
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
