/*
 * Holds a saved favourite beach's name, id and position. Equality depends only on the id, so a
 * favourite can be matched against Beach objects.
 */
package net.dalmevia.Playas;

import com.google.android.gms.maps.model.LatLng;

public class Favourite {
	private String name;
	private int id;
	private LatLng gp;
	
	public Favourite(String name, int id, LatLng gp)
	{
		this.name = name;
		this.id = id;
		this.gp = gp;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public LatLng getGp() {
		return gp;
	}
	
	/**
	 * A favourite equals another favourite or a beach with the same id.
	 */
	@Override
	public boolean equals(Object o)
	{
		// Name and position are ignored: favourites with id 1 are equal whatever their names or
		// positions.
		if(o instanceof Favourite)
			return ((Favourite)o).getId() == this.getId();
		else if(o instanceof Beach)
			return ((Beach)o).getId() == this.getId();
		else
			return false;
	}
	
	@Override
	public int hashCode()
	{
		// Returning the id keeps hashCode consistent with equals, which compares ids only.
		return id;
	}
}
