package net.dalmevia.Playas;

/**
 * 
 *	Valor máximo de toda la jornada.
 *	Valor mínimo de toda la jornada
 *	Valor de temperatura cada 6 horas
 *
 */
public class Temperatura {
	//Maximo, minimo, a las 6,12,18 y 24 horas
	private int maxima;
	private int minima;
	private int tmp06;
	private int tmp12;
	private int tmp18;
	private int tmp24;
	
	
	/**
	 * Arguments go maxima, minima, then the readings at 6, 12, 18 and 24; swapping any two ints
	 * still compiles.
	 */
	public Temperatura(int maxima, int minima,int tmp06, int tmp12, int tmp18, int tmp24) {
		super();
		this.maxima = maxima;
		this.minima = minima;
		this.tmp06 = tmp06;
		this.tmp18 = tmp18;
		this.tmp12 = tmp12;
		this.tmp24 = tmp24;
	}
	
	/**
	 * Leaves every value at 0, which cannot be told apart from a real reading of 0 degrees.
	 */
	public Temperatura(){
		//Constructor sin parámetros
	}
	
	/**
	 * Obtiene la temperatura máxima
	 * @return
	 */
	public int getMaxima() {
		return maxima;
	}
	
	/**
	 * Modifica la temperatura máxima
	 * @param maxima
	 */
	public void setMaxima(int maxima) {
		this.maxima = maxima;
	}
	
	/**
	 * Obtiene la temperatura mínima
	 * @return
	 */
	public int getMinima() {
		return minima;
	}
	
	/**
	 * 
	 * Modifica la temperatura mínima
	 * 
	 * @param minima
	 */
	public void setMinima(int minima) {
		this.minima = minima;
	}
	/**
	 * Obtiene la temperatura a las 6
	 * @return
	 */
	public int getTmp06() {
		return tmp06;
	}
	/**
	 * Modifica la temperatura a las 6
	 * @param tmp06
	 */
	public void setTmp06(int tmp06) {
		this.tmp06 = tmp06;
	}
	
	/**
	 * Obtiene la temperatura a las 18
	 * @return
	 */
	public int getTmp18() {
		return tmp18;
	}

	/**
	 * Modifica la temperatura a las 18
	 * @param tmp18
	 */
	public void setTmp18(int tmp18) {
		this.tmp18 = tmp18;
	}
	
	/**
	 * Obtiene la temperatura a las 12
	 * @return
	 */
	public int getTmp12() {
		return tmp12;
	}
	
	/**
	 * Modifica la temperatura a las 12
	 * @param tmp12
	 */
	public void setTmp12(int tmp12) {
		this.tmp12 = tmp12;
	}
	
	/**
	 * Obtiene la temperatura a las 24
	 * @return
	 */
	public int getTmp24() {
		return tmp24;
	}
	/**
	 * Modifica la temperatura a las 24
	 * @param tmp24
	 */
	public void setTmp24(int tmp24) {
		this.tmp24 = tmp24;
	}

	/**
	 * Prints the values in the same order the constructor takes its arguments.
	 */
	@Override
	public String toString() {
		return "Temperatura [maxima=" + maxima + ", minima=" + minima
				+ ", tmp06=" + tmp06 + ", tmp12=" + tmp12 + ", tmp18=" + tmp18
				+ ", tmp24=" + tmp24 + "]";
	}
	
}
