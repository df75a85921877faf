/*
 * Supplies spinner rows for choosing a beach flag colour, each row pairing a flag image with a
 * colour label. getView and getDropDownView both delegate to getCustomView, so the closed spinner
 * and its open list look the same. The content of a row depends only on its position, not on the
 * strings passed to the constructor.
 */
package net.dalmevia.Playas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.dalmevia.Playas.R;

public class AdapterFlag extends ArrayAdapter<String>{

	Context context;
	
    /**
     * textViewResourceId and the strings go to the superclass, which takes the item count from the
     * array. The rows themselves always come from spinner_row.
     */
    public AdapterFlag(Context context, int textViewResourceId,String[] object) {
        super(context, textViewResourceId, object);
        this.context=context;
    }
    
    @Override
    public View getDropDownView(int position, View convertView,ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
 
    public View getCustomView(int position, View convertView, ViewGroup parent) {
    	
        LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row=inflater.inflate(R.layout.spinner_row, parent, false);
        TextView label=(TextView)row.findViewById(R.id.tvSpinnerBandera);
        ImageView icon =(ImageView) row.findViewById(R.id.ivSpinnerBandera);
        
        
        // Positions 0 to 3 map to grey, green, yellow and red, and any other position keeps the
        // layout's defaults.
        switch(position){
	        case 0:
	        	icon.setImageResource(R.drawable.bandera_null);
	        	label.setText(R.string.grey);
	        	break;
	        case 1:
	        	icon.setImageResource(R.drawable.bandera_verde);
	        	label.setText(R.string.green);
	        	break;
	        case 2:
	            icon.setImageResource(R.drawable.bandera_amarilla);
	            label.setText(R.string.yellow);

	            break;
	        case 3:
	            icon.setImageResource(R.drawable.bandera_roja);
	            label.setText(R.string.red);

	            break;
	        default:
	        	break;
        }
      return row;        
		
	}
    
}
