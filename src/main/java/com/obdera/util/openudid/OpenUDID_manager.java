package com.obdera.util.openudid;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * Keeps this device's OpenUDID in the "openudid_prefs" file under "openudid", where
 * OpenUDID_service reads it. A random id is created on the first sync.
 */
public class OpenUDID_manager {

	private static String openUDID = null;
	private static boolean initialized = false;

	/**
	 * Loads the stored id, or creates and stores a random one (16 hex digits) when none exists.
	 */
	public static void sync(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
		String id = preferences.getString("openudid", null);
		if (id == null) {
			id = Long.toHexString(new SecureRandom().nextLong());
			while (id.length() < 16)
				id = "0" + id;
			preferences.edit().putString("openudid", id).commit();
		}
		openUDID = id;
		initialized = true;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * The id loaded by sync, or null before sync has run.
	 */
	public static String getOpenUDID() {
		return openUDID;
	}

}
