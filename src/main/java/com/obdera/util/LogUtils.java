/*
 * Thin logging front: every method writes under the single tag "Obdera", and String.valueOf turns
 * a null message into the text "null" before it reaches Log.
 */
package com.obdera.util;

import android.util.Log;

/**
 *	日志工具类，android.util.Log 的简单封装
 */
public class LogUtils {

	private static final String TAG = "Obdera";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}

}
