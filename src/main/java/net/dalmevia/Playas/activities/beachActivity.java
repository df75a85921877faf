/*
 * Shows the detail screen for the beach held in StaticVariables: it fills in the name, locality
 * and amenity icons, sets the favourite star from internal storage, and starts background tasks
 * that load weather, the latest comments, flag, jellyfish and rating data into the views it hands
 * them. Most views and helpers sit in static fields so the static refresh and toast methods can be
 * called from outside the instance, but only after onCreate has assigned them; earlier calls
 * dereference null fields. The new-comment dialog validates input, checks distance for flag or
 * jellyfish reports, and sends the comment and the rating as separate requests.
 */
package net.dalmevia.Playas.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import net.dalmevia.Playas.Beach;
import net.dalmevia.Playas.CustomAlertDialog;
import net.dalmevia.Playas.Favourite;
import net.dalmevia.Playas.R;
import net.dalmevia.Playas.adapters.AdapterFlag;
import net.dalmevia.Playas.asynctask.AsyncTaskMeteo;
import net.dalmevia.Playas.asynctask.AsyncTaskMeteoGlobalSimple;
import net.dalmevia.Playas.asynctask.AsyncTaskSelectMeteoProvider;
import net.dalmevia.Playas.asynctask.RestAsyncTaskComments;
import net.dalmevia.Playas.asynctask.RestAsyncTaskNewComment;
import net.dalmevia.Playas.asynctask.RestAsyncTaskUploadRating;
import net.dalmevia.Playas.asynctask.RestAsyncTaskUploadRatingPOST;
import net.dalmevia.Playas.restclient.RequestMethod;
import net.dalmevia.Playas.storage.InternalStorageFav;
import net.dalmevia.Playas.storage.SharedPreferencesHelper;
import net.dalmevia.Playas.storage.StaticVariables;

public class beachActivity extends Activity implements View.OnClickListener, FlurryAdListener {

	/**
	 * Static so the static helpers below can reach it; it always holds the most recently created
	 * instance, because onCreate overwrites it.
	 */
	private static Context context = null;
	private static SharedPreferencesHelper sph = null;
	/**
	 * Each request builds a new task and replaces the reference, since an AsyncTask can only be
	 * executed once.
	 */
	private static RestAsyncTaskUploadRating restATR = null;
	private static RestAsyncTaskUploadRatingPOST restATRP = null;
	private static RestAsyncTaskComments restAT = null;
	private RestAsyncTaskNewComment restATNC = null;
	private static View pbc = null;
	private static View pbm = null;
	private static LinearLayout llMeteo = null;
	private static LinearLayout llMeteo1 = null;
	private static LinearLayout llButtonMeteo = null;
	private static LinearLayout llRating = null;
	private static RelativeLayout rlMeteo = null;
	private static LinearLayout llCom = null;
	private static RelativeLayout rlComments = null;
	private static ImageView ivBandera = null;
	private static ImageView ivMedusa = null;
	private ImageView ivDiscapa = null;
	private ImageView ivBanderaAzul = null;
	private ImageView ivNudista = null;
	private ImageView ivRocas = null;
	private static LinearLayout llAdBeach = null;
	private ImageButton ibFavourite = null;
	private EditText etComment = null;
	private CheckBox cbMedusa = null;
	private RatingBar rbRating = null;
	private Spinner spBandera = null;
	private Button ibNewCom = null;
	private InternalStorageFav intStorage = null;

	/**
	 * Values sent as "bandera" and indexed by spinner position; index 0, "ninguna", is treated as
	 * no flag selected by the dialog checks.
	 */
	private String[] aString = { "ninguna", "verde", "amarilla", "roja" };
	private static Beach beach = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beach);

		context = this;

		StaticVariables.setTides(null);
		// The beach must already be stored in StaticVariables before this screen starts; a null
		// here fails at the first getter call below.
		beach = StaticVariables.getBeach();
		sph = new SharedPreferencesHelper(context);

		llAdBeach = (LinearLayout) findViewById(R.id.llAdBeach);

		// LOCALITY NAME
		TextView tvLocalityName = (TextView) findViewById(R.id.tvNombre);
		tvLocalityName.setText(beach.getMunicipio());

		// BEACH NAME
		TextView tvBeachName = (TextView) findViewById(R.id.tvBeachNameLabel);
		tvBeachName.setText(beach.getName());

		// HOME BUTTON
		ImageButton ibHome = (ImageButton) findViewById(R.id.ibHome);
		ibHome.setOnClickListener(this);

		// BACK BUTTON
		ImageButton ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(this);

		// BANDERA
		ivBandera = (ImageView) findViewById(R.id.ivBandera);

		// MEDUSA
		ivMedusa = (ImageView) findViewById(R.id.ivMedusa);

		// ICONOS PARTE SUPERIOR
		ivDiscapa = (ImageView) findViewById(R.id.ivDiscapa);
		// Each amenity icon uses the plain drawable when the beach has the feature and the _n
		// drawable otherwise.
		if (beach.getDisc()) {
			ivDiscapa.setImageResource(R.drawable.i_disca);
		} else {
			ivDiscapa.setImageResource(R.drawable.i_disca_n);
		}
		ivBanderaAzul = (ImageView) findViewById(R.id.ivBanderaAzul);
		if (beach.getBlueflag()) {
			ivBanderaAzul.setImageResource(R.drawable.i_blueflag);
		} else {
			ivBanderaAzul.setImageResource(R.drawable.i_blueflag_n);
		}
		ivNudista = (ImageView) findViewById(R.id.ivNudist);
		if (beach.isNudist()) {
			ivNudista.setImageResource(R.drawable.i_nudist);
		} else {
			ivNudista.setImageResource(R.drawable.i_nudist_n);
		}
		ivRocas = (ImageView) findViewById(R.id.ivSandy);
		if (beach.isRocky()) {
			ivRocas.setImageResource(R.drawable.i_rocky);
		} else {
			ivRocas.setImageResource(R.drawable.i_rocky_n);
		}

		// BOTON FAVOURITE
		ibFavourite = (ImageButton) findViewById(R.id.ibFavourite);
		ibFavourite.setOnClickListener(this);

		// LEE FAVOURITE DE FICHERO INTERNO
		intStorage = new InternalStorageFav(context);
		// Linear scan of saved favourites; a match is decided by Favourite.equals with the Beach
		// as its argument.
		ArrayList<Favourite> alFav = intStorage.getFavourite();
		boolean boolFav = false;
		for (Favourite f : alFav) {
			if (f.equals(beach)) {
				boolFav = true;
				break;
			}
		}
		if (boolFav) {
			// IS FAVOURITE
			ibFavourite.setBackgroundResource(R.drawable.btn_star_big_on);
			// The tag string, not the background, is what onClick reads to decide between adding
			// and removing the favourite.
			ibFavourite.setTag("on");
		} else {
			// IS NOT FAVOURITE
			ibFavourite.setBackgroundResource(R.drawable.btn_star_big_off);
			ibFavourite.setTag("off");
		}

		// RATING BAR
		llRating = (LinearLayout) findViewById(R.id.llRating);

		// BOTON METEO
		ImageButton ibMoreMeteo = (ImageButton) findViewById(R.id.ibMeteo);
		ibMoreMeteo.setOnClickListener(this);

		// METEO
		llMeteo = (LinearLayout) findViewById(R.id.llMeteo);
		llMeteo1 = (LinearLayout) findViewById(R.id.llMeteo1);
		llButtonMeteo = (LinearLayout) findViewById(R.id.llButtonMeteo);
		pbm = findViewById(R.id.progressBarM);
		rlMeteo = (RelativeLayout) findViewById(R.id.rlMeteo);
		// The meteo views must be bound before this call, because the task and the static meteo
		// refresh methods work through pbm, llMeteo and rlMeteo.
		refreshMeteo();

		// COMMENTS
		llCom = (LinearLayout) findViewById(R.id.llComments);
		pbc = findViewById(R.id.progressBarC);
		rlComments = (RelativeLayout) findViewById(R.id.rlComments);

		// BOTON NUEVO COMMENTARIO
		ibNewCom = (Button) findViewById(R.id.ibNewCom);
		ibNewCom.setOnClickListener(this);

		// BOTON MAS COMMENTARIOS
		Button ibMoreCom = (Button) findViewById(R.id.ibMoreCom);
		ibMoreCom.setOnClickListener(this);

		// Runs only after the comment views are bound, since refreshComments reads pbc and llCom
		// through static fields.
		refreshComments();

		// OPEN NEW COMMENT DIALOG IF REQUESTED
		if (StaticVariables.isClickComm()) {
			// When the shared flag is set, the new-comment dialog opens at once by simulating a
			// tap, which reuses the dialog code in onClick.
			ibNewCom.performClick();
		}

		// ADS BANNER
		Log.i("ADS", "TEST ADS");
		// Registers this screen for ad callbacks; the banner itself is requested in onStart.
		FlurryAds.setAdListener(this);
		FlurryAds.enableTestAds(false);

		// FLURRY ANALYTICS
		FlurryAgent.logEvent(beach.getName() + " - " + beach.getMunicipio());
	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.i("ADS", "BEACH ADS");
		// ADS BANNER
		FlurryAds.fetchAd(this, "INTERSTITIAL_BEACH_VIEW", llAdBeach, FlurryAdSize.BANNER_TOP);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibHome:
		case R.id.ibBack:
			finish();
			break;

		case R.id.ibFavourite:
			// With tag "off" a Favourite built from name, id and location is saved; otherwise one
			// built the same way is removed. The star and tag are then flipped to match.
			if (ibFavourite.getTag().toString().equals("off")) {
				intStorage.setFavourite(new Favourite(beach.getName(), beach.getId(), beach.getLocation()));
				ibFavourite.setBackgroundResource(R.drawable.btn_star_big_on);
				ibFavourite.setTag("on");
			} else {
				intStorage.removeFavourite(new Favourite(beach.getName(), beach.getId(), beach.getLocation()));
				ibFavourite.setBackgroundResource(R.drawable.btn_star_big_off);
				ibFavourite.setTag("off");
			}
			break;

		case R.id.ibMeteo:
			Intent intent2 = new Intent(context, meteoActivity.class);
			context.startActivity(intent2);
			break;

		case R.id.ibNewCom:
			// DIALOGO NUEVO COMENTARIO
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout is inflated again on each tap and the four input fields are rebound to
			// it, so the accept handler reads the dialog that is currently open.
			View view = li.inflate(R.layout.dialog_comment, null);

			etComment = (EditText) view.findViewById(R.id.etComment);
			cbMedusa = (CheckBox) view.findViewById(R.id.cbMedusa);
			rbRating = (RatingBar) view.findViewById(R.id.rbRating);
			spBandera = (Spinner) view.findViewById(R.id.spBandera);
			spBandera.setAdapter(new AdapterFlag(context, R.layout.spinner_row, aString));

			final CustomAlertDialog d = new CustomAlertDialog(context);
			// Before the dialog shows, a GET for the user's stored rating of this beach starts,
			// with the dialog's rating bar passed to the task.
			restATR = new RestAsyncTaskUploadRating(context.getResources().getString(R.string.urlratinguser) + beach.getId(), context);
			restATR.addHeader("X_ASCCPE_PASSWORD", sph.getPassword());
			restATR.addHeader("X_ASCCPE_USERNAME", sph.getUser());
			restATR.setRatingBar(rbRating);
			restATR.execute(RequestMethod.GET);
			d.setTitle(context.getString(R.string.newcomment));
			d.setView(view);
			d.setButton(context.getResources().getString(R.string.accept), new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// TEST PARAMETERS CORRECT
					if (etComment.getText().toString().length() > 1500) {
						showToast(context.getResources().getString(R.string.commentlong));
					} else if (etComment.getText().toString().equals("")
							&& aString[spBandera.getSelectedItemPosition()].equals("ninguna")
							&& !cbMedusa.isChecked() && !(rbRating.getRating() > 0)) {
						showToast(context.getResources().getString(R.string.errornewcomment));
					} else {
						// The comment is posted only when text, a flag or a jellyfish report is
						// present. A rating alone, such as 4 stars with empty text, skips this
						// block and is sent only by the rating branch below.
						if (!etComment.getText().toString().trim().equals("")
								|| !aString[spBandera.getSelectedItemPosition()].equals("ninguna")
								|| cbMedusa.isChecked()) {
							restATNC = new RestAsyncTaskNewComment(context.getResources().getString(R.string.urlnewcomment), context);
							restATNC.addHeader("X_ASCCPE_PASSWORD", sph.getPassword());
							restATNC.addHeader("X_ASCCPE_USERNAME", sph.getUser());
							restATNC.addParam("title", "Title");
							restATNC.addParam("content", etComment.getText().toString().trim());
							restATNC.addParam("user_id", sph.getId());
							if (cbMedusa.isChecked()) {
								restATNC.addParam("medusas", "1");
							} else {
								restATNC.addParam("medusas", "0");
							}
							restATNC.addParam("bandera", aString[spBandera.getSelectedItemPosition()]);
							// Flag or jellyfish reports require the user to be within
							// isNearEnough's radius. Returning here leaves the dialog open and
							// also skips the rating upload.
							if ((cbMedusa.isChecked() || spBandera.getSelectedItemPosition() > 0) && !isNearEnough()) {
								showToast(context.getResources().getString(R.string.errordistance));
								return;
							}
							restATNC.addParam("playa_id", beach.getId() + "");
							restATNC.setDialog(d);
							restATNC.execute(RequestMethod.POST);
						}
						if (rbRating.getRating() > 0) {
							// The shared flag chooses between a POST that sends the rating as form
							// parameters and a PUT that sends the value in a header to the
							// per-beach URL.
							if (StaticVariables.isPostbool()) {
								restATRP = new RestAsyncTaskUploadRatingPOST(context.getResources().getString(R.string.urlrating), context);
								restATRP.addHeader("X_ASCCPE_PASSWORD", sph.getPassword());
								restATRP.addHeader("X_ASCCPE_USERNAME", sph.getUser());
								restATRP.addParam("playa_id", beach.getId() + "");
								restATRP.addParam("user_id", sph.getId() + "");
								restATRP.addParam("value", rbRating.getRating() + "");
								restATRP.execute(RequestMethod.POST);
							} else {
								restATR = new RestAsyncTaskUploadRating(context.getResources().getString(R.string.urlratinguser)
										+ beach.getId(), context);
								restATR.addHeader("X_ASCCPE_PASSWORD", sph.getPassword());
								restATR.addHeader("X_ASCCPE_USERNAME", sph.getUser());
								restATR.addHeader("X_ASCCPE_VALUE", rbRating.getRating() + "");
								restATR.execute(RequestMethod.PUT);
							}
						}
						// Reached once the uploads have been started, not when they finish, so the
						// dialog closes without waiting for the server.
						d.dismiss();
					}
				}
			});
			d.setButton(context.getResources().getString(R.string.cancel), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					d.dismiss();
				}
			});
			d.show();
			break;

		case R.id.ibMoreCom:
			Intent intentMoreComments = new Intent(context, commentsActivity.class);
			context.startActivity(intentMoreComments);
			break;

		default:
			break;
		}
	}

	/**
	 * Static so other code can report messages through the last stored context. The offset
	 * converts 50 dp to pixels: density 2.0 gives (int)(100 + 0.5) = 100 px below the top.
	 */
	public static void showToast(String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		final float scale = context.getResources().getDisplayMetrics().density;
		int pixels = (int) (50 * scale + 0.5f);
		toast.setGravity(Gravity.TOP, 0, pixels);
		toast.show();
	}

	/**
	 * Reloads the user's rating for this beach into llRating with a new task.
	 */
	public static void refreshRating() {
		restATR = new RestAsyncTaskUploadRating(context.getResources().getString(R.string.urlratinguser) + beach.getId(), context);
		restATR.addHeader("X_ASCCPE_PASSWORD", sph.getPassword());
		restATR.addHeader("X_ASCCPE_USERNAME", sph.getUser());
		restATR.setRatingView(llRating);
		restATR.execute(RequestMethod.GET);
	}

	/**
	 * Shows the progress bar and clears the old comments before the request. The same task
	 * receives the flag, jellyfish, weather, rating and ad views, and sends 4 in X_ASCCPE_COUNT.
	 */
	public static void refreshComments() {
		pbc.setVisibility(View.VISIBLE);
		llCom.removeAllViews();
		restAT = new RestAsyncTaskComments(context.getResources().getString(R.string.urlplayainfo) + beach.getId(), context);
		restAT.addHeader("X_ASCCPE_PASSWORD", sph.getPassword());
		restAT.addHeader("X_ASCCPE_USERNAME", sph.getUser());
		restAT.addHeader("X_ASCCPE_COUNT", "4");
		restAT.setComentView(llCom, pbc);
		restAT.setBanderaView(ivBandera);
		restAT.setMedusaView(ivMedusa);
		restAT.setMeteoView(llMeteo1);
		restAT.setRatingView(llRating);
		restAT.setAdView(llAdBeach);
		restAT.execute(RequestMethod.GET);
	}

	public void refreshMeteo() {
		AsyncTaskSelectMeteoProvider atMeteo = new AsyncTaskSelectMeteoProvider(context, beach.getLocation());
		atMeteo.setProgressBar(pbm);
		atMeteo.execute();
	}

	/**
	 * Both meteo variants clear llButtonMeteo first, then load into llMeteo while sharing rlMeteo
	 * and pbm.
	 */
	public static void refreshMeteoAemet() {
		llButtonMeteo.removeAllViews();
		AsyncTaskMeteo atMeteo = new AsyncTaskMeteo(context, beach.getLocation(), llMeteo);
		atMeteo.setRelativeLayout(rlMeteo);
		atMeteo.setProgressBar(pbm);
		atMeteo.execute();
	}

	public static void refreshMeteoGlobal() {
		llButtonMeteo.removeAllViews();
		AsyncTaskMeteoGlobalSimple atMeteo = new AsyncTaskMeteoGlobalSimple(context, beach.getLocation());
		atMeteo.setMeteoLayout(llMeteo);
		atMeteo.setRelativeLayout(rlMeteo);
		atMeteo.setProgressBar(pbm);
		atMeteo.execute();
	}

	/**
	 * Compares the device location stored in StaticVariables with the beach location.
	 * distanceBetween writes metres into dist[0], so 12,000 returns false and 9,500 returns true.
	 * Any exception, such as a missing stored location, yields false.
	 */
	public boolean isNearEnough() {
		try {
			final float MINAPROXDIST = 10000;

			// DISTANCE IN METERS
			float[] dist = new float[10];
			Location.distanceBetween(StaticVariables.getLocation().getLatitude(), StaticVariables.getLocation().getLongitude(), beach
					.getLocation().latitude, beach.getLocation().longitude, dist);
			Log.i("DISTANCE", "DISTANCE = " + dist[0]);

			if (dist[0] > MINAPROXDIST) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
		}

		return false;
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
		Log.i("ADS", "ADS SHOULDDISPLAYAD " + adSpace + " - " + adType.name() + "  " + adType);
		return false;
	}

	@Override
	public void spaceDidFailToReceiveAd(String adSpace) {
		Log.i("ADS", "AD FAILED TO RECEIVE");
	}

	@Override
	public void spaceDidReceiveAd(String adSpace) {
		Log.i("ADS", "AD RECEIVED");
		// Shows the received ad inside this screen's banner layout.
		FlurryAds.displayAd(this, adSpace, llAdBeach);
	}

}
