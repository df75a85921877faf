// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.Projection): Web Mercator, 256*2^zoom px around the world, camera target at the view's centre
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Maps an unrotated, untilted view only, unlike the Google Maps Projection, which follows the
 * camera's bearing and tilt.
 */
public final class Projection {
	private final double size;
	private final double left;
	private final double top;

	Projection(CameraPosition camera, int width, int height) {
		size = 256 * Math.pow(2, camera.zoom);
		left = x(camera.target) - width / 2.0;
		top = y(camera.target) - height / 2.0;
	}

	public Point toScreenLocation(LatLng location) {
		return new Point((int) Math.round(x(location) - left), (int) Math.round(y(location) - top));
	}

	public LatLng fromScreenLocation(Point point) {
		double x = (point.x + left) / size;
		double y = (point.y + top) / size;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
	}

	private double x(LatLng location) {
		return (location.longitude + 180) / 360 * size;
	}

	private double y(LatLng location) {
		double sin = Math.sin(Math.toRadians(location.latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
	}
}
