// Stand-in for the Google Maps v1 add-on (com.google.android.maps.MyLocationOverlay): draws nothing
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;

public class MyLocationOverlay implements LocationListener {
	public MyLocationOverlay(Context context, MapView mapView) {
	}

	@Override
	public synchronized void onLocationChanged(Location location) {
	}
}
