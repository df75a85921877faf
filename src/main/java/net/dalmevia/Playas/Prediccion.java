package net.dalmevia.Playas;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Clase que representa una predicción del tiempo para una población
 *
 */
public class Prediccion {
	private String poblacion;
	private String provincia;
	private ArrayList<TiempoDia> dias;
	
	/**
	 * Keeps the given list itself rather than a copy, so later changes made by the caller show up
	 * here.
	 */
	public Prediccion(String poblacion, String provincia, ArrayList<TiempoDia> dias) {
		super();
		this.poblacion = poblacion;
		this.provincia = provincia;
		this.dias = dias;
	}
	
	/**
	 * Starts with an empty day list so getDias and toString can iterate at once; poblacion and
	 * provincia stay null until set.
	 */
	public Prediccion(){
		//Constructor sin parámetros
		dias = new ArrayList<TiempoDia>();
	}
	
	/**
	 * Obtiene el nombre de la población para la que se ha generado la predicción
	 * @return el nombre de la poblacion
	 */
	public String getPoblacion() {
		return poblacion;
	}
	
	/**
	 * Modifica el nombre de la población para la que se ha generado la prediccion
	 * @param poblacion
	 */
	public void setPoblacion(String poblacion) {
		this.poblacion = poblacion;
	}
	
	/**
	 * Obtiene el nombre de la provincia donde se ubica la población
	 * @return el nombre de la provincia
	 */
	public String getProvincia() {
		return provincia;
	}
	/**
	 * Modifica el nombre de la provincia donde se ubica la población
	 * @param provincia
	 */
	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}
	
	/**
	 * Returns the live list; adding or removing through it changes this prediction.
	 */
	public ArrayList<TiempoDia> getDias() {
		return dias;
	}
	
	/**
	 * Returns the first day whose Date.toString() text equals diaruta, or null when none matches.
	 * The key must use that exact text, which depends on the default time zone. A day with a null
	 * fecha throws NullPointerException here.
	 */
	public TiempoDia getDias(String diaruta) {
		Iterator<TiempoDia> iterator = dias.iterator();
		while (iterator.hasNext()){
			TiempoDia d = iterator.next();
			if(diaruta.equals(d.getFecha().toString())){
				return d;
			}
		}
		return null;
	}
		
	
	/**
	 * Modifica la lista de días de la predicción
	 * @param dias
	 */
	public void setDias(ArrayList<TiempoDia> dias) {
		this.dias = dias;
	}
	
	@Override
	public String toString() {
			String result = "";
				result=result + poblacion + "\n" + provincia + "\n";
				for(TiempoDia d:dias){
					// A day with a null temperatura throws inside the concatenation, so nothing of
					// that day is appended and the loop moves on to the next. A null fecha or
					// cielo prints as "null" instead.
					try{
						
						result=result +  " Fecha: " +  d.getFecha()+ 
							 "\n ProbPrecip 00-06: " +  d.getProbPrecipitacion0006() +
							 "\n ProbPrecip 06-12: " +  d.getProbPrecipitacion0612() +
							 "\n ProbPrecip 12-18: " +  d.getProbPrecipitacion1218() +
							 "\n ProbPrecip 18-24: " +  d.getProbPrecipitacion1824() +
							 "\n Cielo 00-06: " +  d.getCielo0006() + 
							 "\n Cielo 06-12: " +  d.getCielo0612() + 
							 "\n Cielo 12-18: " +  d.getCielo1218() + 
							 "\n Cielo 18-24: " +  d.getCielo1824() + 
							 "\n Temp 00-06: " +  d.getTemperatura().getTmp06() + 
							 "\n Temp 06-12: " +  d.getTemperatura().getTmp12() + 
							 "\n Temp 12-18: " +  d.getTemperatura().getTmp18() + 
							 "\n Temp 18-24: " +  d.getTemperatura().getTmp24() + 
							 "\n Temperatura max: " +  d.getTemperatura().getMaxima() + 
							 "\n Temperatura min: " +  d.getTemperatura().getMinima() + 
							 "\n ";
							} catch (NullPointerException e) {
							}
				}
		
		
		return result;
	}
	
	/**
	 * Builds text only for days matching diaruta, compared as in getDias(String). The town and
	 * province header is repeated for each matching day, and an empty string comes back when none
	 * matches.
	 */
	public String toString(String diaruta) {
		String result = "";
		
		for(TiempoDia d:dias){
			if(diaruta.equals(d.getFecha().toString())){
				result=result + poblacion + "\n" + provincia + "\n";
				try{
					
					result=result +  " Fecha: " +  d.getFecha()+ 
							"\n ProbPrecip 00-06: " +  d.getProbPrecipitacion0006() +
							"\n ProbPrecip 06-12: " +  d.getProbPrecipitacion0612() +
							"\n ProbPrecip 12-18: " +  d.getProbPrecipitacion1218() +
							"\n ProbPrecip 18-24: " +  d.getProbPrecipitacion1824() +
							"\n ProbPrecip 00-12: " +  d.getProbPrecipitacion0012() +
							"\n ProbPrecip 12-24: " +  d.getProbPrecipitacion1224() +
							"\n Cielo 00-06: " +  d.getCielo0006() + 
							"\n Cielo 06-12: " +  d.getCielo0612() + 
							"\n Cielo 12-18: " +  d.getCielo1218() + 
							"\n Cielo 18-24: " +  d.getCielo1824() + 
							"\n Cielo 00-12: " +  d.getCielo0012() + 
							"\n Cielo 12-24: " +  d.getCielo1224() + 
							"\n Temp 00-06: " +  d.getTemperatura().getTmp06() + 
							"\n Temp 06-12: " +  d.getTemperatura().getTmp12() + 
							"\n Temp 12-18: " +  d.getTemperatura().getTmp18() + 
							"\n Temp 18-24: " +  d.getTemperatura().getTmp24() + 
							"\n Temperatura max: " +  d.getTemperatura().getMaxima() + 
							"\n Temperatura min: " +  d.getTemperatura().getMinima() + 
							"\n ";
					} catch (NullPointerException e) {
						// The whole day's text is lost, since the sum is built before it is
						// assigned; only this marker follows the header.
						result=result + "error";
					}
			}
			
		}
		
		
		return result;
	}
	

}
