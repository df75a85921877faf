// Starts the stand-ins for every service the app talks to: its REST server, AEMET, OpenWeatherMap, Google geocoding and time zone, SMTP.
package stubservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StubServers {
	private static boolean started = false;

	/** Starts all six servers once per JVM; later calls do nothing. */
	public static synchronized void startAll() throws Exception {
		if (started)
			return;
		AppServer.start();
		AemetServer.start();
		OpenWeatherServer.start();
		GeocodeServer.start();
		TimeZoneServer.start();
		SmtpServer.start();
		started = true;
	}

	public static void main(String[] args) throws Exception {
		startAll();
		System.out.println("Stand-in servers on 127.0.0.1: app 18080, AEMET 18081, OpenWeatherMap 18082, geocoding 18083, time zone 18084, SMTP 2525");
	}

	interface Handler {
		void handle(HttpExchange ex) throws Exception;
	}

	static void serve(int port, Handler h) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			try {
				h.handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				// A failing handler, such as one missing a query parameter, answers with a
				// plain-text 500 holding the exception text, unlike Google's APIs, which answer a
				// bad request with a JSON status such as INVALID_REQUEST.
				reply(ex, 500, "text/plain", e.toString());
			} finally {
				ex.close();
			}
		});
		server.start();
	}

	static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
		reply(ex, code, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static void json(HttpExchange ex, Object json) throws IOException {
		reply(ex, 200, "application/json", json.toString());
	}

	/** A JSON object from name, value pairs. */
	static JSONObject obj(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	/** Decodes a query string or a form-encoded body. */
	static Map<String, String> params(String s) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null && !s.isEmpty())
			for (String p : s.split("&")) {
				int i = p.indexOf('=');
				m.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), "UTF-8"));
			}
		return m;
	}

	/** The rows of a CSV file without quoted commas, header skipped. */
	static List<String[]> csv(String path) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		List<String> lines = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
		for (String line : lines.subList(1, lines.size()))
			if (!line.trim().isEmpty())
				rows.add(line.split(","));
		return rows;
	}
}
