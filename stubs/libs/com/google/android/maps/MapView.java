// Stand-in for the Google Maps v1 add-on (com.google.android.maps.MapView): draws nothing
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Positions no child views, unlike the add-on's MapView.
 */
public class MapView extends ViewGroup {
	private final MapController controller = new MapController();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
