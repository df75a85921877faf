/*
 * Runs a password-recovery request against the REST API and reports the outcome through toasts on
 * the recovery screen. A GET asks for a recovery code to be sent; any other method is treated as
 * submitting the new password, and on success the supplied activity is finished. An optional
 * ProgressBar, set with setProgressBar before execute, is shown while the request runs and hidden
 * afterwards.
 */
package net.dalmevia.Playas.asynctask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import net.dalmevia.Playas.R;
import net.dalmevia.Playas.activities.recoverypassActivity;
import net.dalmevia.Playas.restclient.RequestMethod;
import net.dalmevia.Playas.restclient.RestClient;

/**
 * RestAsyncTaskPassRecovery Class
 * Implements an asynchronous task to execute connections to the REST-API
 * used for generating codes for password recovery and sending them.
 *
 */
public class RestAsyncTaskPassRecovery extends AsyncTask<RequestMethod, Void, Void>{


    private RestClient client;
    private boolean error;
    private String result;
    private ProgressBar pb;
    private Context context;
    private int resCode;
    private RequestMethod rm;
    /**
     * Activity finished after a successful password change; context is used only to look up
     * strings.
     */
    private Activity act;

    public RestAsyncTaskPassRecovery(String url, Context context, Activity act){
        this.client = new RestClient(url);
        this.result = null;
        this.pb = null;
        this.act = act;
        this.context=context;
    }
    public void addHeader(String name, String header){
        client.addHeader(name, header);
    }

    public void addParam(String name, String param){
        client.addParam(name, param);
    }

    public void setProgressBar(ProgressBar pb){
        this.pb = pb;

    }

    @Override
    protected void onPreExecute() {
            if (pb != null){
            pb.setVisibility(View.VISIBLE);
            }
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(RequestMethod... params) {
        error=false;

            try {
                client.execute(params[0]);
                // The method is recorded only when execute returns normally, so onPostExecute can
                // tell a code request from a password change.
                rm = params[0];
            } catch (Exception e) {
                result = e.getMessage();
                error = true;
            }

            result = client.getResponse();
            try {
                // The status code is read even when the request threw; a failure reading it also
                // sets the error flag.
                resCode = client.getResponseCode();
            } catch (Exception e) {
                e.printStackTrace();
                error = true;
                Log.i("RESULT","Result: " + result);

            }


        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        Log.i("RESULT","ERROR: " + error);
        Log.i("RESULT","Result: " + result);
            if (!error){
                // With no error, 200 means success, 400 means the code was rejected (keyerror),
                // and anything else is a general error. For example, a GET answered with 200 shows
                // the code-sent message and keeps the screen open.
                if(resCode == 200){
                    if (rm == RequestMethod.GET) {
                        recoverypassActivity.showToast(context.getString(R.string.succeskey));
                    }else {
                        recoverypassActivity.showToast(context.getString(R.string.passwordsuccess));
                        act.finish();
                    }
                }else if (resCode == 400){
                    recoverypassActivity.showToast(context.getString(R.string.keyerror));
                }else {
                    recoverypassActivity.showToast(context.getString(R.string.error));
                }


        }else {
                recoverypassActivity.showToast(context.getString(R.string.conectionError));
        }
            if (pb != null){
            pb.setVisibility(View.INVISIBLE);
            }

        }
    }
