/*
 * Places one map marker per beach, all with the same drawable resource as icon, the beach name as
 * title and its municipio as snippet. The beach list comes from the constructor or starts empty,
 * and every marker made is kept in alM in creation order.
 */
package net.dalmevia.Playas.overlays;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import net.dalmevia.Playas.Beach;

import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.Marker;

public class BeachMarkerOverlay{

	private ArrayList<Marker> alM;
	private ArrayList<Beach> beAL;
	int image;
	
	public BeachMarkerOverlay(ArrayList<Beach> beAL, int image){
		alM = new ArrayList<Marker>();
		this.beAL = beAL;
		this.image = image;
	}
	
	public BeachMarkerOverlay(int image){		
		alM = new ArrayList<Marker>();
		beAL = new ArrayList<Beach>();
		this.image = image;
	}
	
	
	/**
	 * Each call adds a fresh marker for every beach in beAL; alM is only appended to, so calling
	 * twice leaves both sets on the map and in the list.
	 */
	public void setOnMap(GoogleMap mapView){	
		
		for(Beach b:beAL){
			MarkerOptions mo = new MarkerOptions().position(b.getLocation()).
					title(b.getName()).snippet(b.getMunicipio()).icon(BitmapDescriptorFactory.fromResource(image));
			Marker m = mapView.addMarker(mo);
			// Attaching the Beach to its marker lets code that holds the marker read the beach
			// back.
			m.setData(b);
			alM.add(m);
		}
		
	}
	
	
	
	
}
