/*
 * Mutable bean for one period's wind, filled through setters after the empty constructor. Until
 * then direccion is null and velocidad is 0.
 */
package net.dalmevia.Playas;

/**
 * 
 *	Viento de un periodo: dirección (N, NE, ..., C) y velocidad en km/h
 *
 */
public class Viento {
	private String direccion;
	private int velocidad;
	
	public Viento(){
		//Constructor sin parámetros
	}

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public int getVelocidad() {
		return velocidad;
	}

	public void setVelocidad(int velocidad) {
		this.velocidad = velocidad;
	}

	@Override
	public String toString() {
		return "Viento [direccion=" + direccion + ", velocidad=" + velocidad + "]";
	}
}
