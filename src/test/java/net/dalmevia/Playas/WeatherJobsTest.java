/*
 * Checks the weather that the beach screen and forecast screen show against the raw data the tests
 * fetch from the local servers with get. The CountryGeocoder shadow decides the provider: "ES"
 * gives AEMET, with whole degrees, and "FR" gives OpenWeatherMap, with tenths. The tests without
 * the shadow expect the OpenWeatherMap path. Each screen test reaches the beach through
 * mapAtConcha and fromMarker, then compares drawables, texts and tide times. The last tests call
 * the SAX handler, the municipality lookup and the tasks' data methods directly.
 */
package net.dalmevia.Playas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.ProxySelector;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

import net.dalmevia.Playas.asynctask.AsyncTaskMeteo;
import net.dalmevia.Playas.asynctask.AsyncTaskMeteoGlobal;
import net.dalmevia.Playas.asynctask.AsyncTaskMeteoGlobalSimple;
import net.dalmevia.Playas.databasehelper.MunicipiosDataBaseHelper;
import net.dalmevia.Playas.xmlprocess.PrediccionSaxHandler;
import net.dalmevia.Playas.xmlprocess.XMLtoMeteo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;

import stubservers.AemetServer;

/** Jobs 17 to 19: the weather provider, the AEMET and the OpenWeatherMap summaries and full forecasts. */
@RunWith(AppTestRunner.class)
public class WeatherJobsTest {

	/** Android's Geocoder answering, for every instance the app makes, one address in {@code country}. */
	@Implements(Geocoder.class)
	public static class CountryGeocoder {
		/**
		 * Static, so every Geocoder the app creates answers with the same country, and a change
		 * takes effect on the next lookup.
		 */
		static String country;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// The coordinates and maxResults are ignored; every lookup returns exactly one address
			// carrying only the country code.
			Address a = new Address(Locale.getDefault());
			a.setCountryCode(country);
			return Collections.singletonList(a);
		}

		@Resetter
		public static void reset() {
			// Robolectric calls this between tests, and setUp calls it as well, so each test
			// starts with "ES".
			country = "ES";
		}
	}

	/** La Concha, beach 1, in Donostia-San Sebastián (AEMET code 20069). */
	private static final LatLng CONCHA = new LatLng(43.3177, -1.9860);
	private static final String OWM = "http://127.0.0.1:18082/data/2.5/";
	private Context context;

	@Before
	public void setUp() throws Exception {
		Ui.reset();
		CountryGeocoder.reset();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	@Config(shadows = CountryGeocoder.class)
	public void providerFollowsTheGeocoderCountry() throws Exception {
		// Each fromMarker call opens a new beach screen. Setting "FR" before the second visit
		// switches that screen to OpenWeatherMap.
		Activity map = mapAtConcha();
		// AEMET gives whole degrees, OpenWeatherMap tenths
		assertTrue(Ui.text(fromMarker(map), R.id.tvTemp).matches("-?\\d+ºC"));
		CountryGeocoder.country = "FR";
		assertTrue(Ui.text(fromMarker(map), R.id.tvTemp).matches("-?\\d+[.,]\\dºC"));
	}

	@Test
	@Config(shadows = CountryGeocoder.class)
	public void aemetSummaryAndFullForecast() throws Exception {
		Activity map = mapAtConcha();
		Activity beach = fromMarker(map);
		LocalDate today = LocalDate.now();
		// The slot is the hour divided by 6; for example 14:00 gives 2, the "12-18" period.
		assertSummaryOf(beach, today, LocalTime.now().getHour() / 6);

		Ui.click(beach, R.id.ibMeteo);
		// Ui.next opens the full-forecast screen started by the meteo button.
		ViewGroup cards = (ViewGroup) Ui.next(beach).findViewById(R.id.llMeteoAll);
		// the stand-in forecasts seven days from today, the first two by 6-hour periods
		assertEquals(7, cards.getChildCount());
		View first = cards.getChildAt(0);
		assertEquals("Fecha: " + today.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), Ui.text(first, R.id.tvDate));
		assertNotNull(first.findViewById(R.id.ivPred0006));
		assertNotNull(cards.getChildAt(6).findViewById(R.id.ivPred1224));
		assertEquals(serverTides(today), tideTimes(first, new ArrayList<String>()));

		// a forecast made yesterday, read at 10:00 on the first of a month, shows the first's
		LocalDate firstOfMonth = today.withDayOfMonth(1).plusMonths(1);
		AemetServer.firstDay = firstOfMonth.minusDays(1);
		try {
			// The clock is not restored here; Ui.reset sets it again before the next test.
			SystemClock.setCurrentTimeMillis(firstOfMonth.atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
			assertSummaryOf(fromMarker(map), firstOfMonth, 1);
		} finally {
			AemetServer.firstDay = null;
		}
	}

	/** The summary shows the sky, wind and temperature of the day's 6-hour slot (0 to 3) as AEMET sends them. */
	private void assertSummaryOf(Activity beach, LocalDate date, int slot) throws Exception {
		String period = "\"" + new String[] { "00-06", "06-12", "12-18", "18-24" }[slot] + "\"";
		// LocalDate prints as yyyy-MM-dd, the form of the fecha attribute. The text between that
		// <dia> and its closing tag is the day's data.
		String day = get("http://127.0.0.1:18081/xml/municipios/localidad_20069.xml").split("<dia fecha=\"" + date + "\">")[1].split("</dia>")[0];
		assertEquals(drawable("pred" + find(day, "<estado_cielo periodo=" + period + "[^>]*>(\\d+)<")), shownFrom(beach, R.id.ivCielo));
		Matcher wind = Pattern.compile("<viento periodo=" + period + "><direccion>(\\w+)</direccion><velocidad>(\\d+)<").matcher(day);
		assertTrue(wind.find());
		assertEquals(wind.group(1), Ui.text(beach, R.id.tvVientoDir));
		assertEquals(drawable(wind.group(1).toLowerCase()), shownFrom(beach, R.id.ivVientoDir));
		assertEquals(wind.group(2) + "Km/h", Ui.text(beach, R.id.tvVientoVel));
		// The temperature shown is the dato at the end of the slot: slot 1 reads hora 12 and slot
		// 3 reads hora 24.
		assertEquals(find(day, "<dato hora=\"" + (slot + 1) * 6 + "\">(-?\\d+)<") + "ºC", Ui.text(beach, R.id.tvTemp));
	}

	@Test
	@Config(shadows = CountryGeocoder.class)
	public void aemetFailureShowsErrorAndRetryReloads() throws Exception {
		MunicipiosDataBaseHelper h = new MunicipiosDataBaseHelper(context);
		h.createDataBase();
		SQLiteDatabase db = h.getWritableDatabase();
		// a municipality at the beach that AEMET does not know: its forecast answers 404
		db.execSQL("INSERT INTO municipios VALUES (?, ?, ?, ?, ?)", new Object[] { 99999, "Ninguno", "Gipuzkoa", CONCHA.latitude, CONCHA.longitude });
		Activity beach = fromMarker(mapAtConcha());
		assertTrue(ShadowToast.showedToast(context.getString(R.string.errormeteo)));
		ViewGroup buttons = (ViewGroup) beach.findViewById(R.id.llButtonMeteo);
		// A failed load shows a toast and puts one retry button in llButtonMeteo.
		assertEquals(1, buttons.getChildCount());
		// Once the row is deleted, the retry finds the real municipality again and loads its
		// forecast. After that the button is removed and llMeteo is shown.
		db.execSQL("DELETE FROM municipios WHERE codigo = ?", new Object[] { 99999 });
		h.close();
		buttons.getChildAt(0).performClick();
		Ui.idle();
		assertEquals(0, buttons.getChildCount());
		assertEquals(View.VISIBLE, beach.findViewById(R.id.llMeteo).getVisibility());
		assertTrue(Ui.text(beach, R.id.tvTemp).matches("-?\\d+ºC"));
	}

	@Test
	public void openWeatherMapSummaryAndFullForecast() throws Exception {
		Activity beach = fromMarker(mapAtConcha());
		String at = "?lat=" + CONCHA.latitude + "&lon=" + CONCHA.longitude;
		JSONObject now = new JSONObject(get(OWM + "weather" + at));
		assertEquals(drawable("ow" + now.getJSONArray("weather").getJSONObject(0).getString("icon")), shownFrom(beach, R.id.ivCielo));
		// Wind speed in m/s is converted to km/h with one decimal; for example 5.0 m/s shows as
		// "18.0Km/h".
		assertEquals(String.format("%.1fKm/h", now.getJSONObject("wind").getDouble("speed") * 3600 / 1000), Ui.text(beach, R.id.tvVientoVel));
		// the temperature follows the hour of the request, a second apart
		assertEquals(now.getJSONObject("main").getDouble("temp"), Double.parseDouble(Ui.text(beach, R.id.tvTemp).replace("ºC", "").replace(',', '.')), 0.11);

		Ui.click(beach, R.id.ibMeteo);
		ViewGroup cards = (ViewGroup) Ui.next(beach).findViewById(R.id.llMeteoAll);
		// OpenWeatherMap's full forecast has four day cards.
		assertEquals(4, cards.getChildCount());
		JSONArray list = new JSONObject(get(OWM + "forecast" + at)).getJSONArray("list");
		String date = list.getJSONObject(0).getString("dt_txt").split(" ")[0];
		double min = 1000, max = -1000;
		// The loop stops at the first entry with another date, so min and max cover only the first
		// date's entries; 1000 and -1000 are starting bounds that any real reading replaces.
		for (int i = 0; i < list.length() && list.getJSONObject(i).getString("dt_txt").startsWith(date); i++) {
			min = Math.min(min, list.getJSONObject(i).getJSONObject("main").getDouble("temp_min"));
			max = Math.max(max, list.getJSONObject(i).getJSONObject("main").getDouble("temp_max"));
		}
		View first = cards.getChildAt(0);
		assertEquals("Fecha: " + date, Ui.text(first, R.id.tvDate));
		assertEquals(String.format("%.1f", min), Ui.text(first, R.id.tvTempmin));
		assertEquals(String.format("%.1f", max), Ui.text(first, R.id.tvTempmax));
		assertEquals("Fecha: " + LocalDate.parse(date).plusDays(3), Ui.text(cards.getChildAt(3), R.id.tvDate));
		// the card's tides are those of its first hour's local day
		LocalDate local = Instant.ofEpochSecond(list.getJSONObject(0).getLong("dt")).atZone(ZoneId.systemDefault()).toLocalDate();
		assertEquals(serverTides(local), tideTimes(first, new ArrayList<String>()));
	}

	@Test
	public void openWeatherMapFailureShowsErrorAndRetryReloads() throws Exception {
		Activity map = mapAtConcha();
		Activity beach;
		// The route to port 18082 fails only while fromMarker runs. The tasks run inside
		// execute(), so the failed request happens then. The selector is restored before the
		// retry, which therefore reaches the server.
		ProxySelector old = Ui.unreachable(18082);
		try {
			beach = fromMarker(map);
		} finally {
			ProxySelector.setDefault(old);
		}
		assertTrue(ShadowToast.showedToast(context.getString(R.string.errormeteo)));
		ViewGroup buttons = (ViewGroup) beach.findViewById(R.id.llButtonMeteo);
		assertEquals(1, buttons.getChildCount());
		buttons.getChildAt(0).performClick();
		Ui.idle();
		assertEquals(0, buttons.getChildCount());
		assertTrue(Ui.text(beach, R.id.tvTemp).matches("-?\\d+[.,]\\dºC"));
	}

	@Test
	public void saxHandlerFillsEachDayByPeriod() throws Exception {
		// &apos; must come back as an apostrophe. Each day sets only some periods, so unset
		// periods must read as null or 0.
		String xml = "<root><nombre>Castell-Platja d&apos;Aro</nombre><provincia>Girona</provincia><prediccion>"
				+ "<dia fecha=\"2013-07-01\"><prob_precipitacion periodo=\"06-12\">40</prob_precipitacion><estado_cielo periodo=\"12-18\" descripcion=\"Nuboso\">14</estado_cielo>"
				+ "<viento periodo=\"18-24\"><direccion>SO</direccion><velocidad>15</velocidad></viento>"
				+ "<temperatura><maxima>24</maxima><minima>16</minima><dato hora=\"6\">17</dato><dato hora=\"18\">22</dato></temperatura></dia>"
				+ "<dia fecha=\"2013-07-02\"><prob_precipitacion periodo=\"12-24\">5</prob_precipitacion><estado_cielo periodo=\"00-12\">11</estado_cielo>"
				+ "<viento periodo=\"00-12\"><direccion>C</direccion><velocidad>0</velocidad></viento></dia></prediccion></root>";
		SAXParserFactory f = SAXParserFactory.newInstance();
		f.setNamespaceAware(true);
		PrediccionSaxHandler handler = new PrediccionSaxHandler();
		f.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		Prediccion p = handler.getParsedData();
		assertEquals("Castell-Platja d'Aro", p.getPoblacion());
		assertEquals("Girona", p.getProvincia());
		assertEquals(2, p.getDias().size());
		TiempoDia d = p.getDias().get(0);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2013-07-01"), d.getFecha());
		assertEquals(40, d.getProbPrecipitacion0612());
		assertEquals("14", d.getCielo1218());
		assertNull(d.getCielo0612());
		assertEquals("SO", d.getViento1824().getDireccion());
		assertEquals(15, d.getViento1824().getVelocidad());
		Temperatura t = d.getTemperatura();
		// The order is maxima, minima, then the hourly readings at 6, 12, 18 and 24. The readings
		// missing from the XML (hours 12 and 24) read as 0.
		assertEquals(Arrays.asList(24, 16, 17, 0, 22, 0), Arrays.asList(t.getMaxima(), t.getMinima(), t.getTmp06(), t.getTmp12(), t.getTmp18(), t.getTmp24()));
		d = p.getDias().get(1);
		assertNull(d.getCielo0006());
		assertEquals("11", d.getCielo0012());
		assertEquals(5, d.getProbPrecipitacion1224());
		assertEquals("C", d.getViento0012().getDireccion());
		// A day without <temperatura> has a null temperature, and toString prints it as null.
		assertNull(d.getTemperatura());
		assertTrue(d.toString().endsWith(", viento1224=null, temperatura=null]"));
	}

	@Test
	public void nearestMunicipalityGivesTheForecastCode() {
		// getMunicipio picks the municipality nearest to the coordinates and returns its code as
		// an Integer; the third constructor argument is not needed for this.
		assertEquals(Integer.valueOf(20069), new AsyncTaskMeteo(context, CONCHA, null).getMunicipio());
		// nearer Cádiz than San Fernando once a degree of longitude is shortened by the latitude
		assertEquals(Integer.valueOf(11012), new AsyncTaskMeteo(context, new LatLng(36.5295, -6.2155), null).getMunicipio());
		// Sitges is 08270: the number loses its leading zero, the forecast URL puts it back
		Integer sitges = new AsyncTaskMeteo(context, new LatLng(41.2380, 1.8110), null).getMunicipio();
		assertEquals(Integer.valueOf(8270), sitges);
		assertEquals("Sitges", new XMLtoMeteo(context).getPrediccion(sitges.toString()).getPoblacion());
	}

	@Test
	public void windDegreesFallInEightSectors() throws Exception {
		// The layout is inflated without an activity so that setData can fill llMeteo's views.
		// setData is private and is called by reflection with a one-entry list.
		View meteo = View.inflate(context, R.layout.activity_beach, null).findViewById(R.id.llMeteo);
		AsyncTaskMeteoGlobalSimple task = new AsyncTaskMeteoGlobalSimple(context, CONCHA);
		task.setMeteoLayout((LinearLayout) meteo);
		task.setProgressBar(new View(context));
		Method setData = AsyncTaskMeteoGlobalSimple.class.getDeclaredMethod("setData", ArrayList.class);
		setData.setAccessible(true);
		// Each sector is 45° wide around a multiple of 45°, and its upper boundary belongs to it:
		// 22.5 is still N while 22.6 is NE, and 337.5 is NW while 337.6 is N again.
		double[] degrees = { 0, 22.5, 22.6, 67.5, 67.6, 112.5, 157.5, 202.5, 247.5, 292.5, 337.5, 337.6 };
		String[] sectors = { "N", "N", "NE", "NE", "E", "E", "SE", "S", "SW", "W", "NW", "N" };
		for (int i = 0; i < degrees.length; i++) {
			TiempoDiaOpenWeather w = new TiempoDiaOpenWeather(0, "", 20, 19, 21, 1013, 0, 0, 70, 800, "Clear", "clear sky", "01d", 0, 3, degrees[i], 0);
			setData.invoke(task, new ArrayList<TiempoDiaOpenWeather>(Collections.singletonList(w)));
			// The degree value is the assertion message, so a failure names the angle it failed
			// on.
			assertEquals(degrees[i] + "°", sectors[i], Ui.text(meteo, R.id.tvVientoDir));
			assertEquals(drawable(sectors[i].toLowerCase()), shownFrom(meteo, R.id.ivVientoDir));
		}
	}

	@Test
	public void forecastIsGroupedByDate() {
		// getData runs synchronously on the calling thread and returns the forecast already split
		// into four days.
		PrediccionOpenWeather p = new AsyncTaskMeteoGlobal(context, CONCHA).getData(CONCHA);
		List<ArrayList<TiempoDiaOpenWeather>> days = Arrays.asList(p.getDia1(), p.getDia2(), p.getDia3(), p.getDia4());
		LocalDate first = LocalDate.parse(p.getDia1().get(0).getFecha().split(" ")[0]);
		for (int i = 0; i < days.size(); i++) {
			for (TiempoDiaOpenWeather e : days.get(i))
				assertEquals(first.plusDays(i).toString(), e.getFecha().split(" ")[0]);
			// Every day ends at 21:00:00. The days after the first are complete, with 8 entries
			// each (24 hours in 3-hour steps). The first day can be shorter because it starts at
			// the forecast's first time.
			assertEquals(first.plusDays(i) + " 21:00:00", days.get(i).get(days.get(i).size() - 1).getFecha());
			if (i > 0)
				assertEquals(8, days.get(i).size());
		}
	}

	/** Logs in; a location fix at La Concha zooms the map there (zoom 10, the beaches apart). */
	private Activity mapAtConcha() throws Exception {
		Activity map = Ui.login("ana", "secreto");
		// The first GPS reading moves the camera to La Concha at zoom 10, where its marker stands
		// alone.
		Ui.fix(map, CONCHA.latitude, CONCHA.longitude);
		return map;
	}

	/** Taps La Concha's marker and the dialog's info button: the beach screen. */
	private Activity fromMarker(Activity map) throws Exception {
		Ui.find(Ui.mapView(map), "La Concha").performClick();
		Ui.idle();
		Ui.clickInDialog(context.getString(R.string.info));
		return Ui.next(map);
	}

	private int drawable(String name) {
		// getIdentifier returns 0 when no drawable has that name, so the comparison then fails.
		return context.getResources().getIdentifier("drawable/" + name, null, context.getPackageName());
	}

	private static int shownFrom(Activity a, int id) {
		return shownFrom(a.getWindow().getDecorView(), id);
	}

	/** The resource the image view's drawable was loaded from. */
	private static int shownFrom(View v, int id) {
		// The shadow records the resource id that the drawable was loaded from, which lets tests
		// compare images by resource.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String find(String s, String regex) {
		Matcher m = Pattern.compile(regex).matcher(s);
		// The regex is the assertion message, so a failed match names its pattern.
		assertTrue(regex, m.find());
		return m.group(1);
	}

	/** The times of the tides shown under a card ("hh:mm\nlevel m"), in order. */
	private static List<String> tideTimes(View v, List<String> out) {
		// Any text ending in " m" counts as a tide; its first line is the time. The search is
		// depth-first, so times come out in view order.
		if (v instanceof TextView && ((TextView) v).getText().toString().endsWith(" m"))
			out.add(((TextView) v).getText().toString().split("\n")[0]);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				tideTimes(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	/** The times of La Concha's tides on a day, as the app's server sends them. */
	private static List<String> serverTides(LocalDate day) throws Exception {
		// The app server's beach-info endpoint needs the test account in these two headers.
		JSONArray tides = new JSONObject(get("http://127.0.0.1:18080/api/playainfo/1", "X_ASCCPE_USERNAME", "ana", "X_ASCCPE_PASSWORD", "secreto")).getJSONArray("tides");
		List<String> times = new ArrayList<String>();
		for (int i = 0; i < tides.length(); i++) {
			String[] date = tides.getJSONObject(i).getString("date").split(" ");
			// Tide dates are "dd/MM/yy time"; only the entries for the given day are kept, and
			// only their time.
			if (date[0].equals(day.format(DateTimeFormatter.ofPattern("dd/MM/yy"))))
				times.add(date[1]);
		}
		return times;
	}

	private static String get(String url, String... headers) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		for (int i = 0; i < headers.length; i += 2)
			c.setRequestProperty(headers[i], headers[i + 1]);
		try (InputStream in = c.getInputStream()) {
			// ISO-8859-1 maps every byte to one character, so decoding never fails, and the ASCII
			// markup and digits the tests match come through unchanged.
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}
}
