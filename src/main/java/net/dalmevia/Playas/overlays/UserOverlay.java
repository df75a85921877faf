/*
 * Extends the platform my-location overlay so that each location fix is logged, stored in
 * StaticVariables and turned into a microdegree GeoPoint. setFollow(true) acts as a one-shot
 * request: the next fix centres the map on the user at zoom 12, and follow is then cleared.
 */
package net.dalmevia.Playas.overlays;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import net.dalmevia.Playas.storage.StaticVariables;

public class UserOverlay extends MyLocationOverlay {

	boolean follow = false;
	GeoPoint gp;
	Context context;
	MapController mapController;
	MapView mapView;

	public UserOverlay(Context context, MapView mapView) {
		super(context, mapView);
		this.context = context;
		this.mapView = mapView;
		mapController = mapView.getController();
	}
	
	public void setFollow(boolean follow){
		this.follow = follow;
	}

	@Override
	public synchronized void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		Log.i("LOCATION", "LAT: " + location.getLatitude() + " LNG: "
				+ location.getLongitude());
		StaticVariables.setLocation(location);
		// Degrees are scaled to integer microdegrees; for example 43.1234567 × 1e6 = 43123456.7,
		// which the cast truncates to 43123456.
		gp = new GeoPoint((int) (location.getLatitude() * 1e6),
				(int) (location.getLongitude() * 1e6));
		if (follow) {
			mapController.animateTo(gp);
			mapController.setZoom(12);
			mapView.postInvalidate();
			// Cleared so that later fixes do not keep pulling the map back to the user.
			follow = false;
		}

	}

}
