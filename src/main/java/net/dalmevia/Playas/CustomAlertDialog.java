/*
 * Builds a themed dialog without a system title from parts set before show(): a bold title, an
 * optional message or custom view, a row or column of inflated buttons, or a progress row with a
 * loading text. Setters only create or store views, and nothing is attached until show(). show()
 * sizes each button from the screen size, then stacks the title, a gradient bar, the body and the
 * buttons in a vertical layout inside a scroll view, and makes that the dialog content. When the
 * progress row is enabled, it replaces both the message and the custom view.
 */
package net.dalmevia.Playas;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

public class CustomAlertDialog extends Dialog {

	/**
	 * Holds the buttons added by setButton, in call order. Its orientation decides which sizing
	 * branch show() uses.
	 */
	private LinearLayout buttons;
	private LinearLayout content;
	private ScrollView scroll;
	private TextView message;
	private TextView title;
	private Context context;
	private View v;
	/**
	 * When true, show() places the progress row in place of the message and the custom view.
	 */
	private boolean progreesCD;
	private LinearLayout ll;
	private LayoutInflater inflater;

	public CustomAlertDialog(Context ctx) {
		super(ctx,R.style.dialogAlertTheme);
		// Has to run before content is added, which happens only in show().
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = ctx;
		buttons = new LinearLayout(ctx);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		content = new LinearLayout(ctx);
		content.setOrientation(LinearLayout.VERTICAL);
		scroll = new ScrollView(ctx);
		message = null;
		title = new TextView(ctx);
		v = null;
		progreesCD = false;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setTitle(String msg){

		title.setText(msg);

		title.setTextColor(context.getResources().getColor(R.color.fontcolordark));
		title.setTypeface(null, Typeface.BOLD);
		title.setTextSize(18f);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Converts 2 dp to pixels, the unit for the padding. At a density of 2.0 this is 4 px,
		// giving padding of 20, 20, 12 and 20.
		int pxm = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
		title.setPadding(5*pxm, 5*pxm, 3*pxm, 5*pxm);
	}

	public void setButtonsOrientation(int orientation){
		buttons.setOrientation(orientation);
	}

	public void setMessage(String msg){

		// Each call replaces the previous message view, so only the last message is shown.
		message = new TextView(context);
		message.setText(msg);

		message.setTextColor(context.getResources().getColor(R.color.fontcolordark));
		message.setTextSize(18f);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int pxm = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
		message.setPadding(5*pxm, 5*pxm, 3*pxm, 5*pxm);
	}

	public void setButton(String msg, View.OnClickListener ocl){

		// Each button is a fresh inflation of button_layout. The button inside must have id bBut,
		// which show() also looks up in vertical mode.
		View v = inflater.inflate(R.layout.button_layout,null);
		Button b =(Button) v.findViewById(R.id.bBut);
		b.setText(msg);
		b.setOnClickListener(ocl);
		buttons.addView(v);
	}

	public void setView(View v){
		this.v = v;
	}

	/**
	 * The row is built even when the flag is false, but show() ignores it in that case.
	 */
	public void setProgressCustomDialog(boolean pcgBool){
		this.progreesCD = pcgBool;
		ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		ProgressBar pb = new ProgressBar(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
		pb.setPadding(px, px, px, px);
		TextView tv = new TextView(context);
		tv.setTextColor(context.getResources().getColor(R.color.fontcolordark));
		tv.setTextSize(18f);
		tv.setText(context.getText(R.string.loading));
		tv.setPadding(px, 0, 0, 0);
		ll.addView(pb);
		ll.addView(tv);
	}

	@Override
	public void show(){

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int pxm = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
		// Horizontal buttons each get an equal share of five sixths of the screen width and a
		// height of 40 dp. For example, a width of 1080 with 3 buttons gives (1080 - 180) / 3 =
		// 300 px each. Vertical buttons each span five sixths of the width and get an equal share
		// of half the screen height. With no buttons, the loop never runs, so the division is
		// never reached.
		for(int i = 0; i<buttons.getChildCount();i++){
			View b = buttons.getChildAt(i);
			if(buttons.getOrientation()==LinearLayout.HORIZONTAL){
				int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, dm);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(dm.widthPixels-(dm.widthPixels/6))/buttons.getChildCount(), px);
				params.setMargins(pxm, pxm, pxm, pxm);
				b.setLayoutParams(params);
			}else{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						dm.widthPixels-(dm.widthPixels/6), (dm.heightPixels-(dm.heightPixels/2))/buttons.getChildCount());
				params.setMargins(pxm, pxm, pxm, pxm);
				b.setLayoutParams(params);
				((Button) b.findViewById(R.id.bBut)).setTextSize(20f);
			}
		}

		ImageView iv = new ImageView(context);
		iv.setBackgroundResource(R.drawable.bar_gradient);
		content.addView(title,  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// A gradient bar 2 dp high under the title.
		content.addView(iv,  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, pxm));
		if(progreesCD)
			content.addView(ll,  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		else{
			if(message != null)
				content.addView(message,  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			if(v != null)
				content.addView(v,  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		// Widens the button container to hold the button margins: two margins per button when they
		// sit side by side, or a single pair when stacked. At 4 px per margin, 3 horizontal
		// buttons add 24 px, so the container is 900 + 24 = 924 px wide.
		int sumpx;
		if(buttons.getOrientation() == LinearLayout.VERTICAL)
			sumpx = 2*pxm;
		else
			sumpx = (buttons.getChildCount()*(2*pxm));
		content.addView(buttons, new LinearLayout.LayoutParams(dm.widthPixels-(dm.widthPixels/6)+sumpx,
				LayoutParams.WRAP_CONTENT));
		scroll.addView(content, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		super.addContentView(scroll, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		super.show();
	}
}
