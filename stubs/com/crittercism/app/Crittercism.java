// Stand-in for the Crittercism crash-report agent: the served agent refuses the app id the code
// passes and reports to a service that can't be reached, so this one logs what it is given.
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

public class Crittercism {

	private static final String TAG = "Crittercism";

	public static void initialize(Context context, String appId) {
		Log.i(TAG, "initialize " + context.getPackageName() + " with app id " + appId);
	}

	public static void logHandledException(Throwable exception) {
		Log.w(TAG, "handled exception", exception);
	}
}
