/*
 * Logs an existing user in against the REST API in the background and, on success, opens the map
 * screen and stores the session data. The constructor immediately shows a modal progress dialog
 * whose Cancel button closes it. Every later step checks whether that dialog is still showing, so
 * closing it skips the network call and all result handling. Callers set the credentials and any
 * headers or params, then execute the task with one RequestMethod.
 */
package net.dalmevia.Playas.asynctask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import net.dalmevia.Playas.CustomAlertDialog;
import net.dalmevia.Playas.R;
import net.dalmevia.Playas.activities.mapActivity;
import net.dalmevia.Playas.activities.startActivity;
import net.dalmevia.Playas.restclient.RequestMethod;
import net.dalmevia.Playas.restclient.RestClient;
import net.dalmevia.Playas.storage.SharedPreferencesHelper;

import org.json.JSONObject;

/**
 * RestAsyncTaskLogin Class
 * Implements an asynchronous task to execute connections to the REST-API
 * used for login existing users.
 *
 */
public class RestAsyncTaskLogin extends AsyncTask<RequestMethod, Void, Void>{
    /*
    VARIABLES
     */
    private RestClient client;
     private String result;
     private boolean error;
     private Context context;
     private CustomAlertDialog cad;
     private String id;

     /**
      * Kept only to be saved in preferences after a successful login; setUserAndPassword must be
      * called before execute, or null values are stored.
      */
     private String user;
     private String password;


    /*
    METHODS
     */
    public RestAsyncTaskLogin(String url, final Context context){
        client = new RestClient(url);
        this.result = null;
        this.context=context;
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

    public void setUserAndPassword(String user, String password){
        this.user=user;
        this.password=password;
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
           if (cad.isShowing()){
               try {
                   // Only the first RequestMethod passed to execute is used.
                   client.execute(params[0]);
               } catch (Exception e) {
                   result = e.getMessage();
                  error = true;
               }
           }
           if (cad.isShowing()){
            result = client.getResponse();
            try {
                // The body must be a JSON object with an "id" field; for example, {"id":"7"} gives
                // id "7". A non-JSON body or a missing id throws and marks the login as failed.
                JSONObject jo = new JSONObject(result);
                id = jo.getString("id");
            } catch (Exception e) {
                e.printStackTrace();
                error = true;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        Log.i("RESULT","Result: " + result);
        Log.i("RESULT","ERROR: " + error + client.getResponseCode());

        // A dismissed or cancelled dialog means the user abandoned the login, so no screen change
        // or message follows.
        if (cad.isShowing()){
            cad.dismiss();

            if (!error){
                Intent myIntent = new Intent(context, mapActivity.class);
                context.startActivity(myIntent);

                SharedPreferencesHelper sph = new SharedPreferencesHelper(context);
                sph.setUser(user);
                sph.setPassword(password);
                sph.setId(id);

                Log.i("USERINFO","USERNAME: " + sph.getUser());
            }else {
                // HTTP 401 is taken as wrong credentials; any other status on failure is shown as
                // a connection error.
                if (client.getResponseCode() == 401){
                    startActivity.showToast(context.getString(R.string.errorlogin));
                }else {
                    startActivity.showToast(context.getString(R.string.conectionError));
                }
            }
        }
    }
}
