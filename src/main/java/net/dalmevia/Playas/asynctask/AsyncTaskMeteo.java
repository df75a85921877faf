/*
 * Fetches the weather forecast for a map position and shows the current time slot in a forecast
 * layout. The caller builds the task, sets the progress view with setProgressBar, optionally sets
 * the container with setRelativeLayout, and then executes it. onPreExecute shows the progress
 * view. doInBackground resolves the municipality code from a local database and parses its
 * forecast. onPostExecute fills the sky, wind and temperature views or reports an error. Fields
 * carry the forecast and the error flag from the background step to the UI step.
 */
package net.dalmevia.Playas.asynctask;

import android.content.Context;
import android.database.SQLException;
import android.os.AsyncTask;
import android.text.format.Time;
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
import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.util.ArrayList;

import net.dalmevia.Playas.Prediccion;
import net.dalmevia.Playas.R;
import net.dalmevia.Playas.TiempoDia;
import net.dalmevia.Playas.Viento;
import net.dalmevia.Playas.activities.beachActivity;
import net.dalmevia.Playas.databasehelper.MunicipiosDataBaseHelper;
import net.dalmevia.Playas.xmlprocess.XMLtoMeteo;

public class AsyncTaskMeteo extends AsyncTask<Void, Void, Void> {

	private Context context;

	private LatLng gp;

	private boolean error;

	private View pb;

	private RelativeLayout rlMeteo;
	private LinearLayout llMeteo;

	private Prediccion pred;
	private ArrayList<TiempoDia> alTiempo;

	public AsyncTaskMeteo(Context context, LatLng gp, LinearLayout llMeteo){
		this.gp = gp;
		this.context = context;
		this.llMeteo = llMeteo;
		this.pb = null;
		this.rlMeteo = null;
	}
	public void setProgressBar(View pb){
		this.pb = pb;	
	}
	public void setRelativeLayout(RelativeLayout v){
		this.rlMeteo=v;
	}

	/**
	 * This runs on the UI thread and dereferences pb, so setProgressBar must be called before
	 * execute.
	 */
	@Override
	protected void onPreExecute(){
		pb.setVisibility(View.VISIBLE);
		llMeteo.setVisibility(View.INVISIBLE);
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		// The flag is reset here, so any failure in the lookup or parsing, including a null
		// municipality code, reaches onPostExecute as error=true.
		error=false;

		if(pb!=null){
			try {
				XMLtoMeteo xmlpred = new XMLtoMeteo(context);
				pred = xmlpred.getPrediccion(getMunicipio().toString());
				alTiempo = pred.getDias();
			} catch (Exception e) {
				error=true;
				e.printStackTrace();
			}

		}

		return null;
	}

	@Override
	protected void onPostExecute(Void v){
		Log.i("ERROR", "METEO: "+error);
		if(!error && pb!=null){

			try {
				Time t=new Time();
				t.setToNow();
				int hour = t.hour;

				// Keep only the forecast days from today onwards
				Time timeD = new Time();
				ArrayList<TiempoDia> alTiempo2 = new ArrayList<TiempoDia>();
				for(TiempoDia td : alTiempo){
					timeD.set(td.getFecha().getTime());
					// Days are compared by year and then day of year, as in AsyncTaskMeteoAll.
					if(timeD.year>t.year || (timeD.year==t.year && timeD.yearDay>=t.yearDay)){
						alTiempo2.add(td);
					}
				}

				// If no day from today onwards remains, this throws, and the catch below shows the
				// error toast.
				TiempoDia tdia = alTiempo2.get(0);

				String sky;
				Viento wind;
				int temp;

				ImageView ivCielo = (ImageView) llMeteo.findViewById(R.id.ivCielo);
				ImageView ivViento = (ImageView) llMeteo.findViewById(R.id.ivVientoDir);

				TextView tvVientoDir = (TextView) llMeteo.findViewById(R.id.tvVientoDir);
				TextView tvViento = (TextView) llMeteo.findViewById(R.id.tvVientoVel);
				TextView tvTemp = (TextView) llMeteo.findViewById(R.id.tvTemp);

				Log.i("DATE", "Date: "+tdia.getFecha()+"\nHour: "+hour);
				// The hour picks a six-hour slot. For example, 14:00 falls between 12 and 18 and
				// uses getCielo1218, getViento1218 and getTmp18.
				if(0<=hour && hour <6){
					sky=tdia.getCielo0006();
					wind=tdia.getViento0006();
					temp=tdia.getTemperatura().getTmp06();
				}else if(6<=hour && hour <12){
					sky=tdia.getCielo0612();
					wind=tdia.getViento0612();
					temp=tdia.getTemperatura().getTmp12();
				}else if(12<=hour && hour <18){
					sky=tdia.getCielo1218();
					wind=tdia.getViento1218();
					temp=tdia.getTemperatura().getTmp18();
				}else{
					sky=tdia.getCielo1824();
					wind=tdia.getViento1824();
					temp=tdia.getTemperatura().getTmp24();
				}

				Log.i("METEO", "METEO SKY: "+sky+" WIND: "+wind.getDireccion()+" "+wind.getVelocidad()+" TEMP: "+temp);

				// Drawables are found by name: "pred" plus the sky code, and the lowercased wind
				// direction. A name with no resource gives id 0, getDrawable then throws, and the
				// catch reports the error.
				int id = context.getResources().getIdentifier("drawable/pred"+sky, null, context.getPackageName());
				ivCielo.setImageDrawable(context.getResources().getDrawable(id));


				String windd = wind.getDireccion();
				id = context.getResources().getIdentifier("drawable/"+windd.toLowerCase(), null, context.getPackageName());
				ivViento.setImageDrawable(context.getResources().getDrawable(id));

				tvTemp.setText(temp+"\u00baC");
				tvViento.setText(wind.getVelocidad()+"Km/h");
				tvVientoDir.setText(wind.getDireccion().toUpperCase());
				pb.setVisibility(View.INVISIBLE);
				llMeteo.setVisibility(View.VISIBLE);

			} catch (Exception e) {
				showToast(context.getResources().getString(R.string.errormeteo));
				e.printStackTrace();
				pb.setVisibility(View.INVISIBLE);
				if(this.rlMeteo!=null)
					setButtonMeteo();
			}

		}else{
			showToast(context.getResources().getString(R.string.errormeteo));
			pb.setVisibility(View.INVISIBLE);
			// The reload button is added only when a container was given through
			// setRelativeLayout.
			if(this.rlMeteo!=null)
				setButtonMeteo();
		}
	}
	/**
	 * Adds a button to llButtonMeteo whose tap calls beachActivity.refreshMeteoAemet to start
	 * another forecast load.
	 */
	private void setButtonMeteo(){
		pb.setVisibility(View.INVISIBLE);
		LinearLayout llButtonMeteo = (LinearLayout) rlMeteo.findViewById(R.id.llButtonMeteo);

		Button b= new Button(context);
		b.setText("Recargar\nMeteo");
		b.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				beachActivity.refreshMeteoAemet();				
			}

		});
		llButtonMeteo.addView(b);
	}
	/**
	 * Calls createDataBase, then openDataBase, then maps the position to a municipality code. An
	 * IOException while creating is only logged, while an SQLException on opening propagates to
	 * doInBackground.
	 */
	public Integer getMunicipio(){

		MunicipiosDataBaseHelper mDBH = new MunicipiosDataBaseHelper(context);

		try {
			Log.i("DATABASE", "CREATING");
			mDBH.createDataBase();
			Log.i("DATABASE", "CREATED");
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		try {
			Log.i("DATABASE", "OPENING");
			mDBH.openDataBase();
			Log.i("DATABASE", "OPENED");
		}catch(SQLException sqle){ 
			throw sqle;
		}

		Log.i("DATABASE", "USING");
		// Coordinates become integer microdegrees for GeoPoint, e.g. latitude 36.52 becomes
		// 36520000.
		Integer code = mDBH.getMunicipio(new GeoPoint((int)(gp.latitude*1e6), (int)(gp.longitude*1e6)));
		Log.i("DATABASE", "USED");
		Log.i("DATABASE", "CLOSING");
		mDBH.close();
		Log.i("DATABASE", "CLOSED");
		Log.i("METEO", "Code: "+code);
		return code;
	}
	public void showToast(String msg){
		Toast toast = Toast.makeText(context, msg,
				Toast.LENGTH_LONG);
		final float scale = context.getResources().getDisplayMetrics().density;
		int pixels = Math.round(50 * scale);

		toast.setGravity(Gravity.TOP, 0, pixels);
		toast.show();
	}
}
