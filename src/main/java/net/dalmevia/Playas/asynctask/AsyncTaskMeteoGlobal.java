/*
 * Fetches a multi-day weather forecast for one coordinate on a background thread and renders up to
 * four day cards, each with tide rows, into a layout the caller supplies. The caller builds the
 * task with a context and a position, then must call setProgressBar and setMeteoLayout before
 * execute, because onPreExecute and onPostExecute use both views. doInBackground calls getData,
 * which sends an HTTP GET, parses the JSON list and groups its entries by date into a
 * PrediccionOpenWeather; a null result sets error. Back on the UI thread, onPostExecute passes
 * each stored day list to setData, which fills a forecast layout, adds tides from StaticVariables
 * and appends the card.
 */
package net.dalmevia.Playas.asynctask;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import net.dalmevia.Playas.PrediccionOpenWeather;
import net.dalmevia.Playas.R;
import net.dalmevia.Playas.Tide;
import net.dalmevia.Playas.TiempoDiaOpenWeather;
import net.dalmevia.Playas.storage.StaticVariables;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskMeteoGlobal extends AsyncTask<Void, Void, Void> {

	private Context context;
	private LatLng gp;
	private View pb;
	/**
	 * Receives one card per day. The constructor sets it to null, so setMeteoLayout must be called
	 * before execute.
	 */
	private LinearLayout llMeteo;
	private PrediccionOpenWeather predOpenWeather;
	/**
	 * Written in doInBackground and read in onPostExecute. It is true only when getData returned
	 * null.
	 */
	private boolean error;

	public AsyncTaskMeteoGlobal(Context con, LatLng gp) {
		this.gp = gp;
		this.context = con;
		llMeteo = null;

	}

	public void setProgressBar(View pb) {
		this.pb = pb;
	}

	public void setMeteoLayout(LinearLayout llMeteo) {
		this.llMeteo = llMeteo;
	}

	@Override
	protected void onPreExecute() {
		// Throws a NullPointerException if either setter was skipped before execute.
		pb.setVisibility(View.VISIBLE);
		llMeteo.setVisibility(View.INVISIBLE);
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		error = false;
		// Runs off the UI thread, so only the parsed result is stored here. All view work waits
		// for onPostExecute.
		predOpenWeather = getData(gp);
		if (predOpenWeather == null) {
			error = true;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		Log.i("ERROR", "ERROR: " + error);
		if (!error) {
			// Each day list must be non-empty, because setData reads its first entry for both the
			// date label and the tide lookup.
			setData(predOpenWeather.getDia1());
			setData(predOpenWeather.getDia2());
			setData(predOpenWeather.getDia3());
			setData(predOpenWeather.getDia4());
		}

		// Runs whether or not parsing succeeded, so the spinner is hidden after every run.
		pb.setVisibility(View.INVISIBLE);
		llMeteo.setVisibility(View.VISIBLE);

	}

	private void setData(ArrayList<TiempoDiaOpenWeather> tdowAL) {
		LinearLayout llMeteoDay = new LinearLayout(context);
		llMeteoDay.setBackgroundResource(R.drawable.shadow);

		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// 5 dp converted to pixels for this screen and truncated to int; at density 2.0 this gives
		// 10. The value is used for the card's right and bottom padding and for its top margin.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
				metrics);
		int pxm = (int) px;

		llMeteoDay.setPadding(0, 0, pxm, pxm);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.prediccionopenweather_layout,
				null);
		LinearLayout llPredFull = (LinearLayout) view
				.findViewById(R.id.llPredFull);

		// Primero sacamos el máximo y el mínimo del día para colocarlos al
		// final
		double tempmin = 1000;
		double tempmax = -1000;

		// Fecha
		TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
		// Shows only the text before the first space of the first entry's date string.
		tvDate.setText(context.getResources().getString(R.string.date) + ": " + tdowAL.get(0).getFecha().split(" ")[0]);

		// Ahora recorremos las previsiones de cada dia
		for (TiempoDiaOpenWeather tdia : tdowAL) {
			// The hour is the text between the first space and the first colon. For a time part
			// "15:00:00", hora is 15, which selects the 12–18 slot.
			int hora = Integer.parseInt(tdia.getFecha().split(" ")[1]
					.split(":")[0]);

			double dgr = tdia.getVientoDir();
			// Eight 45° sectors centred on the compass points pick the arrow drawable; for
			// example, 100° falls in 67.5–112.5 and gives "e". Negative degrees land in "n". Only
			// NaN matches no branch and keeps "a".
			String dirViento = "a";

			if (dgr <= 22.5 || dgr > 337.5) {
				dirViento = "n";
			} else if (dgr > 22.5 && dgr <= 67.5) {
				dirViento = "ne";
			} else if (dgr > 67.5 && dgr <= 112.5) {
				dirViento = "e";
			} else if (dgr > 112.5 && dgr <= 157.5) {
				dirViento = "se";
			} else if (dgr > 157.5 && dgr <= 202.5) {
				dirViento = "s";
			} else if (dgr > 202.5 && dgr <= 247.5) {
				dirViento = "sw";
			} else if (dgr > 247.5 && dgr <= 292.5) {
				dirViento = "w";
			} else if (dgr > 292.5 && dgr <= 337.5) {
				dirViento = "nw";
			}

			// The day is split into four six-hour slots, each with its own set of views. When two
			// entries fall into one slot, the later one overwrites the earlier, so with 00:00 and
			// 03:00 entries the 03:00 values are shown.
			if (hora >= 0 && hora < 6) {
				ImageView iv = (ImageView) view.findViewById(R.id.ivPred0006);
				iv.setImageDrawable(getDrawable("ow" + tdia.getCieloIcono()));
				TextView tvHumidity = (TextView) view
						.findViewById(R.id.tvHumidity0006);
				tvHumidity.setText((int) tdia.getHumedad() + "%");
				ImageView ivVient = (ImageView) view
						.findViewById(R.id.ivVient0006);
				ivVient.setImageDrawable(getDrawable(dirViento));
				TextView tvVient = (TextView) view
						.findViewById(R.id.tvVient0006);
				tvVient.setText(String.format("%.1f",
						(tdia.getVientoVel() * 3600) / 1000));
				TextView tvPrecci = (TextView) view
						.findViewById(R.id.tvPrecci0006);
				// Shown as raw double text, so no rain appears as "0.0".
				tvPrecci.setText(tdia.getPrecipitacion3h() + "");
				TextView tvTemp = (TextView) view.findViewById(R.id.tvTemp0006);
				tvTemp.setText(String.format("%.1f", tdia.getTemperatur()));
			} else if (hora >= 6 && hora < 12) {
				ImageView iv = (ImageView) view.findViewById(R.id.ivPred0612);
				iv.setImageDrawable(getDrawable("ow" + tdia.getCieloIcono()));
				TextView tvHumidity = (TextView) view
						.findViewById(R.id.tvHumidity0612);
				tvHumidity.setText((int) tdia.getHumedad() + "%");
				ImageView ivVient = (ImageView) view
						.findViewById(R.id.ivVient0612);
				ivVient.setImageDrawable(getDrawable(dirViento));
				TextView tvVient = (TextView) view
						.findViewById(R.id.tvVient0612);
				tvVient.setText(String.format("%.1f",
						(tdia.getVientoVel() * 3600) / 1000));
				TextView tvPrecci = (TextView) view
						.findViewById(R.id.tvPrecci0612);
				tvPrecci.setText(tdia.getPrecipitacion3h() + "");
				TextView tvTemp = (TextView) view.findViewById(R.id.tvTemp0612);
				tvTemp.setText(String.format("%.1f", tdia.getTemperatur()));
			} else if (hora >= 12 && hora < 18) {
				ImageView iv = (ImageView) view.findViewById(R.id.ivPred1218);
				iv.setImageDrawable(getDrawable("ow" + tdia.getCieloIcono()));
				TextView tvHumidity = (TextView) view
						.findViewById(R.id.tvHumidity1218);
				tvHumidity.setText((int) tdia.getHumedad() + "%");
				ImageView ivVient = (ImageView) view
						.findViewById(R.id.ivVient1218);
				ivVient.setImageDrawable(getDrawable(dirViento));
				TextView tvVient = (TextView) view
						.findViewById(R.id.tvVient1218);
				tvVient.setText(String.format("%.1f",
						(tdia.getVientoVel() * 3600) / 1000));
				TextView tvPrecci = (TextView) view
						.findViewById(R.id.tvPrecci1218);
				tvPrecci.setText(tdia.getPrecipitacion3h() + "");
				TextView tvTemp = (TextView) view.findViewById(R.id.tvTemp1218);
				tvTemp.setText(String.format("%.1f", tdia.getTemperatur()));
			} else if (hora >= 18 && hora < 24) {
				ImageView iv = (ImageView) view.findViewById(R.id.ivPred1824);
				iv.setImageDrawable(getDrawable("ow" + tdia.getCieloIcono()));
				TextView tvHumidity = (TextView) view
						.findViewById(R.id.tvHumidity1824);
				tvHumidity.setText((int) tdia.getHumedad() + "%");
				ImageView ivVient = (ImageView) view
						.findViewById(R.id.ivVient1824);
				ivVient.setImageDrawable(getDrawable(dirViento));
				TextView tvVient = (TextView) view
						.findViewById(R.id.tvVient1824);
				tvVient.setText(String.format("%.1f",
						(tdia.getVientoVel() * 3600) / 1000));
				TextView tvPrecci = (TextView) view
						.findViewById(R.id.tvPrecci1824);
				tvPrecci.setText(tdia.getPrecipitacion3h() + "");
				TextView tvTemp = (TextView) view.findViewById(R.id.tvTemp1824);
				tvTemp.setText(String.format("%.1f", tdia.getTemperatur()));
			}

			// The day's extremes come from each entry's temp_min and temp_max fields, not from the
			// slot temperatures shown above.
			if (tempmin > tdia.getTemperaturaMin()) {
				tempmin = tdia.getTemperaturaMin();
			}
			if (tempmax < tdia.getTemperaturaMax()) {
				tempmax = tdia.getTemperaturaMax();
			}
		}

		TextView tvTempmax = (TextView) view.findViewById(R.id.tvTempmax);
		tvTempmax.setText(String.format("%.1f", tempmax));
		TextView tvTempmin = (TextView) view.findViewById(R.id.tvTempmin);
		tvTempmin.setText(String.format("%.1f", tempmin));

		// Any exception while building the tides is caught here. The day card is still added, just
		// without tides.
		try {
			// Cogemos la información de las mareas
			View view2 = inflater.inflate(R.layout.tides_layout, null);

			Time tTide = new Time();
			// Seconds are scaled to milliseconds. The cast applies before the multiplication, so
			// the product is computed in long arithmetic.
			tTide.set((long) tdowAL.get(0).getFechaInt() * 1000);
			Log.i("TIDES", "HORA TIDES: " + tTide.toMillis(true));
			ArrayList<Tide> alTides = StaticVariables.getTides(tTide);
			LinearLayout llTide = (LinearLayout) view2
					.findViewById(R.id.llTide);

			// No ponemos limite fijo al numero de mareas
			boolean nextline = false;
			View v2 = inflater.inflate(R.layout.tidepb_layout, null);
			if (alTides.size() > 0) {
				for (Tide t : alTides) {
					// Si nextline es true debemos empezar con otra línea
					if (nextline) {
						v2 = inflater.inflate(R.layout.tidepb_layout, null);
						nextline = false;
					}
					// Two consecutive "b" entries write into the same text view, so the second
					// replaces the first.
					if (t.getType().equals("b")) {
						// La primera
						TextView tvTideB = (TextView) v2
								.findViewById(R.id.tvTideB);
						tvTideB.setTextSize(17);
						tvTideB.setText(t.getDate().split(" ")[1] + "\n"
								+ String.format("%.2f", t.getLevel()) + " m");
					} else {
						TextView tvTideP = (TextView) v2
								.findViewById(R.id.tvTideP);
						// La segunda
						tvTideP.setTextSize(17);
						tvTideP.setText(t.getDate().split(" ")[1] + "\n"
								+ String.format("%.2f", t.getLevel()) + " m");

						// Después de añadir esta, debemos empezar una nueva
						nextline = true;
						// The row is attached as soon as its second cell is filled. The next entry
						// then inflates a fresh row.
						llTide.addView(v2);
					}
				}
				// Attaches a row that was started but never closed by a non-"b" entry.
				if (!nextline) {
					llTide.addView(v2);
				}
				// The tide section is attached only when at least one tide exists for that date.
				llPredFull.addView(view2, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// The top margin separates consecutive day cards inside llMeteo.
		lp.setMargins(0, pxm, 0, 0);
		llMeteoDay.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Log.i("LLMETEODAY", "COUNT " + llMeteoDay.getChildCount());
		llMeteo.addView(llMeteoDay, lp);
	}

	/**
	 * Returns a PrediccionOpenWeather on success. It returns null when the HTTP status is not 200,
	 * the body is empty, cod is not "200", the JSON lacks a required field, or any exception
	 * occurs.
	 */
	public PrediccionOpenWeather getData(LatLng gp) {
		try {

			PrediccionOpenWeather predOpenWeather = null;

			/** Creating a http client object to send a request to the server */
			HttpClient client = new DefaultHttpClient();

			/**
			 * Creating a http get request to receive the data from the server
			 */
			HttpGet httpget = new HttpGet(context.getString(R.string.urlopenweathermap) + "/data/2.5/forecast?lat=" +
					gp.latitude + "&lon=" + gp.longitude +
					"&units=metric&APPID=YOUR_OPENWEATHERMAP_APP_ID");

			/**
			 * Variable to store the result message
			 */
			String returnString = "";

			// The inner handlers turn JSON and I/O failures into a null result. The finally block
			// releases the connection on every path.
			try {
				/** Log message to monitor the functions */
				Log.i("Client", "Executing...");

				/**
				 * Here we do execute the request. And waiting for the response
				 * from the server
				 */
				HttpResponse response = client.execute(httpget);

				/**
				 * Now we are checking the status code we have received with the
				 * response here for example it will return 200 when successful
				 */
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					/** Log message to monitor the functions */
					Log.i("HttpEntity", "Getting response...");

					/**
					 * Now recovering the response to the object httpEntity
					 */
					HttpEntity httpEntity = response.getEntity();

					// Without an entity, predOpenWeather stays null and the caller treats the run
					// as an error.
					if (httpEntity != null) {

						/**
						 * If there is data available from the server convert it
						 * to string and parse it
						 */
						/** Log message to monitor the functions */
						Log.i("Input", "Recovering input...");

						InputStream inputStream = httpEntity.getContent();
						String dataS = convertStreamToString(inputStream);

						// A body that is not valid JSON throws JSONException and leads to a null
						// result.
						JSONObject jsonInfo = new JSONObject(dataS);
						// La cogemos, en principio deberia de devolver un 200.
						String cod = jsonInfo.getString("cod");
						if (cod.equals("200")) {
							JSONObject city = jsonInfo.getJSONObject("city");
							String placeName = city.getString("name");
							String placeCountryCode = city.getString("country");
							predOpenWeather = new PrediccionOpenWeather(
									placeName, placeCountryCode, gp);

							ArrayList<TiempoDiaOpenWeather> tdowAL = new ArrayList<TiempoDiaOpenWeather>();
							String fecha = "";
							// dia counts completed dates and selects the setter (1 to 4) for the
							// list being closed.
							int dia = 1;

							JSONArray results = jsonInfo.getJSONArray("list");
							for (int i = 0; i < results.length(); i++) {
								JSONObject result = results.getJSONObject(i);

								// dt, dt_txt, main and weather are required per entry. If any of
								// them is missing, the whole parse fails.
								double dt = result.getDouble("dt");
								String dt_txt = result.getString("dt_txt");

								JSONObject main = result.getJSONObject("main");
								double temp = 0, temp_min = 0, temp_max = 0, pressure = 0, humidity = 0, pressure_sea_level = 0, pressure_grnd_level = 0;
								// Each optional numeric field is read separately, so a missing key
								// leaves only that field at 0.
								try {
									temp = main.getDouble("temp");
								} catch (Exception e) {}
								try {
									temp_min = main.getDouble("temp_min");
								} catch (Exception e) {}
								try {
									temp_max = main.getDouble("temp_max");
								} catch (Exception e) {}
								try {
									pressure = main.getDouble("pressure");
								} catch (Exception e) {}
								try {
									humidity = main.getDouble("humidity");
								} catch (Exception e) {}
								try {
									pressure_sea_level = main
											.getDouble("sea_level");
								} catch (Exception e) {}
								try {
									pressure_grnd_level = main
											.getDouble("grnd_level");
								} catch (Exception e) {}

								JSONArray weather = result.getJSONArray("weather");
								// Only the first weather condition of each entry is used.
								JSONObject oWeather = weather.getJSONObject(0);
								double weather_id = 0;
								String weather_main = "", weather_description = "", weather_icon = "";
								try {
									weather_id = oWeather.getDouble("id");
								} catch (Exception e) {}
								try {
									weather_main = oWeather.getString("main");
								} catch (Exception e) {}
								try {
									weather_description = oWeather.getString("description");
								} catch (Exception e) {}
								try {
									weather_icon = oWeather.getString("icon");
								} catch (Exception e) {}

								double cloudiness = 0;
								try {
									JSONObject clouds = result
											.getJSONObject("clouds");
									cloudiness = clouds.getDouble("all");
								} catch (Exception e) {}
								double wind_speed = 0, wind_dir = 0;
								// Speed and direction share one try. If deg is missing, speed is
								// kept and direction stays 0, which maps to "n".
								try {
									JSONObject wind = result
											.getJSONObject("wind");
									wind_speed = wind.getDouble("speed");
									wind_dir = wind.getDouble("deg");

								} catch (Exception e) {}
								double rain3h = 0;
								try {
									JSONObject rain = result
											.getJSONObject("rain");
									rain3h = rain.getDouble("3h");

								} catch (Exception e) {}

								// Comprobamos si hay que cambiar de dia
								if (!fecha.equals(dt_txt.split(" ")[0])) {
									// Closes the current list when the date part of dt_txt
									// changes. With entries dated D1, D1, D2, the two D1 entries
									// become day 1 at the first D2 entry. Lists for a fifth or
									// later date match no setter and are dropped.
									if (!fecha.equals("")) {
										// Añadimos el ArrayList
										if (dia == 1) {
											predOpenWeather.setDia1(tdowAL);
										} else if (dia == 2) {
											predOpenWeather.setDia2(tdowAL);
										} else if (dia == 3) {
											predOpenWeather.setDia3(tdowAL);
										} else if (dia == 4) {
											predOpenWeather.setDia4(tdowAL);
										}

										dia++;

										// A new list is needed because the stored one is now owned
										// by predOpenWeather.
										tdowAL = new ArrayList<TiempoDiaOpenWeather>();
									}
									// The first entry only records its date, since fecha starts
									// empty and there is no list to store yet.
									fecha = dt_txt.split(" ")[0];
								}

								TiempoDiaOpenWeather tdow = new TiempoDiaOpenWeather(
										dt, dt_txt, temp, temp_min, temp_max,
										pressure, pressure_sea_level,
										pressure_grnd_level, humidity,
										weather_id, weather_main,
										weather_description, weather_icon,
										cloudiness, wind_speed, wind_dir, rain3h);

								tdowAL.add(tdow);

							}

							// Used only for the log line below.
							returnString = "Everything correct";
						}

					}
				} else
					returnString = "No se ha podido leer la pagina: "
							+ response.getStatusLine();
			}
			catch (JSONException e) {
				predOpenWeather = null;
				returnString = "Fallo JSON: " + e.getMessage();
				Log.i("CONEXION", returnString);
			}
			catch (IOException e) {
				predOpenWeather = null;
				returnString = "Conexión fallida: " + e.getMessage();
				Log.i("CONEXION", returnString);
			}
			finally {
				// Runs after success and after both caught failure types.
				client.getConnectionManager().shutdown();
			}

			Log.i("CONEXION", returnString);

			return predOpenWeather;

		}
		catch (Exception e) {
			// Covers runtime failures outside the inner handlers, such as a null gp.
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Reads the whole InputStream as UTF-8 into a StringWriter, in blocks of
	 * 1024 characters, and returns its content as String. The stream is
	 * closed afterwards. Returns an empty String for a null stream.
	 * */
	private String convertStreamToString(InputStream inputStream) {
		String result = "";

		if (inputStream != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// If a read fails partway, the characters written so far are still returned.
			result = writer.toString();
		}

		return result;

	}

	private Drawable getDrawable(String drawableName) {
		Drawable dra = null;
		try {
			// Resolves the name in this package's drawables. An unknown name gives id 0, and
			// getDrawable then throws.
			int id = context.getResources().getIdentifier(
					"drawable/" + drawableName, null,
					context.getPackageName());
			dra = context.getResources().getDrawable(id);
		}
		catch (Exception e) {
			Log.i("ERROR", "RESOURCE NOT FOUND: <" + drawableName + ">");
		}
		// Null when the resource is missing; setImageDrawable with null leaves the view without an
		// image.
		return dra;
	}

}
