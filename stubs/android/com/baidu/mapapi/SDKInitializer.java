// Stand-in for the Baidu map SDK's SDKInitializer: initialize only marks the map SDK as initialised.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	static boolean initialized;

	public static void initialize(Context context) {
		initialized = true;
	}
}
