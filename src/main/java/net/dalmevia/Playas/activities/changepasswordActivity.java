/*
 * Lets the signed-in user change their password. The typed old password is compared with the one
 * held by SharedPreferencesHelper, and the new one with its repeat; a PUT to the change-password
 * URL for the user's id is sent only when both match. Failed checks are collected into one toast
 * rather than stopping at the first.
 */
package net.dalmevia.Playas.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import net.dalmevia.Playas.R;
import net.dalmevia.Playas.asynctask.RestAsyncTaskChangePassword;
import net.dalmevia.Playas.restclient.RequestMethod;
import net.dalmevia.Playas.storage.SharedPreferencesHelper;

public class changepasswordActivity extends Activity implements View.OnClickListener {

	/**
	 * Static so the static showToast can use it; it holds the latest created instance.
	 */
	private static Context context = null;

	private SharedPreferencesHelper sph = null;
	private ImageButton ibHome = null;
	private ImageButton ibBack = null;
	private EditText etOldPassword = null;
	private EditText etPassword = null;
	private EditText etRePassword = null;
	private Button bChangePass = null;
	private RestAsyncTaskChangePassword restAT = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);

		context = this;

		// BOTON ATRAS
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(this);

		// BOTON HOME
		ibHome = (ImageButton) findViewById(R.id.ibHome);
		ibHome.setOnClickListener(this);

		// DATOS PREFERENCIAS
		sph = new SharedPreferencesHelper(context);

		// EDITTEXT
		etOldPassword = (EditText) findViewById(R.id.etOldPassword);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etRePassword = (EditText) findViewById(R.id.etRePassword);

		// RESTABLECE CONTRASENYA
		bChangePass = (Button) findViewById(R.id.bChangePass);
		bChangePass.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibHome:
		case R.id.ibBack:
			finish();
			break;

		// CAMBIA CONTRASENYAS
		case R.id.bChangePass:
			String toastS = "";
			// Each failed check appends its message plus a newline, so both errors can appear
			// together.
			if (!etOldPassword.getText().toString().equals(sph.getPassword())) {
				toastS += context.getString(R.string.oldpassword) + ". " + context.getString(R.string.error) + "\n";
			}
			if (!etPassword.getText().toString().equals(etRePassword.getText().toString())) {
				toastS += context.getString(R.string.renewpassworderror) + "\n";
			}
			if (toastS.length() != 0) {
				// Drops the trailing newline, so "A\nB\n" becomes "A\nB".
				showToast(toastS.substring(0, toastS.length() - 1));
			} else {
				restAT = new RestAsyncTaskChangePassword(context.getResources().getString(R.string.urlchangepassword) + sph.getId(),
						context);
				restAT.addHeader("X_ASCCPE_PASSWORD", sph.getPassword());
				restAT.addHeader("X_ASCCPE_USERNAME", sph.getUser());
				// The current credentials authenticate the request, and the new password travels
				// in its own header. The repeat passed to setNewPassword equals it here, because
				// the check above passed.
				restAT.addHeader("X_ASCCPE_NEWPASSWORD", etPassword.getText().toString());
				restAT.setNewPassword(etRePassword.getText().toString());
				restAT.execute(RequestMethod.PUT);
			}
			break;
		}
	}

	/**
	 * Same top offset as the other screen: 50 dp scaled by density and rounded to pixels.
	 */
	public static void showToast(String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		final float scale = context.getResources().getDisplayMetrics().density;
		int pixels = (int) (50 * scale + 0.5f);
		toast.setGravity(Gravity.TOP, 0, pixels);
		toast.show();
	}

}
