// Stand-in for Flurry Ads (com.flurry.android.FlurryAdType): no ad is ever served, so no type is named
package com.flurry.android;

public enum FlurryAdType {
}
