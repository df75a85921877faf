/*
 * Drives the map screen the way a user would and checks what the map, dialogs, toasts and app
 * storage then hold. Every test starts from Ui.reset in setUp, and most log in from the launcher
 * with Ui.login. The labels and tap helpers read markers as TextView children of the map
 * fragment's inner view group, and read an open info window as a FrameLayout appended after them.
 * The later tests call InternalStorageBeaches, InternalStorageFav and BeachMarkerOverlay directly.
 * One of them seeds the beach store before logging in, so the map shows only the seeded beaches.
 */
package net.dalmevia.Playas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dalmevia.Playas.activities.beachActivity;
import net.dalmevia.Playas.activities.startActivity;
import net.dalmevia.Playas.overlays.BeachMarkerOverlay;
import net.dalmevia.Playas.storage.InternalStorageBeaches;
import net.dalmevia.Playas.storage.InternalStorageFav;
import net.dalmevia.Playas.storage.SharedPreferencesHelper;
import net.dalmevia.Playas.storage.StaticVariables;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pl.mg6.android.maps.extensions.SupportMapFragment;

import stubservers.GeocodeServer;

/** Jobs 6 to 12 on the map screen, then the storage and clustering rules they rest on. */
@RunWith(AppTestRunner.class)
public class MapJobsTest {

	/**
	 * Used as a camera target and as a favourite's position. At zoom 12 around it, the La Concha
	 * marker stands alone and can be tapped by its title.
	 */
	private static final LatLng CONCHA = new LatLng(43.3177, -1.9860);
	private Context context;

	@Before
	public void setUp() throws Exception {
		// Must run first: it makes AsyncTasks run inside execute() and clears the static beaches
		// and location, so no state from an earlier test leaks in.
		Ui.reset();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void beachesAreFetchedStoredAndClusteredThenReadLocallyOnTheNextStart() throws Exception {
		// Ui.login types the credentials, clicks log-in and returns the activity that the launcher
		// started.
		Activity map = Ui.login("ana", "secreto");
		assertEquals("Hola, Ana", Ui.text(map, R.id.tvUsername));
		// The server's list is written to internal storage during log-in: 20 beaches, which the
		// starting camera shows as two clusters of 18 and 2.
		assertEquals(20, new InternalStorageBeaches(context).getBeaches().size());
		assertEquals(Arrays.asList("18", "2"), labels(map));
		// A cluster's info window lists three titles in alphabetical order and then counts the
		// rest: 3 named plus "15 más" makes up the 18.
		assertEquals("A Lanzada\nCalblanque\nEl Miracle\ny 15 más...", tap(map, "18"));
		assertEquals("Las Canteras\nMaspalomas", tap(map, "2"));
		// The ad container's first child is an ImageView holding a bitmap 480 pixels wide.
		ImageView ad = (ImageView) ((ViewGroup) map.findViewById(R.id.llAd)).getChildAt(0);
		assertEquals(480, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());

		// The stored copy is newer than the server's lastupdate: the next start shows it, not the server's.
		new InternalStorageBeaches(context).removeBeach(new Beach("Maspalomas", "San Bartolomé de Tirajana"));
		// With Maspalomas removed from the stored copy, the cluster of 2 keeps one beach and so
		// shows as a single marker labelled with its title.
		Activity again = Ui.next(Ui.open(startActivity.class));
		assertEquals(Arrays.asList("18", "Las Canteras"), labels(again));
	}

	@Test
	public void satelliteTogglesAndIsRemembered() throws Exception {
		Activity map = Ui.login("ana", "secreto");
		// The map starts as hybrid. The satellite button switches it to normal, the choice
		// survives a new start, and a second click switches it back.
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, Ui.googleMap(map).getMapType());
		Ui.click(map, R.id.ibSatelite);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, Ui.googleMap(map).getMapType());
		Activity again = Ui.next(Ui.open(startActivity.class));
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, Ui.googleMap(again).getMapType());
		Ui.click(again, R.id.ibSatelite);
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, Ui.googleMap(again).getMapType());
	}

	@Test
	public void searchListsBeachesThenPlacesAndABeachRowLeadsToItsDialog() throws Exception {
		Activity map = Ui.login("ana", "secreto");
		// The first click on the search button only opens the search field. The Enter key then
		// submits the query, and Ui.idle is needed because dispatchKeyEvent does not run the
		// looper.
		Ui.click(map, R.id.ibSearch);
		Ui.type(map, R.id.etSearch, "Valencia");
		map.findViewById(R.id.etSearch).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Ui.idle();
		ListView results = results(map);
		// Beach matches are listed before geocoded places, each row as "name,\nplace".
		assertEquals(Arrays.asList("Playa - La Malvarrosa,\nValencia", "Valencia,\nSpain"), rows(results));

		// Clicking the beach row animates the camera to that beach at zoom 12, which leaves its
		// marker unclustered and labelled with its full title.
		results.performItemClick(row(results), 0, 0);
		Ui.idle();
		CameraPosition camera = Ui.googleMap(map).getCameraPosition();
		assertEquals(39.478, camera.target.latitude, 1e-9);
		assertEquals(-0.324, camera.target.longitude, 1e-9);
		assertEquals(12, camera.zoom, 0);
		tap(map, "Playa - La Malvarrosa");
		assertTrue(Ui.dialog().isShowing());
		assertNotNull(Ui.find(Ui.dialog().getWindow().getDecorView(), "La Malvarrosa"));
		Ui.dialog().dismiss();

		// A one-letter query gives an adapter with no rows.
		search(map, "V");
		assertEquals(0, results(map).getAdapter().getCount());
		// GeocodeServer.down is static, so the finally block restores it; otherwise every later
		// geocoding call would fail too.
		GeocodeServer.down = true;
		try {
			search(map, "Valencia");
			assertEquals(context.getString(R.string.conectionError), Ui.toast());
		} finally {
			GeocodeServer.down = false;
		}
	}

	@Test
	public void beachDialogOpensTheBeachOrItsNewComment() throws Exception {
		Activity map = Ui.login("ana", "secreto");
		// Zoom 12 is above the clustering threshold tested below, so La Concha has its own marker.
		camera(map, CONCHA, 12);
		tap(map, "La Concha");
		assertNotNull(Ui.find(Ui.dialog().getWindow().getDecorView(), "Donostia-San Sebastián"));
		// The info button starts beachActivity for the tapped beach and dismisses the dialog.
		Ui.clickInDialog(context.getString(R.string.info));
		Activity beach = Ui.next(map);
		assertTrue(beach instanceof beachActivity);
		assertEquals("La Concha", Ui.text(beach, R.id.tvBeachNameLabel));
		assertFalse(Ui.dialog().isShowing());

		tap(map, "La Concha");
		// The add-info button opens the beach screen, whose latest dialog is then the new-comment
		// form.
		Ui.clickInDialog(context.getString(R.string.addinfo));
		Ui.next(map);
		assertNotNull(Ui.find(Ui.dialog().getWindow().getDecorView(), context.getString(R.string.newcomment)));
	}

	@Test
	public void favouritesMenuOpensTheBeachAndItsStarRemovesAndReadds() throws Exception {
		// The favourite is stored before start, so the favourites menu has one row without any
		// clicking.
		InternalStorageFav favs = new InternalStorageFav(context);
		favs.setFavourite(new Favourite("La Concha", 1, CONCHA));
		// A stored log-in; the map's beach task waits, so the menu opens before the beaches load.
		new SharedPreferencesHelper(context).setUser("ana");
		new SharedPreferencesHelper(context).setPassword("secreto");
		List<Runnable> held = new ArrayList<Runnable>();
		// Replaces the inline executor set by Ui.reset: tasks are collected rather than run, so
		// the beaches are still unloaded when the row is clicked.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		Activity map = Ui.next(Ui.open(startActivity.class));
		Ui.click(map, R.id.ibFavourites);
		View row = row((ListView) map.findViewById(R.id.lvFavourites));
		assertEquals("La Concha", Ui.text(row, R.id.tvRowContent));
		// Before the beaches load, a favourite's row only shows a toast.
		row.performClick();
		assertEquals("Wait for the beaches to load", Ui.toast());

		// Running the held tasks and then idling delivers their results. After that the same row
		// opens the beach's dialog.
		for (Runnable r : held)
			r.run();
		Ui.idle();
		row.performClick();
		assertNotNull(Ui.find(Ui.dialog().getWindow().getDecorView(), "Donostia-San Sebastián"));
		View star = row.findViewById(R.id.ibRowContent);
		// The star toggles the favourite. The first click removes it from storage and the second
		// stores it again with the same id.
		star.performClick();
		assertTrue(favs.getFavourite().isEmpty());
		star.performClick();
		assertEquals(1, favs.getFavourite().get(0).getId());
	}

	@Test
	public void backClosesTutorialMenuResultsAndSearchThenExits() throws Exception {
		Activity map = Ui.login("ana", "secreto");
		ViewGroup tutorial = (ViewGroup) map.findViewById(R.id.llTutorial);
		// The tutorial button adds one view to llTutorial, and its cancel button removes it.
		Ui.click(map, R.id.ibTutorial);
		assertEquals(1, tutorial.getChildCount());
		Ui.click(map, R.id.bCancelTutorial);
		assertEquals(0, tutorial.getChildCount());

		Ui.click(map, R.id.ibSearch);
		search(map, "Valencia");
		Ui.click(map, R.id.ibFavourites);
		Ui.click(map, R.id.ibTutorial);
		// Child 1 of sMenu is taken as the menu panel, whose visibility is checked below.
		View menu = ((ViewGroup) map.findViewById(R.id.sMenu)).getChildAt(1);
		// Each back press closes one layer, most recently opened first: tutorial, menu, search
		// results, search field, and then an exit dialog.
		back(map);
		assertEquals(0, tutorial.getChildCount());
		assertEquals(View.VISIBLE, menu.getVisibility());
		back(map);
		assertEquals(View.GONE, menu.getVisibility());
		back(map);
		assertEquals(null, results(map).getAdapter());
		back(map);
		assertEquals(View.INVISIBLE, map.findViewById(R.id.etSearch).getVisibility());
		back(map);
		Ui.clickInDialog(context.getString(R.string.accept));
		assertTrue(map.isFinishing());
	}

	@Test
	public void aLocationFixMovesTheCameraOnceAndIsKept() throws Exception {
		Activity map = Ui.login("ana", "secreto");
		// Only the first GPS reading moves the camera, to zoom 10. Later readings just replace the
		// location kept in StaticVariables.
		Ui.fix(map, 43.3177, -1.9860);
		Ui.fix(map, 36.72, -4.407);
		CameraPosition camera = Ui.googleMap(map).getCameraPosition();
		assertEquals(43.3177, camera.target.latitude, 1e-9);
		assertEquals(10, camera.zoom, 0);
		assertEquals(36.72, StaticVariables.getLocation().getLatitude(), 1e-9);
	}

	// The rules.

	@Test
	public void beachStoreRoundTripAndReplaceRule() {
		InternalStorageBeaches store = new InternalStorageBeaches(context);
		// With no last-update time stored yet, replaceDB returns true even for time 0.
		assertTrue(store.replaceDB(0));
		Beach a = new Beach(8, "Sant Sebastià", new LatLng(41.238, 1.811), "Sitges", true, false, true, false);
		Beach b = new Beach(13, "Calblanque", new LatLng(37.605, -0.753), "Cartagena", false, true, false, true);
		Beach c = new Beach(4, "Riazor", new LatLng(43.369, -8.409), "A Coruña", true, false, false, false);
		store.setBeaches(new ArrayList<Beach>(Arrays.asList(a, b)));
		store.setBeach(c);
		// setBeach appends a new beach but ignores one already stored, so the store keeps a, b, c
		// in insertion order.
		store.setBeach(a); // already stored
		List<Beach> read = store.getBeaches();
		assertEquals(3, read.size());
		assertEquals(a.toString() + b + c, read.get(0).toString() + read.get(1) + read.get(2));
		store.setLastUpdateNow();
		long now = System.currentTimeMillis();
		// After setLastUpdateNow, a server time one minute older does not replace the store and
		// one a minute newer does. The minute's margin keeps the result clear of clock rounding.
		assertFalse(store.replaceDB(now - 60000));
		assertTrue(store.replaceDB(now + 60000));
	}

	@Test
	public void favouritesAreAddedOnceAndRemoved() {
		InternalStorageFav favs = new InternalStorageFav(context);
		favs.setFavourite(new Favourite("La Concha", 1, CONCHA));
		favs.setFavourite(new Favourite("Riazor", 4, new LatLng(43.369, -8.409)));
		// Adding an equal favourite again is ignored, which leaves 2.
		favs.setFavourite(new Favourite("La Concha", 1, CONCHA));
		assertEquals(2, favs.getFavourite().size());
		// Removal matches by value: a new Favourite equal to the stored one removes it, and
		// Riazor's name, id and coordinates come back unchanged.
		favs.removeFavourite(new Favourite("La Concha", 1, CONCHA));
		Favourite left = favs.getFavourite().get(0);
		assertEquals("Riazor 4 43.369 -8.409 1", left.getName() + " " + left.getId() + " " + left.getGp().latitude + " "
				+ left.getGp().longitude + " " + favs.getFavourite().size());
		favs.removeFavourite(left);
		assertTrue(favs.getFavourite().isEmpty());
		// i runs from 10 to 49, so 40 entries are written and all 40 must be read back.
		for (int i = 10; i < 50; i++) // over 1024 characters in the file
			favs.setFavourite(new Favourite("Playa " + i, i, CONCHA));
		assertEquals(40, favs.getFavourite().size());
	}

	@Test
	public void markersClusterBelowZoom11Only() throws Exception {
		InternalStorageBeaches store = new InternalStorageBeaches(context);
		// The two beaches differ only by 0.001° of latitude, about 111 m.
		store.setBeaches(new ArrayList<Beach>(Arrays.asList(new Beach(1, "Norte", CONCHA, "X", true, true, true, true),
				new Beach(2, "Sur", new LatLng(43.3167, -1.9860), "X", true, true, true, true))));
		// Marks the seeded list as newer than the server's, so log-in keeps these two beaches.
		store.setLastUpdateNow();
		Activity map = Ui.login("ana", "secreto"); // shows the two stored beaches, 111 m apart
		// Zoom 10.9 merges the pair into one "2" marker. At 11 they split into their titles, and
		// at 10 they merge again, so the threshold is exactly zoom 11.
		camera(map, CONCHA, 10.9f);
		assertEquals(Arrays.asList("2"), labels(map));
		camera(map, CONCHA, 11);
		assertEquals(Arrays.asList("Norte", "Sur"), labels(map));
		camera(map, CONCHA, 10);
		assertEquals(Arrays.asList("2"), labels(map));
		// An overlay with no beaches adds nothing and leaves the existing markers as they were.
		new BeachMarkerOverlay(R.drawable.i_newbeach).setOnMap(((SupportMapFragment) Ui.mapFragment(map)).getExtendedMap()); // no beaches: places nothing
		assertEquals(Arrays.asList("2"), labels(map));
	}

	/** The texts of the marker views on the map: titles, or counts for clusters. */
	private static List<String> labels(Activity a) {
		// Only TextView children are kept, so an open info window (a FrameLayout) is not counted
		// as a marker.
		ViewGroup m = Ui.mapView(a);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < m.getChildCount(); i++)
			if (m.getChildAt(i) instanceof TextView)
				texts.add(((TextView) m.getChildAt(i)).getText().toString());
		return texts;
	}

	/** Taps the marker view with this text; returns the info window's text, if one opened. */
	private static String tap(Activity a, String label) {
		ViewGroup m = Ui.mapView(a);
		Ui.find(m, label).performClick();
		Ui.idle();
		// An info window, when one opens, is the last child, and its text is in its first child. A
		// tap that opens none returns null.
		View last = m.getChildAt(m.getChildCount() - 1);
		return last instanceof FrameLayout ? ((TextView) ((FrameLayout) last).getChildAt(0)).getText().toString() : null;
	}

	private static void camera(Activity a, LatLng target, float zoom) {
		// Idling lets the animation finish and the markers re-cluster before the caller reads
		// them.
		Ui.googleMap(a).animateCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
		Ui.idle();
	}

	private static void search(Activity a, String text) {
		Ui.type(a, R.id.etSearch, text);
		// With the field already open, the search button submits the typed text.
		Ui.click(a, R.id.ibSearch);
	}

	private static ListView results(Activity a) {
		// The results list is llSearch's first child. Its adapter is null once the results are
		// closed.
		return (ListView) ((ViewGroup) a.findViewById(R.id.llSearch)).getChildAt(0);
	}

	private static List<String> rows(ListView lv) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			texts.add(Ui.text(lv.getAdapter().getView(i, null, lv), R.id.tvList));
		return texts;
	}

	/** The first row as the list shows it (laid out by the screen), or as its adapter makes it. */
	private static View row(ListView lv) {
		return lv.getChildCount() > 0 ? lv.getChildAt(0) : lv.getAdapter().getView(0, null, lv);
	}

	private static void back(Activity a) {
		// Idles so that the closing work posted by the back press finishes before the caller
		// checks it.
		a.onBackPressed();
		Ui.idle();
	}
}
