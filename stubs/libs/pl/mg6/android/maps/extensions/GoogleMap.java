// Stand-in for Android Maps Extensions (pl.mg6.android.maps.extensions.GoogleMap): markers with data and clustering over the v2 map
package pl.mg6.android.maps.extensions;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * GoogleMap is a class here that wraps one v2 map; in Android Maps Extensions, GoogleMap is an
 * interface.
 */
public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL;
	public static final int MAP_TYPE_HYBRID = com.google.android.gms.maps.GoogleMap.MAP_TYPE_HYBRID;

	private final com.google.android.gms.maps.GoogleMap map;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final HashMap<com.google.android.gms.maps.model.Marker, Marker> shown = new HashMap<com.google.android.gms.maps.model.Marker, Marker>();
	private ClusteringSettings clustering;
	private OnCameraChangeListener onCameraChange;

	GoogleMap(com.google.android.gms.maps.GoogleMap map) {
		this.map = map;
		map.setOnCameraChangeListener(new com.google.android.gms.maps.GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				update();
				if (onCameraChange != null)
					onCameraChange.onCameraChange(position);
			}
		});
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options, null);
		markers.add(marker);
		update();
		return marker;
	}

	void remove(Marker marker) {
		markers.remove(marker);
		update();
	}

	public void clear() {
		markers.clear();
		update();
	}

	public void animateCamera(CameraUpdate update) {
		map.animateCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return map.getCameraPosition();
	}

	public void setMapType(int type) {
		map.setMapType(type);
	}

	public void setMyLocationEnabled(boolean enabled) {
		map.setMyLocationEnabled(enabled);
	}

	public void setClustering(ClusteringSettings settings) {
		clustering = settings;
		update();
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChange = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		map.setOnMyLocationChangeListener(listener);
	}

	public void setOnMarkerClickListener(final OnMarkerClickListener listener) {
		map.setOnMarkerClickListener(new com.google.android.gms.maps.GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
				return listener.onMarkerClick(shown.get(marker));
			}
		});
	}

	public void setOnInfoWindowClickListener(final OnInfoWindowClickListener listener) {
		map.setOnInfoWindowClickListener(new com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
				listener.onInfoWindowClick(shown.get(marker));
			}
		});
	}

	public void setInfoWindowAdapter(final InfoWindowAdapter adapter) {
		map.setInfoWindowAdapter(new com.google.android.gms.maps.GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
				return adapter.getInfoWindow(shown.get(marker));
			}

			@Override
			public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
				return adapter.getInfoContents(shown.get(marker));
			}
		});
	}

	/** Puts on the v2 map one marker per group of markers closer than clusterSize pixels (a group of one is the marker itself). */
	private void update() {
		map.clear();
		shown.clear();
		Projection projection = map.getProjection();
		List<List<Marker>> groups = new ArrayList<List<Marker>>();
		for (Marker marker : markers) {
			List<Marker> group = null;
			Point at = projection.toScreenLocation(marker.getPosition());
			// A marker joins the first group whose first marker is closer than clusterSize screen
			// pixels, so the groups depend on the order of insertion; Android Maps Extensions
			// instead groups markers by the cells of a grid of that size.
			for (int i = 0; group == null && clustering != null && clustering.enabled && i < groups.size(); i++) {
				Point first = projection.toScreenLocation(groups.get(i).get(0).getPosition());
				if (Math.hypot(at.x - first.x, at.y - first.y) < clustering.clusterSize)
					group = groups.get(i);
			}
			if (group == null) {
				group = new ArrayList<Marker>();
				groups.add(group);
			}
			group.add(marker);
		}
		for (List<Marker> group : groups) {
			Marker marker = group.size() == 1 ? group.get(0) : cluster(group);
			shown.put(map.addMarker(marker.options), marker);
		}
	}

	private Marker cluster(List<Marker> group) {
		double latitude = 0;
		double longitude = 0;
		for (Marker marker : group) {
			latitude += marker.getPosition().latitude;
			longitude += marker.getPosition().longitude;
		}
		MarkerOptions options = new MarkerOptions().position(new LatLng(latitude / group.size(), longitude / group.size())).title(String.valueOf(group.size()));
		if (clustering.iconDataProvider != null)
			options.icon(clustering.iconDataProvider.getIconData(group.size()).getIcon());
		return new Marker(this, options, group);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener extends com.google.android.gms.maps.GoogleMap.OnCameraChangeListener {
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationChangeListener extends com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener {
	}
}
