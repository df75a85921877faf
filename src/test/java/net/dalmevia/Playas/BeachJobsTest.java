/*
 * Robolectric tests, in a Spanish locale, of the beach screens reached from the map. They cover
 * the summary with comments, flag, jellyfish, rating stars, next tide and ad; the favourite star;
 * new comments and ratings; and the all-comments list. Server data is seeded and read through
 * AppServer's private static members by reflection. The device clock is set so that comment ages
 * come out exact. The rule tests run RestAsyncTaskComments directly for beach 2 and read the icons
 * and rows it fills.
 */
package net.dalmevia.Playas;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.dalmevia.Playas.asynctask.RestAsyncTaskComments;
import net.dalmevia.Playas.restclient.RequestMethod;
import net.dalmevia.Playas.storage.InternalStorageFav;
import net.dalmevia.Playas.storage.StaticVariables;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubservers.AppServer;

/** Jobs 13 to 16: beach summary, favourite star, new comment and rating, all comments; then their rules. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "es-rES")
public class BeachJobsTest {

	private static final double LAT = 43.3177, LNG = -1.9860; // La Concha, beach 1
	/**
	 * Star drawables the tests expect: three full, one half (ratingef) and one empty (ratinge).
	 */
	private static final String[] F = { "ratingf", "ratingf", "ratingf", "ratingef", "ratinge" };

	private Context app;
	private Activity map;
	private long now;
	private LinearLayout list; // comment rows that load() filled

	@Before
	public void setUp() throws Exception {
		Ui.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void summaryShowsTheBeachItsNewestCommentsFlagJellyfishRatingTideAndAd() throws Exception {
		// Comment ages are measured from this clock, so the expected date texts hold whenever the
		// test runs.
		clock(Instant.now().getEpochSecond());
		call("rate", 1, 1, 3.0);
		// These comments are 600, 300 and 0 seconds old. Two red flags within 30 minutes outvote
		// one yellow, and the jellyfish mark on the newest shows the jellyfish icon.
		comment(1, "luis", 600, "roja", 0);
		comment(1, "ana", 300, "roja", 0);
		comment(1, "luis", 0, "amarilla", 1);
		Activity b = open(R.string.info);
		assertEquals("La Concha", Ui.text(b, R.id.tvBeachNameLabel));
		assertEquals("Donostia-San Sebastián", Ui.text(b, R.id.tvNombre));
		// The icon names follow the beach's flags: disabled access and blue flag are on, and
		// nudist and sandy are off, so the rocky icon shows.
		assertEquals(asList("i_disca", "i_blueflag", "i_nudist_n", "i_rocky_n"),
				asList(img(b, R.id.ivDiscapa), img(b, R.id.ivBanderaAzul), img(b, R.id.ivNudist), img(b, R.id.ivSandy)));
		assertEquals(asList("Hace menos de 1 minuto", "Hace 5 minutos", "Hace 10 minutos", "Hace 2 horas"), texts(b.findViewById(R.id.llComments), R.id.tvCommentDate));
		assertEquals("bandera_roja", img(b, R.id.ivBandera));
		assertEquals("i_medusa", img(b, R.id.ivMedusa));
		assertEquals(asList(F), stars(b));
		// nextTide finds the first tide after now in Madrid time, using the same tide data the
		// server returns.
		assertEquals(nextTide(), Ui.text(b, R.id.tvHoraTide));
		ImageView ad = (ImageView) ((ViewGroup) b.findViewById(R.id.llAdBeach)).getChildAt(0);
		// The ad is recognised by its bitmap width of 480.
		assertEquals(480, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void summaryErrorGivesAToastAndARetryButtonThatWorks() throws Exception {
		Map<?, ?> beaches = (Map<?, ?>) field("beaches");
		map();
		// Beach 1 is removed after the map has loaded, so the marker is still there but its
		// summary request fails.
		beaches.remove(1);
		Activity b = beach(R.string.info);
		assertEquals(app.getString(R.string.errorcomments), Ui.toast());
		// The retry view is found by its two-line text; after AppServer.reset restores the data,
		// clicking it loads two comments.
		View retry = Ui.find(b.findViewById(R.id.llComments), app.getString(R.string.tryagain1) + "\n" + app.getString(R.string.tryagain2));
		AppServer.reset();
		retry.performClick();
		Ui.idle();
		assertEquals(2, texts(b.findViewById(R.id.llComments), R.id.tvCommentContent).size());
	}

	@Test
	public void favouriteStarAddsAndRemovesTheBeachAndTheMapMenuAgrees() throws Exception {
		Activity b = open(R.string.info);
		Ui.click(b, R.id.ibFavourite);
		// The star's tag is "on" or "off" and follows whether the beach is a favourite.
		assertEquals("on", b.findViewById(R.id.ibFavourite).getTag());
		Ui.click(map, R.id.ibFavourites);
		ListAdapter menu = ((android.widget.ListView) map.findViewById(R.id.lvFavourites)).getAdapter();
		assertEquals(1, menu.getCount());
		assertEquals("La Concha", ((Favourite) menu.getItem(0)).getName());
		// Opening the beach from the favourites menu must show the star already on.
		menu.getView(0, null, null).performClick();
		Ui.clickInDialog(app.getString(R.string.info));
		b = Ui.next(map);
		assertEquals("on", b.findViewById(R.id.ibFavourite).getTag());
		Ui.click(b, R.id.ibFavourite);
		assertEquals("off", b.findViewById(R.id.ibFavourite).getTag());
		// Turning the star off removes the beach from internal storage and from the menu list.
		assertEquals(0, new InternalStorageFav(app).getFavourite().size());
		Ui.click(map, R.id.ibFavourites);
		assertEquals(0, ((android.widget.ListView) map.findViewById(R.id.lvFavourites)).getAdapter().getCount());
	}

	@Test
	public void newCommentNeedsContentAndNearnessThenRatingIsPostedThenPut() throws Exception {
		clock(Instant.now().getEpochSecond());
		Activity b = open(R.string.addinfo);
		View d = Ui.dialog().getWindow().getDecorView();
		EditText et = (EditText) d.findViewById(R.id.etComment);
		RatingBar rb = (RatingBar) d.findViewById(R.id.rbRating);
		// With no stored rating, the bar starts at 0.
		assertEquals(0f, rb.getRating(), 0);
		// 1501 characters is refused as too long, and empty text is refused next. A fix far from
		// the beach is refused on distance, and a fix near it is accepted.
		et.setText(new String(new char[1501]).replace('\0', 'a'));
		accept(R.string.commentlong);
		et.setText("");
		accept(R.string.errornewcomment);
		et.setText("Bandera roja hoy");
		((Spinner) d.findViewById(R.id.spBandera)).setSelection(3);
		Ui.fix(map, 40.4168, -3.7038);
		accept(R.string.errordistance);
		Ui.fix(map, 43.32, -1.99);
		accept(R.string.newcommentsucces);
		// The new comment goes to the top of the list, and its red flag, at spinner position 3,
		// becomes the flag shown.
		assertEquals("Bandera roja hoy", texts(b.findViewById(R.id.llComments), R.id.tvCommentContent).get(0));
		assertEquals("bandera_roja", img(b, R.id.ivBandera));

		// While postbool is true the first rating is POSTed. It then turns false, so the next
		// rating is a PUT and its dialog starts from the stored 3.5.
		assertTrue(StaticVariables.isPostbool());
		rate(b, 0, 3.5f);
		assertFalse(StaticVariables.isPostbool());
		assertEquals(asList(F), stars(b));
		rate(b, 3.5f, 4.5f);
		assertEquals(asList("ratingf", "ratingf", "ratingf", "ratingf", "ratingef"), stars(b));
	}

	@Test
	public void allCommentsListsReloadsAndTakesANewCommentWithinTwoAndAHalfKm() throws Exception {
		clock(Instant.now().getEpochSecond());
		comment(1, "ana", 60, "ninguna", 0);
		comment(1, "luis", 30, "ninguna", 0);
		comment(1, "ana", 0, "ninguna", 0);
		Activity b = open(R.string.info);
		Ui.click(b, R.id.ibMoreCom);
		Activity all = Ui.next(b);
		View list = all.findViewById(R.id.llCommentsAll);
		// Newest first: the three seeded comments, then the two older ones the server holds.
		assertEquals(asList("ana 0", "luis 30", "ana 60", "Agua limpia y poca gente a primera hora.", "Mucho ambiente por la tarde, mirad la foto."),
				texts(list, R.id.tvCommentContent));
		List<View> images = views(list, R.id.llImage);
		ImageView photo = (ImageView) ((ViewGroup) images.get(4)).getChildAt(0);
		// The fifth row's photo is recognised by its bitmap width of 320.
		assertEquals(320, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		comment(1, "luis", 0, "ninguna", 0);
		// The update button reloads the list and picks up the comment added after the screen
		// opened.
		Ui.click(all, R.id.ibUpdateComAll);
		assertEquals(6, texts(list, R.id.tvCommentContent).size());

		Ui.click(all, R.id.ibNewComAll);
		View d = Ui.dialog().getWindow().getDecorView();
		((EditText) d.findViewById(R.id.etComment)).setText("Medusas en la orilla");
		((CheckBox) d.findViewById(R.id.cbMedusa)).setChecked(true);
		Ui.fix(map, 43.36, LNG); // about 4.7 km away: near enough for the summary, not here
		accept(R.string.errordistance);
		Ui.fix(map, 43.32, -1.99);
		accept(R.string.newcommentsucces);
		assertEquals("Medusas en la orilla", texts(list, R.id.tvCommentContent).get(0));
		assertEquals("Medusas en la orilla", texts(b.findViewById(R.id.llComments), R.id.tvCommentContent).get(0));
		// Pressing again after commenting opens the rating dialog; accepting it sends the rating
		// and dismisses the dialog.
		Ui.click(all, R.id.ibNewComAll);
		Dialog rating = Ui.dialog();
		((RatingBar) rating.findViewById(R.id.rbRating)).setRating(4);
		accept(R.string.ratingsent);
		assertFalse(rating.isShowing());
	}

	// Rules

	@Test
	public void flagIsTheMajorityOfTheLast30MinutesElseTodaysLastGreyElseNoneAndJellyfishOnlyToday() throws Exception {
		// Noon today keeps ages of one or two hours within today, while 86400 and 90000 seconds
		// fall on a previous day.
		clock(LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond());
		// Red 2 to green 1 within 30 minutes gives red. A 1 to 1 tie has no majority, so the
		// latest of today's flags is shown grey, and "ninguna" never counts as a flag. Jellyfish
		// show only when reported today; in the last case everything is older, so no flag and no
		// jellyfish.
		String[][] cases = {
				// oldest first: flag:ago, ...; expected flag, expected jellyfish
				{ "verde:2700 verde:2400 roja:600 roja:300 verde:60", "bandera_roja", null },
				{ "roja:600 verde:300 ninguna:60", "bandera_verde_g", null },
				{ "amarilla:7200 ninguna:3600:1 ninguna:0", "bandera_amarilla_g", "i_medusa" },
				{ "roja:90000:1 ninguna:86400:1", "bandera_null", null },
		};
		for (String[] c : cases) {
			AppServer.reset();
			for (String s : c[0].split(" ")) {
				String[] p = s.split(":");
				comment(2, "luis", Long.parseLong(p[1]), p[0], p.length > 2 ? 1 : 0);
			}
			ImageView[] icons = load(false);
			assertEquals(c[0], asList(c[1], c[2]), asList(img(icons[0]), img(icons[1])));
		}
	}

	@Test
	public void relativeDatesAreNewestFirstInBucketsWithTheSpanishWordOrder() throws Exception {
		clock(Instant.now().getEpochSecond());
		// The ages are seeded out of order to test sorting: 7300 s shows as 2 hours and 90000 s as
		// 1 day.
		for (long ago : new long[] { 7300, 30, 3 * 86400, 120, 90000 })
			comment(2, "luis", ago, "ninguna", 0);
		assertEquals(asList("Hace menos de 1 minuto", "Hace 2 minutos", "Hace 2 horas", "Hace 1 día", "Hace 3 días"), dates());
		Locale spanish = Locale.getDefault();
		// Under a non-Spanish default locale the expected texts put "Hace" after the amount.
		Locale.setDefault(Locale.UK);
		try {
			assertEquals(asList("menos de 1 minuto Hace", "2 minutos Hace", "2 horas Hace", " 1 día Hace", "3 días Hace"), dates());
		} finally {
			Locale.setDefault(spanish);
		}
	}

	@Test
	public void favouriteEqualsAFavouriteOrABeachWithTheSameId() {
		LatLng p = new LatLng(LAT, LNG);
		Beach concha = new Beach(1, "La Concha", p, "Donostia-San Sebastián", true, true, false, false);
		// Only ids matter: names and positions differ or are null, and a String never matches.
		assertTrue(new Favourite("Concha", 1, null).equals(concha));
		assertFalse(new Favourite("La Concha", 20, p).equals(concha));
		assertTrue(new Favourite("a", 1, p).equals(new Favourite("b", 1, null)));
		assertFalse(new Favourite("La Concha", 1, p).equals("La Concha"));
	}

	// Helpers

	/** Sets the device clock (seconds); comments are seeded relative to it. */
	private void clock(long seconds) {
		now = seconds;
		// SystemClock.setCurrentTimeMillis takes milliseconds, hence the factor of 1000.
		SystemClock.setCurrentTimeMillis(seconds * 1000);
	}

	private static Object call(String name, Object... args) throws Exception {
		// Matches by name only, so the first overload found is used; setAccessible allows private
		// methods, and they are invoked statically.
		for (Method m : AppServer.class.getDeclaredMethods())
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		throw new NoSuchMethodException(name);
	}

	private static Object field(String name) throws Exception {
		Field f = AppServer.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** A comment on the stand-in, given seconds before the device's now; its text is "user ago". */
	private void comment(int beach, String user, long ago, String flag, int jellyfish) throws Exception {
		// The arguments are beach id, title, user, text, timestamp in seconds, flag, a jellyfish
		// flag of 0 or 1, and null last.
		call("addComment", beach, "Title", user, user + " " + ago, now - ago, flag, jellyfish, null);
	}

	/** Logs in and gets a location fix near La Concha, which brings the map there. */
	private void map() throws Exception {
		map = Ui.login("ana", "secreto");
		Ui.fix(map, 43.32, -1.99);
	}

	/** Taps La Concha's marker and the dialog's button. */
	private Activity beach(int button) throws Exception {
		// The marker is found by its title text among the map view's children.
		Ui.find(Ui.mapView(map), "La Concha").performClick();
		Ui.idle();
		Ui.clickInDialog(app.getString(button));
		return Ui.next(map);
	}

	private Activity open(int button) throws Exception {
		map();
		return beach(button);
	}

	private void accept(int toast) {
		Ui.clickInDialog(app.getString(R.string.accept));
		assertEquals(app.getString(toast), Ui.toast());
	}

	/** Opens the new-comment dialog, checks the bar starts at the stored rating, and sends another. */
	private void rate(Activity b, float stored, float rating) {
		Ui.click(b, R.id.ibNewCom);
		RatingBar rb = (RatingBar) Ui.dialog().findViewById(R.id.rbRating);
		assertEquals(stored, rb.getRating(), 0);
		rb.setRating(rating);
		accept(R.string.ratingsent);
	}

	/** Runs RestAsyncTaskComments for beach 2 (summary or all comments); returns its flag and jellyfish icons. */
	private ImageView[] load(boolean all) {
		// Beach 2 is set as the current beach before the task runs for that same id.
		StaticVariables.setBeach(new Beach(2, "El Sardinero", new LatLng(43.476, -3.788), "Santander", true, true, false, false));
		RestAsyncTaskComments t = new RestAsyncTaskComments(app.getString(all ? R.string.urlcomments : R.string.urlplayainfo) + 2, app);
		// The task sends the same login headers the app sends for this user.
		t.addHeader("X_ASCCPE_PASSWORD", "secreto");
		t.addHeader("X_ASCCPE_USERNAME", "ana");
		ImageView[] v = { new ImageView(app), new ImageView(app) };
		list = new LinearLayout(app);
		// Rows go into list, which is kept in a field so that dates() can read them.
		t.setComentView(list, new View(app));
		t.setAllComments(all);
		t.setBanderaView(v[0]);
		t.setMedusaView(v[1]);
		t.setAdView(new LinearLayout(app));
		t.execute(RequestMethod.GET);
		Ui.idle();
		return v;
	}

	private List<String> dates() {
		load(true);
		return texts(list, R.id.tvCommentDate);
	}

	private String nextTide() throws Exception {
		JSONArray tides = new JSONArray(call("tides", LAT, LNG).toString());
		LocalDateTime here = LocalDateTime.now(ZoneId.of("Europe/Madrid"));
		// The loop has no end test: if no tide is later than now, getJSONObject throws and the
		// test fails.
		for (int i = 0;; i++) {
			String date = tides.getJSONObject(i).getString("date");
			// Tide dates use dd/MM/yy HH:mm; only the HH:mm part is returned, which is the form
			// the tide label shows.
			if (LocalDateTime.parse(date, DateTimeFormatter.ofPattern("dd/MM/yy HH:mm")).isAfter(here))
				return date.split(" ")[1];
		}
	}

	private String img(Activity a, int id) {
		return img((ImageView) a.findViewById(id));
	}

	private String img(ImageView iv) {
		Drawable d = iv.getDrawable();
		// Names the resource the drawable was created from through its Robolectric shadow; returns
		// null when no drawable is set.
		return d == null ? null : app.getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId());
	}

	private List<String> stars(Activity b) {
		List<String> s = new ArrayList<String>();
		for (String id : new String[] { "ivRating0", "ivRating1", "ivRating2", "ivRating3", "ivRating4" })
			s.add(img(b, app.getResources().getIdentifier(id, "id", app.getPackageName())));
		return s;
	}

	private static List<View> views(View root, int id) {
		// Depth-first with each parent before its children, so matches come out in layout order.
		List<View> found = new ArrayList<View>();
		if (root.getId() == id)
			found.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), id));
		return found;
	}

	private static List<String> texts(View root, int id) {
		List<String> t = new ArrayList<String>();
		for (View v : views(root, id))
			t.add(((TextView) v).getText().toString());
		return t;
	}
}
