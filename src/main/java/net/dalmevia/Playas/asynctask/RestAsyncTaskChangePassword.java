/*
 * Sends a password change request to the server while a modal loading dialog is shown, and saves
 * the new password locally only when the request succeeds. The constructor shows the dialog at
 * once, and setNewPassword must be called before execute. doInBackground sets error when no
 * password was given, when the request throws, or when the response code is not 200. onPostExecute
 * closes the dialog and shows a success or connection error toast through changepasswordActivity.
 */
package net.dalmevia.Playas.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import net.dalmevia.Playas.CustomAlertDialog;
import net.dalmevia.Playas.R;
import net.dalmevia.Playas.activities.changepasswordActivity;
import net.dalmevia.Playas.restclient.RequestMethod;
import net.dalmevia.Playas.restclient.RestClient;
import net.dalmevia.Playas.storage.SharedPreferencesHelper;

public class RestAsyncTaskChangePassword extends AsyncTask<RequestMethod, Void, Void>{
	private RestClient client; //Rest client for the password change request
	private String result; //String with the result of the server querys
	private String password; //New password
	private boolean error; //Boolean to check if we have errors in the server Response
	private Context context; //Context
	private CustomAlertDialog cad; //Alert dialog for loading the server response
	
	public RestAsyncTaskChangePassword(String url, Context context) {
		this.client = new RestClient(url);
		this.result = null;
		this.password = null;
		this.context = context;
		// The dialog cannot be cancelled and stays open until onPostExecute dismisses it.
		this.cad = new CustomAlertDialog(context);
		this.cad.setTitle(context.getString(R.string.loading));
		this.cad.setCancelable(false);
		this.cad.setProgressCustomDialog(true);
		this.cad.show();
	}
	
	//Method to add a header to our request
	public void addHeader(String name, String value) {
		this.client.addHeader(name, value);
	}
	
	//Method to add a param to our request
	public void addParam(String name, String value) {
		this.client.addParam(name, value);
	}
	
	//Method to set the new password
	public  void setNewPassword(String password) {
		this.password = password;
	}
	
	//Method of background
	@Override
	protected Void doInBackground(RequestMethod... method) {
		error = false;
		// Without a password no request is sent and the call counts as failed.
		if(password != null) {
			//Try to change the password
			try {
				client.execute(method[0]);
			} catch (Exception e) {
				result = e.getMessage();
				error = true;
			}
			result = client.getResponseCode() + " " + client.getResponse();
		}
		else {
			error = true;
		}
		
		//Take the http response code to know if the request is done without problems
		try {
			// The code is checked on every path, so a request that never completed is also treated
			// as failed.
			if(client.getResponseCode() != 200) {
				error = true;
			}
		}
		catch(Exception e){
			e.printStackTrace();
			error = true;
		}
		return null;
	}

	//Method after finishing the background job
	@Override
	protected void onPostExecute(Void aVoid) {
		Log.i("RESULT", "Result: " + result);
		Log.i("RESULT", "ERROR: " + error);
		
		//Dismiss the loading window
		cad.dismiss();
		
		//If everything goes well
		if(error == false) {
			//Change in SharedPreferences the password
			changepasswordActivity.showToast(context.getString(R.string.passwordsuccess));
			SharedPreferencesHelper sph = new SharedPreferencesHelper(context);
			// The password is saved locally only after a 200 response, so a failed change leaves
			// the stored one as it was.
			sph.setPassword(password);
		}
		//If there was no response code "200 OK"
		else {
			changepasswordActivity.showToast(context.getString(R.string.conectionError));
		}
	}
}
