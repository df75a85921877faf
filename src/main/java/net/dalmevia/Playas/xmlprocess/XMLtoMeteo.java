/*
 * Downloads a town's forecast XML from a URL built from two string resources around the town code
 * and turns it into a Prediccion with PrediccionSaxHandler. The result is returned, or null when
 * the connection, parser setup or parse throws.
 */
package net.dalmevia.Playas.xmlprocess;

import android.content.Context;
import android.util.Log;

import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.dalmevia.Playas.Prediccion;
import net.dalmevia.Playas.R;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class XMLtoMeteo {
	Context context;
	public XMLtoMeteo(Context context) {
		this.context = context;
	}
	
	public Prediccion getPrediccion(String pueblo) {
		Prediccion prediccion = null;
		String puebloTemp;
		// four-digit town codes get a leading zero
		if (pueblo.length() == 4) puebloTemp = "0"+pueblo; else puebloTemp = pueblo;
		// A code such as 1234 becomes 01234 before being placed between the two resource strings.
		String urlString = context.getResources().getString(R.string.urlaemet1)+puebloTemp+context.getResources().getString(R.string.urlaemet2);
		Log.i("URL", "URL: " + urlString);
		try {
			URL url = new URL(urlString);
			URLConnection connection;
			connection = url.openConnection();
			// A read that waits more than 15000 ms fails with an exception, which the catch below
			// turns into a null result.
			connection.setReadTimeout(15000);
			connection.connect();

			SAXParserFactory parserFactor = SAXParserFactory.newInstance();
			// Namespace awareness makes the reader fill localName, which the handler compares
			// against element names.
			parserFactor.setNamespaceAware(true);
			SAXParser parser = parserFactor.newSAXParser();

			XMLReader xr = parser.getXMLReader();
			// Stops the parser resolving external general and parameter entities while reading the
			// downloaded document.
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			PrediccionSaxHandler predSaxHandler = new PrediccionSaxHandler();

			xr.setContentHandler(predSaxHandler);

			InputSource is = new InputSource(connection.getInputStream());

			// The downloaded bytes are decoded as ISO-8859-1, so accented characters in names are
			// read with that charset.
			is.setEncoding("ISO-8859-1");

			try {
				xr.parse(is);
			} finally {
				// Closing in finally releases the connection's stream even when the parse throws.
				is.getByteStream().close();
			}
			prediccion = predSaxHandler.getParsedData();

		} catch (Exception ex) {
			Log.e("XML", "error with kml xml", ex);
		}
		
		return prediccion;
	}

}
