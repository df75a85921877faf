// Stand-in for Flurry Analytics (com.flurry.android.FlurryAgent): reports nothing
package com.flurry.android;

import android.content.Context;

/**
 * Records nothing, unlike Flurry, which reports analytics.
 */
public final class FlurryAgent {
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void setUserId(String userId) {
	}

	public static void setReportLocation(boolean reportLocation) {
	}

	public static void logEvent(String eventId) {
	}
}
