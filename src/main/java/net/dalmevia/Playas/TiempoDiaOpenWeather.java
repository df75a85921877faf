/*
 * Carries one forecast entry as plain values: a date held both as a double and as a String,
 * temperatures, three pressures, humidity, a sky id with name, description and icon, a cloud
 * percentage, wind speed and direction, and a precipitation amount. PrediccionOpenWeather groups
 * these entries into up to four lists, one for each day. Every value is set once through the
 * constructor and may later be overwritten by its setter; getters return the field as stored, and
 * toString lists all seventeen fields.
 */
package net.dalmevia.Playas;

/**
 * One forecast entry. Fields are package-private, so code in net.dalmevia.Playas can read them directly
 * without the getters. There is no no-argument constructor.
 */
public class TiempoDiaOpenWeather {
	/**
	 * The numeric and text forms of the date are independent: setting one never updates the other,
	 * so a caller changing the date has to keep both in step.
	 */
	double fechaInt;
	String fecha;
	double temperatur;
	double temperaturaMin;
	double temperaturaMax;
	double presion;
	double presionMar;
	double presionSuelo;
	double humedad;
	
	/**
	 * Stored as a double, so a whole-number id prints with a decimal part in toString; for
	 * example, 800 prints as 800.0.
	 */
	double cieloId;
	String cieloNombre;
	String cieloDescripcion;
	String cieloIcono;
	
	double nuvesPorcentaje;
	
	double vientoVel;
	double vientoDir;
	
	double precipitacion3h;
	
	/**
	 * All seventeen values are positional and thirteen of them are doubles, so arguments given in
	 * the wrong order, such as pressure and humidity swapped, still compile and end up under the
	 * wrong names. The parameter order matches the field declarations above.
	 */
	public TiempoDiaOpenWeather(double fechaInt, String fecha,
			double temperatur, double temperaturaMin, double temperaturaMax,
			double presion, double presionMar, double presionSuelo,
			double humedad, double cieloId, String cieloNombre,
			String cieloDescripcion, String cieloIcono,
			double nuvesPorcentaje, double vientoVel, double vientoDir,
			double precipitacion3h) {
		super();
		this.fechaInt = fechaInt;
		this.fecha = fecha;
		this.temperatur = temperatur;
		this.temperaturaMin = temperaturaMin;
		this.temperaturaMax = temperaturaMax;
		this.presion = presion;
		this.presionMar = presionMar;
		this.presionSuelo = presionSuelo;
		this.humedad = humedad;
		this.cieloId = cieloId;
		this.cieloNombre = cieloNombre;
		this.cieloDescripcion = cieloDescripcion;
		this.cieloIcono = cieloIcono;
		this.nuvesPorcentaje = nuvesPorcentaje;
		this.vientoVel = vientoVel;
		this.vientoDir = vientoDir;
		this.precipitacion3h = precipitacion3h;
	}

	public double getFechaInt() {
		return fechaInt;
	}

	public void setFechaInt(double fechaInt) {
		this.fechaInt = fechaInt;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public double getTemperatur() {
		return temperatur;
	}

	public void setTemperatur(double temperatur) {
		this.temperatur = temperatur;
	}

	public double getTemperaturaMin() {
		return temperaturaMin;
	}

	public void setTemperaturaMin(double temperaturaMin) {
		this.temperaturaMin = temperaturaMin;
	}

	public double getTemperaturaMax() {
		return temperaturaMax;
	}

	public void setTemperaturaMax(double temperaturaMax) {
		this.temperaturaMax = temperaturaMax;
	}

	public double getPresion() {
		return presion;
	}

	public void setPresion(double presion) {
		this.presion = presion;
	}

	public double getPresionMar() {
		return presionMar;
	}

	public void setPresionMar(double presionMar) {
		this.presionMar = presionMar;
	}

	public double getPresionSuelo() {
		return presionSuelo;
	}

	public void setPresionSuelo(double presionSuelo) {
		this.presionSuelo = presionSuelo;
	}

	public double getHumedad() {
		return humedad;
	}

	public void setHumedad(double humedad) {
		this.humedad = humedad;
	}

	public double getCieloId() {
		return cieloId;
	}

	public void setCieloId(double cieloId) {
		this.cieloId = cieloId;
	}

	public String getCieloNombre() {
		return cieloNombre;
	}

	public void setCieloNombre(String cieloNombre) {
		this.cieloNombre = cieloNombre;
	}

	public String getCieloDescripcion() {
		return cieloDescripcion;
	}

	public void setCieloDescripcion(String cieloDescripcion) {
		this.cieloDescripcion = cieloDescripcion;
	}

	public String getCieloIcono() {
		return cieloIcono;
	}

	public void setCieloIcono(String cieloIcono) {
		this.cieloIcono = cieloIcono;
	}

	public double getNuvesPorcentaje() {
		return nuvesPorcentaje;
	}

	public void setNuvesPorcentaje(double nuvesPorcentaje) {
		this.nuvesPorcentaje = nuvesPorcentaje;
	}

	public double getVientoVel() {
		return vientoVel;
	}

	public void setVientoVel(double vientoVel) {
		this.vientoVel = vientoVel;
	}

	public double getVientoDir() {
		return vientoDir;
	}

	public void setVientoDir(double vientoDir) {
		this.vientoDir = vientoDir;
	}

	public double getPrecipitacion3h() {
		return precipitacion3h;
	}

	public void setPrecipitacion3h(double precipitacion3h) {
		this.precipitacion3h = precipitacion3h;
	}

	/**
	 * Doubles print in Java's default form, so whole values show a trailing .0, and unset strings
	 * print as null.
	 */
	@Override
	public String toString() {
		return "TiempoDiaOpenWeather [fechaInt=" + fechaInt + ", fecha="
				+ fecha + ", temperatur=" + temperatur + ", temperaturaMin="
				+ temperaturaMin + ", temperaturaMax=" + temperaturaMax
				+ ", presion=" + presion + ", presionMar=" + presionMar
				+ ", presionSuelo=" + presionSuelo + ", humedad=" + humedad
				+ ", cieloId=" + cieloId + ", cieloNombre=" + cieloNombre
				+ ", cieloDescripcion=" + cieloDescripcion + ", cieloIcono="
				+ cieloIcono + ", nuvesPorcentaje=" + nuvesPorcentaje
				+ ", vientoVel=" + vientoVel + ", vientoDir=" + vientoDir
				+ ", precipitacion3h=" + precipitacion3h + "]";
	}
	
	
}
