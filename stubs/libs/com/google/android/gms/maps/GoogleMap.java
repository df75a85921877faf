// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.GoogleMap): keeps markers, camera and map type; its MapView shows them
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_HYBRID = 4;

	final LinkedHashMap<Marker, BitmapDescriptor> markers = new LinkedHashMap<Marker, BitmapDescriptor>();
	OnMapClickListener onMapClick;
	OnMarkerClickListener onMarkerClick;
	OnInfoWindowClickListener onInfoWindowClick;
	InfoWindowAdapter adapter;
	private final MapView view;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private int mapType = MAP_TYPE_NORMAL;
	private OnCameraChangeListener onCameraChange;
	private OnMyLocationChangeListener onMyLocationChange;
	private final LocationListener location = new LocationListener() {
		@Override
		public void onLocationChanged(Location fix) {
			if (onMyLocationChange != null)
				onMyLocationChange.onMyLocationChange(fix);
		}
	};

	GoogleMap(MapView view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options) {
			@Override
			public void remove() {
				markers.remove(this);
				view.changed();
			}
		};
		markers.put(marker, options.getIcon());
		view.changed();
		return marker;
	}

	public void clear() {
		markers.clear();
		view.changed();
	}

	/**
	 * Jumps to the new camera at once and calls the camera-change listener synchronously, unlike
	 * Google Maps, which animates and reports the camera afterwards.
	 */
	public void animateCamera(CameraUpdate update) {
		camera = update.position;
		view.changed();
		if (onCameraChange != null)
			onCameraChange.onCameraChange(camera);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return new Projection(camera, view.getWidth(), view.getHeight());
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int type) {
		mapType = type;
		view.changed();
	}

	/**
	 * Only forwards GPS and network fixes to the my-location listener; no location dot or button
	 * is drawn, unlike Google Maps.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
		manager.removeUpdates(location);
		if (enabled) {
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, location);
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, location);
		}
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClick = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClick = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClick = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		this.adapter = adapter;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChange = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		onMyLocationChange = listener;
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}
}
