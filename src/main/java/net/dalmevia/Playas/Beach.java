/*
 * Holds one beach record: an id, map coordinates, name, municipio and four flags. Equality and
 * hashing use only the name plus municipio, so two records with different ids or coordinates still
 * count as the same entry in sets and maps. Sorting uses name length alone, which is unrelated to
 * equality.
 */
package net.dalmevia.Playas;

import com.google.android.gms.maps.model.LatLng;

public class Beach implements Comparable<Beach> {
	private int id;
	private LatLng location;
	private String name;
	private boolean disc;
	private boolean blueflag;
	private String municipio;
	private boolean nudist;
	private boolean rocky;
	
	public Beach(int id, String name, LatLng location,String municipio, boolean blueflag, boolean disc, boolean nudist, boolean rocky)
	{
		this.id = id;
		this.location = location;
		this.name = name;
		setMunicipio(municipio);
		setDisc(disc);
		setBlueflag(blueflag);
		this.nudist = nudist;
		this.rocky = rocky;
	}
	
	/**
	 * Short form with id 0 and no location, so toString takes its fallback branch without
	 * coordinates.
	 */
	public Beach(String name, String municipio)
	{
		this.id = 0;
		this.location = null;
		this.name = name;
		this.municipio = municipio;
		setDisc(false);
		setBlueflag(false);
		this.nudist = false;
		this.rocky = false;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public LatLng getLocation() {
		return location;
	}

	public void setLocation(LatLng location) {
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof Beach))
			return false;
		Beach b = (Beach)o;
		// A null name or municipio on the other beach throws NullPointerException here. A null
		// name or municipio on this beach just makes the result false.
		if(b.getName().equals(this.getName()) && b.getMunicipio().equals(this.getMunicipio()))
			return true;
		else
			return false;
	}

	@Override
	public int hashCode()
	{
		// Built from the same two fields as equals, so equal beaches get equal hashes. For
		// example, name "A" and municipio "B" hash the string "A,B".
		return (getName()+","+getMunicipio()).hashCode();
	}
	
	@Override
	public String toString()
	{
		String s;
		try
		{
			// With a null location, reading latitude throws NullPointerException. The catch below
			// then emits the same record without the two coordinates.
			s = this.getId()+","+this.getName()+","+this.getLocation().latitude+","+this.getLocation().longitude+","+this.getMunicipio()+","+this.getBlueflag()+","+this.getDisc()+","+this.isNudist()+","+this.isRocky()+";";
		}
		catch(Exception e)
		{
			s = this.getId()+","+this.getName()+","+this.getMunicipio()+","+this.getBlueflag()+","+this.getDisc()+","+this.isNudist()+","+this.isRocky()+";";
		}
		return s;
	}

	public String getMunicipio() {
		return municipio;
	}

	public void setMunicipio(String municipio) {
		this.municipio = municipio;
	}

	public boolean getBlueflag() {
		return blueflag;
	}

	public void setBlueflag(boolean blueflag) {
		this.blueflag = blueflag;
	}

	public boolean getDisc() {
		return disc;
	}

	public void setDisc(boolean disc) {
		this.disc = disc;
	}
	
	@Override
	public int compareTo(Beach another) {
		// Orders by name length only. A 5-letter name sorts before an 8-letter one (5 - 8 = -3),
		// and names of equal length compare as 0 even when equals is false.
		return this.getName().length() - another.getName().length();
	}

	public boolean isNudist() {
		return nudist;
	}

	public void setNudist(boolean nudist) {
		this.nudist = nudist;
	}

	public boolean isRocky() {
		return rocky;
	}

	public void setRocky(boolean rocky) {
		this.rocky = rocky;
	}
}
