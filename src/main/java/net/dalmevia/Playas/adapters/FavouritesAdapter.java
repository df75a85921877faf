/*
 * Lists the user's favourite beaches, each row showing the beach name and a star button. Tapping a
 * row looks up the Beach for that favourite in StaticVariables and offers a dialog that opens
 * beachActivity. Tapping the star adds or removes the favourite through InternalStorageFav. The
 * values array is indexed by the captured position and is also returned by getList.
 */
package net.dalmevia.Playas.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import net.dalmevia.Playas.Beach;
import net.dalmevia.Playas.CustomAlertDialog;
import net.dalmevia.Playas.Favourite;
import net.dalmevia.Playas.R;
import net.dalmevia.Playas.activities.beachActivity;
import net.dalmevia.Playas.storage.InternalStorageFav;
import net.dalmevia.Playas.storage.StaticVariables;

public class FavouritesAdapter extends ArrayAdapter<Favourite>{
	Context context;
	Favourite[] values;

	public FavouritesAdapter(Context context, Favourite[] objects) {
		
		super(context, R.layout.row_list, objects);
		this.context = context;
		this.values = objects;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		// The position is copied into a final local so the click listeners below can read it.
		final int pos = position;
		
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_list, parent, false);
        
        TextView content = (TextView) rowView.findViewById(R.id.tvRowContent);
        final ImageButton ib =(ImageButton) rowView.findViewById(R.id.ibRowContent);
        
        rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Beach details exist only after the beaches have been loaded into
				// StaticVariables, and until then a toast asks the user to wait.
				if(StaticVariables.getBeaches() != null){
					final Beach b = StaticVariables.getFavBeach(values[pos]); 
					final CustomAlertDialog dialog = new CustomAlertDialog(context);
					dialog.setTitle(b.getName());
					dialog.setMessage(b.getMunicipio());
					dialog.setButton(context.getString(R.string.addinfo), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent myIntent = new Intent(context, beachActivity.class);
							// beachActivity reads the chosen beach from StaticVariables, so the
							// beach is set before the activity starts. This button also sets the
							// clickComm flag, which the info button leaves unset.
							StaticVariables.setBeach(b);
							StaticVariables.setClickComm(true);
							dialog.dismiss();
							context.startActivity(myIntent);

						}
					});
					dialog.setButton(context.getString(R.string.info), new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent myIntent = new Intent(context, beachActivity.class);
							StaticVariables.setBeach(b);
							context.startActivity(myIntent);
							dialog.dismiss();

						}
					});
					dialog.show();					
				}else{		

					showToast("Wait for the beaches to load");

				}
			}        	
        });

        ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				InternalStorageFav is = new InternalStorageFav(context);
				// The button's tag holds its state. "on" means the beach is stored, so a tap
				// removes it and shows the empty star. Any other tag stores the favourite and
				// shows the filled star.
				if(ib.getTag().equals("on")){
					is.removeFavourite(values[pos]);
					ib.setImageResource(R.drawable.btn_star_big_off);
					ib.setTag("off");
				}else{
					is.setFavourite(values[pos]);
					ib.setImageResource(R.drawable.btn_star_big_on);
					ib.setTag("on");
				}
			}        	
        });

        if(values[position]!=null){

        	String name = values[position].getName();
        	content.setText(name);

        }

        return rowView;
    }
	
	public Favourite[] getList(){
		return values;
	}

	public void showToast(String msg){
		Toast toast = Toast.makeText(context, msg,
				Toast.LENGTH_LONG);
		// Converts a 50 dp offset to pixels, e.g. density 2.0 gives 100 px below the top edge.
		final float scale = context.getResources().getDisplayMetrics().density;
		int pixels = Math.round(50 * scale);

		toast.setGravity(Gravity.TOP, 0, pixels);
		toast.show();
	}

}
