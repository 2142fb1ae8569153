// Stand-in for the Baidu location SDK's LocationClient: this machine is the device. Once started it posts a
// fix to every registered listener on the main looper, and again every scan span (>= 1000 ms) until stopped.
// The position comes from the system property "obdera.location" = "lng,lat,province,city,district,street"
// (default: Wuhou district, Chengdu); a value that cannot be read gives locType 62 (no fix).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	public static final String PROPERTY = "obdera.location";
	static final String DEFAULT_LOCATION = "104.06,30.67,四川省,成都市,武侯区,人民南路四段";

	final Context context;
	final Handler handler = new Handler(Looper.getMainLooper());
	final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	LocationClientOption option = new LocationClientOption();
	boolean started;

	final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = readLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(deliver);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	BDLocation readLocation() {
		String[] parts = System.getProperty(PROPERTY, DEFAULT_LOCATION).split(",", 6);
		BDLocation location = new BDLocation(61);
		try {
			location.longitude = Double.parseDouble(parts[0].trim());
			location.latitude = Double.parseDouble(parts[1].trim());
		} catch (RuntimeException e) {
			return new BDLocation(62);
		}
		if (option.needAddress) {
			location.province = parts.length > 2 ? parts[2] : null;
			location.city = parts.length > 3 ? parts[3] : null;
			location.district = parts.length > 4 ? parts[4] : null;
			location.street = parts.length > 5 ? parts[5] : null;
		}
		return location;
	}
}
