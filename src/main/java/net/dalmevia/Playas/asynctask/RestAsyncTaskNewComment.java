/*
 * Posts a new comment to the REST API in the background and, on success, closes the caller's
 * dialog and refreshes the comment lists of whichever screen started it. The progress dialog is
 * built in onPreExecute, so the context must be an activity that can show it when execute is
 * called. setDialog must be given a non-null dialog beforehand; without one no request is sent and
 * the task ends by showing the error toast. Headers and params go straight to the shared
 * RestClient.
 */
package net.dalmevia.Playas.asynctask;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import net.dalmevia.Playas.CustomAlertDialog;
import net.dalmevia.Playas.R;
import net.dalmevia.Playas.activities.beachActivity;
import net.dalmevia.Playas.activities.commentsActivity;
import net.dalmevia.Playas.restclient.RequestMethod;
import net.dalmevia.Playas.restclient.RestClient;

import org.json.JSONObject;

/**
 * RestAsyncTaskNewComment Class
 * Implements an asynchronous task to execute a connection to the REST-API
 * used for create comments.
 *
 */
public class RestAsyncTaskNewComment extends AsyncTask<RequestMethod, Void, Void>{


    private RestClient client;
    private boolean error;
    private String result;
    private DialogInterface dialog;
    private CustomAlertDialog cad;
    private Context context;

    public RestAsyncTaskNewComment(String url, Context context){
        this.client = new RestClient(url);
        this.result = null;
        this.dialog = null;
        this.context=context;
    }
    public void addHeader(String name, String header){
        client.addHeader(name, header);
    }

    public void addParam(String name, String param){
        client.addParam(name, param);
    }

    public void setDialog(DialogInterface dialog){
        this.dialog = dialog;
    }

    @Override
    protected void onPreExecute() {

        this.cad = new CustomAlertDialog(context);

        cad.setTitle(context.getString(R.string.loading));
        cad.setButton(context.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cad.cancel();
            }
        });
        cad.setProgressCustomDialog(true);
        cad.show();
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(RequestMethod... params) {
        error=false;
        // The Cancel button closes the progress dialog, and the checks below then skip sending the
        // request or reading the response.
        if (dialog != null){
            if (cad.isShowing()){
                try {
                    client.execute(params[0]);
                } catch (Exception e) {
                    result = e.getMessage();
                    error = true;
                }
            }
            if (cad.isShowing()){
                result = client.getResponse();
                try {
                    // The parsed object is not read; parsing only checks that the reply is JSON,
                    // and a non-JSON reply counts as a failure.
                    JSONObject jo = new JSONObject(result);
                } catch (Exception e) {
                    e.printStackTrace();

                    error = true;
                    Log.i("RESULT","Result: " + result);

                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        Log.i("RESULT","ERROR: " + error);
        Log.i("RESULT","Result: " + result);
        if (cad.isShowing()){
            cad.dismiss();
            if (!error && dialog != null){
                dialog.cancel();
                // Class comparison is exact, so a context that is a subclass of either activity,
                // or any other context, gets no refresh or toast.
                if (context.getClass().equals(beachActivity.class)){
                    beachActivity.refreshComments();
                    beachActivity.showToast(context.getResources().getString(R.string.newcommentsucces));
                    Log.i("CLASS","CLASS "+context.getClass());
                }else if (context.getClass().equals(commentsActivity.class)) {
                    // From the comments screen, the beach screen's list is refreshed as well,
                    // through its static method.
                    commentsActivity.refreshComments();
                    beachActivity.refreshComments();
                    commentsActivity.showToast(context.getResources().getString(R.string.newcommentsucces));
                    Log.i("CLASS","CLASS "+context.getClass());
                }
            }else {
                // Failure toasts use a literal "Error" text rather than a string resource.
                if (context.getClass().equals(beachActivity.class)){
                    beachActivity.showToast("Error");
                }else if (context.getClass().equals(commentsActivity.class)) {
                    commentsActivity.showToast("Error");
                }
            }
        }
    }
}
