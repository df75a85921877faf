/*
 * Stores favourites in a private app file as records "name,id,lat,lng;" and rebuilds the list from
 * it. setFavourite and removeFavourite load the current list through getFavourite, rebuild the
 * whole text and overwrite the file. "null" marks a cleared file. getFavourite returns an empty
 * list for that, for a blank or missing file, and after a parse error, which also resets the file.
 */
package net.dalmevia.Playas.storage;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import net.dalmevia.Playas.Favourite;

public class InternalStorageFav {

	private String FILENAME = "net.dalmevia.Playas.FAVOURITES";
	private Context context;
	
	public InternalStorageFav(Context context){
		this.context = context;
	}
	
	
	/**
	 * If an equal favourite already exists, it returns without writing. Otherwise the new entry is
	 * appended after the existing ones. Names must not contain ',' or ';', since those delimit
	 * fields and records.
	 */
	public void setFavourite(Favourite fav){
		ArrayList<Favourite> al = getFavourite();
		String str = "";
		for (Favourite f: al){
			if (f.equals(fav))
				return;
			else
				str += f.getName()+","+f.getId()+","+f.getGp().latitude+","+f.getGp().longitude+";";
		}
		str += fav.getName()+","+fav.getId()+","+fav.getGp().latitude+","+fav.getGp().longitude+";";
	    
		try {
		    FileOutputStream fOut = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut); 
			
			osw.write(str); 
				
			osw.close();
			fOut.close();
			
		}
		catch (FileNotFoundException e) { e.printStackTrace(); }
		catch (IOException e) { e.printStackTrace(); } 
	}
	
	
	
	/**
	 * Every entry equal to fav is dropped. When none matches, the same records are written back.
	 */
	public void removeFavourite(Favourite fav){
		ArrayList<Favourite> al = getFavourite();
		String str = "";
		for (Favourite f: al){
			if (!f.equals(fav)) str += f.getName()+","+f.getId()+","+f.getGp().latitude+","+f.getGp().longitude+";";
		}
		
		try {
		    FileOutputStream fOut = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut); 
			
			osw.write(str); 
				
			osw.close();
			fOut.close();
			
		}
		catch (FileNotFoundException e) { e.printStackTrace(); }
		catch (IOException e) { e.printStackTrace(); } 
	}
	
	/**
	 * Writes the "null" marker that getFavourite reads as an empty list.
	 */
	public void cleanFavourite(){
		try {
		    FileOutputStream fOut = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut); 
			
			osw.write("null"); 
				
			osw.close();
			fOut.close();
			
		}
		catch (FileNotFoundException e) { e.printStackTrace(); }
		catch (IOException e) { e.printStackTrace(); } 
	}
	
	
	/**
	 * Reads the whole file, 1024 chars at a time. A missing file gives an empty list.
	 */
	public ArrayList<Favourite> getFavourite(){
		 String data = null;
		try {
			char [] inputBuffer = new char [1024] ;
	    	FileInputStream fIn = context.openFileInput(FILENAME);
		    InputStreamReader isr = new InputStreamReader ( fIn ) ;
		    StringBuilder sb = new StringBuilder();
		    int n;
		    while ((n = isr.read(inputBuffer)) != -1) sb.append(inputBuffer, 0, n);
		    data = sb.toString();
		    isr.close(); 
		    fIn.close();
		    
		} catch (IOException e) {} 
		
		// An IOException leaves data null, so the result stays empty.
		ArrayList<Favourite> result = new ArrayList<Favourite>();
		
		try{
		 if (data!=null&&!data.trim().equals("null")&&!data.trim().equals("")&&!data.trim().equals(" ")){
			 for(String s : data.trim().split(";")){
				 // For example, "Sea,7,43.1,-8.2" becomes Favourite("Sea", 7, LatLng(43.1, -8.2)).
				 result.add(new Favourite(s.split(",")[0],Integer.parseInt(s.split(",")[1]),new LatLng(Double.parseDouble(s.split(",")[2].trim()), Double.parseDouble(s.split(",")[3].trim()))));
			 }
		 }
		}catch(Exception e){
			// Any malformed record resets the file to "null". Entries parsed before the bad record
			// are still returned.
			cleanFavourite();
		}
		return result;
	}
	
	
}
