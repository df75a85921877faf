/*
 * Fetches the current weather for one coordinate from the OpenWeatherMap weather endpoint on a
 * background thread and shows its sky icon, wind and temperature in a supplied layout. The caller
 * must call setProgressBar and setMeteoLayout before execute, because onPreExecute and
 * onPostExecute use both without null checks; the RelativeLayout is optional and is used only to
 * add a reload button after a failure. doInBackground stores the parsed PrediccionOpenWeather, and
 * onPostExecute passes its day list to setData, or null when the fetch failed. A failed fetch and
 * a failed view update both end the same way: an error toast, plus a button that calls
 * beachActivity.refreshMeteoGlobal when a RelativeLayout was given.
 */
package net.dalmevia.Playas.asynctask;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

import net.dalmevia.Playas.PrediccionOpenWeather;
import net.dalmevia.Playas.R;
import net.dalmevia.Playas.TiempoDiaOpenWeather;
import net.dalmevia.Playas.activities.beachActivity;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskMeteoGlobalSimple extends AsyncTask<Void, Void, Void> {

	/**
	 * Starts false and is only ever set to true, by doInBackground when getData returns null.
	 */
	private boolean error;
	private View pb; //progressBar
	private LatLng gp;
	/**
	 * Written on the background thread and read in onPostExecute only when error is false.
	 */
	private PrediccionOpenWeather predOpenWeather;
	private LinearLayout llMeteo;
	private RelativeLayout rlMeteo;
	private Context context;
	
	public AsyncTaskMeteoGlobalSimple(Context cx, LatLng g){
		super();
		gp = g;
		context = cx;
		// Both layouts start null. setMeteoLayout is required before execute, while rlMeteo may
		// stay null.
		llMeteo = null;
		rlMeteo = null;
	}
	
	public void setProgressBar(View pb){
		this.pb = pb;
	}

	public void setMeteoLayout(LinearLayout ll){
		this.llMeteo = ll;
	}
	
	public void setRelativeLayout(RelativeLayout v){
		this.rlMeteo = v;
	}
	
	@Override
	protected void onPreExecute(){
		pb.setVisibility(View.VISIBLE);
		llMeteo.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// getData returns null on a network, status or JSON failure. That null sets error, and
		// setData then shows the error toast and the reload button.
		predOpenWeather = getData(gp);
		if(predOpenWeather == null) error = true;
		return null;
	}
	
	@Override
	protected void onPostExecute(Void v) {
		Log.i("ERROR", "ERROR: " + error);
		// On error the list argument is null, but setData checks error first and never touches it.
		setData(error ? null : predOpenWeather.getDia1());
		pb.setVisibility(View.INVISIBLE);
		// The layout is shown again even on error, so any earlier values stay visible under the
		// toast.
		llMeteo.setVisibility(View.VISIBLE);
	}
	
	private void setData(ArrayList<TiempoDiaOpenWeather> tdowAL){
		
		// Draws only after a successful fetch with a progress bar set; every other case goes to
		// the error toast.
		if(!error && pb != null){
			try{
				TiempoDiaOpenWeather tdia;
				ImageView ivCielo;
				ImageView ivViento;
				TextView tvViento;
				TextView tvVientoDir;
				TextView tvTemp;
				// getData puts exactly one entry in the list, and each pass writes the same views,
				// so with more entries the last one would win.
				for(Iterator<TiempoDiaOpenWeather> it = tdowAL.iterator();it.hasNext();){
					tdia = it.next();
					// "a" survives only for NaN, because the eight ranges together cover every
					// other double. Negative values and values above 360 fall into "n" through the
					// first test. Worked example: 200° satisfies 157.5 < 200 <= 202.5 and gives
					// "s", and exactly 337.5° gives "nw".
					String dirViento = "a";
					double dgr = tdia.getVientoDir();
					if(dgr <= 22.5 || dgr > 337.5) dirViento = "n";
					if(dgr > 22.5 && dgr <= 67.5) dirViento = "ne";
					if(dgr > 67.5 && dgr <= 112.5) dirViento = "e";
					if(dgr > 112.5 && dgr <= 157.5) dirViento = "se";
					if(dgr > 157.5 && dgr <= 202.5) dirViento = "s";
					if(dgr > 202.5 && dgr <= 247.5) dirViento = "sw";
					if(dgr > 247.5 && dgr <= 292.5) dirViento = "w";
					if(dgr > 292.5 && dgr <= 337.5) dirViento = "nw";
					ivCielo = (ImageView)llMeteo.findViewById(R.id.ivCielo);
					tvViento = (TextView)llMeteo.findViewById(R.id.tvVientoVel);
					//temp
					tvTemp = (TextView)llMeteo.findViewById(R.id.tvTemp);
					tvVientoDir = (TextView)llMeteo.findViewById(R.id.tvVientoDir);
					ivViento = (ImageView)llMeteo.findViewById(R.id.ivVientoDir);
		
					// The drawable name is "ow" plus the service's icon code. If no such drawable
					// exists, getDrawable returns null and the image is cleared.
					ivCielo.setImageDrawable(getDrawable("ow" + tdia.getCieloIcono()));
					// The same direction code, such as "sw", is also looked up as a drawable name.
					ivViento.setImageDrawable(getDrawable(dirViento));
					
					tvVientoDir.setText(dirViento.toUpperCase());
					// Converts m/s (the service's metric unit) to km/h: 5 m/s × 3600 / 1000 =
					// 18.0. String.format uses the default locale, so the decimal separator may be
					// a comma.
					tvViento.setText(String.format("%.1f", (tdia.getVientoVel() * 3600) / 1000) + "Km/h");
					tvTemp.setText(String.format("%.1f", tdia.getTemperatur()) + "\u00baC");
				}
			}catch(Exception e){
				// Any exception here, for example a missing view id, gets the same message as a
				// failed fetch.
				showToast(context.getResources().getString(R.string.errormeteo));
				e.printStackTrace();
				if(rlMeteo != null) setButtonMeteo();
			}
		}else{
			showToast(context.getResources().getString(R.string.errormeteo));
			if(rlMeteo != null) setButtonMeteo();
		}

	}
	
	
	/**
	 * Builds a GET request from the base URL resource plus lat, lon and metric units. It returns
	 * null on a non-200 status, a missing entity, a "cod" other than "200", an I/O or JSON error,
	 * or any other exception. Only name, sys.country, dt, main and weather[0] are required; the
	 * other fields fall back to defaults.
	 */
	public PrediccionOpenWeather getData(LatLng gp){
		String returnString = "";
		PrediccionOpenWeather prediction = null;
		// Create Apache HttpClient
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(context.getString(R.string.urlopenweathermap) + "/data/2.5/weather" +
					"?lat=" + gp.latitude + "&lon=" + gp.longitude + "&units=metric&APPID=YOUR_OPENWEATHERMAP_APPID");
	
			// Execute HTTP Get Request
			JSONObject jsonInfo;
			Log.i("Client", "Executing...");
			HttpResponse response = httpclient.execute(httpget);
			// A non-200 status leaves prediction null, so the task reports an error.
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				// Get hold of the response entity
				Log.i("HttpEntity", "Getting response...");
				HttpEntity entity = response.getEntity();
				if(entity != null){
					Log.i("Input", "Recovering input...");
					InputStream input = entity.getContent();
					String dataS = convertStreamToString(input);
					jsonInfo = new JSONObject(dataS);
					//metadata
					if(jsonInfo.getString("cod").equals("200")){
						String placeName = jsonInfo.getString("name");
						JSONObject sys = jsonInfo.getJSONObject("sys");
						String placeCountryCode = sys.getString("country");

						prediction = new PrediccionOpenWeather(placeName,placeCountryCode,gp);

						ArrayList<TiempoDiaOpenWeather> tdowAL = new ArrayList<TiempoDiaOpenWeather>();
						double dt = jsonInfo.getDouble("dt");
						
						JSONObject main = jsonInfo.getJSONObject("main");
						
						// Each main field defaults to 0 when it is missing or not numeric, so a
						// partial reply still yields a record.
						double temp = 0;
						try{ temp = main.getDouble("temp"); }catch(Exception e){}
						double temp_min = 0;
						try{ temp_min = main.getDouble("temp_min"); }catch(Exception e){}
						double temp_max = 0;
						try{ temp_max = main.getDouble("temp_max"); }catch(Exception e){}
						double pressure = 0;
						try{ pressure = main.getDouble("pressure"); }catch(Exception e){}
						double humidity = 0;
						try{ humidity = main.getDouble("humidity"); }catch(Exception e){}
						
						JSONArray weather = jsonInfo.getJSONArray("weather");
						// Only the first weather entry is used. An empty array throws
						// JSONException, which makes the result null.
						JSONObject oWeather = weather.getJSONObject(0);
						double weather_id = 0;
						try{ weather_id = oWeather.getDouble("id"); }catch(Exception e){}
						String weather_main = "";
						try{ weather_main = oWeather.getString("main"); }catch(Exception e){}
						String weather_description = "";
						try{ weather_description = oWeather.getString("description"); }catch(Exception e){}
						String weather_icon = "";
						try{ weather_icon = oWeather.getString("icon"); }catch(Exception e){}
						
						double cloudiness = 0;
						try{
						JSONObject clouds = jsonInfo.getJSONObject("clouds");
						cloudiness = clouds.getDouble("all"); }catch(Exception e){}
						
						double wind_speed = 0;
						double wind_dir = 0;
						// If speed parses but deg is missing, the speed is kept and the direction
						// stays 0, which setData shows as "n".
						try{JSONObject wind = jsonInfo.getJSONObject("wind");
						wind_speed = wind.getDouble("speed");
						wind_dir = wind.getDouble("deg");
						}catch(Exception e){}
	
						// The empty string and the literal zeros fill constructor slots that are
						// not read from this response.
						TiempoDiaOpenWeather tdow = new TiempoDiaOpenWeather(dt, "", temp, temp_min, temp_max, pressure, 0, 0, humidity, weather_id, weather_main, weather_description, weather_icon, cloudiness, wind_speed, wind_dir, 0);
						tdowAL.add(tdow);
						
						prediction.setDia1(tdowAL);
						
						returnString = "Everything correct";
						
					}
				}
			}else{
				returnString = "No se ha podido leer la pagina: " + response.getStatusLine();
			}
			httpclient.getConnectionManager().shutdown();
		} catch (IOException e) {
			returnString = "Conexión fallida: " + e.getMessage();
			prediction = null;
			Log.i("CONEXION", returnString);
		}catch(JSONException e){
			returnString = "Fallo JSON: " + e.getMessage();
			prediction = null;
			Log.i("CONEXION", returnString);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}

		Log.i("CONEXION", returnString);
		
		return prediction;
	}
	
	/**
	 * Resolves a drawable by name in the app's package. An unknown name gives id 0, getDrawable
	 * then throws, and the method returns null.
	 */
	private Drawable getDrawable(String s) {
		int resourceId = 0;
		Drawable dra = null;
		try{
		    resourceId = context.getResources().getIdentifier("drawable/"
		        + s, null, context.getPackageName());
		    dra = context.getResources().getDrawable(resourceId);
		}catch(Exception e){
			Log.i("ERROR", "RESOURCE NOT FOUND: <" + s + ">");
		}

	    return dra;
	}
	
	/**
	 * Reads the whole content of the InputStream as UTF-8 text and closes it.
	 * @param input InputStream to read
	 * @return String Content of the InputStream, or an empty string if input is null
	 */
	private String convertStreamToString (InputStream input) {
		
		String s = "";
		
		if (input != null) {
			
			Writer writer = new StringWriter();
			
			char[] buffer = new char[1024];
			
			try {
				
				Reader reader = new BufferedReader(new InputStreamReader(input,"UTF-8"));
				int n;
				// Reads in 1024-char chunks until read returns -1.
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer,0,n);
				}
				
			} catch (Exception e) {
				
				// A read error keeps whatever text was already copied, and the JSON parse then
				// decides whether it is usable.
				e.printStackTrace();
				
			} finally {
				
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			
			s = writer.toString();
			
		}
		
		return s;
		
	}
	
	/**
	 * Hides the spinner and appends a new button to llButtonMeteo. Each call adds another button;
	 * tapping one triggers the static global weather refresh on beachActivity.
	 */
	private void setButtonMeteo(){
		pb.setVisibility(View.INVISIBLE);
		LinearLayout llButtonMeteo = (LinearLayout)rlMeteo.findViewById(R.id.llButtonMeteo);
		Button b = new Button(context);
		b.setText("Recargar\nMeteo");
		b.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				beachActivity.refreshMeteoGlobal();
				
			}
		});
		llButtonMeteo.addView(b);
	}
	
	public void showToast(String msg){
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		float dips = 50;
		float scale = context.getResources().getDisplayMetrics().density;
		// The 50 dp top offset is converted to pixels. At density 2.0 that is 100 px, and at 1.5
		// it is 75 px.
		int pixels = Math.round(dips * scale);
		toast.setGravity(Gravity.TOP, 0, pixels);
		toast.show();
	}	

}
