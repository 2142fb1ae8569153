// Stand-in for the Baidu map SDK's GeoCoder: this machine is the geocoding service. It knows the places the
// system property "obdera.geocode" lists ("city,address,lng,lat" entries separated by ";"; none by default),
// answers a request for one of them with its point and any other RESULT_NOT_FOUND, posted to the listener
// on the main looper (unless the coder was destroyed first).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

	public static final String PROPERTY = "obdera.geocode";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		if (destroyed) {
			return false;
		}
		final GeoCodeResult result = find(option);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	static GeoCodeResult find(GeoCodeOption option) {
		GeoCodeResult result = new GeoCodeResult();
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		for (String place : System.getProperty(PROPERTY, "").split(";")) {
			String[] parts = place.split(",");
			if (parts.length == 4 && parts[0].equals(option.city) && parts[1].equals(option.address)) {
				result.location = new LatLng(Double.parseDouble(parts[3].trim()), Double.parseDouble(parts[2].trim()));
				result.error = SearchResult.ERRORNO.NO_ERROR;
			}
		}
		return result;
	}

	public void destroy() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
	}
}
