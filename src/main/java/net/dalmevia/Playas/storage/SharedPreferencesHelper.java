/*
 * Wraps one private SharedPreferences file holding login values (user, password, id) and a
 * satellite-view flag. A single Editor made in the constructor is reused, and every setter commits
 * at once, so writes are synchronous. String getters return the text "null" for an absent key;
 * getSatellite defaults to true.
 */
package net.dalmevia.Playas.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPreferencesHelper {

	public static final String PREFS_NAME = "net.dalmevia.Playas.LOGIN";
	private SharedPreferences prefs;
	private SharedPreferences.Editor edit;
	
	public SharedPreferencesHelper(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		edit = prefs.edit();
	}

	public void setUser(String user) {
		// The value is read back right after commit and logged, to confirm it was stored.
		edit.putString("user", user).commit();
		Log.i("PREFERENCES", "USER " + user);
		Log.i("PREFERENCES", "USER SAVED: " + prefs.getString("user", "null"));
	}

	public void setPassword(String password) {
		Log.i("PREFERENCES", "PASSWORD SET");
		edit.putString("password", password).commit();
		Log.i("PREFERENCES", "PASSWORD SAVED");
	}
	
	public void setId(String id) {
		Log.i("PREFERENCES", "ID " + id);
		edit.putString("id", id).commit();
		Log.i("PREFERENCES", "ID SAVED: "
				+ prefs.getString("id", "null"));
	}

	public void clear() {
		// Removes every key, including satellite, which then reads true again.
		edit.clear().commit();
	}

	public String getUser() {
		return prefs.getString("user", "null");
	}

	public String getPassword() {
		return prefs.getString("password", "null");
	}
	
	public String getId() {
		return prefs.getString("id", "null");
	}
	
	public void setSatellite(boolean sat){
		edit.putBoolean("satellite", sat).commit();
	}
	
	public boolean getSatellite(){
		return prefs.getBoolean("satellite", true);
	}

}
