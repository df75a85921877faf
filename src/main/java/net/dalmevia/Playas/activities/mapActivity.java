/*
 * Runs the main map screen: a clustered Google map inside a sliding menu that holds favourites,
 * logout, add-beach and change-password entries. onCreate wires the views and listeners, calls
 * setMapOptions to obtain the map and register its listeners, and then hands that map, the ad
 * container and a progress bar to a REST task that requests the beach list. Searches run in
 * SearchDataTask, which merges locally stored beaches with geocoder results into a list; picking
 * an entry places one search marker. Camera, chosen beach, location and matched beaches are shared
 * with other screens through StaticVariables, while Flurry records analytics and loads banner ads
 * into llAd.
 */
package net.dalmevia.Playas.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.dalmevia.Playas.Beach;
import net.dalmevia.Playas.CustomAlertDialog;
import net.dalmevia.Playas.DemoIconProvider;
import net.dalmevia.Playas.Favourite;
import net.dalmevia.Playas.GeocoderGoogle;
import net.dalmevia.Playas.R;
import net.dalmevia.Playas.adapters.AdapterAdress;
import net.dalmevia.Playas.adapters.FavouritesAdapter;
import net.dalmevia.Playas.asynctask.RestAsyncTaskBeaches;
import net.dalmevia.Playas.restclient.RequestMethod;
import net.dalmevia.Playas.storage.InternalStorageBeaches;
import net.dalmevia.Playas.storage.InternalStorageFav;
import net.dalmevia.Playas.storage.SharedPreferencesHelper;
import net.dalmevia.Playas.storage.StaticVariables;

import org.json.JSONException;

import pl.mg6.android.maps.extensions.ClusteringSettings;
import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.GoogleMap.InfoWindowAdapter;
import pl.mg6.android.maps.extensions.GoogleMap.OnCameraChangeListener;
import pl.mg6.android.maps.extensions.GoogleMap.OnInfoWindowClickListener;
import pl.mg6.android.maps.extensions.GoogleMap.OnMarkerClickListener;
import pl.mg6.android.maps.extensions.GoogleMap.OnMyLocationChangeListener;
import pl.mg6.android.maps.extensions.Marker;
import pl.mg6.android.maps.extensions.SupportMapFragment;

public class mapActivity extends FragmentActivity implements OnClickListener, FlurryAdListener {

	
	/**
	 * Extended map taken from the support fragment in setMapOptions; it stays null until that
	 * call, so every use in onCreate must come after it.
	 */
	private GoogleMap myGMap ;
	private SlidingMenu sMenu;
	private EditText etSearch;
	private ImageButton ibSearch;
	/**
	 * Only its enabled flag matters: the camera listener reads it to decide whether clustering
	 * must be switched on or off, and replaces it on each switch.
	 */
	private ClusteringSettings clusteringSettings;
	/**
	 * Stays true until the first location fix has moved the camera, so later fixes never pull the
	 * view back to the user.
	 */
	private boolean isInitiation = true;
	private ImageButton ibSatelite;
	private Context context;
	private SharedPreferencesHelper sph;
	private InternalStorageFav intStorage;
	private ListView lvFavourites;
	private TextView tvLogout;
	private TextView tvUsername;
	private LinearLayout llTutorial;
	private RestAsyncTaskBeaches restAT;
	/**
	 * Result list created by each finished search; null before the first search, and emptied by
	 * setting its adapter to null rather than by removing the view.
	 */
	private ListView lv;
	private LinearLayout llAd;
	private Beach beachB;
	private ImageView ivName;
	private TextView tvAddBeach;
	private TextView tvChangePass;
	private RelativeLayout llMapview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slidingmenu);      
        context = this;
		sph = new SharedPreferencesHelper(context);
		intStorage = new InternalStorageFav(context);
		lvFavourites = (ListView) findViewById( R.id.lvFavourites );
		tvUsername = (TextView) findViewById(R.id.tvUsername);
		//Formatea usuario
		String username = sph.getUser();
		// Only the first character is upper-cased, so a stored user "maria" is shown as "Maria"
		// after the greeting text and a comma; this needs a user name of at least one character.
		tvUsername.setText(context.getString(R.string.hello)+", "+username.substring(0, 1).toUpperCase()+username.substring(1,username.length()));
		llTutorial = (LinearLayout) findViewById( R.id.llTutorial );
		ImageButton ibTutorial = (ImageButton) findViewById( R.id.ibTutorial );
		ibTutorial.setOnClickListener(this);
		llAd = (LinearLayout) findViewById(R.id.llAd);
		llMapview = (RelativeLayout) findViewById( R.id.llMapview );
		tvLogout = (TextView) findViewById( R.id.tvLogout );
		tvLogout.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Asks for confirmation first; only the accept button clears the stored session.
				final CustomAlertDialog dialog = new CustomAlertDialog(context);
				dialog.setTitle(context.getString(R.string.logout));
				dialog.setMessage(context.getString(R.string.logoutconfirmation));
				dialog.setButton(context.getString(R.string.accept), new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Preferences are cleared before the start screen opens, and finish
						// removes this screen so back cannot return to the map.
						sph.clear();
						Intent myIntent = new Intent( context, startActivity.class );
						context.startActivity(myIntent);
						finish();
					}
				});
				dialog.setButton(context.getString(R.string.cancel), new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				
				
			}
		});
		tvAddBeach = (TextView) findViewById( R.id.tvAddBeach );
		tvAddBeach.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The current camera is stored so the add-beach screen can read where the user was
				// looking.
				StaticVariables.setMapCamera(myGMap.getCameraPosition());
				Intent myIntent = new Intent( context, addbeachActivity.class );
				context.startActivity(myIntent);
			}
		});
		tvChangePass = (TextView) findViewById( R.id.tvChangePass );
		tvChangePass.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent( context, changepasswordActivity.class );
				context.startActivity(myIntent);
			}
		});
		sMenu = (SlidingMenu) findViewById(R.id.sMenu);
		sMenu.setFadeEnabled(false);
		sMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			
			@Override
			public void onOpen() {
				// The map is hidden while the menu is open, and favourites are read again from
				// internal storage on every opening, so changes made on other screens show up.
				llMapview.setVisibility(View.GONE);
				ArrayList<Favourite> alFav = intStorage.getFavourite();
				Log.i( "DATA", "DATA "+alFav.size() );
				Favourite[] favArray = new Favourite[alFav.size()];
				alFav.toArray(favArray);
				FavouritesAdapter fa = new FavouritesAdapter(context, favArray);
				lvFavourites.setAdapter( fa );
			}
		});
		sMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			
			@Override
			public void onClose() {
				llMapview.setVisibility(View.VISIBLE);
			}
		});
		ibSatelite = (ImageButton) findViewById( R.id.ibSatelite );
		ibSatelite.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips between hybrid and normal map type and saves the choice, which
				// setMapOptions reads to restore the type the next time the screen is created.
				if(!sph.getSatellite()) {
					myGMap.setMapType( GoogleMap.MAP_TYPE_HYBRID );
					sph.setSatellite(true);
				}
				else {
					myGMap.setMapType( GoogleMap.MAP_TYPE_NORMAL );
					sph.setSatellite(false);
				}
			}
		});
		ImageButton ibFavourites = (ImageButton) findViewById( R.id.ibFavourites );
		ibFavourites.setOnClickListener(this);
		ImageButton ibBack = (ImageButton) findViewById( R.id.ibBack );
		ibBack.setOnClickListener(this);
		ivName = (ImageView) findViewById( R.id.ivName );
		ivName.setVisibility(View.VISIBLE);
		etSearch = (EditText) findViewById( R.id.etSearch );
		etSearch.setOnKeyListener(new OnKeyListener() {
			

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Only the key-down half of Enter triggers a search, so one press does not start
				// two tasks.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
				            (keyCode == KeyEvent.KEYCODE_ENTER)) {
					ibSearch.performClick();
				            handled = true;
				        }
				return handled;
			}
		});
		ibSearch = (ImageButton) findViewById( R.id.ibSearch );
		ibSearch.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The first tap only reveals the search field in place of the title image; a later
				// tap starts a search only when the trimmed text is non-blank, so "   " does
				// nothing.
				if(etSearch.getVisibility() == View.VISIBLE) {
					if(!etSearch.getText().toString().trim().equals("")) {
						new SearchDataTask().execute();
						mgr.hideSoftInputFromWindow(etSearch.getWindowToken(), 0); 
					}
				}
				else {
					etSearch.setVisibility(View.VISIBLE);
					mgr.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
					ivName.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		
		
	

		ProgressBar pb = (ProgressBar) findViewById( R.id.pbMap );
		
		// Must run before restAT.setMapView below, since it is what assigns myGMap.
		setMapOptions();
		
		FlurryAds.setAdListener(this);
		// disable test ads
        FlurryAds.enableTestAds(false);
		
		
		Log.i("USERINFO", "USERNAME: "+sph.getUser());
		// The beach request carries the stored user name and password as headers, and the task is
		// given the map, ad view and progress bar to update.
		restAT = new RestAsyncTaskBeaches(context.getResources().getString(R.string.urlbeaches), context);
		restAT.addHeader("X_ASCCPE_PASSWORD", sph.getPassword());
		restAT.addHeader("X_ASCCPE_USERNAME", sph.getUser());
		restAT.setMapView( myGMap );
		restAT.setAdView( llAd );
		restAT.setProgressBar( pb );
        restAT.execute( RequestMethod.GET );
    }

	@Override
	protected void onStart() {
		super.onStart();
		// Starts the analytics session tied to the stored user, with location reporting on, on
		// each start of the screen.
		FlurryAgent.onStartSession( this, "YOUR_FLURRY_API_KEY" );
		FlurryAgent.setUserId(sph.getUser());
		FlurryAgent.setReportLocation(true);
		// Asks for a bottom banner in llAd; spaceDidReceiveAd shows it once it arrives.
		FlurryAds.fetchAd(this, "INTERSTITIAL_MAIN_VIEW", llAd, FlurryAdSize.BANNER_BOTTOM); 
		
		
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Window que muestra información sobre la playa clickada en el mapa.
	 */
	private void setOnBeachClick( final Marker m ) {
		// Cluster markers and markers without attached data, such as a search marker that was not
		// matched to a beach, open no dialog.
		if( !m.isCluster() && m.getData() != null ) {
			final Beach b = (Beach) m.getData();
			
			final CustomAlertDialog dialog = new CustomAlertDialog(context);
			dialog.setTitle( b.getName() );
			dialog.setMessage( b.getMunicipio() );
			
			dialog.setButton( context.getString( R.string.addinfo ), new View.OnClickListener() {
			
				@Override
				public void onClick( View v ) {
					Intent myIntent = new Intent( context, beachActivity.class );
					StaticVariables.setBeach( b );
					// Both buttons open the beach screen with this beach stored in
					// StaticVariables; only this one also sets the comment flag.
					StaticVariables.setClickComm( true );
					dialog.dismiss();
					context.startActivity( myIntent );
				}
			});
			
			dialog.setButton( context.getString( R.string.info ), new View.OnClickListener() {
				
				@Override
				public void onClick( View v ) {
					Intent myIntent = new Intent( context, beachActivity.class );
					StaticVariables.setBeach( b );
					context.startActivity( myIntent );
					dialog.dismiss();
				}
			});
			
			dialog.show();
			
			
        }
	}
	
	
	/**
	 * Pairs a number with a position; getInfoContents shows the number for a single marker that
	 * carries one.
	 */
	private static class MutableData {
		private int value;
		private LatLng position;
		
		public MutableData( int value, LatLng position ) {
			this.value = value;
			this.position = position;
		}
	}
	
	/**
	 * Búsqueda de lugares.
	 */
	public class SearchDataTask extends AsyncTask<Void, Void, Void> {
		int error;
		/**
		 * The progress dialog is shown by the constructor, so it appears as soon as the task is
		 * created on the tap, and onPostExecute dismisses it on every path.
		 */
		ProgressDialog dialog = new ProgressDialog(context);
		ArrayList<Address> alAddr;
		
		public SearchDataTask() {
			dialog.setMessage(context.getResources().getString(R.string.progressdialog)+"...");
			dialog.setCancelable(false);
			dialog.show();
			alAddr = new ArrayList<Address>();
		}
		
		@Override
		protected Void doInBackground( Void... params ) {
			error = 0;
			String location = etSearch.getText().toString();
			// Texts of one character skip both the local and the geocoder search, leaving an empty
			// list with error 0, so "a" shows an empty result list.
			if(location.length() > 1) {
				//Buscamos playas guardadas que coincidan con la búsqueda
				InternalStorageBeaches intStor = new InternalStorageBeaches(context);
				ArrayList<Beach> alBeaches = intStor.getBeaches();
				
				ArrayList<Beach> selectedBeaches = new ArrayList<Beach>();
				for (Beach be : alBeaches) {
					// A case-insensitive substring match on either name or municipality, so "cala"
					// matches a beach named "Cala Norte" and also one whose municipality contains
					// "cala".
					if(be.getName().toLowerCase().contains(location.toLowerCase()) || be.getMunicipio().toLowerCase().contains(location.toLowerCase())) {
						selectedBeaches.add(be);
					}
				}
				// Sorts by the natural order of Beach, so local matches come out in that order,
				// before any geocoder result.
				Collections.sort(selectedBeaches);
				//Formateamos respuesta
				for (Beach be : selectedBeaches) {
					Address addr = new Address(Locale.getDefault());
					addr.setAddressLine(0, context.getString(R.string.beach)+" - "+be.getName());
					addr.setAddressLine(1, be.getMunicipio());
					addr.setLatitude(be.getLocation().latitude);
					addr.setLongitude(be.getLocation().longitude);
					alAddr.add(addr);
				}
				// The matched beaches are stored so the marker placed from a pick can be matched
				// back to a Beach.
				StaticVariables.setLocationBeaches(selectedBeaches);
				
				GeocoderGoogle geo = new GeocoderGoogle(context);
				try {
					// Geocoder results are appended after the local beaches; if it throws, alAddr
					// still holds the local matches.
					alAddr.addAll(geo.getData( location ));
				} catch (IOException e) {
					// Error 1 means a connection failure, error 2 a response that could not be
					// parsed. Either one gives a toast; the local matches are still listed.
					error = 1;
					e.printStackTrace();
				} catch (JSONException e) {
					error = 2;
					e.printStackTrace();
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute( Void v ) {
			// On error a toast is shown; the previous result list stays untouched unless local
			// beaches matched.
			if(error == 1)
				showToast(context.getResources().getString(R.string.conectionError));
			else if(error == 2) {
				showToast(context.getResources().getString(R.string.getdataError));
			}
			// A search without error shows its list even when it is empty, replacing any earlier
			// results; after an error the list is only replaced when something matched.
			if(error == 0 || !alAddr.isEmpty()) {
				final Address[] array = new Address[alAddr.size()];
				alAddr.toArray(array);
				AdapterAdress aa = new AdapterAdress(context, array);
				lv = new ListView(context);
				lv.setBackgroundColor(context.getResources().getColor(R.color.backgroundactivity));
				lv.setDivider(context.getResources().getDrawable(R.drawable.listviewdivider));
				lv.setAdapter(aa);
				LinearLayout llSearch = (LinearLayout) findViewById(R.id.llSearch);
				// The search area keeps at most one list: the old view is removed before the new
				// one is added.
				llSearch.removeAllViews();
				llSearch.addView(lv);
				lv.setOnItemClickListener(new OnItemClickListener() {
		
					@Override
					public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
						Address addrs = (Address) parent.getItemAtPosition(position);
						// Zoom 12 is above the clustering threshold of 11, so the camera listener
						// switches clustering off and single beach markers show around the pick.
						myGMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(addrs.getLatitude(), addrs.getLongitude()),12));
							String name;
							String subname = "";
							name = addrs.getAddressLine(0);
							if(addrs.getAddressLine(1) != null) {
								subname = addrs.getAddressLine(1);
							}
							// Each pick removes the previous search marker, so at most one exists
							// at a time.
							if(mark != null) {
								mark.remove();
							}
							mark = myGMap.addMarker( new MarkerOptions().position(new LatLng(addrs.getLatitude(), addrs.getLongitude())).title(name).snippet(subname).icon(BitmapDescriptorFactory.fromResource(R.drawable.i_newbeach)));
							// Only titles whose text before the first "-" is exactly "Playa" get
							// beach data, and all that follows the first "-" is used as the name,
							// so "Playa - Cala-Norte" is looked up as "Cala-Norte".
							if(mark.getTitle().split("-")[0].trim().equals("Playa")) {
								mark.setData(StaticVariables.getBeachFromList(new Beach(mark.getTitle().split("-", 2)[1].trim(), mark.getSnippet())));
							}
							// Clearing the adapter hides the results once a place is chosen,
							// without removing the list view.
							lv.setAdapter(null);
					}
				});
			}
			dialog.dismiss();
		}
	}
	
	/**
	 * Marker placed from the last search pick; null until the first pick.
	 */
	Marker mark = null;
	
	/**
	 * Funciones relativas al mapa
	 */
	private void setMapOptions() {
		//GoogleMap:
		SupportMapFragment mySupportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview);
        myGMap = mySupportMapFragment.getExtendedMap();
        // Clustering starts on, with the custom icon provider and a cluster size of 60, and
        // markers added only as they are needed.
        ClusteringSettings cSettings = new ClusteringSettings().iconDataProvider(new DemoIconProvider(getResources())).addMarkersDynamically(true);
        cSettings.clusterSize(60);
        myGMap.setClustering(cSettings);
        Log.i("SPH", "SPH: "+sph.getSatellite());
        if(sph.getSatellite()) {
    		myGMap.setMapType( GoogleMap.MAP_TYPE_HYBRID );
    	}
    	else {
    		myGMap.setMapType( GoogleMap.MAP_TYPE_NORMAL );
    	}
        // A separate settings object, not passed to the map here; it only seeds the enabled check
        // in the camera listener.
        clusteringSettings = new ClusteringSettings();
        clusteringSettings.addMarkersDynamically(true);
        myGMap.setMyLocationEnabled(true);
    
        
        myGMap.setOnMyLocationChangeListener(new OnMyLocationChangeListener() {
			
			@Override
			public void onMyLocationChange(Location location) {
				// Only the first fix moves the camera, to zoom 10, below the clustering threshold
				// of 11; every fix is stored for other screens and passed to the ad library as
				// floats.
				if(isInitiation) {
					myGMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),location.getLongitude()),10));
					isInitiation = false;
				}
				StaticVariables.setLocation(location);
				FlurryAds.setLocation((float) location.getLatitude(), (float) location.getLongitude());
			}
		});
        
        // Pulsación sobre info de marker
        myGMap.setOnInfoWindowClickListener(
				new OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(final Marker m) {
					// Tapping an info window opens the same beach dialog as tapping the marker.
					setOnBeachClick(m);
		       }});
       
       
       // Pulsación directa sobre marker
       myGMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker m) {
				setOnBeachClick(m);
				// Returning false leaves the map's default tap behaviour in place, so the camera
				// centres on the marker and its info window opens as well as the dialog.
				return false;
			}
		});
       
      //Método que controla el zoom y los popups según dicho zoom
        myGMap.setOnCameraChangeListener(new OnCameraChangeListener() {
			
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				// Clustering is rebuilt only when the zoom crosses 11 relative to the stored flag:
				// a move from 10.5 to 12 turns it off, one from 12 to 10 turns it back on, and
				// moves on the same side do nothing.
				if(cameraPosition.zoom < 11 && !clusteringSettings.isEnabled()) {
					clusteringSettings = new ClusteringSettings();
			        clusteringSettings.addMarkersDynamically(true);
			        clusteringSettings.iconDataProvider(new DemoIconProvider( getResources() ));
			        clusteringSettings.clusterSize( 60 );
			        myGMap.setClustering( clusteringSettings );
				}
				else if(cameraPosition.zoom >= 11 && clusteringSettings.isEnabled()) {
					clusteringSettings = new ClusteringSettings();
			        clusteringSettings.addMarkersDynamically(true);
			        clusteringSettings.enabled(false);
			        myGMap.setClustering( clusteringSettings );
				}
			}
		});
       
        
        
        myGMap.setInfoWindowAdapter( new InfoWindowAdapter() {
        	private TextView tv = new TextView( context );
        	private Collator collator;
        	private Comparator<Marker> comparator;
       	
    	{
    		tv.setTextColor(Color.BLACK);
    		collator = Collator.getInstance();
    		comparator = new Comparator<Marker>() {
				
				@Override
				public int compare(Marker lhs, Marker rhs) {
					String leftTitle = lhs.getTitle();
	                String rightTitle = rhs.getTitle();
	                // Markers without a title sort last, so the loop below stops at the first one
	                // once every titled marker has been taken.
	                if (leftTitle == null && rightTitle == null) return 0;
	                else if (leftTitle == null) return 1;
	                else if (rightTitle == null) return -1;
	                return collator.compare(leftTitle, rightTitle);
				}
			};
		}
    	
    	@Override
    	public View getInfoWindow(Marker marker) {
            // Returning null here makes the map draw its default frame around what getInfoContents
            // returns.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            if (marker.isCluster()) {
                List<Marker> markers = marker.getMarkers();
                String text = "";
                // Takes the smallest remaining title three times at most: for titles C, A, D, B
                // the text is A, B, C on separate lines.
                for (int i = 0; i < 3 && markers.size() > 0; i++) {
                    final Marker m = Collections.min(markers, comparator);
                    final String title = m.getTitle();
                    if (title == null) {
                        break;
                    }
                    text += title + "\n";
                    markers.remove(m);
                }
                if (text.length() == 0) {
                    text = "Markers with mutable data";
                } else if (markers.size() > 0) {
                    text += context.getString(R.string.and)+" "+markers.size()+" "+context.getString(R.string.mas)+"...";
                } else {
                    text = text.substring(0, text.length() - 1);
                }
                tv.setText(text);
                return tv;
            } else {
                final Object data = marker.getData();
                // Single markers without MutableData get null, so the map shows its standard title
                // and snippet contents.
                if (data instanceof MutableData) {
                    final MutableData mutableData = (MutableData) data;
                    tv.setText("Value: " + mutableData.value);
                    return tv;
                }
            }
            return null;
        }
    });
       
        
        
        
		}
	
	
	/**
	 * Dialog que se muestra al pulsar el botón back y salimos de la aplicación.
	 */
	private void finishDialog() {
		// Exit confirmation reached from onBackPressed when nothing else is open.
		final CustomAlertDialog dialog = new CustomAlertDialog(context);
		dialog.setTitle(context.getString(R.string.exit));
		dialog.setMessage(context.getString(R.string.exitconfirmation));
        dialog.setButton(context.getString(R.string.accept), new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The analytics session ends before the screen finishes, and only when the user
				// accepts.
				FlurryAgent.onEndSession(context);
				finish();
			}
		});
        dialog.setButton(context.getString(R.string.cancel), new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        dialog.show();
	}

	@Override
	public void onBackPressed() {
		//Si no estamos en el mapa nos movemos a él
		if(llTutorial.getChildCount() > 0) {
			llTutorial.removeAllViews();
		}
		else if(sMenu.isMenuShowing()) {
			sMenu.showContent();
		}
		else if(lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() != 0) {
			lv.setAdapter(null);
		}
		else if(etSearch.getVisibility() == View.VISIBLE) {
			etSearch.setVisibility(View.INVISIBLE);
			etSearch.setText("");
			ivName.setVisibility(View.VISIBLE);
		}
		else {
			finishDialog();
		}
	}
	
	@Override
	protected void onPause() {
		if(sMenu.isMenuShowing()) {
			sMenu.showContent();
		}
		// A stored user equal to the text "null" finishes the screen, both when it pauses and when
		// it resumes.
		if(sph.getUser().equals("null")) {
			finish();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Checked before super.onResume, so a screen returning with that user still finishes.
		if(sph.getUser().equals("null")) {
			finish();
		}
		super.onResume();
	}
	
	/**
	 * Toast para mostrar mensajes de errores.
	 */
	public void showToast(String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		// The toast is placed 50 dp below the top edge: at density 1.5 that is 75 pixels, at
		// density 2 it is 100.
		float dips = 50f;
		float scale = context.getResources().getDisplayMetrics().density;
		int pixels = Math.round(dips * scale);
		toast.setGravity(Gravity.TOP, 0, pixels);
		toast.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The favourites and back buttons both open the secondary side of the sliding menu.
		case R.id.ibFavourites:
		case R.id.ibBack:
			sMenu.showSecondaryMenu();
			break;
		case R.id.ibTutorial:
			// Old content is removed first, so repeated taps never stack tutorial views; the
			// cancel button and back both clear it again.
			llTutorial.removeAllViews();
	        View view = ( (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ).inflate( R.layout.layout_tutorial, null );
	        llTutorial.addView( view, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT ) );
	        
	        Button b = (Button) view.findViewById(R.id.bCancelTutorial);
	        b.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					llTutorial.removeAllViews();
				}
			});
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onAdClicked(String adSpace) {
		
	}

	@Override
	public void onAdClosed(String adSpace) {
		Log.i("ADS", "ADS CLOSED");
		
	}

	@Override
	public void onAdOpened(String adSpace) {
		
	}

	@Override
	public void onApplicationExit(String adSpace) {
		
	}

	@Override
	public void onRenderFailed(String adSpace) {
		Log.i("ADS", "AD RENDER FAILED");
		
	}

	@Override
	public void onVideoCompleted(String adSpace) {
	}

	@Override
	public boolean shouldDisplayAd(String adSpace, FlurryAdType adType) {
		// Logs each request and answers false for every ad space and type.
		Log.i("ADS", "ADS SHOULDDISPLAYAD "+adSpace+" - "+adType.name()+"  "+adType);
		return false;
	}

	@Override
	public void spaceDidFailToReceiveAd(String adSpace) {
		Log.i("ADS", "AD FAILED TO RECEIVE");
		
	}

	@Override
	public void spaceDidReceiveAd(String adSpace) {
		Log.i("ADS", "AD RECEIVED");
		// A received ad is shown in the same container it was fetched for in onStart.
		FlurryAds.displayAd(this, adSpace, llAd);
	}
}
