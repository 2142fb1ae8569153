// Stand-in for the Baidu map SDK's MapView: a plain view (a solid placeholder colour, no tiles) holding a
// BaiduMap. It calls the map-loaded callback once, after its first layout, and passes touches to the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap(this);
	private boolean loaded, destroyed;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
	}

	public BaiduMap getMap() {
		return map;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!loaded) {
			loaded = true;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (!destroyed && map.loadedCallback != null) {
						map.loadedCallback.onMapLoaded();
					}
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		map.onTouch(event);
		return true;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		destroyed = true;
	}
}
