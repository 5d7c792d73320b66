// Stand-in for Google Play services' GCM client, which no registry serves: hands out a
// registration id made from this app (package name, ANDROID_ID) and the sender ids, with no network.
package com.google.android.gms.gcm;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	public String register(String... senderIds) throws IOException {
		String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		String key = mContext.getPackageName() + "/" + androidId + "/" + TextUtils.join(",", senderIds);
		return UUID.nameUUIDFromBytes(key.getBytes("UTF-8")).toString().replace("-", "");
	}
}
