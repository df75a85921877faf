// Stands in for Google's time zone API (maps/api/timezone/json?location=lat,lng&timestamp=): offsets from java.time.
package stubservers;

import com.sun.net.httpserver.HttpExchange;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.time.zone.ZoneRules;
import java.util.Locale;
import java.util.Map;

public class TimeZoneServer {
	static void start() throws Exception {
		StubServers.serve(18084, TimeZoneServer::handle);
	}

	/** The Canaries, mainland Spain with the Balearics, else a whole-hour zone from the longitude. */
	static ZoneId zone(double lat, double lng) {
		if (lat > 27 && lat < 29.5 && lng > -18.5 && lng < -13)
			return ZoneId.of("Atlantic/Canary");
		if (lat > 35 && lat < 44 && lng > -9.5 && lng < 4.5)
			return ZoneId.of("Europe/Madrid");
		// Outside the two boxes this is a fixed offset from longitude (lng 100 gives 100/15 ≈
		// 6.67, so +07:00, dstOffset 0), where Google returns the place's real IANA zone and its
		// daylight saving.
		return ZoneOffset.ofHours((int) Math.round(lng / 15));
	}

	static void handle(HttpExchange ex) throws Exception {
		Map<String, String> q = StubServers.params(ex.getRequestURI().getRawQuery());
		String[] loc = q.get("location").split(",");
		ZoneId zone = zone(Double.parseDouble(loc[0]), Double.parseDouble(loc[1]));
		Instant t = Instant.ofEpochSecond(Long.parseLong(q.get("timestamp")));
		ZoneRules rules = zone.getRules();
		StubServers.json(ex, StubServers.obj("dstOffset", (int) rules.getDaylightSavings(t).getSeconds(), "rawOffset", rules.getStandardOffset(t).getTotalSeconds(),
				"status", "OK", "timeZoneId", zone.getId(), "timeZoneName", zone.getDisplayName(TextStyle.FULL, Locale.ENGLISH)));
	}
}
