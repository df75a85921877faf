/*
 * Mails a new-beach submission on a background thread behind a cancelable progress dialog, then
 * reports the outcome through addbeachActivity. The constructor shows the dialog immediately, so
 * the task is built on the UI thread. setTo, setSubject and setBody must be called before execute,
 * because doInBackground passes those fields straight to MailSender.sendMail.
 */
package net.dalmevia.Playas.asynctask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import net.dalmevia.Playas.CustomAlertDialog;
import net.dalmevia.Playas.MailSender;
import net.dalmevia.Playas.R;
import net.dalmevia.Playas.activities.addbeachActivity;
import net.dalmevia.Playas.restclient.RequestMethod;

public class AsyncTaskNewBeach extends AsyncTask<RequestMethod, Void, Void> {
	
	private CustomAlertDialog cad;
	private Context context;
	private MailSender ms;
	private boolean error;
	private Activity activity;
	
	private String result = null;
	
	private String[] to;
	private String from;
	private String subject;
	private String body;
	
	public AsyncTaskNewBeach(Context cx, Activity act){
		super();
		context = cx;
		ms = new MailSender();
		//ShowProgressBar on CustomAlertDialog
		cad = new CustomAlertDialog(context);
		cad.setTitle(context.getString(R.string.sendingbeach));
		// Cancel only closes the dialog while the send keeps running; onPostExecute then finds the
		// dialog gone and shows nothing.
		cad.setButton(context.getString(R.string.cancel), new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				cad.cancel();
			}
		});
		cad.setProgressCustomDialog(true);
		cad.show();
		activity = act;
	}
	
	public void setTo(String[] s){
		this.to = s;
	}
	
	public void setFrom(String s){
		this.from = s;
	}
	
	public void setSubject(String s){
		this.subject = s;
	}
	
	public void setBody(String s){
		this.body = s;
	}

	@Override
	protected Void doInBackground(RequestMethod... arg0) {
		error = false;
		
		try {
			ms.sendMail(to, subject, body);
		} catch (Exception e1) {
			e1.printStackTrace();
			error = true;
		}

		return null;
	}
	
	@Override
	protected void onPostExecute(Void arg0) {
		Log.i("RESULT", "ERROR: " + error);
		Log.i("RESULT", "Result: " + result);
		// The dialog's state decides whether the outcome is reported. Success closes the calling
		// activity, while failure leaves the form open for another try.
		if(cad.isShowing()){
			cad.dismiss();
			if(!error){
				addbeachActivity.showToast(context.getString(R.string.beachsent));
				activity.finish();
			}else{
				addbeachActivity.showToast(context.getString(R.string.conectionerror));
			}
		}
	}
}
