/*
 * Holds the forecast for one day: a date, a Temperatura and, for each time interval, a
 * precipitation probability, a sky string and a Viento. Values are only stored and returned;
 * nothing is checked or derived. Prediccion keeps a list of these and finds one by comparing the
 * string form of getFecha() with a day string. It formats a day through these getters, and a null
 * temperature makes that day print as nothing, or as "error" in its single-day output.
 */
package net.dalmevia.Playas;

import java.util.Date;

/**
 * 
 * Clase que representa la informacion del tiempo por dia
 *
 */
public class TiempoDia {
	/**
	 * Stored as given, not copied, so later changes to the Date object also change this day. It
	 * must not be null for any day in a Prediccion list, because the lookup there calls toString
	 * on it.
	 */
	private Date fecha;
	private Temperatura temperatura;
	
	//Intervalos de probabilidad de precipitación
	private int probPrecipitacion0006;
	private int probPrecipitacion0612;
	private int probPrecipitacion1218;
	private int probPrecipitacion1824;
	/**
	 * The half-day values 0012 and 1224 overlap the four 6-hour ones and are filled only through
	 * their setters; neither constructor sets them, so they start at 0.
	 */
	private int probPrecipitacion0012;
	private int probPrecipitacion1224;
	
	//Intervalos de estado del cielo
	private String cielo0006;
	private String cielo0612;
	private String cielo1218;
	private String cielo1824;
	/**
	 * As with precipitation, the half-day sky values are set only by their setters and start as
	 * null.
	 */
	private String cielo0012;
	private String cielo1224;
	
	
	//Viento
	
	private Viento viento0006;
	/**
	 * No constructor takes a wind, so all six are filled only through their setters.
	 */
	private Viento viento0612;
	private Viento viento1218;
	private Viento viento1824;
	private Viento viento0012;
	private Viento viento1224;
	
	/**
	 * Fills the date, the temperature and the four 6-hour precipitation and sky slots. The ints
	 * are positional, so swapping two of them, such as 0612 and 1218, still compiles and silently
	 * exchanges those periods.
	 */
	public TiempoDia(Date fecha,
			int probPrecipitacion0006, int probPrecipitacion0612,
			int probPrecipitacion1218, int probPrecipitacion1824, String cielo0006,
			String cielo0612, String cielo1218, String cielo1824,
			Temperatura temperatura) {
		super();
		this.fecha = fecha;
		this.probPrecipitacion0006 = probPrecipitacion0006;
		this.probPrecipitacion0612 = probPrecipitacion0612;
		this.probPrecipitacion1218 = probPrecipitacion1218;
		this.probPrecipitacion1824 = probPrecipitacion1824;
		this.cielo0006 = cielo0006;
		this.cielo0612 = cielo0612;
		this.cielo1218 = cielo1218;
		this.cielo1824 = cielo1824;
		this.temperatura = temperatura;
	}
	/**
	 * Leaves every int at 0 and every reference null. The temperature must be set before
	 * Prediccion formats this day, or the day drops out of its output.
	 */
	public TiempoDia() {
		
	}
	
	
	/**
	 * May return null, for example on a day built with the no-argument constructor; callers that
	 * chain getTmp06() or similar must allow for that.
	 */
	public Temperatura getTemperatura() {
		return temperatura;
	}
	public void setTemperatura(Temperatura temperatura) {
		this.temperatura = temperatura;
	}
	public Date getFecha() {
		return fecha;
	}
	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}
	public int getProbPrecipitacion0006() {
		return probPrecipitacion0006;
	}
	public void setProbPrecipitacion0006(int probPrecipitacion0006) {
		this.probPrecipitacion0006 = probPrecipitacion0006;
	}
	public int getProbPrecipitacion0612() {
		return probPrecipitacion0612;
	}
	public void setProbPrecipitacion0612(int probPrecipitacion0612) {
		this.probPrecipitacion0612 = probPrecipitacion0612;
	}
	public int getProbPrecipitacion1218() {
		return probPrecipitacion1218;
	}
	public void setProbPrecipitacion1218(int probPrecipitacion1218) {
		this.probPrecipitacion1218 = probPrecipitacion1218;
	}
	public int getProbPrecipitacion1824() {
		return probPrecipitacion1824;
	}
	public void setProbPrecipitacion1824(int probPrecipitacion1824) {
		this.probPrecipitacion1824 = probPrecipitacion1824;
	}
	public int getProbPrecipitacion0012() {
		return probPrecipitacion0012;
	}
	public void setProbPrecipitacion0012(int probPrecipitacion0012) {
		this.probPrecipitacion0012 = probPrecipitacion0012;
	}
	public int getProbPrecipitacion1224() {
		return probPrecipitacion1224;
	}
	public void setProbPrecipitacion1224(int probPrecipitacion1224) {
		this.probPrecipitacion1224 = probPrecipitacion1224;
	}
	public String getCielo0006() {
		return cielo0006;
	}
	public void setCielo0006(String cielo0006) {
		this.cielo0006 = cielo0006;
	}
	public String getCielo0612() {
		return cielo0612;
	}
	public void setCielo0612(String cielo0612) {
		this.cielo0612 = cielo0612;
	}
	public String getCielo1218() {
		return cielo1218;
	}
	public void setCielo1218(String cielo1218) {
		this.cielo1218 = cielo1218;
	}
	public String getCielo1824() {
		return cielo1824;
	}
	public void setCielo1824(String cielo1824) {
		this.cielo1824 = cielo1824;
	}
	public String getCielo0012() {
		return cielo0012;
	}
	public void setCielo0012(String cielo0012) {
		this.cielo0012 = cielo0012;
	}
	public String getCielo1224() {
		return cielo1224;
	}
	public void setCielo1224(String cielo1224) {
		this.cielo1224 = cielo1224;
	}
	public Viento getViento0006() {
		return viento0006;
	}
	public void setViento0006(Viento viento0006) {
		this.viento0006 = viento0006;
	}
	public Viento getViento0612() {
		return viento0612;
	}
	public void setViento0612(Viento viento0612) {
		this.viento0612 = viento0612;
	}
	public Viento getViento1218() {
		return viento1218;
	}
	public void setViento1218(Viento viento1218) {
		this.viento1218 = viento1218;
	}
	public Viento getViento1824() {
		return viento1824;
	}
	public void setViento1824(Viento viento1824) {
		this.viento1824 = viento1824;
	}
	public Viento getViento0012() {
		return viento0012;
	}
	public void setViento0012(Viento viento0012) {
		this.viento0012 = viento0012;
	}
	public Viento getViento1224() {
		return viento1224;
	}
	public void setViento1224(Viento viento1224) {
		this.viento1224 = viento1224;
	}

	/**
	 * A field that was never set, such as a wind of a day built with either constructor, prints as
	 * "null".
	 */
	@Override
	public String toString() {
		return "TiempoDia [fecha=" + fecha + ", probPrecipitacion0006="
				+ probPrecipitacion0006 + ", probPrecipitacion0612="
				+ probPrecipitacion0612 + ", probPrecipitacion1218="
				+ probPrecipitacion1218 + ", probPrecipitacion1824="
				+ probPrecipitacion1824 + ", probPrecipitacion0012="
				+ probPrecipitacion0012 + ", probPrecipitacion1224="
				+ probPrecipitacion1224 + ", cielo0006=" + cielo0006
				+ ", cielo0612=" + cielo0612 + ", cielo1218=" + cielo1218
				+ ", cielo1824=" + cielo1824 + ", cielo0012=" + cielo0012
				+ ", cielo1224=" + cielo1224 + ", viento0006=" + viento0006
				+ ", viento0612=" + viento0612 + ", viento1218=" + viento1218
				+ ", viento1824=" + viento1824 + ", viento0012="
				+ viento0012 + ", viento1224=" + viento1224 + ", temperatura="
				+ temperatura + "]";
	}
	
}
