/*
 * Keeps a local SQLite table of municipalities and finds the one nearest a map point. Callers run
 * createDataBase to seed the table from the CSV asset, then openDataBase to keep a readable handle
 * in myDataBase, which getMunicipio needs. close releases that handle before the helper's own. The
 * schema is version 1, and onUpgrade changes nothing.
 */
package net.dalmevia.Playas.databasehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.android.maps.GeoPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Municipalities with their AEMET (INE) code and position, filled from assets/municipios.csv
 * (codigo,nombre,provincia,latitud,longitud) the first time.
 */
public class MunicipiosDataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "municipios.db";
	private static final String TABLE = "municipios";
	private Context context;
	private SQLiteDatabase myDataBase;

	public MunicipiosDataBaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (codigo INTEGER PRIMARY KEY, nombre TEXT, provincia TEXT, latitud REAL, longitud REAL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Fills the table from the asset when it is empty.
	 */
	public void createDataBase() throws IOException {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// The row count is checked inside the transaction, so seeding runs only while the
			// table is empty; later calls just commit an empty transaction.
			if (DatabaseUtils.queryNumEntries(db, TABLE) == 0) {
				Log.i("DATABASE", "FILLING");
				BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open("municipios.csv"), "UTF-8"));
				// The first line is read and discarded as the CSV header.
				String line = br.readLine();
				while ((line = br.readLine()) != null) {
					// A bad number throws before setTransactionSuccessful, so endTransaction rolls
					// back every insert and the table stays empty for the next attempt.
					String[] f = line.split(",");
					ContentValues cv = new ContentValues();
					cv.put("codigo", Integer.parseInt(f[0].trim()));
					cv.put("nombre", f[1]);
					cv.put("provincia", f[2]);
					cv.put("latitud", Double.parseDouble(f[3]));
					cv.put("longitud", Double.parseDouble(f[4]));
					db.insert(TABLE, null, cv);
				}
				br.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void openDataBase() throws SQLException {
		myDataBase = getReadableDatabase();
	}

	/**
	 * Code of the municipality nearest to gp, or null when the table is empty.
	 */
	public Integer getMunicipio(GeoPoint gp) {
		// GeoPoint stores microdegrees, so 43317700 becomes 43.3177.
		double lat = gp.getLatitudeE6() / 1e6;
		double lng = gp.getLongitudeE6() / 1e6;
		// Distance is ranked by squared difference, with longitude weighted by cos²(lat). At 43°,
		// k² ≈ 0.535, so a degree of longitude counts about half as much as a degree of latitude.
		double k = Math.cos(Math.toRadians(lat));
		Cursor c = myDataBase.rawQuery("SELECT codigo FROM " + TABLE
				+ " ORDER BY (latitud - ?) * (latitud - ?) + (longitud - ?) * (longitud - ?) * ? LIMIT 1",
				new String[] { "" + lat, "" + lat, "" + lng, "" + lng, "" + (k * k) });
		Integer code = null;
		if (c.moveToFirst()) {
			code = c.getInt(0);
		}
		c.close();
		return code;
	}

	@Override
	public synchronized void close() {
		// myDataBase is still null if openDataBase was never called.
		if (myDataBase != null)
			myDataBase.close();
		super.close();
	}
}
