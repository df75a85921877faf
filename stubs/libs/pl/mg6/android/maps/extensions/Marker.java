// Stand-in for Android Maps Extensions (pl.mg6.android.maps.extensions.Marker): a marker carrying data, or a cluster of markers
package pl.mg6.android.maps.extensions;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Marker is a class here with a package-private constructor; in Android Maps Extensions, Marker is
 * an interface that the library implements.
 */
public class Marker {
	final MarkerOptions options;
	private final GoogleMap map;
	private final List<Marker> markers;
	private Object data;

	Marker(GoogleMap map, MarkerOptions options, List<Marker> markers) {
		this.map = map;
		this.options = options;
		this.markers = markers;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public boolean isCluster() {
		return markers != null;
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public String getTitle() {
		return isCluster() ? null : options.getTitle();
	}

	public String getSnippet() {
		return isCluster() ? null : options.getSnippet();
	}

	public void remove() {
		map.remove(this);
	}
}
