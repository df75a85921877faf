/*
 * Sends a new rating to the REST API in the background. Once the server answers 200, it refreshes
 * the beach screen's rating and clears the shared StaticVariables flag that
 * RestAsyncTaskUploadRating sets on a 404. The progress dialog is shown by the constructor, cannot
 * be cancelled and is dismissed when the task ends. Any status other than 200 leads to the
 * rating-error toast instead.
 */
package net.dalmevia.Playas.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import net.dalmevia.Playas.CustomAlertDialog;
import net.dalmevia.Playas.R;
import net.dalmevia.Playas.activities.beachActivity;
import net.dalmevia.Playas.activities.commentsActivity;
import net.dalmevia.Playas.restclient.RequestMethod;
import net.dalmevia.Playas.restclient.RestClient;
import net.dalmevia.Playas.storage.StaticVariables;

import org.json.JSONObject;

/**
 * RestAsyncTaskUploadRatingPOST Class
 * Implements an asynchronous task to execute a connecion to the REST-API
 * to create a rate.
 *
 */
public class RestAsyncTaskUploadRatingPOST extends AsyncTask<RequestMethod, Void, Void> {


    private RestClient client;
    private boolean error;
    private String result;
    private CustomAlertDialog cad;
    private Context context;
    private float rate = -1;

    public RestAsyncTaskUploadRatingPOST(String url, Context context) {
        this.client = new RestClient(url);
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
            // Only a 200 reply is parsed; for POST, the "value" field is read as a float, with the
            // text "null" (a JSON null) giving 0.
            if (client.getResponseCode() == 200){
                JSONObject results = new JSONObject(result);
                if (params[0].equals(RequestMethod.POST)) {
                    if (!results.getString("value").equals("null")){
                        rate = Float.parseFloat(results.getString("value"));
                    }else {
                        rate = 0;
                    }
                }
            }else {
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
        // "value" could not be read.
        if (!error || client.getResponseCode() == 200) {

                // Both caller screens refresh the rating through beachActivity's static method;
                // only the toast target differs.
                if (context.getClass().equals(beachActivity.class)) {
                    beachActivity.refreshRating();
                } else if (context.getClass().equals(commentsActivity.class)) {
                    beachActivity.refreshRating();
                }
                if (context.getClass().equals(beachActivity.class)) {
                    beachActivity.showToast(context.getResources().getString(R.string.ratingsent));
                    // The flag is cleared only when the context is exactly one of the two
                    // activities; other contexts leave it set.
                    StaticVariables.setPostbool(false);
                } else if (context.getClass().equals(commentsActivity.class)) {
                    commentsActivity.showToast(context.getResources().getString(R.string.ratingsent));
                    StaticVariables.setPostbool(false);
                }

        } else {

                // Unlike the rating task, a 404 here gets no special handling and shows the error
                // toast.
                if (context.getClass().equals(beachActivity.class)) {
                    beachActivity.showToast(context.getResources().getString(R.string.ratingerror));
                } else if (context.getClass().equals(commentsActivity.class)) {
                    commentsActivity.showToast(context.getResources().getString(R.string.ratingerror));
                }

        }
    }
}
