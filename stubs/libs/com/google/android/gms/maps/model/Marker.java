// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.Marker); the map supplies remove()
package com.google.android.gms.maps.model;

public abstract class Marker {
	private final LatLng position;
	private final String title;
	private final String snippet;

	protected Marker(MarkerOptions options) {
		position = options.getPosition();
		title = options.getTitle();
		snippet = options.getSnippet();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public abstract void remove();
}
