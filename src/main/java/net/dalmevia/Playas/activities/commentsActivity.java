/*
 * Shows every comment for the beach held in StaticVariables and lets the user post a new one
 * through a dialog. onCreate stores the context, beach, preferences helper, comment container and
 * progress bar in static fields, then calls refreshComments, which clears the container and starts
 * a GET task. The dialog's accept button checks the input first. It may then post the comment and
 * the star rating through two separate tasks. Before a flag or jellyfish report is sent, it
 * compares the device position with the beach.
 */
package net.dalmevia.Playas.activities;

import android.app.Activity;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import net.dalmevia.Playas.Beach;
import net.dalmevia.Playas.CustomAlertDialog;
import net.dalmevia.Playas.R;
import net.dalmevia.Playas.adapters.AdapterFlag;
import net.dalmevia.Playas.asynctask.RestAsyncTaskComments;
import net.dalmevia.Playas.asynctask.RestAsyncTaskNewComment;
import net.dalmevia.Playas.asynctask.RestAsyncTaskUploadRating;
import net.dalmevia.Playas.restclient.RequestMethod;
import net.dalmevia.Playas.storage.SharedPreferencesHelper;
import net.dalmevia.Playas.storage.StaticVariables;

public class commentsActivity extends Activity implements View.OnClickListener {

	// Variables
	private static Beach beach;
	/**
	 * These are static, like beach, so the static refreshComments and showToast can reach them.
	 * Each onCreate overwrites them with the newest activity's values.
	 */
	private static Context context;
	private static SharedPreferencesHelper sph;

	/**
	 * The index matches the spinner position. Position 0, "ninguna", means no flag, and the chosen
	 * string itself is sent as the "bandera" parameter.
	 */
	private String flagOptions[] = { "ninguna", "verde", "amarilla", "roja" };

	// Rests
	private static RestAsyncTaskComments restAT;
	private RestAsyncTaskNewComment restATNC;
	private static RestAsyncTaskUploadRating restATR;

	// Layouts
	private static LinearLayout llCom;
	private static RelativeLayout rlComments;

	// Dialog views
	private EditText etComment;
	private CheckBox cbMedusa;
	private RatingBar rbRating;
	private Spinner spBandera;

	// Progress bar
	private static View pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		// Get the context
		context = this;

		// Get the beach
		beach = StaticVariables.getBeach();

		sph = new SharedPreferencesHelper(context);

		ImageButton ibHomeAll = (ImageButton) findViewById(R.id.ibHomeAll);
		ibHomeAll.setOnClickListener(this);
		ImageButton ibBackAll = (ImageButton) findViewById(R.id.ibBackAll);
		ibBackAll.setOnClickListener(this);

		llCom = (LinearLayout) findViewById(R.id.llCommentsAll);
		rlComments = (RelativeLayout) findViewById(R.id.rlCommentsAll);

		Button ibNewComAll = (Button) findViewById(R.id.ibNewComAll);
		ibNewComAll.setOnClickListener(this);

		Button ibUpdateComAll = (Button) findViewById(R.id.ibUpdateComAll);
		ibUpdateComAll.setOnClickListener(this);

		pb = findViewById(R.id.progressBarAllCom);
		refreshComments();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibHomeAll:
			// Back to Main
			finish();
			break;
		case R.id.ibBackAll:
			// Back to Main
			finish();
			break;
		case R.id.ibNewComAll:
			// Creating an AlertDialog to get input from the user
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = li.inflate(R.layout.dialog_comment, null);
			etComment = (EditText) view.findViewById(R.id.etComment);
			cbMedusa = (CheckBox) view.findViewById(R.id.cbMedusa);
			rbRating = (RatingBar) view.findViewById(R.id.rbRating);

			// Populate spBandera
			spBandera = (Spinner) view.findViewById(R.id.spBandera);
			spBandera.setAdapter(new AdapterFlag(context,
					R.layout.spinner_row, flagOptions));

			final CustomAlertDialog dialog = new CustomAlertDialog(context);
			dialog.setTitle(context.getString(R.string.newcomment));
			dialog.setView(view);
			dialog.setButton(
					context.getResources().getString(R.string.accept),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Length is checked first, so a text over 1500 characters is refused
							// even when a flag, jellyfish mark or rating is also set.
							if(etComment.getText().toString().length()>1500){
								//Comment too long
								showToast(context.getResources().getString(R.string.commentlong));
							}
							else if (etComment.getText().toString().equals("")
									&& flagOptions[spBandera
											.getSelectedItemPosition()]
											.equals("ninguna")
									&& !cbMedusa.isChecked()
									&& !(rbRating.getRating() > 0)) {
								// Error: All fields are empty (or default)
								showToast(context.getResources().getString(
										R.string.errornewcomment));
							} else {
								// Send the comment only if it has text, a
								// flag or a jellyfish warning
								if (!(etComment.getText().toString().equals("")
										&& flagOptions[spBandera
												.getSelectedItemPosition()]
												.equals("ninguna") && !cbMedusa
											.isChecked())) {
									// Reached only when text, a flag or the jellyfish box is set.
									// For example, empty text, flag "ninguna", an unchecked box
									// and rating 3 skip this post: the dialog is dismissed and
									// only the rating request below is sent.
									restATNC = new RestAsyncTaskNewComment(
											context.getResources().getString(
													R.string.urlnewcomment),
											context);
									// Add parameters to Rest
									restATNC.addHeader("X_ASCCPE_PASSWORD",
											sph.getPassword());
									// Credentials from SharedPreferences travel as request headers
									// on every request in this class.
									restATNC.addHeader("X_ASCCPE_USERNAME",
											sph.getUser());
									// The title is always the fixed text "Title"; only content
									// carries the user's text, trimmed.
									restATNC.addParam("title", "Title");
									restATNC.addParam("content", etComment
											.getText().toString().trim());
									restATNC.addParam("user_id", sph.getId());
									// If medusas not marked set to 0.
									if (cbMedusa.isChecked())
										restATNC.addParam("medusas", "1");
									else
										restATNC.addParam("medusas", "0");
									// Send the chosen flag
									restATNC.addParam(
											"bandera",
											flagOptions[spBandera
													.getSelectedItemPosition()]);

									// Reporting jellyfish or a flag requires
									// the user to be near the beach
									if (cbMedusa.isChecked()
											|| spBandera
													.getSelectedItemPosition() > 0) {
										// isNearEnough needs StaticVariables to hold a location. A
										// report more than 2500 m away stops here with a toast:
										// the dialog stays open and the rating request below is
										// not sent either.
										if (!isNearEnough()) {
											// Not near enough...
											showToast(context
													.getResources()
													.getString(
															R.string.errordistance));
											return;
										}
									}
									// Send playa_id
									restATNC.addParam("playa_id",
											"" + beach.getId());

									// Set the ability to close the dialog
									restATNC.setDialog(dialog);
									// Execute request
									restATNC.execute(RequestMethod.POST);
								} else {
									// Only a rating: nothing waits to close the dialog
									dialog.dismiss();
								}
								// User has changed the rating
								if (rbRating.getRating() > 0) {
									// The rating goes in its own request, whether or not a comment
									// was posted. getRating returns a float, so 4 stars is sent as
									// "4.0".
									restATR = new RestAsyncTaskUploadRating(
											context.getResources().getString(
													R.string.urlrating),
											context);
									// Add parameters to Rest
									restATR.addHeader("X_ASCCPE_PASSWORD",
											sph.getPassword());
									restATR.addHeader("X_ASCCPE_USERNAME",
											sph.getUser());
									restATR.addParam("playa_id",
											"" + beach.getId());
									restATR.addParam("user_id", sph.getId());
									restATR.addParam("value",
											"" + rbRating.getRating());

									restATR.execute(RequestMethod.POST);
								}
							}
						}
					});
			// Cancel only dismisses the dialog; nothing is sent.
			dialog.setButton(context.getResources().getString(R.string.cancel),
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Close dialog
							dialog.dismiss();
						}
					});
			dialog.show();

			break;
		case R.id.ibUpdateComAll:
			refreshComments();
			break;
		default:
			break;
		}

	}

	/**
	 * Static, so it works only from the fields onCreate assigns and needs onCreate to have run
	 * first. Old rows are removed and the progress bar shown before the task starts. The URL is
	 * urlcomments with the beach id appended, for example id 12 gives urlcomments + "12".
	 */
	public static void refreshComments() {
		llCom.removeAllViews();

		// Show progressBar
		pb.setVisibility(View.VISIBLE);

		restAT = new RestAsyncTaskComments(
				context.getResources().getString(R.string.urlcomments)
						+ beach.getId(), context);
		// Add parameters to Rest
		restAT.addHeader("X_ASCCPE_PASSWORD", sph.getPassword());
		restAT.addHeader("X_ASCCPE_USERNAME", sph.getUser());
		restAT.setComentView(llCom, pb);
		restAT.setAllComments(true);

		restAT.execute(RequestMethod.GET);
	}

	// Shows a long toast near the top of the screen
	public static void showToast(String msg) {
		// The 50 dp offset is scaled by screen density, so at density 2.0 the toast sits 100 px
		// below the top.
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		int yOffset = 50;
		final float scale = context.getResources().getDisplayMetrics().density;
		yOffset = Math.round(50 * scale);
		toast.setGravity(Gravity.TOP, 0, yOffset);
		toast.show();
	}

	/**
	 * distanceBetween writes the distance in meters into dist[0], and only that element is read.
	 * Up to and including 2500 m counts as near: 2500.0 returns true, 2500.1 returns false.
	 */
	public boolean isNearEnough() {
		float[] dist = new float[10];

		Location.distanceBetween(StaticVariables.getLocation().getLatitude(),
				StaticVariables.getLocation().getLongitude(), beach
						.getLocation().latitude, beach.getLocation().longitude,
				dist);
		Log.i("DISTANCE","DISTANCE = "+dist[0]);
		if (dist[0] > 2500)
			return false;
		else
			return true;
	}
}
