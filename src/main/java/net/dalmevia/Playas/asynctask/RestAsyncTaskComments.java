/*
 * Fetches beach comments through RestClient on a background thread, parses the JSON reply into
 * Comment and Tide lists, and then fills whichever views the caller registered. A caller builds
 * the task, adds headers and params, registers views with the setters, and only then calls execute
 * with a RequestMethod. With allComments false the reply must be an object with "comments",
 * "tides" and "rate", plus an optional "ad"; with it true the reply must be a bare array of
 * comments. onPostExecute either shows an error toast and a retry button, or draws tides, rating,
 * flag, jellyfish icon, ad banner and comment rows. Two inner tasks download comment images and
 * the banner after the rows are built.
 */
package net.dalmevia.Playas.asynctask;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;

import net.dalmevia.Playas.Ad;
import net.dalmevia.Playas.Comment;
import net.dalmevia.Playas.R;
import net.dalmevia.Playas.Tide;
import net.dalmevia.Playas.TimeZoneGoogle;
import net.dalmevia.Playas.activities.beachActivity;
import net.dalmevia.Playas.activities.commentsActivity;
import net.dalmevia.Playas.restclient.RequestMethod;
import net.dalmevia.Playas.restclient.RestClient;
import net.dalmevia.Playas.storage.StaticVariables;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An AsyncTask instance can run only once, so each request needs a new instance; alComment and
 * alTide are filled in doInBackground and read only afterwards in onPostExecute on the UI thread.
 */
public class RestAsyncTaskComments extends AsyncTask<RequestMethod, Void, Void>{

	/**
	 * Built from the url in the constructor; headers and params added through it must be in place
	 * before execute is called.
	 */
	private RestClient client;
	private String result;
	private ArrayList<Comment> alComment;
	private ArrayList<Tide> alTide;
	private Context context;
	/**
	 * cv is cast to LinearLayout when rows are added, so it must be one; pb is hidden once drawing
	 * finishes.
	 */
	private View cv;
	private View pb;
	private LinearLayout llMeteo;
	private LinearLayout llRating;
	private ImageView ivBandera;
	private ImageView ivMedusa;
	/**
	 * Selects both the reply format parsed in doInBackground and whether all comments or only the
	 * first four are drawn.
	 */
	private boolean allComments;
	/**
	 * Dereferenced whenever urlAdBeach is set, so it must be registered whenever the reply can
	 * carry an "ad" object.
	 */
	private LinearLayout llAdView;
	/**
	 * Stays null when "ad" is missing or lacks a field, which skips the banner.
	 */
	private Ad urlAdBeach;

	/**
	 * Parsed from the "rate" string and drawn as up to five stars by setRating.
	 */
	private float rating;

	/**
	 * Set when any step of parsing throws, which switches onPostExecute to its error branch.
	 */
	private boolean error;


	public RestAsyncTaskComments(String url, Context context)
	{
		client = new RestClient(url);
		result = null;
		ivBandera = null;
		ivMedusa = null;
		cv = null;
		pb = null;
		llMeteo = null;
		llRating = null;
		rating = 0;
		this.context = context;
		alComment = new ArrayList<Comment>();
		alTide = new ArrayList<Tide>();
		allComments = false;
		urlAdBeach = null;
	}

	public void addHeader(String name, String value)
	{
		client.addHeader(name, value);
	}
	public void addParam(String name, String value)
	{
		client.addParam(name, value);
	}

	/**
	 * cv receives the comment rows and, on failure, the retry button; pb is the progress view
	 * hidden afterwards.
	 */
	public void setComentView(View cv, View pb)
	{
		this.cv = cv;
		this.pb = pb;
	}

	public void setBanderaView(ImageView iv)
	{
		this.ivBandera = iv;
	}

	public void setMedusaView(ImageView iv)
	{
		this.ivMedusa = iv;
	}

	public void setMeteoView(LinearLayout ll)
	{
		this.llMeteo = ll;
	}

	public void setRatingView(LinearLayout ll)
	{
		this.llRating = ll;
	}

	public void setAllComments(boolean bol)
	{
		this.allComments = bol;
	}
	public void setAdView(LinearLayout adView) {
		this.llAdView = adView;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(RequestMethod... arg0)
	{
		// Reset on every run so onPostExecute sees only the outcome of this request.
		error = false;
		try
		{
			// Only the first RequestMethod passed to execute is used.
			client.execute(arg0[0]);
		} catch (Exception e)
		{
			result = e.getMessage();
		}

		// Whatever body the client holds is parsed below; a body that cannot be parsed lands in
		// the outer catch and sets error.
		result = client.getResponse();
		try
		{
			if(!allComments)
			{
				JSONObject results = new JSONObject(result);			
				JSONArray comments = results.getJSONArray("comments");
				JSONArray tides = results.getJSONArray("tides");
				// The ad is optional: a missing "ad" or field is only logged and does not fail the
				// parse.
				try{
					JSONObject ad = results.getJSONObject("ad");
					this.urlAdBeach = new Ad(ad.getString("adurl_beach"),ad.getString("ad_link"));
					
				}catch(Exception e){
					e.printStackTrace();
					Log.i("ADS BEACH", "FAILED TO RECEIVE");
				}
				for(int i = 0; i<comments.length(); i++)
				{
					JSONObject com = comments.getJSONObject(i);
					// "ad_url" is optional per comment; when reading it throws, the comment is
					// rebuilt without it. Since the fallback rereads every other field, a missing
					// "title" or similar throws again and aborts the whole parse through the outer
					// catch.
					try{
						alComment.add(new Comment(com.getString("title"), com.getString("content"), com.getInt("create_time"), com.getString("username"), com.getString("bandera"), com.getInt("medusas"), com.getString("ad_url")));
						Log.i("ADS ON COMMENT", "AD ON COMMENT FROM: "+com.getString("username"));
					}catch(Exception e){
						alComment.add(new Comment(com.getString("title"), com.getString("content"), com.getInt("create_time"), com.getString("username"), com.getString("bandera"), com.getInt("medusas")));
					}
				}

				for(int i = 0; i<tides.length(); i++)
				{
					JSONObject tid = tides.getJSONObject(i);
					// "level" arrives as a string and is parsed to float; a non-numeric level
					// aborts the parse.
					alTide.add(new Tide(tid.getString("date"), Float.parseFloat(tid.getString("level")), tid.getString("type")));

				}

				// Tides are published globally along with a time offset in seconds fetched for the
				// beach location; setTides adds that offset to GMT to get the beach's current
				// time.
				if(alTide.size()>0){
					StaticVariables.setTides(alTide);
					TimeZoneGoogle tzg = new TimeZoneGoogle(context);
					StaticVariables.setTimeToAdd(tzg.getData(StaticVariables.getBeach().getLocation()));
				}

				// "rate" is a string, for example "3.5" becomes 3.5.
				rating = Float.parseFloat(results.getString("rate"));
				// Sorted by Comment's own ordering; which four rows are shown and which flag
				// setBandera treats as first both depend on this order.
				Collections.sort(alComment);

			}
			else
			{
				// The bare-array format carries no tides, rate or ad, so registered tide or rating
				// views would show the no-tides text or five empty stars.
				JSONArray results = new JSONArray(result);			

				for(int i = 0; i<results.length(); i++)
				{
					JSONObject com = results.getJSONObject(i);
					try{
						alComment.add(new Comment(com.getString("title"), com.getString("content"), com.getInt("create_time"), com.getString("username"), com.getString("bandera"), com.getInt("medusas"), com.getString("ad_url")));
					}catch(Exception e){
						alComment.add(new Comment(com.getString("title"), com.getString("content"), com.getInt("create_time"), com.getString("username"), com.getString("bandera"), com.getInt("medusas")));
					}
				}
				Collections.sort(alComment);	
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			error = true;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void v) {

		// A missing comment container is treated like a failed parse: the toast is shown, and the
		// retry button only when there is a container to hold it.
		if(cv == null || error)
		{
			showToast(context.getResources().getString(R.string.errorcomments));
			if(cv!=null)
			{
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				Button b = new Button(context);
				b.setText(context.getString(R.string.tryagain1) + "\n" + context.getString(R.string.tryagain2));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				// 8 dp converted to pixels for the button margins.
				int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8,dm);
				lp.setMargins(px, px, px, px);
				b.setLayoutParams(lp);
				pb.setVisibility(View.INVISIBLE);
				// Retry is dispatched on the context's exact class through static refreshComments
				// calls; from commentsActivity both screens are refreshed, and any other context
				// class does nothing.
				b.setOnClickListener(new OnClickListener(){
					
					@Override
					public void onClick(View arg0) {
						if(context.getClass().equals(beachActivity.class))
						{
							beachActivity.refreshComments();
						}
						else if(context.getClass().equals(commentsActivity.class))
						{
							commentsActivity.refreshComments();
							beachActivity.refreshComments();
						}
					}				
				});
				((LinearLayout) cv).addView(b);
			}

		}
		else
		{

			// Each part is drawn only when its view was registered.
			if(llMeteo!=null)
			{
				setTides();
			}
			if(llRating!=null)
			{
				setRating();
			}
			if(ivBandera!=null)
			{
				setBandera();
			}
			if(ivMedusa!=null)
			{
				setMedusa();
			}
			// The banner replaces anything already inside llAdView.
			if(urlAdBeach != null){
				llAdView.removeAllViews();
				new DownloadImageBannerTask(llAdView).execute(urlAdBeach);
			}
			// Position of the current comment, used to cap rows and place separators.
			int i = 0;
			Log.i("COMMENT", "Comments : "+alComment.size());
			for(Comment c : alComment)
			{
				if(!allComments)
				{
					//Mostramos solo los 4 primeros
					if(i<4)
					{
						((LinearLayout) cv).addView(setCommentView(c));
						// Separators go only between drawn rows: with 3 comments rows 0 to 2 get
						// separators after 0 and 1; with 6 comments rows 0 to 3 get them after 0,
						// 1 and 2.
						if(i<3 && i<alComment.size()-1)
							((LinearLayout) cv).addView(setSeparatorView());
					}
				}
				else
				{
					//Mostramos todos
					((LinearLayout) cv).addView(setCommentView(c));
					// In full mode every pair of adjacent rows gets a separator, none after the
					// last.
					if(i<alComment.size()-1)
						((LinearLayout) cv).addView(setSeparatorView());
				}
				i++;
			}

			if(alComment.size() == 0)
			{
				// Placeholder row: create_time 0 makes getTime return an empty string, and
				// "ninguna" adds no flag badge.
				View nocom = setCommentView(new Comment("", context.getResources().getString(R.string.nocomments), 0, "", "ninguna", 0));
				((LinearLayout) cv).addView(nocom);
			}
			pb.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows the first tide in list order that lies after the beach's current time, or a no-tides
	 * message when the list is empty; if every tide is past, llMeteo is left unchanged.
	 */
	private void setTides()
	{
		if(alTide.size()!=0){
			// Beach time is GMT now plus the offset in seconds, for example an offset of 7200
			// moves it two hours ahead.
			Calendar outside = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			outside.add(Calendar.SECOND, StaticVariables.getTimeToAdd());

			Time tnow = new Time();
			tnow.set(outside.getTimeInMillis());
			
			for(Tide t : alTide){
				// The date is read as day/month/two-digit-year then hour:minute; "15/07/14 18:30"
				// becomes 18:30 on 15 July 2014, with the month lowered by one because Time months
				// start at zero and the year prefixed with "20".
				String dia[] = t.getDate().split(" ")[0].split("/");
				String hora[] = t.getDate().split(" ")[1].split(":");
				
				Time tTide = new Time();
				
				// Seconds are fixed at 0; toMillis returns -1 for fields it cannot resolve, which
				// the positive check below filters out.
				tTide.set(0, Integer.parseInt(hora[1]), Integer.parseInt(hora[0]),Integer.parseInt(dia[0]), Integer.parseInt(dia[1])-1, Integer.parseInt("20"+dia[2]));

				//Solo mostramos las mareas a partir de ahora
				if(tTide.toMillis(true)>0 && tTide.toMillis(true)>tnow.toMillis(true)){

					View view  = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_tide,null);

					TextView tvHoraTide = (TextView) view.findViewById(R.id.tvHoraTide);
					tvHoraTide.setText(t.getDate().split(" ")[1]);

					ImageView ivTypeTide = (ImageView) view.findViewById(R.id.ivTypeTide);
					// Type "p" shows the pleamar image; any other type shows bajamar.
					if(t.getType().equals("p")){
						ivTypeTide.setImageResource(R.drawable.pleamar);
					}else{
						ivTypeTide.setImageResource(R.drawable.bajamar);
					}
					
					try{
						llMeteo.removeAllViews();
					}catch(Exception e){

					}
					
					llMeteo.addView(view);
					// Stops after the first future tide, so only one tide is ever displayed.
					break;
				}
			}

		}else{
			// Shown when the reply held no tides, built from two string resources on separate
			// lines.
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(context.getResources().getColor(R.color.fontcolordark));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			tv.setText(context.getString(R.string.sin)+"\n"+context.getString(R.string.mareas));
			
			try{
				llMeteo.removeAllViews();
			}catch(Exception e){

			}
			llMeteo.addView(tv);
		}
	}
	/**
	 * Draws five stars, ivRating0 to ivRating4, looked up by resource name. A star below the
	 * rating is full unless less than one point remains, which gives a half star: 3.5 gives three
	 * full, one half and one empty; 3.0 gives three full and two empty.
	 */
	private void setRating()
	{
		for(int i = 0; i<5; i++)
		{

			ImageView iv = (ImageView) llRating.findViewById(context.getResources().getIdentifier("id/ivRating"+i, null, context.getPackageName()));
			if(i<rating)
				if(rating - i<1 && rating>0)
					iv.setImageResource(R.drawable.ratingef);
				else
					iv.setImageResource(R.drawable.ratingf);
			else
				iv.setImageResource(R.drawable.ratinge);			
		}
	}
	/**
	 * Shows the jellyfish icon if any comment reporting jellyfish was created today on the device
	 * calendar; otherwise the image is left untouched.
	 */
	private void setMedusa()
	{
		for(Comment c : alComment)
		{
			if (c.getMedusa()==1)
			{
				if(sameDay(c.getCreate_time()))
				{
					ivMedusa.setImageResource(R.drawable.i_medusa);
				}
			}
		}

	}
	/**
	 * Shows the flag that strictly outnumbers the other two among flags reported in the last 30
	 * minutes. On a tie or with no recent reports, it falls back to a grey variant of the
	 * earliest-listed real flag if that comment is from today, or to bandera_null otherwise.
	 */
	private void setBandera()
	{
		ArrayList<String> alString = new ArrayList<String>();
		String ultimaBandera = "ninguna"; // Asumimos que la ultima bandera desconocida es ninguna.
		int ultimaBanderaTime = 0;

		// ultimaBandera keeps being overwritten while it equals "ninguna", so it ends on the first
		// comment in sorted order with a real flag, or on the last comment if none has one; with
		// no comments its time stays 0, which is never today, so bandera_null is shown.
		for(Comment c : alComment)
		{
			//Guardamos la primera bandera por si solo hay una

			if(ultimaBandera.equals("ninguna"))
			{
				ultimaBandera=c.getBandera();
				ultimaBanderaTime = c.getCreate_time();
			}

			//Si la bandera es la de no informado nos la saltamos
			if(!c.getBandera().equals("ninguna") && getLess30Minutes(c.getCreate_time()))
			{
				alString.add(c.getBandera());
			}
		}

		// For example roja 2, verde 2, amarilla 0 has no strict winner and goes to the fallback
		// below.
		int roja = 0;
		int amarilla = 0;
		int verde = 0;

		//Una vez terminado de recoger la lista, pasamos a contar cuantas banderas hay de cada una.
		for(String s : alString)
		{
			if(s.equals("roja"))
			{
				roja++;
			}
			else if(s.equals("amarilla"))
			{
				amarilla++;
			}
			else if(s.equals("verde"))
			{
				verde++;
			}

		}


		//Tras pasar por toda la lista, se muestra la bandera que tenga mas votos.
		//En caso de empate se pondrá la ultima puesta.
		if(roja>amarilla && roja>verde)
		{
			ivBandera.setImageResource(R.drawable.bandera_roja);
		}
		else if(amarilla>verde && amarilla>roja)
		{
			ivBandera.setImageResource(R.drawable.bandera_amarilla);
		}
		else if(verde>roja && verde>amarilla)
		{
			ivBandera.setImageResource(R.drawable.bandera_verde);
		}
		else
		{
			//Si no se a dado ninguna bandera, se pone la ultima puesta en caso de haberlo
			// o no informado en caso de que no sea de hoy
			if(sameDay(ultimaBanderaTime)){
				// A same-day fallback whose flag is none of the three leaves the image unchanged.
				if(ultimaBandera.equals("verde"))
				{
					ivBandera.setImageResource(R.drawable.bandera_verde_g);
				}
				else if(ultimaBandera.equals("amarilla"))
				{
					ivBandera.setImageResource(R.drawable.bandera_amarilla_g);
				}
				else if(ultimaBandera.equals("roja"))
				{
					ivBandera.setImageResource(R.drawable.bandera_roja_g);
				}
			}else{
				ivBandera.setImageResource(R.drawable.bandera_null);
			}
			
		}

	}

	/**
	 * Compares calendar dates as yyyyMMdd in the device's time zone; seconds are Unix epoch
	 * seconds, widened to long before multiplying so values such as 1400000000 times 1000 do not
	 * overflow int.
	 */
	private boolean sameDay(int seconds)
	{
		Time t = new Time();
		t.setToNow();	
		Time t2 = new Time();
		long milli;
		milli = (long)seconds*1000;
		t2.set(milli);
		return (t.format("%Y%m%d").equals(t2.format("%Y%m%d")));

	}
	/**
	 * True when the timestamp is less than 1800 seconds before now; timestamps in the future give
	 * a negative difference and also count.
	 */
	private boolean getLess30Minutes(int seconds)
	{
		boolean res;
		Time t = new Time();
		t.setToNow();	
		res = (t.toMillis(true)/1000)-seconds<(30*60);
		return res;
	}
	/**
	 * Inflated without a parent so the caller can add it to cv.
	 */
	private View setSeparatorView()
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layoutseparator,null);

		return view;
	}
	/**
	 * Inflates one comment row, fills text, author and relative time, starts an image download
	 * when the comment has images, and appends flag and jellyfish badges to llComment.
	 */
	private View setCommentView(Comment c)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.rowlayoutcomment, null);

		LinearLayout llcomment = (LinearLayout) view.findViewById(R.id.llComment);
		llcomment.setGravity(Gravity.LEFT);


		TextView content = (TextView)view.findViewById(R.id.tvCommentContent);
		TextView autor = (TextView)view.findViewById(R.id.tvCommentAutor);
		TextView date = (TextView)view.findViewById(R.id.tvCommentDate);

		LinearLayout llImage = (LinearLayout) view.findViewById(R.id.llImage);

		String commentText = c.getComment();

		if(c.isImages()){

			String urlImg = c.getUrl();
			Log.i("URL", "URL: "+c.getUrl());
			if(!c.getUrl().contains("http://") && !c.getUrl().contains("https://"))
				urlImg = "http://"+urlImg;
			
			// The download task inserts its loading placeholder into llImage as soon as it is
			// constructed.
			new DownloadImageTask(llImage).execute(urlImg);

		}

		content.setText(commentText);
		autor.setText(c.getUsername());
		date.setText(getTime(c.getCreate_time()));

		// A flag value other than the three known ones still adds a badge, with no image and no
		// text.
		if(!c.getBandera().equals("ninguna"))
		{
			ImageView ivBanderaC = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getPx(30), getPx(30));
			TextView tvBandera = new TextView(context);
			tvBandera.setTextColor(context.getResources().getColor(R.color.fontcolordark));
			tvBandera.setGravity(Gravity.CENTER_VERTICAL);
			tvBandera.setPadding(getPx(5), 0, getPx(10), 0);
			if(c.getBandera().equals("roja"))
			{
				ivBanderaC.setImageResource(R.drawable.bandera_roja);
				tvBandera.setText(context.getResources().getString(R.string.red_flag));
			}
			else if(c.getBandera().equals("amarilla"))
			{
				ivBanderaC.setImageResource(R.drawable.bandera_amarilla);
				tvBandera.setText(context.getResources().getString(R.string.yellow_flag));
			}
			else if(c.getBandera().equals("verde"))
			{
				ivBanderaC.setImageResource(R.drawable.bandera_verde);
				tvBandera.setText(context.getResources().getString(R.string.green_flag));
			}

			llcomment.addView(ivBanderaC, lp);
			llcomment.addView(tvBandera, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}

		if(c.getMedusa()==1)
		{
			ImageView ivMedusaC = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getPx(30), getPx(30));
			TextView tvMedusa = new TextView(context);
			tvMedusa.setTextColor(context.getResources().getColor(R.color.fontcolordark));
			tvMedusa.setGravity(Gravity.CENTER_VERTICAL);
			tvMedusa.setPadding(getPx(5), 0, getPx(10), 0);
			tvMedusa.setText(context.getResources().getString(R.string.alert_jellyfish));
			ivMedusaC.setImageResource(R.drawable.i_medusa);
			llcomment.addView(ivMedusaC, lp);
			llcomment.addView(tvMedusa, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}

		// Once llComment holds any children it is stretched to full width so badges line up.
		if(llcomment.getChildCount()!=0)
		{
			llcomment.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		return view;
	}

	/**
	 * Returns the comment's age as text, using "ago" first when the device language's ISO 639-2
	 * code is "spa" and last otherwise. For example 7300 seconds gives 2 hours and 90000 seconds
	 * gives 1 day; a time of 0 yields an empty string.
	 */
	private String getTime(int t)
	{
		Time now = new Time();
		now.setToNow();
		int itime = (int) (now.toMillis(true) / 1000);
		int ago = itime - t;

		String str = "";

		String lang = Locale.getDefault().getISO3Language();

		if (ago < 60)
		{
			if(lang.equals("spa"))
			{
				str = context.getResources().getString(R.string.ago)+" "+context.getResources().getString(R.string.less)+" 1 "+context.getResources().getString(R.string.minute);
			}
			else
			{
				str = context.getResources().getString(R.string.less)+" 1 "+context.getResources().getString(R.string.minute)+" "+context.getResources().getString(R.string.ago);

			}

		}
		else if (ago < 3600)
		{
			if(lang.equals("spa"))
			{
				str = context.getResources().getString(R.string.ago)+" "+ago / 60+" "+context.getResources().getString(R.string.minutes);
			}
			else
			{
				str = (ago / 60)+" "+context.getResources().getString(R.string.minutes)+" "+context.getResources().getString(R.string.ago);

			}

		}
		else if (ago < 86400)
		{
			if(lang.equals("spa"))
			{
				str = context.getResources().getString(R.string.ago)+" "+ago / 3600+" "+context.getResources().getString(R.string.hours);
			}
			else
			{
				str = (ago / 3600)+" "+context.getResources().getString(R.string.hours)+" "+context.getResources().getString(R.string.ago);

			}

		}
		else if (ago < (24 * 3600) * 2 - 1)
		{
			if(lang.equals("spa"))
			{
				str = context.getResources().getString(R.string.ago)+" 1 "+context.getResources().getString(R.string.day);
			}
			else
			{
				str =" 1 "+context.getResources().getString(R.string.day)+" "+context.getResources().getString(R.string.ago);

			}

		}
		else
		{
			if(lang.equals("spa"))
			{
				str = context.getResources().getString(R.string.ago)+" "+ago / 86400+" "+context.getResources().getString(R.string.days);
			}
			else
			{
				str = (ago / 86400)+" "+context.getResources().getString(R.string.days)+" "+context.getResources().getString(R.string.ago);

			}

		}

		if (t == 0)
			str = "";

		return str;
	}

	/**
	 * Collects web urls found by Patterns.WEB_URL that end in .jpg, .png, .gif or .jpeg, first
	 * stripping one pair of enclosing parentheses, so "(a.png)" yields "a.png".
	 */
	private ArrayList<String> retrieveLinks(String text) {
		ArrayList<String> links = new ArrayList<String>();

		Matcher m = Patterns.WEB_URL.matcher(text);
		while (m.find()) {
			String urlStr = m.group();
			if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
				char[] stringArray = urlStr.toCharArray();
				char newArray[] = new char[stringArray.length - 2];
				System.arraycopy(stringArray, 1, newArray, 0,  stringArray.length - 2);
				urlStr = new String(newArray);
				System.out.println("Finally Url ="+newArray.toString());
			}
			System.out.println("...Url..." + urlStr);
			if(urlStr.endsWith(".jpg") || urlStr.endsWith(".png") || urlStr.endsWith(".gif") || urlStr.endsWith(".jpeg"))
				links.add(urlStr);
		}
		return links;
	}
	/**
	 * Adds an ImageView with a spinning placeholder to the given layout on construction, so it
	 * must be built on the UI thread; the bitmap is fetched in the background and swapped in
	 * afterwards.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> 
	{

		ImageView ivImage = new ImageView(context);

		public DownloadImageTask(LinearLayout llImage)
		{
			llImage.addView(ivImage, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			ivImage.setImageResource(R.drawable.loadingsun);
			Animation rotate = AnimationUtils.loadAnimation(context, R.anim.loading);
			rotate.setRepeatCount(Animation.INFINITE);
			ivImage.startAnimation(rotate);
		}	
		protected Bitmap doInBackground(String... urls) 
		{
			String urldisplay = urls[0];
			Bitmap bitmap = null;
			try 
			{
				InputStream in = new java.net.URL(urldisplay).openStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			}
			catch (Exception e) 
			{
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return bitmap;
		}

		protected void onPostExecute(Bitmap result) 
		{
			try{
				ivImage.setAnimation(null);
				ivImage.setScaleType(ScaleType.FIT_XY);
				ivImage.setImageBitmap(result);
				// Height keeps the bitmap's aspect at the view's width, e.g. an 800x600 bitmap in
				// a 400 px view gives 300; a null bitmap throws here and the empty catch leaves
				// the view as it is.
				int h = (result.getHeight()*ivImage.getWidth())/result.getWidth();
				Log.i("SIZES","SIZES: "+result.getWidth()+"x"+result.getHeight()+" - "+ivImage.getWidth()+"x"+h);
				ivImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, h));
			}catch(Exception e)
			{
				
			}
		}
	}
	
	
	/**
	 * Same download flow for the ad banner, with no placeholder; the finished banner opens the ad
	 * link when tapped.
	 */
	private class DownloadImageBannerTask extends AsyncTask<Ad, Void, Bitmap> 
	{
		Ad adBeach = null;
		ImageView ivImage = new ImageView(context);

		public DownloadImageBannerTask(LinearLayout llImage){
			llImage.addView(ivImage, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		}	
		protected Bitmap doInBackground(Ad... urls) 
		{
			// Kept in a field so the click listener built in onPostExecute can read the link.
			adBeach = urls[0];		
			
			String urldisplay = adBeach.getUrl();
			Bitmap bitmap = null;
			try 
			{
				InputStream in = new java.net.URL(urldisplay).openStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			}
			catch (Exception e) 
			{
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return bitmap;
		}

		protected void onPostExecute(Bitmap result) 
		{
			try{
				ivImage.setClickable(true);
				ivImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the ad link with ACTION_VIEW through the task's context.
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(adBeach.getLink()));
						context.startActivity(i);
					}
				});
				ivImage.setScaleType(ScaleType.FIT_XY);
				ivImage.setImageBitmap(result);
				
				int h = (result.getHeight()*ivImage.getWidth())/result.getWidth();
				Log.i("SIZES","SIZES: "+result.getWidth()+"x"+result.getHeight()+" - "+ivImage.getWidth()+"x"+h);
				ivImage.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, h));
			}catch(Exception e)
			{
				
			}
		}
	}
	
	/**
	 * Converts dp to pixels and truncates, e.g. 30 dp at density 2.0 gives 60.
	 */
	private int getPx(float dp){
		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				dp, r.getDisplayMetrics());		

		return (int)px;
	}
	/**
	 * Long toast placed at the top of the screen, pushed down by 50 dp converted with the display
	 * density.
	 */
	private void showToast(String msg)
	{
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		float dips = 50;
		float scale = context.getResources().getDisplayMetrics().density;
		int pixels = Math.round(dips * scale);
		toast.setGravity(Gravity.TOP, 0, pixels);
		toast.show();	

	}
}
