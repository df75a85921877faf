/*
 * Shows weather forecasts for the beach taken from StaticVariables. onCreate stores the context,
 * beach, forecast container and progress bar in static fields and calls refreshMeteo, which starts
 * a provider-selection task with the beach location. refreshMeteoAemet and refreshMeteoGlobal each
 * clear the container and run their own forecast task, handing it the container and the progress
 * bar.
 */
package net.dalmevia.Playas.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.dalmevia.Playas.Beach;
import net.dalmevia.Playas.Prediccion;
import net.dalmevia.Playas.R;
import net.dalmevia.Playas.asynctask.AsyncTaskMeteoAll;
import net.dalmevia.Playas.asynctask.AsyncTaskMeteoGlobal;
import net.dalmevia.Playas.asynctask.AsyncTaskSelectMeteoProvider;
import net.dalmevia.Playas.storage.StaticVariables;

public class meteoActivity extends Activity implements View.OnClickListener{

	//Variables
	private static Context context;
	private static Beach beach;

	//Data
	private Prediccion pred;
	
	//Layouts
	private static LinearLayout llMeteo;
	private static RelativeLayout rlMeteoAll;

	//Progress bar
	private static View pb; 
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meteo);
        
        //Get the context
		context=this;

		//Get the beach
		beach=StaticVariables.getBeach();
		
		
		ImageButton ibHomeMeteo = (ImageButton) findViewById(R.id.ibHomeMeteo);
		ibHomeMeteo.setOnClickListener(this);
		ImageButton ibBackMeteo = (ImageButton) findViewById(R.id.ibBackMeteo);
		ibBackMeteo.setOnClickListener(this);
		
		llMeteo = (LinearLayout) findViewById(R.id.llMeteoAll);
		pb = findViewById(R.id.progressBarAllMeteo);
		
		rlMeteoAll=(RelativeLayout) findViewById(R.id.rlMeteoAll);

		//Do the request
		refreshMeteo();
		
    }
    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    	
    	case R.id.ibHomeMeteo:
    		//Back to Main
    		finish();
    		break;
    	case R.id.ibBackMeteo:
    		//Back to Main
    		finish();
    		break;
    	default:
    		
    		break;
    	}
    }
    
    /**
     * The selection task receives only the beach location and the progress bar, not the forecast
     * layout.
     */
    public void refreshMeteo(){
		AsyncTaskSelectMeteoProvider atMeteo = new AsyncTaskSelectMeteoProvider(context,beach.getLocation());
		atMeteo.setProgressBar(pb);
		atMeteo.execute();
    }
    
	//Request to AEMET
	public static void refreshMeteoAemet(){
		// Clearing first keeps forecasts from an earlier request from piling up. Being static,
		// this depends on onCreate having set llMeteo, context, beach, pb and rlMeteoAll.
		llMeteo.removeAllViews();		
		
		AsyncTaskMeteoAll atMeteo = new AsyncTaskMeteoAll(context, beach.getLocation(), llMeteo);
		atMeteo.setProgressBar(pb);
		// Only this path also passes the outer RelativeLayout, through setShadowLayout.
		atMeteo.setShadowLayout(rlMeteoAll);
		atMeteo.execute();
	}
	
	//Request to the global provider
	public static void refreshMeteoGlobal(){
		// Same clear-then-load order as the AEMET path, but the container is passed by setter
		// instead of through the constructor.
		llMeteo.removeAllViews();
		
		AsyncTaskMeteoGlobal atMeteo = new AsyncTaskMeteoGlobal(context, beach.getLocation());
		atMeteo.setProgressBar(pb);
		atMeteo.setMeteoLayout(llMeteo);
		atMeteo.execute();
	}
}
