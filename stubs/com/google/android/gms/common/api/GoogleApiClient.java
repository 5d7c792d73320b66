// Stand-in for Google Play services' GoogleApiClient (the Play services app is not on these
// machines): connects at once, on the main looper, when the phone has a location service.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationServices;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context mContext;
		private ConnectionCallbacks mCallbacks;
		private OnConnectionFailedListener mFailedListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mFailedListener = listener;
			return this;
		}

		/** The stand-in serves the location API alone, so the API asked for needs no setup. */
		public Builder addApi(Object api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Context mContext;
	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mConnecting;
	private boolean mConnected;

	private GoogleApiClient(Builder builder) {
		mContext = builder.mContext;
		mCallbacks = builder.mCallbacks;
		mFailedListener = builder.mFailedListener;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Unlike Play services, connecting here needs no Play services app: it succeeds on the next
	 * main-looper turn, and the only failure is a context with no location service.
	 */
	public void connect() {
		if (mConnecting || mConnected) {
			return;
		}
		mConnecting = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mConnecting) {
					return;
				}
				mConnecting = false;
				if (mContext.getSystemService(Context.LOCATION_SERVICE) == null) {
					if (mFailedListener != null) {
						mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
					}
					return;
				}
				mConnected = true;
				if (mCallbacks != null) {
					mCallbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		mConnecting = false;
		mConnected = false;
		LocationServices.FusedLocationApi.removeLocationUpdates(this);
	}

	public boolean isConnected() {
		return mConnected;
	}
}
