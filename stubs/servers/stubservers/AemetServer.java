// Stands in for AEMET's municipality forecast (xml/municipios/localidad_<code>.xml): ISO-8859-1 XML generated from the code and the date.
package stubservers;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AemetServer {
	static final Map<String, String[]> municipios = new HashMap<String, String[]>();
	static final String[] SIX = { "00-06", "06-12", "12-18", "18-24" }, HALF = { "00-12", "12-24" };
	static final String[] DIRS = { "N", "NE", "E", "SE", "S", "SO", "O", "NO", "C" };
	// sky codes by rain probability (below 10, 30, 50, 65, else), with AEMET's descriptions
	static final int[][] SKY = { { 11, 12, 17 }, { 13, 14, 15 }, { 43, 44, 45, 46 }, { 23, 24, 25, 26 }, { 51, 52, 53 } };
	static final Map<Integer, String> DESC = new HashMap<Integer, String>();
	/** The first day of the forecasts; null for today. */
	public static volatile LocalDate firstDay;
	static {
		String[] d = { "11", "Despejado", "12", "Poco nuboso", "17", "Nubes altas", "13", "Intervalos nubosos", "14", "Nuboso", "15", "Muy nuboso",
				"43", "Intervalos nubosos con lluvia escasa", "44", "Nuboso con lluvia escasa", "45", "Muy nuboso con lluvia escasa", "46", "Cubierto con lluvia escasa",
				"23", "Intervalos nubosos con lluvia", "24", "Nuboso con lluvia", "25", "Muy nuboso con lluvia", "26", "Cubierto con lluvia",
				"51", "Intervalos nubosos con tormenta", "52", "Nuboso con tormenta", "53", "Muy nuboso con tormenta" };
		for (int i = 0; i < d.length; i += 2)
			DESC.put(Integer.valueOf(d[i]), d[i + 1]);
	}

	static void start() throws Exception {
		for (String[] m : StubServers.csv("src/main/assets/municipios.csv"))
			municipios.put(m[0], m);
		StubServers.serve(18081, AemetServer::handle);
	}

	static void handle(HttpExchange ex) throws Exception {
		Matcher mt = Pattern.compile("/xml/municipios/localidad_(\\d+)\\.xml").matcher(ex.getRequestURI().getPath());
		String[] m = mt.matches() ? municipios.get(mt.group(1)) : null;
		if (m == null) {
			StubServers.reply(ex, 404, "text/plain", "Not found");
			return;
		}
		double lat = Double.parseDouble(m[3]);
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<root id=\"" + m[0] + "\" version=\"1.0\">\n");
		x.append("<nombre>").append(m[1]).append("</nombre>\n<provincia>").append(m[2]).append("</provincia>\n<prediccion>\n");
		// Only precipitation, sky, wind and temperature are written, with 6-hour periods for the
		// first two days and 12-hour periods after that; AEMET's file also has elements such as
		// humedad_relativa and sens_termica.
		for (int day = 0; day < 7; day++) {
			LocalDate date = (firstDay == null ? LocalDate.now() : firstDay).plusDays(day);
			// The Random is seeded with the code and the day, so a municipality gets the same
			// forecast for a date on every request, where AEMET's file carries its issued
			// forecast.
			Random r = new Random(Long.parseLong(m[0]) * 100000 + date.toEpochDay());
			String[] periods = day < 2 ? SIX : HALF;
			int[] prob = new int[periods.length];
			x.append("<dia fecha=\"").append(date).append("\">\n");
			for (int i = 0; i < periods.length; i++) {
				prob[i] = Math.max(0, r.nextInt(130) - 60) / 5 * 5;
				x.append("<prob_precipitacion periodo=\"").append(periods[i]).append("\">").append(prob[i]).append("</prob_precipitacion>\n");
			}
			for (int i = 0; i < periods.length; i++) {
				int[] codes = SKY[prob[i] < 10 ? 0 : prob[i] < 30 ? 1 : prob[i] < 50 ? 2 : prob[i] < 65 ? 3 : 4];
				int sky = codes[r.nextInt(codes.length)];
				x.append("<estado_cielo periodo=\"").append(periods[i]).append("\" descripcion=\"").append(DESC.get(sky)).append("\">").append(sky).append("</estado_cielo>\n");
			}
			for (String period : periods) {
				String dir = DIRS[r.nextInt(DIRS.length)];
				x.append("<viento periodo=\"").append(period).append("\"><direccion>").append(dir).append("</direccion><velocidad>")
						.append(dir.equals("C") ? 0 : 5 + r.nextInt(30)).append("</velocidad></viento>\n");
			}
			double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - 200) / 365.0);
			int max = (int) Math.round(22 - 0.4 * (lat - 36) + (3 + 0.4 * (lat - 28)) * season) + r.nextInt(5) - 2;
			int min = max - 6 - r.nextInt(4);
			x.append("<temperatura><maxima>").append(max).append("</maxima><minima>").append(min).append("</minima>")
					.append("<dato hora=\"6\">").append(min + 1).append("</dato><dato hora=\"12\">").append(max - 2).append("</dato>")
					.append("<dato hora=\"18\">").append(max - 1).append("</dato><dato hora=\"24\">").append(min + 3).append("</dato></temperatura>\n");
			x.append("</dia>\n");
		}
		x.append("</prediccion>\n</root>\n");
		StubServers.reply(ex, 200, "text/xml; charset=ISO-8859-1", x.toString().getBytes(StandardCharsets.ISO_8859_1));
	}
}
