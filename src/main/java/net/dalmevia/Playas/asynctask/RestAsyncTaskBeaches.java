/*
 * Loads the beach list for the map, either from internal storage or from the server, then draws
 * the beach markers and an optional custom ad. doInBackground first asks the update-time endpoint
 * for a timestamp and an ad list. It passes that time to storage to decide whether to fetch
 * beaches again; fetched beaches are parsed, saved and stamped with the current time. The list is
 * then published to StaticVariables, and a marker overlay is built when a map is set and nothing
 * failed. onPostExecute draws the markers, starts a nested task for the first ad and hides the
 * progress bar. Call the setters before execute, because both phases read the map, ad layout and
 * progress bar fields.
 */
package net.dalmevia.Playas.asynctask;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import net.dalmevia.Playas.Ad;
import net.dalmevia.Playas.Beach;
import net.dalmevia.Playas.R;
import net.dalmevia.Playas.overlays.BeachMarkerOverlay;
import net.dalmevia.Playas.restclient.RequestMethod;
import net.dalmevia.Playas.restclient.RestClient;
import net.dalmevia.Playas.storage.InternalStorageBeaches;
import net.dalmevia.Playas.storage.StaticVariables;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.mg6.android.maps.extensions.GoogleMap;

public class RestAsyncTaskBeaches extends AsyncTask<RequestMethod, Void, Void>{
	private Context context; //Context
	private RestClient clientBeaches; //Rest client for the request of the beaches
	/**
	 * Both clients receive every header, but only clientBeaches receives the parameters added
	 * through addParam.
	 */
	private RestClient clientDB; //Rest client for the request of the last update time of database (if is necessary make an update)
	private InternalStorageBeaches isBeaches; //Internal Storage to create/update/read the database
	private String result; //String with the result of the server querys
	private GoogleMap mapView; //Google maps Map
	private ProgressBar pb; //Progress bar in loading
	/**
	 * Starts empty in the constructor and is filled either from storage or from the server
	 * response.
	 */
	private ArrayList<Beach> alBeach; //Variable that holds the Beaches when is necessary query for new Beaches
	private Drawable drawable; //Drawable image of the blue beach mark
	/**
	 * Set when the beach request or its parsing fails; it blocks both building and drawing the
	 * markers.
	 */
	private boolean error; //Boolean variable to know if there was an error
	private BeachMarkerOverlay beachMarkerOverlay; //Overlay of the the beach mark
	private ArrayList<Ad> urlAdMap; //ArrayList for the Custom controlled ads
	private LinearLayout llAdView; //Linearlayout for the custom controlled ad
	
	public RestAsyncTaskBeaches(String url, Context context) {
		this.clientBeaches = new RestClient(url);
		this.clientDB = new RestClient(context.getString(R.string.urllastupdate));
		this.isBeaches = new InternalStorageBeaches(context);
		this.result = null;
		this.mapView = null;
		this.pb = null;
		this.alBeach = new ArrayList<Beach>();
		this.context = context;
		this.urlAdMap = new ArrayList<Ad>();
	}
	
	//Method to set the Google Map
	public void setMapView(GoogleMap myGMap) {
		this.mapView = myGMap;
	}
	
	//Method to set the AdView (for custom ads)
	public void setAdView(LinearLayout llAdView) {
		this.llAdView = llAdView;
	}
	
	//Method to set a progress bar to control the loading
	public void setProgressBar(ProgressBar pb) {
		this.pb = pb;
		// The bar is shown as soon as it is attached and is hidden in onPostExecute whatever the
		// outcome.
		this.pb.setVisibility(View.VISIBLE);
	}
	
	//Method to add header to the servere query
	public void addHeader(String name, String value) {
		this.clientBeaches.addHeader(name, value);
		this.clientDB.addHeader(name, value);
	}
	
	//Method to add parameters to the server query
	public void addParam(String name, String value) {
		this.clientBeaches.addParam(name, value);
	}
	
	//Method of background
	@Override
	protected Void doInBackground(RequestMethod... method) {
		error = false;
		// Stays 0 if the update-time request, the JSON or the number parsing fails, and 0 is still
		// passed to replaceDB.
		long lastupdate = 0L;
		
		//Try to take the last update time
		try {
			clientDB.execute(RequestMethod.GET);
			result = clientDB.getResponse();
			JSONObject results = new JSONObject(result);
			String lu = results.getString("lastupdate");
			// A missing or malformed "ads" array only leaves urlAdMap short and does not stop
			// lastupdate from being read.
			try {
				JSONArray ads = results.getJSONArray("ads");
				for (int i = 0; i < ads.length(); i++) {
					JSONObject ad = ads.getJSONObject(i);
					Log.i("URL CUSTOM AD", "URL: " + ad.getString("adurl_mapa"));
					this.urlAdMap.add(new Ad(ad.getString("adurl_mapa"), ad.getString("ad_link")));
				}
			}
			catch(Exception ignore) {}
			// Parsed after the ad loop, so ads are kept even when the timestamp is not a number.
			lastupdate = Long.parseLong(lu.trim());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		//Test if is necessary create or update the internal DB
		if(!isBeaches.replaceDB(1000*lastupdate)) {
			alBeach = isBeaches.getBeaches();
		}
		//If is necessary
		else {
			result = null;
			//If we haven't Beaches in memory (that is if the app is started)
			if(alBeach.size() == 0) {
				Log.i("BEACHES ASYNCTASK", "BEACHES ON SERVER");
				try {
					clientBeaches.execute(method[0]);
				} catch (Exception e) {
					result = e.getMessage();
					error = true;
				}
				// The response is read even after a failed execute, and the JSON parsing below
				// sets error if it is unusable.
				result = clientBeaches.getResponse();
				
				//Try to store all beaches in memory array list and internal DB
				try {
					JSONArray results = new JSONArray(result);
					for (int i = 0; i < results.length(); i++) {
						JSONObject beach = results.getJSONObject(i);
						// Each of the four flag fields becomes true only when its text is exactly
						// "yes".
						Beach be = new Beach(beach.getInt("id"), beach.getString("name"), new LatLng(beach.getDouble("lat"), beach.getDouble("lng")), beach.getString("municipio"), 
								fromStringToBool(beach.getString("blueflag")), fromStringToBool(beach.getString("discapacitados")), fromStringToBool(beach.getString("nudista")), 
								fromStringToBool(beach.getString("rocas")));
						alBeach.add(be);
					}
					// The beaches are stored and the update time is stamped only after every item
					// has parsed; one bad item skips both.
					isBeaches.setBeaches(alBeach);
					isBeaches.setLastUpdateNow();
					Log.i("BEACHES ASYNCTASK", "BEACHES RETRIEVED SUCCESSFULLY - " + alBeach.size() + " BEACHES");
				}
				catch(Exception e){
					e.printStackTrace();
					error = true;
				}
			}
			else {
				Log.i("BEACHES ASYNCTASK", "BEACHES ON MEMORY - " + alBeach.size() + " BEACHES");
			}
		}
		
		//Set the Beaches array into static memory for use later
		StaticVariables.setBeaches(alBeach);
		
		//If is necessary put the blue flags beaches marks on the Google Map
		if(mapView != null && error == false) {
			drawable = context.getResources().getDrawable(R.drawable.beachmark);
			beachMarkerOverlay = new BeachMarkerOverlay(alBeach, R.drawable.beachmark);
		}
		return null;
	}
	
	//Conver String "yes" or "no" to boolean
	private boolean fromStringToBool(String str) {
		// The comparison is case-sensitive, so "Yes" or "1" gives false.
		return (str.equals("yes")) ? true : false;
	}

	//Method after finishing the background job
	@Override
	protected void onPostExecute(Void aVoid) {
		Log.i("RESULT", "Result: " + result);
		Log.i("RESULT", "ERROR: " + error);
		if(mapView != null && error == false) {
			//Place the ad on the GoogleMap
			if(urlAdMap.size() != 0) {
				try {
					// Old ad views are removed first, so repeated loads do not stack images in the
					// layout.
					llAdView.removeAllViews();
					new DownloadImageTask(llAdView).execute(urlAdMap);
				}
				catch(Exception ignore) {}
			}
			//Generate the marks on the Google Map
			mapView.clear();
            beachMarkerOverlay.setOnMap(mapView);			
			Log.i("RESTASYNKTASK", "Execution correct");
			if(pb != null) {
				pb.setVisibility(View.INVISIBLE);
			}
		}
		// Runs on every path, so the bar is also hidden after a failure or when no map is set.
		if(pb != null) {
			pb.setVisibility(View.INVISIBLE);
		}
		Log.i("RESULT", "MEMORY " + isBeaches.getBeaches().size());
	}

	
	//Task to download an image from an URL
	private class DownloadImageTask extends AsyncTask<ArrayList<Ad>, Void, Bitmap> {
		ImageView ivImage;
		String link;

	    /**
	     * The ImageView is added to the layout at once, before the download starts, and gets its
	     * bitmap later.
	     */
	    public DownloadImageTask(LinearLayout llImage) {
	    	ivImage = new ImageView(context);
	    	llImage.addView(ivImage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	    }

	    protected Bitmap doInBackground(ArrayList<Ad>... urls) {
	    	// Reads only element 0 of the list; the caller runs this task only when the list is
	    	// not empty.
	    	String urldisplay = urls[0].get(0).getUrl();
	    	link = urls[0].get(0).getLink();
	    	Bitmap bitmap = null;
	    	try {
	    		InputStream in = new URL(urldisplay).openStream();
	    		bitmap = BitmapFactory.decodeStream(in);
	    		in.close();
	    	} catch (Exception e) {
	    		Log.e("Error", e.getMessage());
	    		e.printStackTrace();
	    	}
	    	return bitmap;
	    }

	    protected void onPostExecute(Bitmap result) {
	    	ivImage.setClickable(true);
	    	ivImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(link));
					context.startActivity(i);
				}	    		
	    	});
	    	ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
	    	ivImage.setImageBitmap(result);
	    	//No image could be downloaded, so there is nothing to resize
	    	if(result == null) {
	    		return;
	    	}
	    	// Keeps the bitmap's aspect ratio at the view's current width: a 600x150 image in a
	    	// 1080-wide view gives 1080*150/600 = 270.
	    	int h = ivImage.getWidth()*result.getHeight()/result.getWidth();
	    	Log.i("SIZES", "SIZES: " + result.getWidth() + "x" + result.getHeight() + " - " + ivImage.getWidth() + "x" + h);
	    	ivImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
	    }
	}
}
