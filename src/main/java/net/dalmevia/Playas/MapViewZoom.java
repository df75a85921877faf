/*
 * A map view subclass that keeps its context; the attribute-set constructor lets layouts inflate
 * it from XML.
 */
package net.dalmevia.Playas;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.maps.MapView;

public class MapViewZoom extends MapView{

	Context context;
	
	public MapViewZoom(Context context, AttributeSet atts) {
		super(context, atts);
		this.context = context;
	}

}
