/*
 * Robolectric tests that drive the account screens through Ui against the servers started by
 * AppTestRunner. They cover logging in, a wrong password, an unreachable server, a remembered
 * login, registration checks, password recovery with a mailed key, a password change and logging
 * out. A final test checks the shape of RestClient's requests. Each test begins with Ui.reset and
 * takes the application context for string lookups and preferences.
 */
package net.dalmevia.Playas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dalmevia.Playas.activities.changepasswordActivity;
import net.dalmevia.Playas.activities.mapActivity;
import net.dalmevia.Playas.activities.newuserActivity;
import net.dalmevia.Playas.activities.recoverypassActivity;
import net.dalmevia.Playas.activities.startActivity;
import net.dalmevia.Playas.restclient.RequestMethod;
import net.dalmevia.Playas.restclient.RestClient;
import net.dalmevia.Playas.storage.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubservers.SmtpServer;

/** Jobs 1 to 5: log in, register, recover and change a password, log out. */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		Ui.reset();
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Shortcut for the string resources that expected toast texts are built from.
	 */
	private String s(int id) {
		return context.getString(id);
	}

	@Test
	public void logInOpensTheMapAndStoresTheUser() throws Exception {
		// Ui.login returns the activity opened after login; the test expects the stored id for
		// this user to be "1".
		Activity map = Ui.login("ana", "secreto");
		assertTrue(map instanceof mapActivity);
		SharedPreferencesHelper sph = new SharedPreferencesHelper(context);
		assertEquals("ana", sph.getUser());
		assertEquals("secreto", sph.getPassword());
		assertEquals("1", sph.getId());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		Activity start = Ui.open(startActivity.class);
		Ui.type(start, R.id.etUsername, "ana");
		// Pressing Enter on the username field must move focus to the password field.
		start.findViewById(R.id.etUsername).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(start.findViewById(R.id.etPassword).isFocused());
		Ui.type(start, R.id.etPassword, "mal");
		Ui.click(start, R.id.bLogin);
		assertEquals(context.getString(R.string.errorlogin), Ui.toast());
		// No activity was launched, and the stored user is still the text "null", not a Java null.
		assertNull(Ui.next(start));
		assertEquals("null", new SharedPreferencesHelper(context).getUser());
	}

	/** The server's URL is a resource, so the server is made unreachable as by a dead network. */
	@Test
	public void serverDownGivesConnectionError() throws Exception {
		// Ui.unreachable returns the previous ProxySelector, which is restored in finally so later
		// tests reach the servers again.
		ProxySelector old = Ui.unreachable(18080);
		try {
			Activity start = Ui.open(startActivity.class);
			Ui.type(start, R.id.etUsername, "ana");
			Ui.type(start, R.id.etPassword, "secreto");
			Ui.click(start, R.id.bLogin);
			assertEquals(s(R.string.conectionError), Ui.toast());
			assertNull(Ui.next(start));
		} finally {
			ProxySelector.setDefault(old);
		}
	}

	@Test
	public void storedUserSkipsTheLoginScreen() throws Exception {
		SharedPreferencesHelper sph = new SharedPreferencesHelper(context);
		sph.setUser("ana");
		sph.setPassword("secreto");
		sph.setId("1");
		Activity start = Ui.open(startActivity.class);
		// With user, password and id already stored, the start screen goes straight to the map.
		assertTrue(Ui.next(start) instanceof mapActivity);
	}

	/**
	 * Fills the four registration fields and presses register; empty strings exercise the
	 * empty-field checks.
	 */
	private static void form(Activity a, String user, String password, String repeat, String email) {
		Ui.type(a, R.id.etUsername, user);
		Ui.type(a, R.id.etPassword, password);
		Ui.type(a, R.id.etRePassword, repeat);
		Ui.type(a, R.id.etEmail, email);
		Ui.click(a, R.id.bRegister);
	}

	@Test
	public void registerThenLogIn() throws Exception {
		Activity start = Ui.open(startActivity.class);
		Ui.click(start, R.id.bRegister);
		Activity reg = Ui.next(start);
		assertTrue(reg instanceof newuserActivity);
		// A successful registration toasts and finishes the screen, and the test expects the new
		// account's id to be "3".
		form(reg, "marta", "arena", "arena", "marta@example.com");
		assertEquals(s(R.string.registersuccesful), Ui.toast());
		assertTrue(reg.isFinishing());
		Ui.login("marta", "arena");
		assertEquals("3", new SharedPreferencesHelper(context).getId());
	}

	@Test
	public void registerFieldChecksAndTakenName() throws Exception {
		Activity reg = Ui.open(newuserActivity.class);
		form(reg, "", "", "", "");
		// With every field empty, all errors appear at once, joined by newlines in a fixed order;
		// an empty email fails both its empty check and its format check.
		assertEquals(s(R.string.errorusername) + "\n" + s(R.string.errorpassword) + "\n" + s(R.string.errorrepassword) + "\n"
				+ s(R.string.erroremailempty) + "\n" + s(R.string.erroremail), Ui.toast());
		// 129 characters trips the length checks for username, password and email, and the repeat
		// "b" adds the mismatch error last.
		String long129 = new String(new char[129]).replace('\0', 'a');
		form(reg, long129, long129, "b", long129 + "@example.com");
		assertEquals(s(R.string.errorusernamelength) + "\n" + s(R.string.errorpasswordlength) + "\n" + s(R.string.erroremaillength)
				+ "\n" + s(R.string.errorpassrepass), Ui.toast());
		// The server refuses a username that already exists, and the screen stays open.
		form(reg, "luis", "otra", "otra", "otro@example.com");
		assertEquals(s(R.string.errorusernameexists), Ui.toast());
		assertFalse(reg.isFinishing());
	}

	/**
	 * Opens recovery through the start screen's request-password button and checks the screen
	 * type.
	 */
	private static Activity recovery() throws Exception {
		Activity start = Ui.open(startActivity.class);
		Ui.click(start, R.id.bRequestPass);
		Activity rec = Ui.next(start);
		assertTrue(rec instanceof recoverypassActivity);
		return rec;
	}

	private static void newPassword(Activity rec, String key, String password, String repeat) {
		Ui.type(rec, R.id.etKey, key);
		Ui.type(rec, R.id.etPassword, password);
		Ui.type(rec, R.id.etRePassword, repeat);
		Ui.click(rec, R.id.bChangePass);
	}

	@Test
	public void recoverThePasswordWithTheMailedKey() throws Exception {
		Activity rec = recovery();
		Ui.type(rec, R.id.etUsername, "luis");
		Ui.click(rec, R.id.bUsername);
		assertEquals(s(R.string.succeskey), Ui.toast());
		assertEquals(1, SmtpServer.MAILS.size());
		assertEquals("luis@example.com", SmtpServer.MAILS.get(0).to);
		// The key is the run of digits after "key: " in the body captured by SmtpServer, and that
		// same key unlocks the password change.
		Matcher m = Pattern.compile("key: (\\d+)").matcher(SmtpServer.MAILS.get(0).data);
		assertTrue(m.find());
		newPassword(rec, m.group(1), "marea", "marea");
		assertEquals(s(R.string.passwordsuccess), Ui.toast());
		assertTrue(rec.isFinishing());
		// Logging in with the new password shows the server stored it.
		assertTrue(Ui.login("luis", "marea") instanceof mapActivity);
	}

	@Test
	public void recoveryRefusesAWrongKeyAMismatchAndEmptyFields() throws Exception {
		Activity rec = recovery();
		// With a rejected key, matching passwords give the key error. A mismatch is reported
		// instead of the key error, and empty passwords list both empty-field errors.
		newPassword(rec, "1", "marea", "marea");
		assertEquals(s(R.string.keyerror), Ui.toast());
		newPassword(rec, "1", "marea", "ola");
		assertEquals(s(R.string.renewpassworderror), Ui.toast());
		newPassword(rec, "1", "", "");
		assertEquals(s(R.string.errorpassword) + "\n" + s(R.string.errorrepassword), Ui.toast());
		assertFalse(rec.isFinishing());
	}

	@Test
	public void changeThePasswordFromTheMapMenu() throws Exception {
		Activity map = Ui.login("ana", "secreto");
		Ui.click(map, R.id.tvChangePass);
		Activity change = Ui.next(map);
		assertTrue(change instanceof changepasswordActivity);
		Ui.type(change, R.id.etOldPassword, "mal");
		Ui.type(change, R.id.etPassword, "duna");
		Ui.type(change, R.id.etRePassword, "duna");
		Ui.click(change, R.id.bChangePass);
		// A wrong old password gives the old-password text joined to the generic error by ". ".
		assertEquals(s(R.string.oldpassword) + ". " + s(R.string.error), Ui.toast());
		Ui.type(change, R.id.etOldPassword, "secreto");
		Ui.type(change, R.id.etPassword, "");
		Ui.click(change, R.id.bChangePass);
		// An empty new password against a filled repeat gives the mismatch error.
		assertEquals(s(R.string.renewpassworderror), Ui.toast());
		Ui.type(change, R.id.etPassword, "duna");
		Ui.click(change, R.id.bChangePass);
		assertEquals(s(R.string.passwordsuccess), Ui.toast());
		SharedPreferencesHelper sph = new SharedPreferencesHelper(context);
		assertEquals("duna", sph.getPassword());
		// Clearing the stored login is needed because with it the start screen would skip to the
		// map, as storedUserSkipsTheLoginScreen shows.
		sph.clear();
		assertTrue(Ui.login("ana", "duna") instanceof mapActivity);
	}

	/** Logging out clears every preference: the "null" defaults come back, and satellite is on again. */
	@Test
	public void logOutFromTheMapMenu() throws Exception {
		Activity map = Ui.login("ana", "secreto");
		SharedPreferencesHelper sph = new SharedPreferencesHelper(context);
		// Satellite is turned off first so the test can see logging out restore it to on.
		sph.setSatellite(false);
		Ui.click(map, R.id.tvLogout);
		// Logging out asks for confirmation in a dialog first.
		Ui.clickInDialog(s(R.string.accept));
		Activity start = Ui.next(map);
		assertTrue(start instanceof startActivity);
		assertTrue(map.isFinishing());
		assertEquals("null", sph.getUser());
		assertEquals("null", sph.getPassword());
		assertEquals("null", sph.getId());
		assertTrue(sph.getSatellite());
		// The new start screen stays put because nothing is stored any more.
		assertNull(Ui.next(start));
	}

	/** GET and DELETE send the params in the query, POST and PUT in a form body; a 4xx keeps its status and body. */
	@Test
	public void restClientMethodsParamsAndReplies() throws Exception {
		final StringBuilder seen = new StringBuilder();
		// Port 0 lets the system choose a free port. The handler records the method, raw query,
		// body and X_H header, then answers 409 with the body "taken".
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			seen.append(ex.getRequestMethod()).append(' ').append(ex.getRequestURI().getRawQuery()).append(' ')
					.append(new String(ex.getRequestBody().readAllBytes(), "UTF-8")).append(' ').append(ex.getRequestHeaders().getFirst("X_H")).append('\n');
			byte[] body = "taken".getBytes("UTF-8");
			ex.sendResponseHeaders(409, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			for (RequestMethod m : RequestMethod.values()) {
				RestClient c = new RestClient("http://127.0.0.1:" + server.getAddress().getPort() + "/api");
				c.addParam("a", "x y");
				c.addParam("b", "ñ");
				c.addHeader("X_H", "h");
				c.execute(m);
				assertEquals(409, c.getResponseCode());
				assertEquals("taken", c.getResponse());
			}
		} finally {
			server.stop(0);
		}
		// GET and DELETE show the encoded params in the query with an empty body, while POST and
		// PUT show a null query and the form body. The header arrives every time, and the order
		// follows RequestMethod.values().
		assertEquals("GET a=x+y&b=%C3%B1  h\nPOST null a=x+y&b=%C3%B1 h\nPUT null a=x+y&b=%C3%B1 h\nDELETE a=x+y&b=%C3%B1  h\n",
				seen.toString());
		// A closed port makes execute throw, and the fresh client keeps a null body and code 0.
		RestClient none = new RestClient("http://127.0.0.1:" + Ui.closedPort() + "/api");
		try {
			none.execute(RequestMethod.GET);
		} catch (Exception expected) {
		}
		assertNull(none.getResponse());
		assertEquals(0, none.getResponseCode());
	}
}
