/*
 * Supplies cluster marker options to the maps extensions library. Three drawables are loaded once
 * in the constructor, and getIconData then only picks one by how many markers the cluster holds.
 */
package net.dalmevia.Playas;

import android.content.res.Resources;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import pl.mg6.android.maps.extensions.IconDataProvider;

/**
 * Cluster icons: drawable cluster1 for fewer than 10 markers, cluster2 for fewer than 100 and
 * cluster3 for the rest.
 */
public class DemoIconProvider implements IconDataProvider {

	private BitmapDescriptor[] icons = new BitmapDescriptor[3];

	public DemoIconProvider(Resources resources) {
		for (int i = 0; i < icons.length; i++) {
			// Drawables cluster1 to cluster3 are resolved by name, so each must exist under that
			// exact name; getIdentifier returns 0 for a missing one.
			icons[i] = BitmapDescriptorFactory.fromResource(resources.getIdentifier("drawable/cluster" + (i + 1), null, "net.dalmevia.Playas"));
		}
	}

	@Override
	public MarkerOptions getIconData(int markersCount) {
		int i;
		// The bounds are exclusive: 9 markers give index 0, 10 and 99 give 1, and 100 gives 2.
		if (markersCount < 10)
			i = 0;
		else if (markersCount < 100)
			i = 1;
		else
			i = 2;
		return new MarkerOptions().icon(icons[i]);
	}
}
