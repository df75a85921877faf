/*
 * Picks a weather source for a coordinate by reverse geocoding it. If the first address has
 * country code "ES", the choice is "aemet"; no address or a geocoder I/O failure leaves "global".
 * onPostExecute then calls the static refresh method of beachActivity or meteoActivity, whichever
 * is the exact class of the context. setProgressBar must be called before execute, because
 * onPreExecute uses the progress bar directly.
 */
package net.dalmevia.Playas.asynctask;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import net.dalmevia.Playas.activities.beachActivity;
import net.dalmevia.Playas.activities.meteoActivity;

public class AsyncTaskSelectMeteoProvider extends AsyncTask<Void, Void, Void> {

	private boolean error;
	private View pb; //progressBar
	private LatLng gp;
	String result;
	private Context context;
	
	public AsyncTaskSelectMeteoProvider(Context cx, LatLng g){
		super();
		gp = g;
		context = cx;
		pb = null;
	}
	
	public void setProgressBar(View pb){
		this.pb = pb;
	}
	
	@Override
	protected void onPreExecute(){
		pb.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		//reiniciar variables
		error = false;
		// Reset on each run so the fallback is always the global source.
		result = "global";
		List<Address> addresses;
		Geocoder geo = new Geocoder(this.context, Locale.getDefault());
		try {
			addresses = geo.getFromLocation(gp.latitude, gp.longitude, 1);
			if (addresses != null && !addresses.isEmpty()) {
				Log.i("LOCATION COUNTRY CODE", "CODE: " + addresses.get(0).getCountryCode());
				if ("ES".equals(addresses.get(0).getCountryCode())) {
			    	result = "aemet";
			    }
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	    return null;
	}
	
	@Override
	protected void onPostExecute(Void v) {
		Log.i("ERROR", "METEO: " + error);
		Log.i("METEOPROVIDER", "PROVIDER: " + result);
		if(!error && pb != null){
			// This is an exact class match, so a subclass of either activity matches neither
			// branch and nothing is refreshed.
			if(context.getClass().equals(beachActivity.class)){
				if(result.equals("aemet")) beachActivity.refreshMeteoAemet();
				else beachActivity.refreshMeteoGlobal();
			}else if(context.getClass().equals(meteoActivity.class)){
				if(result.equals("aemet")) meteoActivity.refreshMeteoAemet();
				else meteoActivity.refreshMeteoGlobal();
			}
		}else{
			// This branch runs only when pb is null, because error is only ever cleared here. It
			// falls back to beachActivity's global refresh whatever the context is.
			beachActivity.refreshMeteoGlobal();
		}
	}

}
