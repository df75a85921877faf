// Stand-in for Android Maps Extensions (pl.mg6.android.maps.extensions.SupportMapFragment)
package pl.mg6.android.maps.extensions;

public class SupportMapFragment extends com.google.android.gms.maps.SupportMapFragment {
	private GoogleMap map;

	public GoogleMap getExtendedMap() {
		if (map == null)
			map = new GoogleMap(getMap());
		return map;
	}
}
