/*
 * Fetches or sends a user's beach rating through the REST API, then either draws the fetched value
 * or confirms the sent one. A GET reads a numeric "value" and shows it as five star images in a
 * layout set with setRatingView and/or in a RatingBar set with setRatingBar. Other methods leave
 * rate at -1, which onPostExecute treats as a sent rating. A 404 reply sets a shared
 * StaticVariables flag that RestAsyncTaskUploadRatingPOST clears after a successful post. The
 * progress dialog shown by the constructor has no cancel button and is always dismissed at the
 * end.
 */
package net.dalmevia.Playas.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import net.dalmevia.Playas.CustomAlertDialog;
import net.dalmevia.Playas.R;
import net.dalmevia.Playas.activities.beachActivity;
import net.dalmevia.Playas.activities.commentsActivity;
import net.dalmevia.Playas.restclient.RequestMethod;
import net.dalmevia.Playas.restclient.RestClient;
import net.dalmevia.Playas.storage.StaticVariables;

import org.json.JSONObject;

/**
 * RestAsyncTaskUploadRating Class
 * Implements an asynchronous task to execute connections to the REST-API
 * used for getting and create ratings.
 *
 */
public class RestAsyncTaskUploadRating extends AsyncTask<RequestMethod, Void, Void> {


    private RestClient client;
    private boolean error;
    private String result;
    private CustomAlertDialog cad;
    private Context context;
    private LinearLayout llRating;
    private RatingBar rbRating;
    /**
     * The sentinel -1 means no rating was read; a successful GET replaces it with the parsed value
     * or 0.
     */
    private float rate = -1;

    public RestAsyncTaskUploadRating(String url, Context context) {
        this.client = new RestClient(url);
        this.llRating = null;
        this.rbRating = null;
        this.result = null;
        this.context = context;
        this.cad = new CustomAlertDialog(context);
        cad.setTitle(context.getString(R.string.loading));
        cad.setProgressCustomDialog(true);
        cad.show();
    }

    public void addHeader(String name, String header) {
        client.addHeader(name, header);
    }

    public void addParam(String name, String param) {
        client.addParam(name, param);
    }

    public void setRatingView(LinearLayout ll) {
        this.llRating = ll;
    }

    public void setRatingBar(RatingBar rb) {
        this.rbRating = rb;
    }

    @Override
    protected Void doInBackground(RequestMethod... params) {
        error = false;
        try {
            client.execute(params[0]);
        } catch (Exception e) {
            e.printStackTrace();
            error = true;
        }
        result = client.getResponse();
        try {
            if (client.getResponseCode() == 200) {
                JSONObject results = new JSONObject(result);
                if (params[0].equals(RequestMethod.GET)) {
                    // A JSON null value comes back from getString as the text "null" and is shown
                    // as 0, meaning no stars.
                    if (!results.getString("value").equals("null")) {
                        rate = Float.parseFloat(results.getString("value"));
                    } else {
                        rate = 0.0F;
                    }
                } else if (params[0].equals(RequestMethod.PUT)) {

                }
            } else {
                error = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            error = true;
        }


        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        Log.i("RESULT", "RATING-ERROR: " + error + " " + client.getResponseCode() + " " + client.getErrorMessage());
        Log.i("RESULT", "RATING-Result: " + result);

        cad.dismiss();


        // Any non-200 status sets error, so this passes exactly when the status is 200, even if
        // the body could not be parsed.
        if (!error || client.getResponseCode() == 200) {
            if (rate != -1 && llRating != null) {
                for (int i = 0; i < 5; i++) {
                    // The five star views are found by resource name, ivRating0 to ivRating4, so
                    // the layout must contain all five.
                    ImageView iv = (ImageView) llRating.findViewById(context.getResources().getIdentifier(
                            "id/ivRating" + i, null, context.getPackageName()));
                    // Each star i is full when at least one point of rate lies above it, half when
                    // only a fraction does, and empty otherwise. For example, rate 3.5 gives stars
                    // 0-2 full, star 3 half (3.5-3 = 0.5) and star 4 empty, while rate 3 leaves
                    // star 3 empty.
                    if (i < rate) {
                        if ((rate - i) < 1 && (rate - i) > 0) {
                            iv.setImageResource(R.drawable.ratingef);

                        } else {
                            iv.setImageResource(R.drawable.ratingf);
                        }
                    } else {
                        iv.setImageResource(R.drawable.ratinge);
                    }
                }
            }
            if (rate != -1 && rbRating != null) {
                rbRating.setRating(rate);
            }

            // No rating read and no star layout is the send case: the beach screen's rating is
            // refreshed from either caller, and a toast confirms the rating was sent.
            if (rate == -1 && llRating == null) {
                if (context.getClass().equals(beachActivity.class)) {
                    beachActivity.refreshRating();
                } else if (context.getClass().equals(commentsActivity.class)) {
                    beachActivity.refreshRating();
                }
                if (context.getClass().equals(beachActivity.class)) {
                    beachActivity.showToast(context.getResources().getString(R.string.ratingsent));
                } else if (context.getClass().equals(commentsActivity.class)) {
                    commentsActivity.showToast(context.getResources().getString(R.string.ratingsent));
                }
            }
        } else {
            // A 404 sets the shared flag instead of showing an error.
            if (client.getResponseCode() == 404) {
                StaticVariables.setPostbool(true);
            } else {
                if (context.getClass().equals(beachActivity.class)) {
                    beachActivity.showToast(context.getResources().getString(R.string.ratingerror));
                } else if (context.getClass().equals(commentsActivity.class)) {
                    commentsActivity.showToast(context.getResources().getString(R.string.ratingerror));
                }
            }
        }
    }
}
