// Stand-in for Android Maps Extensions (pl.mg6.android.maps.extensions.IconDataProvider): the icon of a cluster of markersCount markers
package pl.mg6.android.maps.extensions;

import com.google.android.gms.maps.model.MarkerOptions;

public interface IconDataProvider {
	MarkerOptions getIconData(int markersCount);
}
