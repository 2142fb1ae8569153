package com.obdera.util.openudid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Parcel;

// Implement a very simple connection
// that serves the OpenUDID to any client.
class OpenUDID_service$1 extends Binder {
	final OpenUDID_service service;

	OpenUDID_service$1(OpenUDID_service openudid_service) {
		super();
		this.service = openudid_service;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
		// Preferences are read on every call, so an id stored after binding is still returned.
		SharedPreferences preferences = this.service.getSharedPreferences(
				"openudid_prefs",
				Context.MODE_PRIVATE);
		// The caller's first int is echoed back ahead of the id; transaction code and flags are
		// ignored.
		reply.writeInt(data.readInt());
		// Null when no id has been stored yet.
		reply.writeString(preferences.getString(
				"openudid", null));
		return true;
	}
}
