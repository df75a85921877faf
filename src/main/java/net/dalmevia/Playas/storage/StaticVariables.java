/*
 * Holds process-wide state in static fields: the last user location, beach lists, tides, the
 * selected beach and prediction, the map camera and a few flags. The fields start null, false or 0
 * until set. getFavBeach, getBeachFromList and getTides iterate lists that must have been set
 * first. isClickComm is a one-shot flag that clears itself when read.
 */
package net.dalmevia.Playas.storage;

import android.location.Location;
import android.text.format.Time;
import android.util.Log;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.ArrayList;

import net.dalmevia.Playas.Beach;
import net.dalmevia.Playas.Favourite;
import net.dalmevia.Playas.Prediccion;
import net.dalmevia.Playas.Tide;

public class StaticVariables {

	private static boolean postbool = false;
	private static Location loc = null;
	private static boolean clickComm = false;
	private static ArrayList<Beach> beaches = null;
	private static ArrayList<Tide> tides = null;
	private static ArrayList<Beach> locationBeaches = null;
	private static Prediccion pred;
	private static Beach beach;
	private static CameraPosition mapCamera;
	private static int timeToAdd;

	public static Beach getBeach() {
		return beach;
	}

	public static void setBeach(Beach beach) {
		StaticVariables.beach = beach;
	}

	public static Prediccion getPred() {
		return pred;
	}

	public static void setPred(Prediccion pred) {
		StaticVariables.pred = pred;
	}

	/**
	 * Returns the first cached beach for which Favourite.equals accepts it, or null if none does.
	 */
	public static Beach getFavBeach(Favourite f) {
		for (Beach b : beaches) {
			if (f.equals(b)) {
				return b;
			}
		}
		return null;
	}

	/**
	 * Returns the matching cached instance rather than the argument, or null if there is none.
	 */
	public static Beach getBeachFromList(Beach be) {
		Log.i("Beach", be.toString());
		for (Beach b : beaches) {
			if (be.equals(b)) {
				return b;
			}
		}
		return null;
	}

	/**
	 * Keeps only tides on the same calendar day as tDia. Dates are parsed as "dd/MM/yy hh:mm",
	 * with yy read as 20yy and the month reduced by 1 because Time months start at 0. The strings
	 * are compared at day precision, so the hour does not matter.
	 */
	public static ArrayList<Tide> getTides(Time tDia) {
		ArrayList<Tide> alTide = new ArrayList<Tide>();
		for (Tide t : tides) {
			String[] dia = t.getDate().split(" ")[0].split("/");// dd/MM/yy
			String[] hora = t.getDate().split(" ")[1].split(":");// hh:mm
			Time tTide = new Time();
			tTide.set(0, Integer.parseInt(hora[1]), Integer.parseInt(hora[0]),
					Integer.parseInt(dia[0]), Integer.parseInt(dia[1]) - 1,
					Integer.parseInt("20" + dia[2]));
			if (tDia.format("%d/%m/%Y").equals(tTide.format("%d/%m/%Y"))) {
				Log.i("TIDES", "TIDES " + t.toString());
				alTide.add(t);
			}
		}
		return alTide;
	}

	public static void setTides(ArrayList<Tide> tides) {
		StaticVariables.tides = tides;
	}

	public static ArrayList<Beach> getBeaches() {
		return beaches;
	}

	public static void setBeaches(ArrayList<Beach> beaches) {
		StaticVariables.beaches = beaches;
	}

	public static ArrayList<Beach> getLocationBeaches() {
		return locationBeaches;
	}

	public static void setLocationBeaches(ArrayList<Beach> locationBeaches) {
		StaticVariables.locationBeaches = locationBeaches;
	}

	public static boolean isClickComm() {
		// Returns true once after setClickComm(true), then false until it is set again.
		if (clickComm) {
			clickComm = false;
			return true;
		} else
			return clickComm;
	}

	public static void setClickComm(boolean clickComm) {
		StaticVariables.clickComm = clickComm;
	}

	public static Location getLocation() {
		return loc;
	}

	public static void setLocation(Location loc) {
		StaticVariables.loc = loc;
	}

	public static CameraPosition getMapCamera() {
		return mapCamera;
	}

	public static void setMapCamera(CameraPosition mapCamera) {
		StaticVariables.mapCamera = mapCamera;
	}

	public static boolean isPostbool() {
		return postbool;
	}

	public static void setPostbool(boolean postbool) {
		StaticVariables.postbool = postbool;
	}

	public static int getTimeToAdd() {
		return timeToAdd;
	}

	public static void setTimeToAdd(int timeToAdd) {
		StaticVariables.timeToAdd = timeToAdd;
	}

}
