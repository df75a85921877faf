/*
 * Static helpers that act like a user on Robolectric activities. Ui.reset must come first in each
 * test, because it fixes how AsyncTasks run and clears the static app state. Most actions idle the
 * main looper afterwards, so that results posted by the app's tasks are delivered before the
 * caller checks anything. open, next and login chain screens: each builds the activity the
 * previous one started.
 */
package net.dalmevia.Playas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import net.dalmevia.Playas.storage.StaticVariables;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubservers.AppServer;
import stubservers.SmtpServer;

/** What a person does on the screen, for the job tests. */
public final class Ui {

	private Ui() {
	}

	/** Fresh server data; the app's AsyncTasks run inside execute(), their results at idle(). */
	public static void reset() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AppServer.reset();
		SmtpServer.MAILS.clear();
		// A new process: nothing loaded or located yet (the sandbox keeps statics between tests).
		StaticVariables.setBeaches(null);
		StaticVariables.setLocation(null);
		// The app's clock (Robolectric's starts in 1970) shows the real time, a second after the
		// server's beaches were last updated (both in whole seconds).
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 1000);
	}

	public static void idle() {
		// Runs everything queued on the main looper, including work posted by tasks that run
		// during the idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static <T extends Activity> T open(Class<T> activity) {
		// setup() takes the activity through create, start, resume and visible.
		T a = Robolectric.buildActivity(activity).setup().get();
		idle();
		return a;
	}

	/** Opens the activity that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static Activity next(Activity from) throws Exception {
		// The started intent is taken off the queue, so a second call on the same activity returns
		// null unless the app started another one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			return null;
		// Only explicit intents work here: the target class comes from the intent's component
		// name.
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		idle();
		return a;
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text without idling. Callers click afterwards, and the click runs the looper.
	 */
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	public static String toast() {
		CharSequence t = ShadowToast.getTextOfLatestToast();
		return t == null ? null : t.toString();
	}

	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks the button of the latest dialog that shows this text. */
	public static void clickInDialog(String text) {
		// The text must belong to a visible view in the dialog's window.
		View b = find(dialog().getWindow().getDecorView(), text);
		b.performClick();
		idle();
	}

	/** The first visible view below root whose text is the given one, or null. */
	public static View find(View root, String text) {
		// A depth-first search in child order, so the first match wins and hidden subtrees are
		// never searched.
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
	}

	/** Logs in from the launcher as a person would and returns the map screen that opens. */
	public static Activity login(String user, String password) throws Exception {
		Activity start = open(net.dalmevia.Playas.activities.startActivity.class);
		type(start, R.id.etUsername, user);
		type(start, R.id.etPassword, password);
		click(start, R.id.bLogin);
		return next(start);
	}

	/** The v2 map of the screen's map fragment (R.id.mapview). */
	public static GoogleMap googleMap(Activity a) {
		// getMap returns the v2 map directly, without a callback.
		return ((SupportMapFragment) mapFragment(a)).getMap();
	}

	/** The stand-in's map view: one labelled view per marker, the info window. */
	public static ViewGroup mapView(Activity a) {
		// The markers and info window live in the first child of the fragment's root view.
		return (ViewGroup) ((ViewGroup) mapFragment(a).getView()).getChildAt(0);
	}

	static Fragment mapFragment(Activity a) {
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.mapview);
	}

	/**
	 * Makes the stand-in on this port unreachable the way a dead network does: its sockets go
	 * through a SOCKS proxy on a closed port, and their connect fails. Returns the selector to put back.
	 */
	public static ProxySelector unreachable(final int port) throws Exception {
		// Only connections to the given port go through a SOCKS proxy on a closed port and are
		// refused. All others connect directly. The caller must restore the returned selector,
		// because the default is global.
		final int closed = closedPort();
		ProxySelector old = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(uri.getPort() != port ? Proxy.NO_PROXY
						: new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", closed)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, java.io.IOException e) {
			}
		});
		return old;
	}

	public static int closedPort() throws Exception {
		// Port 0 lets the system choose a free port. Closing the socket leaves nothing listening
		// there.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** A GPS fix, delivered through Android's LocationManager. */
	public static void fix(Context c, double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// Stamping the reading with the current time makes it a fresh location.
		l.setTime(System.currentTimeMillis());
		// simulateLocation hands the reading to the app's registered listeners, and idle runs what
		// they post.
		shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle();
	}
}
