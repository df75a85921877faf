// Stand-in for Flurry Ads (com.flurry.android.FlurryAds): serves no ads
package com.flurry.android;

import android.content.Context;
import android.view.ViewGroup;

public final class FlurryAds {
	public static void setAdListener(FlurryAdListener listener) {
	}

	public static void enableTestAds(boolean enable) {
	}

	/**
	 * Nothing is fetched and no listener callback follows, unlike Flurry, which reports
	 * spaceDidReceiveAd or spaceDidFailToReceiveAd.
	 */
	public static void fetchAd(Context context, String adSpace, ViewGroup container, FlurryAdSize size) {
	}

	public static void displayAd(Context context, String adSpace, ViewGroup container) {
	}

	public static void setLocation(float latitude, float longitude) {
	}
}
