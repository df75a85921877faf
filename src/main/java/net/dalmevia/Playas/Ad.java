/*
 * Plain holder pairing an ad image url with the link it opens, set in the constructor and only
 * read afterwards.
 */
package net.dalmevia.Playas;

/**
 * A custom ad sent by the app's server: the image url and the link it opens.
 */
public class Ad {
	private String url;
	private String link;
	
	public Ad(String url, String link)
	{
		this.url = url;
		this.link = link;
	}

	public String getUrl() {
		return url;
	}

	public String getLink() {
		return link;
	}
}
