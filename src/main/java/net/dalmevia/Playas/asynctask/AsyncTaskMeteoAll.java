/*
 * Fetches the weather forecast for the municipality that contains a map coordinate and fills a
 * LinearLayout with one card per day, starting from today. On the background thread, getMunicipio
 * maps the coordinate to a municipality code through the database, and XMLtoMeteo turns that code
 * into a Prediccion whose days are kept in alTiempo. On the UI thread, past days are dropped and
 * each remaining day is drawn as either a full card (four 6-hour periods plus tides) or a simple
 * card (two 12-hour periods). setProgressBar must be called before execute, because onPreExecute
 * uses pb directly. The error flag and alTiempo are written in the background and read in
 * onPostExecute.
 */
package net.dalmevia.Playas.asynctask;

import android.content.Context;
import android.database.SQLException;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.util.ArrayList;

import net.dalmevia.Playas.Prediccion;
import net.dalmevia.Playas.R;
import net.dalmevia.Playas.Tide;
import net.dalmevia.Playas.TiempoDia;
import net.dalmevia.Playas.databasehelper.MunicipiosDataBaseHelper;
import net.dalmevia.Playas.storage.StaticVariables;
import net.dalmevia.Playas.xmlprocess.XMLtoMeteo;

/**
 * Single-use task: the constructor stores the target coordinate and container, while the progress
 * view and the optional shadow layout are injected later through setters.
 */
public class AsyncTaskMeteoAll extends AsyncTask <Void, Void, Void>{
	private Context context;
	private LatLng gp;
	private View pb;
	private Prediccion pred;
	private ArrayList<TiempoDia> alTiempo;
	private LinearLayout llMeteo;
	/**
	 * Set when fetching or parsing throws; onPostExecute then shows a toast and leaves llMeteo
	 * hidden.
	 */
	private boolean error;
	/**
	 * Optional; when present, its background is turned transparent while loading.
	 */
	private RelativeLayout rlMeteoAll;
	public AsyncTaskMeteoAll(Context context, LatLng gp, LinearLayout llMeteo){
		this.gp=gp;
		this.context=context;
		this.llMeteo=llMeteo;
    	this.pb=null;
    	this.rlMeteoAll=null;
	}
    /**
     * Required before execute, since onPreExecute calls setVisibility on this view without a null
     * check.
     */
    public void setProgressBar(View pb){
    	this.pb=pb;
	}
    public void setShadowLayout(RelativeLayout rlView){
    	this.rlMeteoAll=rlView;
    }
    @Override
    protected void onPreExecute(){
    	pb.setVisibility(View.VISIBLE);
        llMeteo.setVisibility(View.INVISIBLE);
        // Hides the container so partly built cards are never visible; onPostExecute shows it
        // again only on success.
        if(rlMeteoAll!=null)rlMeteoAll.setBackgroundColor(context.getResources().getColor(R.color.transparent));
    }
	@Override
	protected Void doInBackground(Void... arg0) {
		this.error=false;
        // Without a progress view nothing is fetched, and onPostExecute skips drawing because it
        // tests pb as well.
        if(pb!=null)
			try {
				XMLtoMeteo xmlpred= new XMLtoMeteo(context);
				// If the lookup returns null, toString throws here, and an SQLException rethrown
				// by getMunicipio also lands in the catch; both set error.
				pred=xmlpred.getPrediccion(this.getMunicipio().toString());
				alTiempo=pred.getDias();
			} catch (Exception e) {
				error=true;
			}
		return null;
	}
	@Override
	protected void onPostExecute(Void result) {
		Log.i("RESULT","Error: "+error);
		if (!error && pb!=null){
			try{
				Time t=new Time();
				t.setToNow();
		        int hour=t.hour+1;
		        Time timeD=new Time();
		        // keep only the days from today onwards
		        ArrayList<TiempoDia> alTiempo2 = new ArrayList<TiempoDia>();
	        	// Compares year and yearDay rather than timestamps, so any hour of today counts as
	        	// today. For example, with today at yearDay 150, a day at yearDay 149 of the same
	        	// year is dropped, while yearDay 0 of a later year is kept.
	        	for(TiempoDia td:alTiempo){
	        		timeD.set(td.getFecha().getTime());
	        		if(timeD.year>t.year || (timeD.year==t.year && timeD.yearDay>=t.yearDay))alTiempo2.add(td);
	        	}
		        for (TiempoDia tdia:alTiempo2){
		        	Log.i("DATE","Date: "+tdia.getFecha()+"\nHour: "+hour);
		        	// The layout is chosen by which sky field is filled: a 00-06 value means four
		        	// periods, otherwise a 00-12 value means two. Days with neither are skipped.
		        	if(tdia.getCielo0006()!=null){
		        		setMeteoFull(tdia);
		        	}else if(tdia.getCielo0012()!=null){
		        		setMeteoSimple(tdia);
		        	}	
		        }
		   	} catch (Exception e){
                showToast(context.getResources().getString(R.string.errormeteo));
        	}
            pb.setVisibility(View.INVISIBLE);
            llMeteo.setVisibility(View.VISIBLE);
		}else{
			showToast(context.getResources().getString(R.string.errormeteo));
			pb.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Looks up a drawable by name at run time. When no resource matches, getIdentifier returns 0
	 * and getDrawable throws, so this returns null and the ImageView ends up with no image.
	 */
	private Drawable getDrawable(String s){
		String paquete= context.getPackageName();
		int identificadorR;
		Drawable dra=null;
		try{	
			// The name is built by callers, for example "pred" plus a sky code, or a lowercased
			// wind direction.
			identificadorR=context.getResources().getIdentifier("drawable/"+s, null, paquete);
			dra= context.getResources().getDrawable(identificadorR);
		}catch(Exception e){
			Log.i("ERROR","RESOURCE NOT FOUND: <"+s+">");
			e.printStackTrace();
		}
		return dra;
	}
	/**
	 * Copies the bundled database if needed, opens it, queries the code for the coordinate and
	 * closes it. An IOException from createDataBase is only logged, while an SQLException from
	 * opening is passed up to doInBackground.
	 */
	private Integer getMunicipio(){		
		MunicipiosDataBaseHelper mDBH= new MunicipiosDataBaseHelper(context);
		try {
			Log.i("DATABASE","CREATING");
			mDBH.createDataBase();
			Log.i("DATABASE","CREATED");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			Log.i("DATABASE","OPENING");
			mDBH.openDataBase();
			Log.i("DATABASE","OPENED");
		} catch (SQLException sqle) {

		    throw sqle;

		}
		Log.i("DATABASE","USING");
		// Degrees become integer microdegrees, truncated toward zero: latitude 43.5 gives 43500000
		// and longitude -8.25 gives -8250000.
		Integer code=mDBH.getMunicipio(new GeoPoint((int)(gp.latitude*1E6),(int)(gp.longitude*1E6)));
		Log.i("DATABASE","USED");
		Log.i("DATABASE","CLOSING");
		mDBH.close();
		Log.i("DATABASE","CLOSED");
		return code;
	}

	/**
	 * Shows a long toast pinned 50dp below the top of the screen, so on a density 2.0 screen the
	 * offset is 100 pixels.
	 */
	public void showToast(String msg){
        Toast toast= Toast.makeText(context,msg , Toast.LENGTH_LONG);
        float dips= 50.f;
        final float scale = context.getResources().getDisplayMetrics().density;
        int pixels = Math.round(dips*scale);
        toast.setGravity(Gravity.TOP, 0, pixels);
        toast.show();
	}
	
	/**
	 * Builds one full-day card: a shadowed wrapper holding the inflated forecast layout with four
	 * periods of sky, rain, wind and temperature, plus an optional tide table. Because the card is
	 * added to llMeteo last, any exception drops the whole card and only prints a stack trace.
	 */
	private void setMeteoFull(TiempoDia tdia){
		try {
        LinearLayout llMeteoDay= new LinearLayout(context);
        llMeteoDay.setBackgroundResource(R.drawable.shadow);
        
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Converts 5dp to pixels and truncates, so density 1.5 gives 7. The same value is used for
        // the shadow padding and the top margin between cards.
        int pxm = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,dm);
        llMeteoDay.setPadding(0, 0, pxm, pxm);
        
		final LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.prediccion_layout, null);
        LinearLayout llPredFull=(LinearLayout) view.findViewById(R.id.llPredFull);
        Time timeD=new Time();
        // This Time is used both for the date label and as the key for StaticVariables.getTides.
        timeD.set(tdia.getFecha().getTime());
        ((TextView) view.findViewById(R.id.tvDate)).setText(context.getResources().getString(R.string.date)+": "+timeD.format("%d/%m/%Y"));

        ((ImageView) view.findViewById(R.id.ivPred0006)).setImageDrawable(getDrawable("pred"+tdia.getCielo0006()));
        ((ImageView) view.findViewById(R.id.ivPred0612)).setImageDrawable(getDrawable("pred"+tdia.getCielo0612()));
        ((ImageView) view.findViewById(R.id.ivPred1218)).setImageDrawable(getDrawable("pred"+tdia.getCielo1218()));
        ((ImageView) view.findViewById(R.id.ivPred1824)).setImageDrawable(getDrawable("pred"+tdia.getCielo1824()));
        ((TextView) view.findViewById(R.id.tvProb0006)).setText(tdia.getProbPrecipitacion0006()+"%");
        ((TextView) view.findViewById(R.id.tvProb0612)).setText(tdia.getProbPrecipitacion0612()+"%");
        ((TextView) view.findViewById(R.id.tvProb1218)).setText(tdia.getProbPrecipitacion1218()+"%");
        ((TextView) view.findViewById(R.id.tvProb1824)).setText(tdia.getProbPrecipitacion1824()+"%");
        ((ImageView) view.findViewById(R.id.ivVient0006)).setImageDrawable(getDrawable(tdia.getViento0006().getDireccion().toLowerCase()));
        ((ImageView) view.findViewById(R.id.ivVient0612)).setImageDrawable(getDrawable(tdia.getViento0612().getDireccion().toLowerCase()));
        ((ImageView) view.findViewById(R.id.ivVient1218)).setImageDrawable(getDrawable(tdia.getViento1218().getDireccion().toLowerCase()));
        ((ImageView) view.findViewById(R.id.ivVient1824)).setImageDrawable(getDrawable(tdia.getViento1824().getDireccion().toLowerCase()));
        ((TextView) view.findViewById(R.id.tvVient0006)).setText(tdia.getViento0006().getVelocidad()+"");
        ((TextView) view.findViewById(R.id.tvVient0612)).setText(tdia.getViento0612().getVelocidad()+"");
        ((TextView) view.findViewById(R.id.tvVient1218)).setText(tdia.getViento1218().getVelocidad()+"");
        ((TextView) view.findViewById(R.id.tvVient1824)).setText(tdia.getViento1824().getVelocidad()+"");
        ((TextView) view.findViewById(R.id.tvTemp0006)).setText(tdia.getTemperatura().getTmp06()+"");
        ((TextView) view.findViewById(R.id.tvTemp0612)).setText(tdia.getTemperatura().getTmp12()+"");
        ((TextView) view.findViewById(R.id.tvTemp1218)).setText(tdia.getTemperatura().getTmp18()+"");
        ((TextView) view.findViewById(R.id.tvTemp1824)).setText(tdia.getTemperatura().getTmp24()+"");
        ((TextView) view.findViewById(R.id.tvTempmax)).setText(tdia.getTemperatura().getMaxima()+"");
        ((TextView) view.findViewById(R.id.tvTempmin)).setText(tdia.getTemperatura().getMinima()+"");
        
        // Tide errors are caught on their own so that the forecast card is still shown without
        // tides.
        try{
        	View view2 = inflater.inflate(R.layout.tides_layout, null);
	        ArrayList<Tide> alTides=StaticVariables.getTides(timeD);
	        LinearLayout llTide= (LinearLayout) view2.findViewById(R.id.llTide);
	        // each row pairs a low tide ("b") with the following high tide
	        boolean nextline=false;
	        View v2=inflater.inflate(R.layout.tidepb_layout, null);
	        // With no tides for the day, no tide table is attached at all.
	        if(alTides.size()>0){
		        for(Tide t:alTides){
		        	if(nextline){
		        		v2=inflater.inflate(R.layout.tidepb_layout, null);
		        		nextline=false;
		        	}
		        	if(t.getType().equals("b")){
		        		TextView tvTideB=(TextView) v2.findViewById(R.id.tvTideB);
		        		tvTideB.setTextSize(17);
		        		// Shows the text after the first space of the date and the level to two
		        		// decimals, so a level of 3.456 shows as 3.46 m. String.format uses the
		        		// default locale, so the separator may be a comma.
		        		tvTideB.setText(t.getDate().split(" ")[1]+"\n"+String.format( "%.2f", t.getLevel())+" m");
		        	}else{
		        		TextView tvTideP=(TextView) v2.findViewById(R.id.tvTideP);
		        		tvTideP.setTextSize(17);
		        		tvTideP.setText(t.getDate().split(" ")[1]+"\n"+String.format( "%.2f", t.getLevel())+" m");
		        		nextline=true;
		        		llTide.addView(v2);
		        	}
		        }
		        // Adds a row that is still open, one holding only a low tide. When the last tide
		        // was of the other type, its row has already been added.
		        if(!nextline){
		        	llTide.addView(v2);
		        }
	        llPredFull.addView(view2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	        }
        }catch(Exception e){
        	e.printStackTrace();
        }	
        LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, pxm, 0, 0);
        llMeteoDay.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Log.i("LLMETEODAY","COUNT "+llMeteoDay.getChildCount());
        llMeteo.addView(llMeteoDay, lp);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Builds the simpler card for days given in two 12-hour halves, with sky, rain and wind per
	 * half and daily maximum and minimum temperature, but no tide table. On failure the card is
	 * dropped in the same way as in setMeteoFull.
	 */
	private void setMeteoSimple(TiempoDia tdia){
		try {
        LinearLayout llMeteoDay= new LinearLayout(context);
        
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int pxm = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,dm);
        llMeteoDay.setPadding(0, 0, pxm, pxm);
        llMeteoDay.setBackgroundResource(R.drawable.shadow);
        
		final LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.prediccionsimple_layout, null);
        Time timeD=new Time();
        timeD.set(tdia.getFecha().getTime());
        ((TextView) view.findViewById(R.id.tvDate)).setText(context.getResources().getString(R.string.date)+": "+timeD.format("%d/%m/%Y"));
        ((ImageView) view.findViewById(R.id.ivPred0012)).setImageDrawable(getDrawable("pred"+tdia.getCielo0012()));
        ((ImageView) view.findViewById(R.id.ivPred1224)).setImageDrawable(getDrawable("pred"+tdia.getCielo1224()));
        ((TextView) view.findViewById(R.id.tvProb0012)).setText(tdia.getProbPrecipitacion0012()+"%");
        ((TextView) view.findViewById(R.id.tvProb1224)).setText(tdia.getProbPrecipitacion1224()+"%");
        ((ImageView) view.findViewById(R.id.ivVient0012)).setImageDrawable(getDrawable(tdia.getViento0012().getDireccion().toLowerCase()));
        ((ImageView) view.findViewById(R.id.ivVient1224)).setImageDrawable(getDrawable(tdia.getViento1224().getDireccion().toLowerCase()));
        ((TextView) view.findViewById(R.id.tvVient0012)).setText(tdia.getViento0012().getVelocidad()+"");
        ((TextView) view.findViewById(R.id.tvVient1224)).setText(tdia.getViento1224().getVelocidad()+"");
        ((TextView) view.findViewById(R.id.tvTempmax)).setText(tdia.getTemperatura().getMaxima()+"");
        ((TextView) view.findViewById(R.id.tvTempmin)).setText(tdia.getTemperatura().getMinima()+"");

        llMeteoDay.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The 5dp top margin separates consecutive cards in llMeteo, matching the full card.
        LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, pxm, 0, 0);    
        llMeteo.addView(llMeteoDay, lp);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
