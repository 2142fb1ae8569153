// Stand-in for the Baidu map SDK's Projection: a linear mapping between on-screen pixels and LatLng around
// the map's centre, which sits at the middle of the MapView; one pixel is 360 / (256 * 2^zoom) degrees.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

	final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	static double degreesPerPixel(float zoom) {
		return 360.0 / (256.0 * Math.pow(2, zoom));
	}

	Point centre() {
		int[] location = new int[2];
		map.mapView.getLocationOnScreen(location);
		return new Point(location[0] + map.mapView.getWidth() / 2, location[1] + map.mapView.getHeight() / 2);
	}

	public Point toScreenLocation(LatLng latLng) {
		Point c = centre();
		double d = degreesPerPixel(map.zoom);
		return new Point(c.x + (int) Math.round((latLng.longitude - map.target.longitude) / d),
				c.y - (int) Math.round((latLng.latitude - map.target.latitude) / d));
	}

	public LatLng fromScreenLocation(Point point) {
		Point c = centre();
		double d = degreesPerPixel(map.zoom);
		return new LatLng(map.target.latitude - (point.y - c.y) * d, map.target.longitude + (point.x - c.x) * d);
	}
}
