/*
 * Keeps the beach list in a private app file as ';'-terminated records written with
 * Beach.toString() and parsed back by getBeaches. A second file holds the millisecond time of the
 * last local update, which replaceDB compares with a given time. setBeach and removeBeach load the
 * whole list, then rewrite the file with it. The literal "null" marks a cleared file, and
 * getBeaches treats it like a missing or blank one.
 */
package net.dalmevia.Playas.storage;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import net.dalmevia.Playas.Beach;

public class InternalStorageBeaches {
	
	private String FILENAME = "net.dalmevia.Playas.BEACHES";
	private String FILENAMEUPDATE = "net.dalmevia.Playas.UPDATE";
	private Context context;
	
	public InternalStorageBeaches(Context context){
		this.context = context;
	}
	
	
	/**
	 * toMillis(true) ignores the daylight-saving flag; the value is written as decimal text for
	 * replaceDB to parse.
	 */
	public void setLastUpdateNow(){
		try {
			Time t = new Time();
			t.setToNow();
			FileOutputStream fOut = context.openFileOutput(FILENAMEUPDATE, Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut); 
			
			osw.write(t.toMillis(true)+"");
			
			osw.close();
			fOut.close(); 
		}
		catch (FileNotFoundException e) { e.printStackTrace(); }
		catch (IOException e) { e.printStackTrace(); } 
	}
	
	
	/**
	 * Returns true when the stored time is not later than millis. For example, stored 1000 and
	 * millis 1500 gives true; stored 2000 gives false; equal values give true. A missing file
	 * leaves data as "0", so any non-negative millis gives true.
	 */
	public boolean replaceDB(long millis){
		String data="0";
		try {
			FileInputStream fIn = context.openFileInput(FILENAMEUPDATE);
		    InputStreamReader isr = new InputStreamReader ( fIn ) ;
		    char [] inputBuffer = new char [1024] ;
		    isr.read(inputBuffer);
		    data = new String(inputBuffer);
		    isr.close(); 
		    fIn.close();
		} catch (IOException e) { e.printStackTrace(System.err); } 
		Log.i("DBTIME", "SERVER DATABASE LASTUPDATE: "+millis +"LOCAL DATABASE LASTUPDATE: "+data.trim());
		// trim() also strips the NUL chars left in the unused buffer tail. Text that is not a
		// number makes parseLong throw.
		return Long.parseLong(data.trim())<=millis;
		
	}
	
	
	/**
	 * Returns without writing if an equal beach is already stored. Otherwise all stored beaches are
	 * rewritten with the new one added at the end.
	 */
	public void setBeach(Beach be){
		// The list is read before openFileOutput, because MODE_PRIVATE truncates the file on
		// opening.
		ArrayList<Beach> beaches = getBeaches();
		try{
		for(Beach b:beaches)
			if (b.equals(be))
				return;
		
		String str = be.toString();
	    FileOutputStream fOut = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
		OutputStreamWriter osw = new OutputStreamWriter(fOut); 
		
		for(Beach b:beaches)
			osw.append(b.toString());
		osw.append(str);
		
		osw.close();
		fOut.close(); 
		
		}
		catch (FileNotFoundException e) { e.printStackTrace(); }
		catch (IOException e) { e.printStackTrace(); } 
	}
	
	/**
	 * An empty list leaves an empty file, and getBeaches reads that as no beaches.
	 */
	public void setBeaches(ArrayList<Beach> al){
		cleanBeaches();
		try{ 
			FileOutputStream fOut = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut); 
			int i = 0;
			for(Beach b: al){
				String str = b.toString();
				osw.append(str);
				i++;
			}
			Log.i("MEMORY","INPUT NUMBER: "+i);
			osw.close();
			fOut.close(); 
			
		}
		catch (FileNotFoundException e) { e.printStackTrace(); }
		catch (IOException e) { e.printStackTrace(); }
	}
	
	
	
	/**
	 * Every stored beach equal to be is skipped. If none matches, the file is rewritten with the
	 * same content.
	 */
	public void removeBeach(Beach be){
		ArrayList<Beach> al = getBeaches();
		try{
			FileOutputStream fOut = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut); 
			for(Beach b: al){
				if (b.equals(be)) continue;
				String str = b.toString();
				osw.append(str);
				
			}
			osw.close();
			fOut.close(); 
			
		}
		catch (FileNotFoundException e) { e.printStackTrace(); }
		catch (IOException e) { e.printStackTrace(); }
	}

	public void cleanBeaches(){
		try {
		    FileOutputStream fOut = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut); 
			
			// The "null" marker is recognised by getBeaches as an empty list.
			osw.write("null"); 
				
			osw.close();
			fOut.close();
			
		}
		catch (FileNotFoundException e) { e.printStackTrace(); }
		catch (IOException e) { e.printStackTrace(); } 
	}
	
	
	
	/**
	 * Reads with one call into a 1,048,576-char buffer and trims away the NUL tail. A missing file
	 * leaves data null; an empty file trims to "". Both give an empty list.
	 */
	public ArrayList<Beach> getBeaches(){
		 String data=null;
		 try {
		    	FileInputStream fIn = context.openFileInput(FILENAME);
			    InputStreamReader isr = new InputStreamReader ( fIn ) ;
			    char [] inputBuffer = new char [1048576] ;
			    isr.read(inputBuffer);
			    data = new String(inputBuffer);
			    isr.close(); 
			    fIn.close();
			} catch (IOException e) { e.printStackTrace(System.err); } 
		 
		 
		 ArrayList<Beach> result = new ArrayList<Beach>();
		 if (data!=null&&!data.trim().equals("null")&&!data.trim().equals("")&&!data.trim().equals(" ")){
			 //id,name,lat,lng,municipality,four boolean flags;
			 for(String s : data.trim().split(";")){
				 // Each record needs at least nine fields. For example,
				 // "3,Name,43.5,-8.2,Town,true,false,true,false" gives id 3, LatLng(43.5, -8.2),
				 // municipality Town and four flags. parseBoolean yields true only for "true" in
				 // any case.
				 String[] aS = s.split(",");
				 result.add(new Beach(Integer.parseInt(aS[0]), aS[1], new LatLng(Double.parseDouble(aS[2].trim()), Double.parseDouble(aS[3].trim())),
						 aS[4],Boolean.parseBoolean(aS[5]), Boolean.parseBoolean(aS[6]),Boolean.parseBoolean(aS[7]),Boolean.parseBoolean(aS[8])));
			 }
			 
		 }
		
		return result;
		
	}
	
	
}
