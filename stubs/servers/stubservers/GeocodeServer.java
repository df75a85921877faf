// Stands in for Google's geocoding API (maps/api/geocode/json?address=): looks the text up in stubs/data/gazetteer.csv.
package stubservers;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GeocodeServer {
	/** formatted_address, lat, lng */
	static final List<String[]> places = new ArrayList<String[]>();
	/** While set, requests are dropped without a reply, as by a geocoder that cannot be reached. */
	public static volatile boolean down;

	static void start() throws Exception {
		List<String> lines = Files.readAllLines(Paths.get("stubs/data/gazetteer.csv"), StandardCharsets.UTF_8);
		for (String line : lines.subList(1, lines.size())) {
			int b = line.lastIndexOf(','), a = line.lastIndexOf(',', b - 1);
			places.add(new String[] { line.substring(0, a).replace("\"", ""), line.substring(a + 1, b), line.substring(b + 1) });
		}
		StubServers.serve(18083, GeocodeServer::handle);
	}

	/** A place matches when its address contains the text, or the text contains the place's first part. */
	static void handle(HttpExchange ex) throws Exception {
		if (down)
			return;
		// No key is read, and only formatted_address and geometry.location are returned; Google's
		// geocoding denies requests that have no key, and its results also carry
		// address_components, place_id and types.
		String text = norm(StubServers.params(ex.getRequestURI().getRawQuery()).get("address"));
		JSONArray results = new JSONArray();
		for (String[] p : places) {
			String address = norm(p[0]);
			if (!text.isEmpty() && (address.contains(text) || text.contains(address.split(",")[0])))
				results.put(StubServers.obj("formatted_address", p[0], "geometry",
						StubServers.obj("location", StubServers.obj("lat", Double.parseDouble(p[1]), "lng", Double.parseDouble(p[2])))));
		}
		StubServers.json(ex, StubServers.obj("results", results, "status", results.length() > 0 ? "OK" : "ZERO_RESULTS"));
	}

	static String norm(String s) {
		return Normalizer.normalize(s == null ? "" : s.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").trim();
	}

	/** The gazetteer place nearest to a point. */
	static String[] nearest(double lat, double lng) {
		String[] best = null;
		double bestD = Double.MAX_VALUE;
		for (String[] p : places) {
			double d = Math.pow(Double.parseDouble(p[1]) - lat, 2) + Math.pow((Double.parseDouble(p[2]) - lng) * Math.cos(Math.toRadians(lat)), 2);
			if (d < bestD) {
				bestD = d;
				best = p;
			}
		}
		return best;
	}
}
