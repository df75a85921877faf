/*
 * Login screen and the way into registration and password recovery. The login button sends the
 * typed username and password as headers in a GET task; the other two buttons only start
 * newuserActivity or recoverypassActivity. onResume and onPause read the stored user. When it is
 * anything but the string "null", resuming starts mapActivity and pausing finishes this screen.
 */
package net.dalmevia.Playas.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import net.dalmevia.Playas.R;
import net.dalmevia.Playas.asynctask.RestAsyncTaskLogin;
import net.dalmevia.Playas.restclient.RequestMethod;
import net.dalmevia.Playas.storage.SharedPreferencesHelper;

public class startActivity extends Activity implements View.OnKeyListener{
	/**
	 * Static so the static showToast can use it; set again in every onCreate.
	 */
	static Context context;
	EditText etUsername,etPassword;
	Button bLogin;
	SharedPreferencesHelper sph;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		context=this;
		
		//SharedPreferencesHelper
		sph=new SharedPreferencesHelper(context);
		
		etUsername=(EditText)findViewById(R.id.etUsername);
		etPassword=(EditText)findViewById(R.id.etPassword);
		bLogin=(Button)findViewById(R.id.bLogin);
		
		//Enter in username moves the focus to the password
		etUsername.setImeActionLabel(context.getString(R.string.next), KeyEvent.KEYCODE_ENTER);
    	etUsername.setOnKeyListener(this);
    	// Masks the password as it is typed.
    	etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	
		bLogin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Log.i("KEYLOG","Login clicked");
				RestAsyncTaskLogin restAT = new RestAsyncTaskLogin(context.getString(R.string.urllogin),context);
				
				restAT.addHeader("X_ASCCPE_USERNAME", etUsername.getText().toString());
				restAT.addHeader("X_ASCCPE_PASSWORD", etPassword.getText().toString());

				// Besides the headers, the same two values are also handed to the task directly.
				restAT.setUserAndPassword(etUsername.getText().toString(), etPassword.getText().toString());
				
				restAT.execute(RequestMethod.GET);
			}
		});
		
		final Button register = (Button)findViewById(R.id.bRegister);
		register.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
		    // context is this activity, so the new screen opens on top of the login screen.
		    Intent myIntent= new Intent(context,newuserActivity.class);

		    context.startActivity(myIntent);
			}
		});
		
		final Button changepass = (Button)findViewById(R.id.bRequestPass);
		changepass.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
		    Intent myIntent= new Intent(context,recoverypassActivity.class);

		    context.startActivity(myIntent);
			}
		});
	}
	
	//Shows a long toast near the top of the screen
			public static void showToast(String msg){
				Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
				int yOffset = 50;
				final float scale = context.getResources().getDisplayMetrics().density;
				yOffset = Math.round(50 * scale);//Convert dp value to pixels
				toast.setGravity(Gravity.TOP, 0, yOffset);
				toast.show();
			}

	@Override
	protected void onPause() {
		// Compares with the literal string "null". Once a user is stored, this screen finishes
		// when it leaves the foreground, so it does not stay in the back stack.
		if(!sph.getUser().equals("null"))
			finish();//Close the activity
		super.onPause();
	}	

	@Override
	protected void onResume() {
		// Runs on every return to the foreground, so a stored user goes straight on to the map,
		// and onPause then finishes this activity.
		if(!sph.getUser().equals("null")){
			Intent myIntent = new Intent(context,mapActivity.class);

			context.startActivity(myIntent);
		}
		super.onResume();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		Log.i("KEYLOG","KeyPressed "+keyCode+" - "+KeyEvent.KEYCODE_ENTER);
		boolean response=false;
		
		// Only Enter key-down is handled. Key-up and other keys return false, so normal handling
		// goes on. Any Enter press is consumed, but focus moves only when it comes from the
		// username field.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) &&	(keyCode == KeyEvent.KEYCODE_ENTER))
		{
            //Perform action on Enter key press
            switch (v.getId()) {
            case R.id.etUsername:
                etPassword.requestFocus();
            }
            response= true;
		}
		
		return response ;
	}
}
