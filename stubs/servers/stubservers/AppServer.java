// Stands in for the app's own REST server (api/login ... api/ratinguser): users, beaches, comments, ratings and recovery keys in memory, seeded from stubs/data/beaches.csv.
package stubservers;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppServer {
	static final String BASE = "http://127.0.0.1:18080";
	static final int HALF_TIDE = 22356; // half the M2 tide period (12 h 25 min), seconds

	static class User {
		int id;
		String name, password, email;

		User(int id, String name, String password, String email) {
			this.id = id;
			this.name = name;
			this.password = password;
			this.email = email;
		}
	}

	static final Map<String, User> users = new LinkedHashMap<String, User>();
	static final Map<String, User> keys = new HashMap<String, User>();
	static final Map<Integer, String[]> beaches = new LinkedHashMap<Integer, String[]>();
	static final Map<Integer, List<JSONObject>> comments = new HashMap<Integer, List<JSONObject>>();
	static final Map<Integer, Map<Integer, Double>> ratings = new HashMap<Integer, Map<Integer, Double>>();
	static final Map<String, byte[]> images = new HashMap<String, byte[]>();
	static long lastUpdate;

	static void start() throws Exception {
		images.put("admap.png", png(480, 75, 0x1e88e5));
		images.put("adbeach.png", png(480, 75, 0xfb8c00));
		images.put("comment1.png", png(320, 240, 0xe6c88c));
		reset();
		StubServers.serve(18080, AppServer::handle);
	}

	/** Back to the seed: the beaches of stubs/data/beaches.csv, users ana and luis, a few comments and ratings. */
	public static synchronized void reset() throws Exception {
		users.clear();
		keys.clear();
		beaches.clear();
		comments.clear();
		ratings.clear();
		users.put("ana", new User(1, "ana", "secreto", "ana@example.com"));
		users.put("luis", new User(2, "luis", "playa2013", "luis@example.com"));
		for (String[] b : StubServers.csv("stubs/data/beaches.csv"))
			beaches.put(Integer.parseInt(b[0]), b);
		long now = System.currentTimeMillis() / 1000;
		addComment(1, "Title", "luis", "Mucho ambiente por la tarde, mirad la foto.", now - 90000, "ninguna", 0, BASE + "/img/comment1.png");
		addComment(1, "Title", "ana", "Agua limpia y poca gente a primera hora.", now - 7200, "verde", 0, null);
		addComment(10, "Title", "luis", "Hay medusas cerca de la orilla.", now - 3 * 86400, "amarilla", 1, null);
		rate(1, 2, 4.0);
		rate(10, 1, 3.5);
		lastUpdate = now;
	}

	/** Comments are kept newest first. */
	static void addComment(int beach, String title, String user, String content, long time, String bandera, int medusas, String image) throws Exception {
		JSONObject c = StubServers.obj("title", title, "content", content, "create_time", time, "username", user, "bandera", bandera, "medusas", medusas);
		if (image != null)
			c.put("ad_url", image);
		comments.computeIfAbsent(beach, k -> new ArrayList<JSONObject>()).add(0, c);
	}

	static void rate(int beach, int user, double value) {
		ratings.computeIfAbsent(beach, k -> new HashMap<Integer, Double>()).put(user, value);
	}

	static synchronized void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
		Headers h = ex.getRequestHeaders();
		if (path.startsWith("/img/")) {
			byte[] img = images.get(path.substring(5));
			StubServers.reply(ex, img == null ? 404 : 200, "image/png", img == null ? new byte[0] : img);
			return;
		}
		if (path.equals("/api/register")) {
			String name = h.getFirst("X_ASCCPE_USERNAME");
			if (users.containsKey(name)) {
				StubServers.reply(ex, 409, "text/plain", "Username already exists");
				return;
			}
			User u = new User(users.size() + 1, name, h.getFirst("X_ASCCPE_PASSWORD"), h.getFirst("X_ASCCPE_EMAIL"));
			users.put(name, u);
			StubServers.json(ex, StubServers.obj("id", "" + u.id));
			return;
		}
		if (path.equals("/api/restorepass")) {
			restorePass(ex, method, h);
			return;
		}
		User u = users.get(h.getFirst("X_ASCCPE_USERNAME"));
		if (u == null || !u.password.equals(h.getFirst("X_ASCCPE_PASSWORD"))) {
			StubServers.reply(ex, 401, "text/plain", "Unauthorized");
			return;
		}
		String[] p = path.split("/");
		String call = p.length > 2 ? p[2] : "";
		Integer id = p.length > 3 ? Integer.valueOf(p[3]) : null;
		Map<String, String> form = StubServers.params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		if (call.equals("login")) {
			StubServers.json(ex, StubServers.obj("id", "" + u.id));
		} else if (call.equals("changepassword")) {
			if (id == null || id != u.id) {
				StubServers.reply(ex, 401, "text/plain", "Unauthorized");
				return;
			}
			u.password = h.getFirst("X_ASCCPE_NEWPASSWORD");
			StubServers.json(ex, StubServers.obj("id", "" + u.id));
		} else if (call.equals("lastupdate")) {
			JSONArray ads = new JSONArray().put(StubServers.obj("adurl_mapa", BASE + "/img/admap.png", "ad_link", BASE + "/"));
			StubServers.json(ex, StubServers.obj("lastupdate", "" + lastUpdate, "ads", ads));
		} else if (call.equals("beaches")) {
			JSONArray a = new JSONArray();
			for (String[] b : beaches.values())
				a.put(StubServers.obj("id", Integer.parseInt(b[0]), "name", b[1], "lat", Double.parseDouble(b[2]), "lng", Double.parseDouble(b[3]), "municipio", b[4],
						"blueflag", b[5], "discapacitados", b[6], "nudista", b[7], "rocas", b[8]));
			StubServers.json(ex, a);
		} else if (call.equals("playainfo") && beaches.containsKey(id)) {
			String count = h.getFirst("X_ASCCPE_COUNT");
			List<JSONObject> all = comments.getOrDefault(id, new ArrayList<JSONObject>());
			JSONArray newest = new JSONArray(all.subList(0, count == null ? all.size() : Math.min(all.size(), Integer.parseInt(count))));
			Map<Integer, Double> r = ratings.getOrDefault(id, new HashMap<Integer, Double>());
			double sum = 0;
			for (double v : r.values())
				sum += v;
			String[] b = beaches.get(id);
			StubServers.json(ex, StubServers.obj("comments", newest, "tides", tides(Double.parseDouble(b[2]), Double.parseDouble(b[3])),
					"rate", "" + (r.isEmpty() ? 0 : sum / r.size()), "ad", StubServers.obj("adurl_beach", BASE + "/img/adbeach.png", "ad_link", BASE + "/")));
		} else if (call.equals("comments") && beaches.containsKey(id)) {
			StubServers.json(ex, new JSONArray(comments.getOrDefault(id, new ArrayList<JSONObject>())));
		} else if (call.equals("newcomment") && beaches.containsKey(Integer.valueOf(form.get("playa_id")))) {
			addComment(Integer.parseInt(form.get("playa_id")), form.get("title"), u.name, form.get("content"), System.currentTimeMillis() / 1000, form.get("bandera"),
					Integer.parseInt(form.get("medusas")), null);
			StubServers.json(ex, StubServers.obj("result", "ok"));
		} else if (call.equals("rating") && beaches.containsKey(Integer.valueOf(form.get("playa_id")))) {
			rate(Integer.parseInt(form.get("playa_id")), u.id, Double.parseDouble(form.get("value")));
			StubServers.json(ex, StubServers.obj("value", form.get("value")));
		} else if (call.equals("ratinguser") && beaches.containsKey(id) && method.equals("PUT")) {
			rate(id, u.id, Double.parseDouble(h.getFirst("X_ASCCPE_VALUE")));
			StubServers.json(ex, StubServers.obj("value", h.getFirst("X_ASCCPE_VALUE")));
		} else if (call.equals("ratinguser") && ratings.containsKey(id) && ratings.get(id).containsKey(u.id)) {
			StubServers.json(ex, StubServers.obj("value", "" + ratings.get(id).get(u.id)));
		} else {
			StubServers.reply(ex, 404, "text/plain", "Not found");
		}
	}

	/** GET mails a one-time key to the user's e-mail; PUT with that key sets the new password. */
	static void restorePass(HttpExchange ex, String method, Headers h) throws Exception {
		if (method.equals("GET")) {
			User u = users.get(h.getFirst("X_ASCCPE_USERNAME"));
			if (u == null) {
				StubServers.reply(ex, 404, "text/plain", "Unknown user");
				return;
			}
			String key = Integer.toString(100000 + new Random().nextInt(900000));
			keys.put(key, u);
			Properties props = new Properties();
			props.put("mail.smtp.host", "127.0.0.1");
			props.put("mail.smtp.port", "2525");
			MimeMessage m = new MimeMessage(Session.getInstance(props));
			m.setFrom(new InternetAddress("noreply@playas.localhost"));
			m.setRecipient(Message.RecipientType.TO, new InternetAddress(u.email));
			m.setSubject("Playas: recovery key");
			m.setText("Hello " + u.name + ",\n\nYour Playas recovery key: " + key + "\n");
			Transport.send(m);
			StubServers.json(ex, StubServers.obj("result", "ok"));
		} else {
			User u = keys.remove(h.getFirst("X_ASCCPE_KEY"));
			if (u == null) {
				StubServers.reply(ex, 400, "text/plain", "Wrong key");
				return;
			}
			u.password = h.getFirst("X_ASCCPE_NEWPASSWORD");
			StubServers.json(ex, StubServers.obj("result", "ok"));
		}
	}

	/** High and low tides of the next seven local days: the M2 period, phase from longitude, Atlantic or Mediterranean range. */
	static JSONArray tides(double lat, double lng) throws Exception {
		ZoneId zone = TimeZoneServer.zone(lat, lng);
		boolean med = lat < 42 && lng > -5.61;
		double mean = med ? 0.3 : 2.2, range = med ? 0.15 : 1.4;
		long start = LocalDate.now(zone).atStartOfDay(zone).toEpochSecond(), end = start + 7 * 86400;
		long t = start - Math.floorMod(start - (long) (lng * 1500), 2 * HALF_TIDE);
		DateTimeFormatter f = DateTimeFormatter.ofPattern("dd/MM/yy HH:mm");
		JSONArray a = new JSONArray();
		for (boolean high = true; t < end; t += HALF_TIDE, high = !high) {
			if (t < start)
				continue;
			double level = mean + (high ? range : -range) * (1 + 0.25 * Math.cos(2 * Math.PI * t / (14.77 * 86400)));
			a.put(StubServers.obj("date", f.format(Instant.ofEpochSecond(t).atZone(zone)), "level", String.format(Locale.US, "%.2f", level), "type", high ? "p" : "b"));
		}
		return a;
	}

	static byte[] png(int w, int h, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
