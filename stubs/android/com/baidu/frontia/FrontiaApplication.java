// Stand-in for the Baidu Frontia SDK's FrontiaApplication: the Application base class of the app.
// initFrontiaApplication only marks the SDK as set up; the app's own onCreate runs through Application's.
package com.baidu.frontia;

import android.app.Application;
import android.content.Context;

public class FrontiaApplication extends Application {

	static boolean initialized;

	public static void initFrontiaApplication(Context context) {
		initialized = true;
	}
}
