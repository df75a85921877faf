// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.BitmapDescriptor): a drawable resource
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
