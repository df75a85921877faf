/*
 * Shows geocoder Address results as list rows. Each call inflates a new rowlayout row and fills
 * its text view with the first one or two address lines of the entry at that position. The array
 * is passed to the superclass and also kept in values, which getView indexes.
 */
package net.dalmevia.Playas.adapters;

import android.content.Context;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import net.dalmevia.Playas.R;

public class AdapterAdress extends ArrayAdapter<Address> {
	Context context;
	Address[] values;
	
	public AdapterAdress(Context context, Address[] objects) {		
		super(context, R.layout.rowlayout, objects);
		this.context = context;
		values = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.rowlayout, parent, false);
        
        TextView direccion = (TextView) rowView.findViewById(R.id.tvList);
        
        // A null entry leaves the row's text as the layout defines it.
        if(values[position]!=null){
        	String name = values[position].getAddressLine(0);
        	// The second line is added after a comma and line break only when it exists, e.g.
        	// "Main St 1,\nTown".
        	if(values[position].getAddressLine(1)!=null)
        		name+=",\n"+values[position].getAddressLine(1);
        	direccion.setText(name);        	
        }

        return rowView;
    }

}
