/*
 * Registers a new user through the REST API and closes the registration screen on success. Like
 * the login task, it shows a cancellable progress dialog in its constructor. Each stage runs only
 * while that dialog is still showing, so cancelling skips the request and all result handling.
 * Headers and params must be added before execute, and only the first RequestMethod is used.
 */
package net.dalmevia.Playas.asynctask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import net.dalmevia.Playas.CustomAlertDialog;
import net.dalmevia.Playas.R;
import net.dalmevia.Playas.activities.newuserActivity;
import net.dalmevia.Playas.restclient.RequestMethod;
import net.dalmevia.Playas.restclient.RestClient;

import org.json.JSONObject;

/**
 * RestAsyncTaskRegister Class
 * Implements an asynchronous task to execute a connecion to the REST-API
 * used for registering new users.
 *
 */
public class RestAsyncTaskRegister extends AsyncTask<RequestMethod, Void, Void> {
    /*
    VARIABLES
     */
    private RestClient client;
     private String result;
     private boolean error;
     private Context context;
     private CustomAlertDialog cad;
     private Activity ac;
    /*
    METHODS
     */
    public RestAsyncTaskRegister(String url, final Context context, Activity ac){
        client = new RestClient(url);
        this.result = null;
        this.context=context;
        this.ac = ac;

        this.cad = new CustomAlertDialog(context);
        this.cad.setTitle(context.getString(R.string.loading));
        this.cad.setButton(context.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cad.cancel();
            }
        });
        this.cad.setProgressCustomDialog(true);
        this.cad.show();
    }
    public void addHeader(String name, String header){
        client.addHeader(name, header);
    }

    public void addParam(String name, String param){
        client.addParam(name, param);
    }

    @Override
    protected Void doInBackground(RequestMethod... params) {
        error=false;
        // Checked again before reading the response, so a cancel during the request also stops
        // processing.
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
                // Only checks that the reply is a JSON object; its content is not read.
                JSONObject jo = new JSONObject(result);
            } catch (Exception e) {
                e.printStackTrace();

                error = true;
                Log.i("RESULT","Result: " + result);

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

            if (!error){
                newuserActivity.showToast(context.getString(R.string.registersuccesful));
                // Finishes the activity passed in the constructor, which may differ from the
                // context used for the dialog and strings.
                ac.finish();
            }else {
                // A null result, meaning no body was obtained, is reported as a connection error;
                // every other failure, such as a non-JSON reply, is reported as an existing
                // username.
                if (result == null){
                    newuserActivity.showToast(context.getString(R.string.conectionError));
                }else {
                        newuserActivity.showToast(context.getString(R.string.errorusernameexists));
                    }
            }
        }


    }
}
