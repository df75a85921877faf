// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.MapView): no tiles; a labelled view per visible marker, the info window, taps
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
	final GoogleMap map = new GoogleMap(this);
	private FrameLayout window;
	private Marker windowMarker;
	private View windowLabel;
	private boolean posted;
	private final Runnable render = new Runnable() {
		@Override
		public void run() {
			posted = false;
			render();
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void changed() {
		if (!posted) {
			posted = true;
			post(render);
		}
	}

	private void render() {
		// Paints a flat colour per map type instead of map tiles; every type other than normal
		// gets the second colour.
		setBackgroundColor(map.getMapType() == GoogleMap.MAP_TYPE_NORMAL ? 0xFFE8E4D8 : 0xFF7E9A6E);
		removeAllViews();
		windowLabel = null;
		Projection projection = map.getProjection();
		for (final Marker marker : map.markers.keySet()) {
			Point at = projection.toScreenLocation(marker.getPosition());
			if (at.x < 0 || at.y < 0 || at.x > getWidth() || at.y > getHeight())
				continue;
			TextView label = new TextView(getContext());
			label.setTextColor(Color.BLACK);
			label.setText(marker.getTitle());
			BitmapDescriptor icon = map.markers.get(marker);
			if (icon != null)
				label.setCompoundDrawablesWithIntrinsicBounds(0, icon.resourceId, 0, 0);
			label.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shows the info window when no listener is set or the listener returns false,
					// but never moves the camera to the marker as Google Maps does by default.
					if (map.onMarkerClick == null || !map.onMarkerClick.onMarkerClick(marker))
						showInfoWindow(marker, v);
				}
			});
			if (marker == windowMarker)
				windowLabel = label;
			place(label, at);
		}
		if (window != null && map.markers.containsKey(windowMarker))
			place(window, projection.toScreenLocation(windowMarker.getPosition()));
		else
			hideInfoWindow();
	}

	private void place(View child, Point at) {
		child.setTag(at);
		addView(child, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	private void showInfoWindow(final Marker marker, View label) {
		hideInfoWindow();
		View content = map.adapter == null ? null : map.adapter.getInfoWindow(marker);
		boolean framed = content == null;
		if (content == null && map.adapter != null)
			content = map.adapter.getInfoContents(marker);
		if (content == null && marker.getTitle() != null) {
			TextView text = new TextView(getContext());
			text.setTextColor(Color.BLACK);
			text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
			content = text;
		}
		if (content == null)
			return;
		window = new FrameLayout(getContext());
		if (framed)
			window.setBackgroundColor(Color.WHITE);
		window.addView(content);
		window.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (map.onInfoWindowClick != null)
					map.onInfoWindowClick.onInfoWindowClick(marker);
			}
		});
		windowMarker = marker;
		windowLabel = label;
		place(window, map.getProjection().toScreenLocation(marker.getPosition()));
	}

	private void hideInfoWindow() {
		if (window == null)
			return;
		window.removeAllViews();
		removeView(window);
		window = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every lift of a finger counts as a map click; there is no panning or pinch zoom, unlike
		// Google Maps.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			hideInfoWindow();
			if (map.onMapClick != null)
				map.onMapClick.onMapClick(map.getProjection().fromScreenLocation(new Point(Math.round(event.getX()), Math.round(event.getY()))));
		}
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		changed();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			Point at = (Point) child.getTag();
			int w = child.getMeasuredWidth();
			int bottom = child == window && windowLabel != null ? at.y - windowLabel.getMeasuredHeight() : at.y;
			child.layout(at.x - w / 2, bottom - child.getMeasuredHeight(), at.x - w / 2 + w, bottom);
		}
	}
}
