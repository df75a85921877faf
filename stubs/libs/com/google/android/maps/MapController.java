// Stand-in for the Google Maps v1 add-on (com.google.android.maps.MapController): moves nothing
package com.google.android.maps;

public class MapController {
	MapController() {
	}

	public void animateTo(GeoPoint point) {
	}

	public void setZoom(int zoomLevel) {
	}
}
