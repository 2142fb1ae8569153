// Stand-in for the Baidu map SDK's BaiduMap: the state behind a MapView (centre and zoom), its projection and
// its callbacks. Status changes apply at once (no animation) and are reported to the status-change listener;
// a drag on the view pans the centre.
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	final MapView mapView;
	LatLng target = new LatLng(0, 0);
	float zoom = 12;
	private final Projection projection = new Projection(this);
	OnMapLoadedCallback loadedCallback;
	private OnMapTouchListener touchListener;
	private OnMapStatusChangeListener statusListener;
	private float lastX, lastY;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		loadedCallback = callback;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(new MapStatus(target, zoom));
		}
		apply(update.target, update.zoom);
		if (statusListener != null) {
			statusListener.onMapStatusChangeFinish(new MapStatus(target, zoom));
		}
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	private void apply(LatLng newTarget, float newZoom) {
		if (newTarget != null) {
			target = newTarget;
		}
		if (!Float.isNaN(newZoom)) {
			zoom = newZoom;
		}
		if (statusListener != null) {
			statusListener.onMapStatusChange(new MapStatus(target, zoom));
		}
		mapView.invalidate();
	}

	void onTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (statusListener != null) {
				statusListener.onMapStatusChangeStart(new MapStatus(target, zoom));
			}
			break;
		case MotionEvent.ACTION_MOVE:
			double d = Projection.degreesPerPixel(zoom);
			apply(new LatLng(target.latitude + (event.getY() - lastY) * d,
					target.longitude - (event.getX() - lastX) * d), Float.NaN);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (statusListener != null) {
				statusListener.onMapStatusChangeFinish(new MapStatus(target, zoom));
			}
			break;
		}
		lastX = event.getX();
		lastY = event.getY();
		if (touchListener != null) {
			touchListener.onTouch(event);
		}
	}
}
