/*
 * Lets the user propose a new beach by typing a name, ticking three feature boxes and tapping the
 * map to place one marker, then hands those values, with the stored user name and id, to
 * AsyncTaskNewBeach as a message with recipient, sender, subject and body. onCreate wires up the
 * map, the buttons and the listeners. Each map tap replaces the current marker, and the add button
 * checks that both a name and a marker exist before it builds and runs the task. The static
 * context field is set in onCreate and read by showToast, so showToast only works after an
 * instance has been created.
 */
package net.dalmevia.Playas.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import net.dalmevia.Playas.CustomAlertDialog;
import net.dalmevia.Playas.R;
import net.dalmevia.Playas.asynctask.AsyncTaskNewBeach;
import net.dalmevia.Playas.storage.SharedPreferencesHelper;
import net.dalmevia.Playas.storage.StaticVariables;

public class addbeachActivity extends FragmentActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	Button bAddBeach;
	EditText etBeachName;
	ImageButton ibSatelite;
	CheckBox cbSandy, cbNudist, cbDisabled;
	ImageButton ibBack; 
	ImageButton ibHome; 
	GoogleMap myGMap;
	InputMethodManager imm;
	/**
	 * Static so that the static showToast can reach it; it holds the most recently created
	 * instance of this activity.
	 */
	static Context context;
	Activity activity;
	SharedPreferencesHelper sph;
	/**
	 * Marker placed by the user; it stays null until the first map tap, and the add button treats
	 * null as no location chosen.
	 */
	Marker marker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbeach);

		// Map
		SupportMapFragment mySupportMapFragment;
		mySupportMapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.mapview);
		myGMap = mySupportMapFragment.getMap();
		// The camera starts at the position supplied by StaticVariables.getMapCamera.
		myGMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(StaticVariables.getMapCamera()));
		myGMap.setMyLocationEnabled(true);

		context = this;
		activity = this;
		marker = null;
		sph = new SharedPreferencesHelper(context);

		// Botonera
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(this);
		ibHome = (ImageButton) findViewById(R.id.ibHome);
		ibHome.setOnClickListener(this);

		// Boton Añadir
		bAddBeach = (Button) findViewById(R.id.bAddBeach);
		bAddBeach.setOnClickListener(this);

		// Nombre EditText
		etBeachName = (EditText) findViewById(R.id.etBeachName);

		// CheckBoxes
		cbSandy = (CheckBox) findViewById(R.id.cbSandy);
		cbSandy.setOnCheckedChangeListener(this);
		cbNudist = (CheckBox) findViewById(R.id.cbNudist);
		cbNudist.setOnCheckedChangeListener(this);
		cbDisabled = (CheckBox) findViewById(R.id.cbDisabled);
		cbDisabled.setOnCheckedChangeListener(this);

		// Boton Satelite
		ibSatelite = (ImageButton) findViewById(R.id.ibSatelite);
		ibSatelite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Toggles only between normal and hybrid; any other map type switches back to
				// normal.
				if (myGMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
					myGMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				} else {
					myGMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				}
			}
		});
		
		
		myGMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng arg0) {
				// Removing the previous marker keeps at most one marker on the map, so the
				// location sent is always the last tap.
				if (marker != null)
				{
					marker.remove();
				}
				MarkerOptions m = new MarkerOptions().position(arg0);
				// The title is read from the name field at tap time, so renaming the beach later
				// leaves the marker title unchanged.
				if (etBeachName.getText().toString().length() > 0 )
				{
					m.title(etBeachName.getText().toString());
				}
				m.icon(BitmapDescriptorFactory.fromResource(R.drawable.i_newbeach));
				m.draggable(true);
				marker = myGMap.addMarker(m);
			}
		});
		
		imm = (InputMethodManager) getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etBeachName.getWindowToken(), 0);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
		case R.id.ibHome:
			finish();
			break;
		case R.id.bAddBeach:
			// Comprobaciones
			if (etBeachName.getText().toString().equals("") || marker == null)
			{
				
				final CustomAlertDialog dialog = new CustomAlertDialog(context);
				dialog.setTitle(context
						.getString(R.string.error));
				
				// When both are missing, both messages are shown, separated by a blank line;
				// otherwise only the message for the missing item is set.
				if (etBeachName.getText().toString().equals("") && marker == null){
					dialog.setMessage(context
							.getString(R.string.errorEditText)+"\n"+"\n"+ context
							.getString(R.string.errorMap));
				}else{
					if (etBeachName.getText().toString().equals(""))
					{
						dialog.setMessage(context
								.getString(R.string.errorEditText));
					}else if (marker == null){
						dialog.setMessage(context
								.getString(R.string.errorMap));
					}
				}
				
				dialog.setButton(context
						.getString(R.string.accept),
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
							}
						});
				dialog.show();
				// This break stops the case before the task is built, so nothing is sent while
				// validation fails.
				break;
			}

			
			// Send the new beach data
			AsyncTaskNewBeach atNB=new AsyncTaskNewBeach(context,activity);
			
			// The body lists the user, the id and the name, then the marker position twice, once
			// as a map query link and once as plain latitude and longitude, and finally the three
			// checkbox states as true or false, for example "Sandy = true".
			String body="\nUser = "+sph.getUser()+
			            "\nId = "+sph.getId()+
			            "\nName ="+etBeachName.getText()+"\nLocation: http://maps.google.com/?q="+marker.getPosition().latitude+","+marker.getPosition().longitude+" \n"+marker.getPosition().latitude+", "+marker.getPosition().longitude+
			            "\nSandy = "+cbSandy.isChecked()+
			            "\nNudist = "+cbNudist.isChecked()+
			            "\nDiasabledRdy = "+cbDisabled.isChecked();	            
			
			String[] toArr={"newbeach@mail.example"};
			atNB.setTo(toArr); 
			atNB.setFrom("AppPlaya");
			atNB.setSubject("Playa "+etBeachName.getText()+" User "+sph.getUser()+" - "+sph.getId());
			atNB.setBody(body);
			// After the task starts the activity stays open, because this branch does not call
			// finish.
			atNB.execute();

			break;
		}
	}

	public static void showToast(String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);

		float dips = 50;

		final float scale = context.getResources().getDisplayMetrics().density;
		// Converts 50 dp to pixels, rounding to the nearest whole number: at density 2.0, 50 * 2 +
		// 0.5 = 100.5 truncates to 100.
		int pixels = (int) (dips * scale + 0.5f);
		toast.setGravity(Gravity.TOP, 0, pixels);
		toast.show();
	}





	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Any checkbox change hides the keyboard left open by the name field; the checked states
		// themselves are only read when the add button is pressed.
		imm.hideSoftInputFromWindow(etBeachName.getWindowToken(), 0);
	}

}
