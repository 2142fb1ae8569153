// Stand-in for the Baidu map SDK's MapStatusUpdate: a change to a map's centre and/or zoom level
// (a null target or a NaN zoom leaves that part as it is).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	final LatLng target;
	final float zoom;

	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
