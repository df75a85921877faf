/*
 * Holds the forecast for one place: a name, a country code, a map coordinate and up to four lists
 * of TiempoDiaOpenWeather entries, one list for each day slot, set through setDia1 to setDia4.
 */
package net.dalmevia.Playas;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class PrediccionOpenWeather {
	String localizacion;
	String countryCode;
	LatLng gp;
	/**
	 * Each list stays null until its setDiaN is called, and the getters hand back the stored list
	 * itself, so callers share that list.
	 */
	ArrayList<TiempoDiaOpenWeather> tdow01;
	ArrayList<TiempoDiaOpenWeather> tdow02;
	ArrayList<TiempoDiaOpenWeather> tdow03;
	ArrayList<TiempoDiaOpenWeather> tdow04;
	
	public PrediccionOpenWeather(String localizacion, String countryCode,
			LatLng gp) {
		super();
		this.localizacion = localizacion;
		this.countryCode = countryCode;
		this.gp = gp;
	}
	
	public void setDia1(ArrayList<TiempoDiaOpenWeather> tdow){
		this.tdow01 = tdow;
	}
	
	public void setDia2(ArrayList<TiempoDiaOpenWeather> tdow){
		this.tdow02 = tdow;
	}
	
	public void setDia3(ArrayList<TiempoDiaOpenWeather> tdow){
		this.tdow03 = tdow;
	}
	
	public void setDia4(ArrayList<TiempoDiaOpenWeather> tdow){
		this.tdow04 = tdow;
	}
	
	public ArrayList<TiempoDiaOpenWeather> getDia1(){
		return this.tdow01;
	}
	
	public ArrayList<TiempoDiaOpenWeather> getDia2(){
		return this.tdow02;
	}
	
	public ArrayList<TiempoDiaOpenWeather> getDia3(){
		return this.tdow03;
	}
	
	public ArrayList<TiempoDiaOpenWeather> getDia4(){
		return this.tdow04;
	}
	
	/**
	 * Prints only the place data; the four day lists are left out.
	 */
	@Override
	public String toString() {
		return "PrediccionOpenWeather [localizacion=" + localizacion
				+ ", countryCode=" + countryCode + ", gp=" + gp
				+ "]";
	}
	
	
}
