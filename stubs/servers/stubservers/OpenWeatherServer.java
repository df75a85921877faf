// Stands in for OpenWeatherMap's current weather and 5-day/3-hour forecast (data/2.5/weather, data/2.5/forecast): values generated from lat, lon and time.
package stubservers;

import com.sun.net.httpserver.HttpExchange;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenWeatherServer {
	static final String[] COUNTRIES = { "Spain", "ES", "Portugal", "PT", "France", "FR", "Italy", "IT", "UK", "GB", "Morocco", "MA", "USA", "US" };

	static void start() throws Exception {
		StubServers.serve(18082, OpenWeatherServer::handle);
	}

	static void handle(HttpExchange ex) throws Exception {
		Map<String, String> q = StubServers.params(ex.getRequestURI().getRawQuery());
		// Only lat and lon are read, and a request that lacks either one throws; appid, units and
		// q are ignored, whereas OpenWeatherMap answers 401 without a valid appid and can look
		// places up by q.
		double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
		String[] place = GeocodeServer.nearest(lat, lon);
		String name = place[0].split(",")[0], country = "";
		for (int i = 0; i < COUNTRIES.length; i += 2)
			if (place[0].endsWith(COUNTRIES[i]))
				country = COUNTRIES[i + 1];
		long now = System.currentTimeMillis() / 1000;
		JSONObject coord = StubServers.obj("lat", lat, "lon", lon);
		String path = ex.getRequestURI().getPath();
		if (path.equals("/data/2.5/weather")) {
			JSONObject w = entry(lat, lon, now);
			w.put("coord", coord);
			w.put("sys", StubServers.obj("country", country));
			w.put("name", name);
			w.put("cod", 200);
			StubServers.json(ex, w);
		} else if (path.equals("/data/2.5/forecast")) {
			JSONArray list = new JSONArray();
			DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
			for (long t = (now / 10800 + 1) * 10800, i = 0; i < 40; t += 10800, i++) {
				JSONObject e = entry(lat, lon, t);
				e.put("dt_txt", f.format(Instant.ofEpochSecond(t).atOffset(ZoneOffset.UTC)));
				list.put(e);
			}
			StubServers.json(ex, StubServers.obj("cod", "200", "cnt", 40, "list", list, "city", StubServers.obj("name", name, "country", country, "coord", coord)));
		} else {
			StubServers.reply(ex, 404, "application/json", "{\"cod\":\"404\",\"message\":\"Internal error\"}");
		}
	}

	/** The weather at a point at time t (seconds), steady within each 3-hour slot; metric units, wind in m/s. */
	static JSONObject entry(double lat, double lon, long t) throws Exception {
		// Values come from a Random seeded by the point rounded to hundredths and by the 3-hour
		// slot, not from observations, and temperatures are always Celsius, where OpenWeatherMap
		// gives Kelvin unless units=metric is asked for.
		Random r = new Random(Math.round(lat * 100) * 1000003L + Math.round(lon * 100) * 7919L + t / 10800);
		double hour = ((t % 86400) / 3600.0 + lon / 15 + 48) % 24;
		double season = Math.cos(2 * Math.PI * (t / 86400.0 % 365.25 - 200) / 365.25) * Math.signum(lat);
		double temp = 30 - 0.008 * lat * lat + 0.12 * Math.abs(lat) * season + 4 * Math.sin(2 * Math.PI * (hour - 9) / 24) + r.nextGaussian();
		int clouds = r.nextInt(101);
		double rain = clouds > 80 && r.nextBoolean() ? 0.1 + r.nextInt(50) / 10.0 : 0;
		String icon = rain > 0 ? "10" : clouds <= 10 ? "01" : clouds <= 25 ? "02" : clouds <= 50 ? "03" : "04";
		int id = rain >= 3 ? 501 : rain > 0 ? 500 : clouds <= 10 ? 800 : clouds <= 25 ? 801 : clouds <= 50 ? 802 : clouds <= 84 ? 803 : 804;
		String main = rain > 0 ? "Rain" : clouds <= 10 ? "Clear" : "Clouds";
		String desc = rain >= 3 ? "moderate rain" : rain > 0 ? "light rain" : clouds <= 10 ? "clear sky" : clouds <= 25 ? "few clouds" : clouds <= 50 ? "scattered clouds"
				: clouds <= 84 ? "broken clouds" : "overcast clouds";
		String pod = hour >= 7 && hour < 20 ? "d" : "n";
		int pressure = 1005 + r.nextInt(25);
		JSONObject e = StubServers.obj("dt", t, "main", StubServers.obj("temp", round(temp), "temp_min", round(temp - r.nextDouble()), "temp_max", round(temp + r.nextDouble()),
				"pressure", pressure, "sea_level", pressure + 8, "grnd_level", pressure, "humidity", 50 + r.nextInt(45)),
				"weather", new JSONArray().put(StubServers.obj("id", id, "main", main, "description", desc, "icon", icon + pod)),
				"clouds", StubServers.obj("all", clouds), "wind", StubServers.obj("speed", round(r.nextDouble() * 10), "deg", r.nextInt(360)), "sys", StubServers.obj("pod", pod));
		if (rain > 0)
			e.put("rain", StubServers.obj("3h", rain));
		return e;
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}
}
