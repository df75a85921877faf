/*
 * Builds a Prediccion from forecast XML as a SAX handler. startDocument creates the result, and
 * startElement resets the text buffer and raises the in_ flag for the opened element. characters
 * writes the buffered text into the object chosen by the raised flags, and endElement lowers the
 * flag and attaches finished objects. A dia element opens a TiempoDia that is added to the
 * forecast when it closes; viento and temperatura open a Viento and a Temperatura that are stored
 * on the current day when they close. The periodo attribute picks a section number from 1 to 6
 * that decides which per-period setter receives the values.
 */
package net.dalmevia.Playas.xmlprocess;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import net.dalmevia.Playas.Prediccion;
import net.dalmevia.Playas.Temperatura;
import net.dalmevia.Playas.TiempoDia;
import net.dalmevia.Playas.Viento;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handles Prediccion XML entities using SAX (event-driven XML parsing).
 */
public class PrediccionSaxHandler extends DefaultHandler {
    /**
     * Result of the current parse; it is replaced at each startDocument, so a handler reused for a
     * second document drops the first result.
     */
    private Prediccion prediccion;
    /**
     * One flag per element name, raised at its start tag and lowered at its end tag; characters
     * tests them to decide where text goes, e.g. text reaches a wind speed only while
     * in_prediccion, in_dia, in_viento and in_velocidad are raised and no prob_precipitacion or
     * estado_cielo is open.
     */
    private  boolean 	in_root = false, 
  				in_nombre = false, 
  				in_provincia = false, 
  				in_prediccion = false, 
  				in_dia = false, 
  				in_prob_precipitacion = false, 
  				in_estado_cielo = false,
  				in_viento = false, 
  				in_direccion = false, 
  				in_velocidad = false, 
  				in_temperatura = false, 
  				in_maxima = false, 
  				in_minima = false, 
  				in_dato = false;
    // The text of the current element so far: a parser may deliver it in several characters() calls.
    private StringBuilder texto = new StringBuilder();
    /**
     * Objects under construction, each created at its start tag; diaActual must exist before any
     * period, wind or temperature element arrives, since characters and endElement write into it
     * without a null check.
     */
    private TiempoDia diaActual;
    private Viento vientoActual;
    private Temperatura temperaturaActual;
    /**
     * Section numbers from the last periodo attribute: 00-06 is 1, 06-12 is 2, 12-18 is 3, 18-24
     * is 4, 00-12 is 5, 12-24 is 6; horaTemp is the hora of the current temperature dato. Each
     * starts at 0, and 0, like any value outside 1 to 5, is routed to the 12-24 setters.
     */
    private int  prob_precipitacionSect, estado_cieloSect, vientoPer, horaTemp;
        
	/**
	 * Parses the fecha attribute of dia in year-month-day form; SimpleDateFormat keeps internal
	 * state, so one handler instance serves one parse at a time.
	 */
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	
    /**
     * Returns null until startDocument has run, then the forecast built so far; it is complete
     * only after the parse has returned.
     */
    public Prediccion getParsedData() {
        return this.prediccion;
    }
 
    @Override
    public void startDocument() throws SAXException {
          this.prediccion = new Prediccion();
    }
 
    @Override
    public void endDocument() throws SAXException {
        // Nothing to do
    }
 
    /** Gets be called on opening tags like:
     * <tag>
     * Can provide attribute(s), when xml was like:
     * <tag attribute="attributeValue">
     * It changes the 'in' state, so character events are processed right.*/
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
    		// Clearing at each start tag makes characters see only the text of the element just
    		// opened, not text buffered for an earlier element.
    		texto.setLength(0);
    		if (localName.equals("root")) {
    				this.in_root = true;
    		} else if (localName.equals("nombre")) {
            this.in_nombre = true;
    		} else if (localName.equals("provincia")) {
            this.in_provincia = true;
    		} else if (localName.equals("prediccion")) {
            this.in_prediccion = true;
    		} else if (localName.equals("dia")) {
            this.in_dia = true;
            diaActual = new TiempoDia();
            try {
							// A fecha that does not match year-month-day raises ParseException,
							// which is caught so the day is still parsed and later added, without
							// a date set by this line.
							diaActual.setFecha(df.parse(atts.getValue("fecha")));
				} catch (ParseException e) {
				}
    		} else if (localName.equals("prob_precipitacion")) {
    			// an unknown period keeps the previous section
    			try {
						// A missing periodo makes getValue return null and equals throw
						// NullPointerException, which is caught so the element is still handled
						// with the previous section.
						if (atts.getValue("periodo").equals("00-06")) this.prob_precipitacionSect = 1;
						else if (atts.getValue("periodo").equals("06-12")) this.prob_precipitacionSect = 2;
						else if (atts.getValue("periodo").equals("12-18")) this.prob_precipitacionSect = 3;
						else if (atts.getValue("periodo").equals("18-24")) this.prob_precipitacionSect = 4;
						else if (atts.getValue("periodo").equals("00-12")) this.prob_precipitacionSect = 5;
						else if (atts.getValue("periodo").equals("12-24")) this.prob_precipitacionSect = 6;
					} catch (NullPointerException e1) {
					}
    			this.in_prob_precipitacion = true;
    		} else if (localName.equals("estado_cielo")) {
    			try {
						// Same period mapping as prob_precipitacion, kept in its own field so sky
						// and rain sections don't affect each other.
						if (atts.getValue("periodo").equals("00-06")) this.estado_cieloSect = 1;
						else if (atts.getValue("periodo").equals("06-12")) this.estado_cieloSect = 2;
						else if (atts.getValue("periodo").equals("12-18")) this.estado_cieloSect = 3;
						else if (atts.getValue("periodo").equals("18-24")) this.estado_cieloSect = 4;
						else if (atts.getValue("periodo").equals("00-12")) this.estado_cieloSect = 5;
						else if (atts.getValue("periodo").equals("12-24")) this.estado_cieloSect = 6;
					} catch (NullPointerException e1) {
					}
    			this.in_estado_cielo = true;
    		} else if (localName.equals("viento")) {
            this.in_viento = true;
            // A new Viento per wind element; it is stored on the day only at the closing tag,
            // under vientoPer.
            vientoActual = new Viento();
	    		try {
							if (atts.getValue("periodo").equals("00-06")) this.vientoPer = 1;
							else if (atts.getValue("periodo").equals("06-12")) this.vientoPer = 2;
							else if (atts.getValue("periodo").equals("12-18")) this.vientoPer = 3;
							else if (atts.getValue("periodo").equals("18-24")) this.vientoPer = 4;
							else if (atts.getValue("periodo").equals("00-12")) this.vientoPer = 5;
							else if (atts.getValue("periodo").equals("12-24")) this.vientoPer = 6;
						} catch (NullPointerException e) {
						}
    		} else if (localName.equals("direccion")) {
            this.in_direccion = true;
    		} else if (localName.equals("velocidad")) {
            this.in_velocidad = true;
    		} else if (localName.equals("temperatura")) {
            this.temperaturaActual = new Temperatura();
            this.in_temperatura = true;
    		} else if (localName.equals("maxima")) {
            this.in_maxima = true;
    		} else if (localName.equals("minima")) {
            this.in_minima = true;
    		} else if (localName.equals("dato")) {
            // hora is read only inside temperatura and must be an integer: Integer.parseInt throws
            // NumberFormatException for a missing or non-numeric value, which is not caught here
            // and ends the parse.
            if (in_temperatura) this.horaTemp = Integer.parseInt(atts.getValue("hora"));
    			this.in_dato = true;
    		} 
    }
 
    /** Gets be called on closing tags like:
     * </tag> */
    @Override
    public void endElement(String namespaceURI, String localName, String qName)
              throws SAXException {
        if (localName.equals("root")) {
            this.in_root = false;
    		} else if (localName.equals("nombre")) {
            this.in_nombre = false;
    		} else if (localName.equals("provincia")) {
            this.in_provincia = false;
    		} else if (localName.equals("prediccion")) {
            this.in_prediccion = false;
    		} else if (localName.equals("dia")) {
            this.in_dia = false;
            // The day is appended when it closes, so days keep document order in the list.
            prediccion.getDias().add(diaActual);
    		} else if (localName.equals("prob_precipitacion")) {
            this.in_prob_precipitacion = false;
    		} else if (localName.equals("estado_cielo")) {
            this.in_estado_cielo = false;
    		} else if (localName.equals("viento")) { 
    			// A viento with periodo 06-12 set vientoPer to 2 and lands in setViento0612; a
    			// viento with no recognised periodo reuses the last vientoPer, or goes to
    			// setViento1224 if none was seen.
    			if (vientoPer == 1) diaActual.setViento0006(vientoActual); 
    			else if (vientoPer == 2) diaActual.setViento0612(vientoActual);
    			else if (vientoPer == 3) diaActual.setViento1218(vientoActual);
    			else if (vientoPer == 4) diaActual.setViento1824(vientoActual);
    			else if (vientoPer == 5) diaActual.setViento0012(vientoActual);
    			else diaActual.setViento1224(vientoActual);  
          this.in_viento = false;
    		} else if (localName.equals("direccion")) {
            this.in_direccion = false;
    		} else if (localName.equals("velocidad")) {
            this.in_velocidad = false;
    		} else if (localName.equals("temperatura")) {
    				// temperaturaActual has collected maxima, minima and the hourly dato values;
    				// the day receives it only now.
    				diaActual.setTemperatura(this.temperaturaActual);
            this.in_temperatura = false;
    		} else if (localName.equals("maxima")) {
            this.in_maxima = false;
    		} else if (localName.equals("minima")) {
            this.in_minima = false;
    		} else if (localName.equals("dato")) {
    			this.in_dato = false;
    		} 
    }
 
    /** Gets be called on the following structure:
     * <tag>characters</tag> */
    @Override
    public void characters(char ch[], int start, int length) {
				// With text split as "2" and "5", the first call stores 2 and the second
				// overwrites it with 25, so the last call leaves the full value.
				texto.append(ch, start, length);
				String chars = texto.toString();
				// Each call stores the element's whole text so far. After trimming, text that is
				// empty or not a number is logged and stored as 0 by the numeric branches below.
				chars = chars.trim();
				// nombre and provincia are handled outside the prediccion check, so they are
				// stored wherever they appear.
				if (this.in_nombre) { 
					this.prediccion.setPoblacion(chars);
				} else if (this.in_provincia) {
					this.prediccion.setProvincia(chars);
				} if (this.in_prediccion) {
					if (this.in_dia) {
						// Branches are tested in this order, so while prob_precipitacion is open
						// its flag wins over any other flag raised inside the same day.
						if (this.in_prob_precipitacion) {
							int probabilidad = 0;
							try {
									probabilidad = Integer.parseInt(chars);
							} catch (Exception ex) {
									ex.printStackTrace();
									Log.e("CHARS", "CHARS " + chars);
							}
							// Same section routing as wind: periodo 18-24 gives section 4 and
							// setProbPrecipitacion1824.
							if (this.prob_precipitacionSect == 1) diaActual.setProbPrecipitacion0006(probabilidad);
							else if (this.prob_precipitacionSect == 2) diaActual.setProbPrecipitacion0612(probabilidad);
							else if (this.prob_precipitacionSect == 3) diaActual.setProbPrecipitacion1218(probabilidad);
							else if (this.prob_precipitacionSect == 4) diaActual.setProbPrecipitacion1824(probabilidad);
							else if (this.prob_precipitacionSect == 5) diaActual.setProbPrecipitacion0012(probabilidad);
							else diaActual.setProbPrecipitacion1224(probabilidad);
						} else if (this.in_estado_cielo) {
							// Sky state is stored as the trimmed text with no number parsing, so
							// an empty element stores an empty string.
							if (this.estado_cieloSect == 1) diaActual.setCielo0006(chars);
							else if (this.estado_cieloSect == 2) diaActual.setCielo0612(chars);
							else if (this.estado_cieloSect == 3) diaActual.setCielo1218(chars);
							else if (this.estado_cieloSect == 4) diaActual.setCielo1824(chars);
							else if (this.estado_cieloSect == 5) diaActual.setCielo0012(chars);
							else diaActual.setCielo1224(chars);
						} else if (in_viento)  {
							if (in_direccion) {
								this.vientoActual.setDireccion(chars);
							} else if (in_velocidad) {
									int velocidad = 0;
									try {
											velocidad = Integer.parseInt(chars);
									} catch (Exception ex) {
											ex.printStackTrace();
											Log.e("CHARS", "CHARS " + chars);
									}
								vientoActual.setVelocidad(velocidad);
							}
						} else if (this.in_temperatura) {
							if (in_maxima) {
								int maxima = 0;
								try {
										maxima = Integer.parseInt(chars);
								} catch (Exception ex) {
										ex.printStackTrace();
										Log.e("CHARS", "CHARS " + chars);
								}
								temperaturaActual.setMaxima(maxima);
							} else if (in_minima) {
								int minima = 0;
								try {
										minima = Integer.parseInt(chars);
								} catch (Exception ex) {
										ex.printStackTrace();
										Log.e("CHARS", "CHARS " + chars);
								}
								temperaturaActual.setMinima(minima);
							} else if (in_dato) {
								int tmpdia = 0;
								// Only hours 6, 12, 18 and 24 are stored; a dato with any other
								// hora is read but ignored.
								switch (horaTemp) {
									case  6 : 
										try {
												tmpdia = Integer.parseInt(chars);
										} catch (Exception ex) {
												ex.printStackTrace();
												Log.e("CHARS", "CHARS " + chars);
										}
									temperaturaActual.setTmp06(tmpdia); break;
									case 12 : 
										try {
												tmpdia = Integer.parseInt(chars);
										} catch (Exception ex) {
												ex.printStackTrace();
												Log.e("CHARS", "CHARS " + chars);
										}
									temperaturaActual.setTmp12(tmpdia); break;
									case 18 : 
										try {
											tmpdia = Integer.parseInt(chars);
										} catch (Exception ex) {
												ex.printStackTrace();
												Log.e("CHARS", "CHARS " + chars);
										}
									temperaturaActual.setTmp18(tmpdia); break;
									case 24 : 
										try {
												tmpdia = Integer.parseInt(chars);
										} catch (Exception ex) {
												ex.printStackTrace();
												Log.e("CHARS", "CHARS " + chars);
												ex.printStackTrace();
										}
									temperaturaActual.setTmp24(tmpdia); break;
								}
							}
						}
					}
				} 
    }
}
