/*
 * Holds one user comment: title, text, creation time, username, bandera, medusa, an optional url
 * and an images flag. Comments sort newest first by create_time. The four constructors differ in
 * whether id and url are set and in how images is decided. Only the url constructor derives images
 * from the url it receives.
 */
package net.dalmevia.Playas;

import android.util.Log;

public class Comment implements Comparable<Comment>{
	private int id;
	private String title;
	private String comment;
	private int create_time;
	private String username; 
	private String bandera;
	private int medusa;
	private String url;
	private boolean images;

	
	/**
	 * Leaves id at 0 and url null, and sets images to false.
	 */
	public Comment(String mTitle,String mComment, int mCreate_time, String mUsername, String mBandera, int mMedusa)
	{
		this.title = mTitle;
		this.comment = mComment;
		this.create_time = mCreate_time;
		this.username =  mUsername;
		this.bandera = mBandera;
		this.medusa = mMedusa;
		this.images = false;
	}
	
	/**
	 * Only this constructor sets id; the others leave it at 0 unless setId is called.
	 */
	public Comment(int id, String mTitle,String mComment, int mCreate_time, String mUsername, String mBandera, int mMedusa, boolean images)
	{
		this.id = id;
		this.title = mTitle;
		this.comment = mComment;
		this.create_time = mCreate_time;
		this.username =  mUsername;
		this.bandera = mBandera;
		this.medusa = mMedusa;
		this.images = images;
	}
	
	public Comment(String mTitle,String mComment, int mCreate_time, String mUsername, String mBandera, int mMedusa, boolean images)
	{
		this.title = mTitle;
		this.comment = mComment;
		this.create_time = mCreate_time;
		this.username =  mUsername;
		this.bandera = mBandera;
		this.medusa = mMedusa;
		this.images = images;
	}
	
	/**
	 * Stores the url and derives images from it, logging the outcome.
	 */
	public Comment(String mTitle,String mComment, int mCreate_time, String mUsername, String mBandera, int mMedusa, String url)
	{
		this.title = mTitle;
		this.comment = mComment;
		this.create_time = mCreate_time;
		this.username =  mUsername;
		this.bandera = mBandera;
		this.medusa = mMedusa;
		this.setUrl(url);
		// The literal text "null" is treated like a missing url, so a url that arrived as that
		// string does not mark the comment as having images.
		if(url!=null && !url.equals("null"))
		{
			this.images=true;
			Log.i("COMMENT IN AD", "TRUE");
		}
		else
		{
			this.images=false;
			Log.i("COMMENT IN AD", "FALSE");
		}
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public int getCreate_time() {
		return create_time;
	}
	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getBandera() {
		return bandera;
	}
	public void setBandera(String bandera) {
		this.bandera = bandera;
	}
	public int getMedusa() {
		return medusa;
	}
	public void setMedusa(int medusa) {
		this.medusa = medusa;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public int compareTo(Comment another) {
		// Reverse order on create_time. With this at 200 and another at 100, the result is 100 -
		// 200 = -100, so the newer comment comes first.
		return another.getCreate_time() - this.create_time;
	}
	
	@Override
	public String toString() {
		// Leaves out id, url and images.
		return "Comment [title=" + title + ", comment=" + comment + ", create_time=" + create_time + ", username=" + username
				+ ", bandera=" + bandera + ", medusa=" + medusa + "]";
	}

	public boolean isImages() {
		return images;
	}

	public void setImages(boolean images) {
		this.images = images;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
