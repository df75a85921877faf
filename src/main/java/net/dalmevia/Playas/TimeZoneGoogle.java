/*
 * Asks a web time zone service for the offset at a map coordinate and returns it as one int. The
 * constructor builds the base address from a string resource. getData appends the coordinate and
 * the current time, sends a GET request, parses the JSON reply and adds its two offsets. A non-200
 * reply, a missing body, a status other than OK or any exception all yield 0.
 */
package net.dalmevia.Playas;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeZoneGoogle
{
	String url = "/maps/api/timezone/json?location=";
	String url2 = "&timestamp=";
	String url3 = "&sensor=true";
	Context context;
	
	public TimeZoneGoogle(Context cx){
		this.context=cx;
		// The resource value is placed in front of the path, so it must hold the scheme and host
		// that the path is appended to.
		this.url=cx.getString(R.string.urltimezone)+url;
	}
	
	public int getData(LatLng placemark) throws IOException, JSONException {
		int timeToAdd = 0;
		try{
		HttpClient client = new DefaultHttpClient();

		Calendar cal = Calendar.getInstance();
		
		Log.i("URL","Url:"+url+placemark.latitude+","+placemark.longitude+
				url2+(int)(cal.getTimeInMillis()/1000)+url3);
		// The timestamp is the current time in whole seconds; for example, 1700000000123 ms
		// becomes 1700000000. Latitude and longitude are joined by a comma.
		HttpGet get = new HttpGet(url+placemark.latitude+","+placemark.longitude+
				url2+(int)(cal.getTimeInMillis()/1000)+url3);
		
		String returnString = "";
			try {
				
				// Ejecuta la petición al servicio.
				Log.i("Client","Executing...");
				HttpResponse response = client.execute(get);
				
				if (response.getStatusLine().getStatusCode() == 200) { // Si hubo acceso correctamente.
					// Salida por consola para debug.
					Log.i("HttpEntity","Getting response...");
					// Recupera la información a través de la respuesta recibida
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						// Lee el contenido de la respuesta
						Log.i("Input","Recovering input...");
						InputStream input = entity.getContent();
						//Obtiene los datos en un string
						JSONObject jsonInfo=new JSONObject(convertStreamToString(input));
						// Only an OK status sets the result, which is the sum of the two offsets;
						// for example, dstOffset 3600 plus rawOffset 3600 gives 7200.
						if(jsonInfo.getString("status").equals("OK")){
							timeToAdd= jsonInfo.getInt("dstOffset")+jsonInfo.getInt("rawOffset");
							Log.i("DATA RECEIVED","DATA: "+jsonInfo.getInt("dstOffset")+" + "+jsonInfo.getInt("rawOffset")+" = "+(timeToAdd));
						}
					}
				} else {
					returnString = "No se ha podido leer la pagina: " + response.getStatusLine();
				}
			} catch (IOException ex) {
				returnString = "Conexión fallida: " + ex.getMessage();
				Log.i("CONEXION", returnString);
				// Rethrown exceptions land in the outer catch below, so the caller gets 0 instead
				// of the exception.
				throw ex;
			} catch (JSONException ex) {
				returnString = "Fallo JSON: " + ex.getMessage();
				Log.i("CONEXION", returnString);
				throw ex;
			} finally {
				// Runs on success and failure alike, so each call's client is shut down after its
				// single request.
				client.getConnectionManager().shutdown();
			}
			Log.i("CONEXION",returnString);
		}catch(Exception e){
			e.printStackTrace();
		}
		return timeToAdd;
		
	}

	/**
	 * Reads the stream in 1024-char chunks as UTF-8 and closes it when done. A null stream gives
	 * an empty string, and a read error returns whatever text was read before it.
	 */
	private static String convertStreamToString(InputStream is) {
	    String result = "";
	    
	    if (is != null) {
	        Writer writer = new StringWriter();

	        char[] buffer = new char[1024];
	        try {
	            Reader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
	            int n;
	            while ((n = reader.read(buffer)) != -1) {
	                writer.write(buffer, 0, n);
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	        	try {
	                is.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }

	        }

	        result = writer.toString();
	    }

	    return result;
	}
}
