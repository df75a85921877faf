/*
 * Password recovery in two steps. The first button sends the username in a GET to obtain a
 * recovery key. The second sends the key and a new password in a PUT to the same URL. Both
 * requests use the same task class, which receives the activity and the progress bar. The change
 * step first checks the two password fields and shows every problem in one toast.
 */
package net.dalmevia.Playas.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import net.dalmevia.Playas.R;
import net.dalmevia.Playas.asynctask.RestAsyncTaskPassRecovery;
import net.dalmevia.Playas.restclient.RequestMethod;

public class recoverypassActivity extends Activity implements View.OnClickListener{

	// Variables
	private static Context context;
	private Button bChangePass;
	private Button bGetKey;
	private EditText etUsername;
	private EditText etKey;
	private EditText etPassword;
	private EditText etRePassword;

	/**
	 * Handed to each task through setProgressBar.
	 */
	private ProgressBar progressBarPassReco;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passreco);

		context = this;

		//Progress bar
		progressBarPassReco = (ProgressBar)findViewById(R.id.progressBarPassReco);
		
		etUsername = (EditText) findViewById(R.id.etUsername);
		etKey = (EditText) findViewById(R.id.etKey);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etRePassword = (EditText) findViewById(R.id.etRePassword);

		// The key-request button has the id bUsername.
		bGetKey = (Button) findViewById(R.id.bUsername);
		bGetKey.setOnClickListener(this);
		bChangePass = (Button) findViewById(R.id.bChangePass);
		bChangePass.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		RestAsyncTaskPassRecovery restAT;
		String stringT;
		switch (v.getId()) {
		case R.id.bChangePass:
			stringT="";
			// The mismatch is tested first. Two empty fields are equal, so leaving both blank
			// gives only the two empty-field errors.
			if(!etPassword.getText().toString().equals(etRePassword.getText().toString()))
				stringT+=context.getString(R.string.renewpassworderror)+"\n";
			if(etPassword.getText().toString().equals(""))
				stringT+=context.getString(R.string.errorpassword)+"\n";
			if(etRePassword.getText().toString().equals(""))
				stringT+=context.getString(R.string.errorrepassword)+"\n";
			// With no errors the key and the new password go as headers. The PUT method is what
			// tells this call apart from the key request, which uses the same URL.
			if(stringT.length()==0){
				//Set the new password with the received key
				restAT= new RestAsyncTaskPassRecovery(context.getString(R.string.urlrestorepass),context,this);
				//Add parameters to Rest
				restAT.addHeader("X_ASCCPE_KEY", etKey.getText().toString());
				restAT.addHeader("X_ASCCPE_NEWPASSWORD", etPassword.getText().toString());
				restAT.setProgressBar(progressBarPassReco);
				//Send request
				restAT.execute(RequestMethod.PUT);
			}else
				showToast(stringT.substring(0,stringT.length()-1));
			break;
		// The username is sent as typed, with no local checks.
		case R.id.bUsername:
			//Request a recovery key for the username
			restAT= new RestAsyncTaskPassRecovery(context.getString(R.string.urlrestorepass),context,this);
			//Add parameters to Rest
			restAT.addHeader("X_ASCCPE_USERNAME", etUsername.getText().toString());
			restAT.setProgressBar(progressBarPassReco);
			//Send request
			restAT.execute(RequestMethod.GET);
			break;
		default:
			break;
		}
	}

	// Shows a long toast near the top of the screen
	public static void showToast(String msg) {
		// The offset is 50 dp scaled by screen density, for example 150 px at density 3.0.
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		int yOffset = 50;
		final float scale = context.getResources().getDisplayMetrics().density;
		yOffset = Math.round(50 * scale);// Convert dp value to pixels
		toast.setGravity(Gravity.TOP, 0, yOffset);
		toast.show();
	}
}
