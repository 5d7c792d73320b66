// Stand-in for Google Play services' LocationServices (the Play services app is not on these
// machines): FusedLocationApi passes on the fixes of Android's LocationManager, on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LocationServices {

	public static final Object API = new Object();

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	public static class FusedLocationProviderApi {

		private final Map<LocationListener, Updates> mUpdates = new HashMap<LocationListener, Updates>();

		private static class Updates implements android.location.LocationListener {
			final GoogleApiClient client;
			final LocationListener listener;

			Updates(GoogleApiClient client, LocationListener listener) {
				this.client = client;
				this.listener = listener;
			}

			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		}

		public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
			removeLocationUpdates(client, listener);
			Updates updates = new Updates(client, listener);
			mUpdates.put(listener, updates);
			manager(client).requestLocationUpdates(request.getProvider(), request.getInterval(), 0,
					updates, Looper.getMainLooper());
		}

		public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
			Updates updates = mUpdates.remove(listener);
			if (updates != null) {
				manager(client).removeUpdates(updates);
			}
		}

		/** Drops every update the client asked for, as its disconnect does. */
		public void removeLocationUpdates(GoogleApiClient client) {
			for (Iterator<Updates> it = mUpdates.values().iterator(); it.hasNext();) {
				Updates updates = it.next();
				if (updates.client == client) {
					manager(client).removeUpdates(updates);
					it.remove();
				}
			}
		}

		private static LocationManager manager(GoogleApiClient client) {
			return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		}
	}
}
