/*
 * A registration form. When the register button is pressed, it checks the username, the password,
 * its repeat and the email, and collects every failed rule into one toast. Only when nothing fails
 * does it send the three values as request headers in a POST task. That task is also given the
 * activity.
 */
package net.dalmevia.Playas.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Pattern;

import net.dalmevia.Playas.R;
import net.dalmevia.Playas.asynctask.RestAsyncTaskRegister;
import net.dalmevia.Playas.restclient.RequestMethod;

public class newuserActivity extends Activity implements View.OnClickListener{
	
	//Regex email
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
	
	//Activity view components
	private Button bRegister;
	private EditText etUsername, etPassword, etRePassword, etEmail;
	
    //Variables
    private static Context context;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newuser);
		context=this;
		
		//Init components
		bRegister=(Button) findViewById(R.id.bRegister); bRegister.setOnClickListener(this);
		etUsername=(EditText)findViewById(R.id.etUsername);
		etPassword=(EditText)findViewById(R.id.etPassword);
		etRePassword=(EditText)findViewById(R.id.etRePassword);
		etEmail=(EditText)findViewById(R.id.etEmail);
	}
	
	@Override
	public void onClick(View v) {
		String stringT;
		RestAsyncTaskRegister restAT;
		switch (v.getId()) {
		case R.id.bRegister:
			// Every check runs even after one fails, so the toast lists all problems, one per
			// line.
			stringT="";
			//Validate the form fields
			if(etUsername.getText().toString().length()==0)
				stringT+=context.getString(R.string.errorusername)+"\n";
			if(etUsername.getText().toString().length()>128)
				stringT+=context.getString(R.string.errorusernamelength)+"\n";
			if(etPassword.getText().toString().length()==0)
				stringT+=context.getString(R.string.errorpassword)+"\n";
			if(etPassword.getText().toString().length()>128)
				stringT+=context.getString(R.string.errorpasswordlength)+"\n";
			if(etRePassword.getText().toString().length()==0)
				stringT+=context.getString(R.string.errorrepassword)+"\n";
			if(etEmail.getText().toString().length()==0)
				stringT+=context.getString(R.string.erroremailempty)+"\n";
			if(!EMAIL_ADDRESS_PATTERN.matcher(etEmail.getText().toString()).matches())
				stringT+=context.getString(R.string.erroremail)+"\n";
			if(etEmail.getText().toString().length()>128)
				stringT+=context.getString(R.string.erroremaillength)+"\n";
			// Compared exactly, so case and spaces count.
			if(!etPassword.getText().toString().equals(etRePassword.getText().toString()))
				stringT+=context.getString(R.string.errorpassrepass)+"\n";
			// substring drops the trailing newline, so errors A and B show as "A\nB".
			if(stringT.length()!=0)
				showToast(stringT.substring(0,stringT.length()-1));
			else{
				//Call to register
				restAT= new RestAsyncTaskRegister(context.getString(R.string.urlregister),context,this);
				//Add parameters to Rest
				restAT.addHeader("X_ASCCPE_USERNAME", etUsername.getText().toString());
				// Nothing is sent until every check has passed; the credentials go as headers, not
				// body parameters.
				restAT.addHeader("X_ASCCPE_PASSWORD", etPassword.getText().toString());
				restAT.addHeader("X_ASCCPE_EMAIL", etEmail.getText().toString());
				//Send request
				restAT.execute(RequestMethod.POST);
			}
			break;
		default:
			break;
		}
	}
	
	//Shows a long toast near the top of the screen
		public static void showToast(String msg){
			// The offset is 50 dp scaled by screen density, for example 75 px at density 1.5.
			Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
			int yOffset = 50;
			final float scale = context.getResources().getDisplayMetrics().density;
			yOffset = Math.round(50 * scale);//Convert dp value to pixels
			toast.setGravity(Gravity.TOP, 0, yOffset);
			toast.show();
		}
	
}
