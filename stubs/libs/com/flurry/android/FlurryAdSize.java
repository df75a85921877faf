// Stand-in for Flurry Ads (com.flurry.android.FlurryAdSize)
package com.flurry.android;

public enum FlurryAdSize {
	BANNER_TOP, BANNER_BOTTOM
}
