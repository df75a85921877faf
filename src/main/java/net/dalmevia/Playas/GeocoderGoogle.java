/*
 * Turns free-text place names into android Address objects by querying a geocoding JSON endpoint
 * over HTTP. The constructor prefixes the path with a base read from string resources. getData
 * encodes the query, fetches the response, reads the body as UTF-8 through convertStreamToString,
 * and maps each result's formatted_address and location into an Address. A non-200 response, a
 * missing body or a status other than OK yields an empty list, while IO and JSON failures are
 * logged and rethrown.
 */
package net.dalmevia.Playas;

import android.content.Context;
import android.location.Address;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocoderGoogle{
	
	/**
	 * The path and the start of the query. The constructor completes it by prepending the base
	 * from R.string.urlgeocoder.
	 */
	String url = "/maps/api/geocode/json?address=";
	String url2 = "&sensor=true";
	
	Context context;
	
	public GeocoderGoogle(Context context)
	{
		this.context = context;
		this.url = context.getString(R.string.urlgeocoder) + this.url;
	}

	public ArrayList<Address> getData(String placemark) throws IOException, JSONException
    {
		ArrayList<Address> alAddress = new ArrayList<Address>();
		try {
            
            HttpClient client = new DefaultHttpClient();
         
            // Trims the text, then URL-encodes it as UTF-8 so spaces and commas survive in the
            // query. For example, " Cadiz, Spain " becomes Cadiz%2C+Spain.
            String str = URLEncoder.encode(placemark.trim(),"UTF-8");
            
            Log.i("HTML","HTML = " + str);
            
            HttpGet get = new HttpGet(this.url + str + this.url2);

            String returnString = "";
    		try {
    			Log.i("Client", "Executing...");
    			// A blocking call that runs the request on the caller's thread.
    			HttpResponse response = client.execute(get);
    			// Verifico el estado de error de la petición
    			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
    				Log.i("HttpEntity", "Getting response...");
    		         HttpEntity entity = response.getEntity();
    		         if(entity != null)
    		         {
    		        	 Log.i("Input", "Recovering input...");
    		        	 InputStream input = entity.getContent();
    		        	 JSONObject jsonInfo = new JSONObject(convertStreamToString(input));
    		        	 
    		        	 // Any status other than OK leaves the list empty without raising an
    		        	 // error.
    		        	 if(jsonInfo.getString("status").equals("OK"))
    		        	 {
    		        		 //OK obtenemos el JsonArray y lo recorremos
    		        		 JSONArray results = jsonInfo.getJSONArray("results");
    		        		 for(int i = 0; i< results.length(); i++)
    		        		 {
    		        			 JSONObject result = results.getJSONObject(i);
    		        			 String address = result.getString("formatted_address");
    		        			 JSONObject geometry = result.getJSONObject("geometry");
    		        			 JSONObject location = geometry.getJSONObject("location");
    		        			 double lat = location.getDouble("lat");
    		        			 double lng = location.getDouble("lng");
    		        			 
    		        			 String[] addressA = address.split(",");
    		        			 String line0 = addressA[0];
    		        			 String line1 = "";
    		        			 boolean first = true;
    		        			 for(int j = 1; j<addressA.length; j++)
    		        			 {
    		        				 if(first)
    		        				 {
    		        					 line1+=addressA[j].trim();
    		        					 first = false;
    		        				 }
    		        				 else
    		        					 line1+=", "+addressA[j].trim();
    		        			 }
    		        			 
    		        			 Address ad = new Address(Locale.getDefault());
    		        			 ad.setAddressLine(0, line0);
    		        			 ad.setAddressLine(1, line1);
    		        			 
    		        			 ad.setLatitude(lat);
    		        			 ad.setLongitude(lng);
    		        			 alAddress.add(ad);
    		        		 }
    		        		 returnString = "Array rellenado satisfactoriamente.";
    		        	 }
    		        	 
    		         }
    		     }
    		     else
    		     {
    		    	 returnString = "No se ha podido leer la pagina: " + response.getStatusLine();
    		     }
    		} catch (IOException ex) {
    			returnString = "Conexión fallida: " + ex.getMessage();
    			Log.i("CONEXION", returnString);
    			throw ex;
    		} catch (JSONException ex) {
                returnString = "Fallo JSON: " + ex.getMessage();
                Log.i("CONEXION", returnString);
                throw ex;
            } finally {
                // Runs on both success and failure, so the client's connections are released
                // either way.
                client.getConnectionManager().shutdown();
            }
    		Log.i("CONEXION", returnString);
            
        } catch (RuntimeException e) {
            // Runtime errors are only printed, and the addresses gathered so far are still
            // returned.
            e.printStackTrace();
        }
		
		return alAddress;
    }
	
	/**
	 * Reads the whole stream in 1024-char chunks and always closes it. After a read error,
	 * whatever was read before it is returned. A null stream gives an empty string.
	 */
	private static String convertStreamToString(InputStream input)
	{
		String todo = "";
		if(input != null)
		{
			Writer writer = new StringWriter();
	
			char[] buffer = new char[1024];
			try
			{
				Reader reader = new BufferedReader(new InputStreamReader(input,"UTF-8"));
				int n;
				while((n = reader.read(buffer)) != -1)
				{
					writer.write(buffer,0,n);
				}
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					input.close();
				}
				catch(IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
			todo = writer.toString();
		}
		return todo;
	}
}
