// Stand-in for Google Play services' LocationListener (the Play services app is not on these
// machines): receives the fixes of LocationServices.FusedLocationApi.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
