/*
 * Robolectric tests of adding a beach. After login, the add-beach screen opens from the map with
 * the same camera, a tap places a single marker, and pressing add mails the details, which
 * SmtpServer.MAILS captures. A missing name, a missing marker or a down mail server must leave the
 * screen open with nothing sent.
 */
package net.dalmevia.Playas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import net.dalmevia.Playas.activities.addbeachActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubservers.SmtpServer;

/** Job 20: add a beach from the map's menu, mailed to the SMTP stand-in. */
@RunWith(AppTestRunner.class)
public class AddBeachJobTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		Ui.reset();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void aBeachPlacedOnTheMapIsMailedAndTheScreenCloses() throws Exception {
		Activity map = Ui.login("ana", "secreto");
		// A location fix moves the map, and the assertion below expects zoom 10 afterwards.
		Ui.fix(context, 36.72, -4.42);
		CameraPosition camera = Ui.googleMap(map).getCameraPosition();
		assertEquals(10, camera.zoom, 0);

		Activity a = openAddBeach(map);
		// The add-beach map must start at exactly the map screen's camera.
		assertEquals(camera, Ui.googleMap(a).getCameraPosition());
		ViewGroup view = Ui.mapView(a);
		// After two taps the map view has one child whose tag is the last point, so each tap
		// replaces the previous marker.
		tap(a, view.getWidth() / 2, view.getHeight() / 2);
		Point p = new Point(view.getWidth() / 4, view.getHeight() / 3);
		// The expected position is projected from the tap point, and the mail must carry that
		// latitude and longitude.
		LatLng at = Ui.googleMap(a).getProjection().fromScreenLocation(p);
		tap(a, p.x, p.y);
		assertEquals(1, view.getChildCount());
		assertEquals(p, view.getChildAt(0).getTag());

		Ui.type(a, R.id.etBeachName, "Cala Nueva");
		Ui.click(a, R.id.cbSandy);
		Ui.click(a, R.id.cbDisabled);
		Ui.click(a, R.id.bAddBeach);

		assertEquals(1, SmtpServer.MAILS.size());
		SmtpServer.Mail m = SmtpServer.MAILS.get(0);
		assertEquals("newbeach@mail.example", m.to);
		assertTrue(m.data, m.data.contains("Subject: Playa Cala Nueva User ana - 1"));
		// Labels are matched exactly as the app writes them, spacing and spelling included.
		for (String s : new String[] { "User = ana", "Id = 1", "Name =Cala Nueva", at.latitude + ", " + at.longitude,
				"Sandy = true", "Nudist = false", "DiasabledRdy = true" })
			assertTrue(s, m.data.contains(s));
		assertEquals(context.getString(R.string.beachsent), Ui.toast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void aMissingNameOrMarkerOrAServerDownSendsNothingAndTheScreenStays() throws Exception {
		Activity a = openAddBeach(Ui.login("ana", "secreto"));
		String name = context.getString(R.string.errorEditText), marker = context.getString(R.string.errorMap);
		// With neither name nor marker, both errors show in one dialog, separated by a blank line.
		refused(a, name + "\n\n" + marker);
		Ui.type(a, R.id.etBeachName, "Cala Nueva");
		refused(a, marker);
		// A tap at (20, 20) places a marker, so clearing the name leaves only the name error.
		tap(a, 20, 20);
		Ui.type(a, R.id.etBeachName, "");
		refused(a, name);
		assertTrue(SmtpServer.MAILS.isEmpty());

		Ui.type(a, R.id.etBeachName, "Cala Nueva");
		// setDown is reset in finally so later tests can send mail; the failed send must toast the
		// connection error.
		SmtpServer.setDown(true);
		try {
			Ui.click(a, R.id.bAddBeach);
		} finally {
			SmtpServer.setDown(false);
		}
		assertEquals(context.getString(R.string.conectionerror), Ui.toast());
		assertFalse(a.isFinishing());
		assertTrue(SmtpServer.MAILS.isEmpty());
	}

	private static void refused(Activity a, String message) {
		Ui.click(a, R.id.bAddBeach);
		// The message is located as a view showing that text in the dialog's window.
		assertNotNull(message, Ui.find(Ui.dialog().getWindow().getDecorView(), message));
		Ui.clickInDialog(a.getString(R.string.accept));
		assertFalse(Ui.dialog().isShowing());
		assertFalse(a.isFinishing());
	}

	private static Activity openAddBeach(Activity map) throws Exception {
		Ui.click(map, R.id.tvAddBeach);
		Activity a = Ui.next(map);
		assertTrue(a instanceof addbeachActivity);
		return a;
	}

	/** A finger down and up at (x, y) on the map. */
	private static void tap(Activity a, int x, int y) {
		ViewGroup v = Ui.mapView(a);
		// Both events use time 0. Ui.idle then runs queued work so the marker exists before the
		// caller checks.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		Ui.idle();
	}
}
