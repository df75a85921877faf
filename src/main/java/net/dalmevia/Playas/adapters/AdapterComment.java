/*
 * Renders Comment objects as list rows showing the text, the author and a relative age such as "2
 * hours ago". getView inflates a new rowlayoutcomment row for each position and fills its three
 * text views from the values array. getTime turns the comment's creation time into the age string
 * and picks the word order from the device language. The context is held so both methods can reach
 * the inflater and the string resources.
 */
package net.dalmevia.Playas.adapters;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Locale;

import net.dalmevia.Playas.Comment;
import net.dalmevia.Playas.R;

public class AdapterComment extends ArrayAdapter<Comment>{
	Context context;
	Comment[] values;

	public AdapterComment(Context context, Comment[] objects) {
		
		super(context, R.layout.rowlayoutcomment, objects);
		this.context = context;
		this.values = objects;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.rowlayoutcomment, parent, false);
        
        TextView content = (TextView) rowView.findViewById(R.id.tvCommentContent);
        TextView autor = (TextView) rowView.findViewById(R.id.tvCommentAutor);
        TextView date = (TextView) rowView.findViewById(R.id.tvCommentDate);
        
        // A null comment leaves the row's three texts as the layout defines them.
        if(values[position]!=null){
        	
        	content.setText(values[position].getComment());
        	autor.setText(values[position].getUsername());        	
        	date.setText(getTime(values[position].getCreate_time()));
        	
        	
        }

        return rowView;
    }
	/**
	 * Subtracts t from the current time in whole seconds, so t must be seconds since the epoch.
	 * The difference picks a bucket: under 60 gives less than one minute, under 3600 whole
	 * minutes, under 86400 whole hours, under 172799 a single day, and anything else whole days.
	 * Example: a difference of 7300 seconds gives 7300/3600 = 2 hours.
	 */
	private String getTime(int t){
	       
        Time now = new Time();
        now.setToNow();
        int itime = (int) (now.toMillis(true)/1000);
        itime = itime-t;
        String date;
        // Spanish, reported as the ISO 3 code "spa", puts the "ago" string before the amount, and
        // every other language puts it after.
        String lang = Locale.getDefault().getISO3Language();
    	Log.i("LANGUAGE", "Language: "+lang);
        if(itime<60){
        	if(lang.equals("spa")){
        		date=context.getResources().getString(R.string.ago)+" "+context.getResources().getString(R.string.less)+" 1 "+context.getResources().getString(R.string.minute);
        	}else{
        		date=context.getResources().getString(R.string.less)+" 1 "+context.getResources().getString(R.string.minute)+" "+context.getResources().getString(R.string.ago);
        	}
        }
        else if(itime<3600){
        	if(lang.equals("spa")){
        		date=context.getResources().getString(R.string.ago)+" "+itime/60+" "+context.getResources().getString(R.string.minutes);
        	}else{
        		date=itime/60+" "+context.getResources().getString(R.string.minutes)+" "+context.getResources().getString(R.string.ago);
        	}
        }
        else if(itime<86400){
        	if(lang.equals("spa")){
        		date=context.getResources().getString(R.string.ago)+" "+itime/3600+" "+context.getResources().getString(R.string.hours);
        	}else{
        		date=itime/3600+" "+context.getResources().getString(R.string.hours)+" "+context.getResources().getString(R.string.ago);
        	}
        }
        else if(itime<172799){
        	if(lang.equals("spa")){
        		date=context.getResources().getString(R.string.ago)+" 1 "+context.getResources().getString(R.string.day);
        	}else{
        		date=" 1 "+context.getResources().getString(R.string.day)+" "+context.getResources().getString(R.string.ago);
        	}
        }
        else{
        	if(lang.equals("spa")){
        		date=context.getResources().getString(R.string.ago)+" "+itime/86400+" "+context.getResources().getString(R.string.days);
        	}else{
        		date=itime/86400+" "+context.getResources().getString(R.string.days)+" "+context.getResources().getString(R.string.ago);
        	}
        }
        return date;
        
	}
}
