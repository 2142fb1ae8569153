package com.obdera.util.openudid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

// Background service that serves OpenUDID to other applications on the same device
public class OpenUDID_service extends Service {

	// Implement a very simple connection
	// that serves the OpenUDID to any client.
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new binder that reads the id through this service's preferences.
		return new OpenUDIDBinder(this);
	}

	// Implement a very simple connection
	// that serves the OpenUDID to any client.
	static class OpenUDIDBinder extends Binder {
		final OpenUDID_service service;

		OpenUDIDBinder(OpenUDID_service openudid_service) {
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
}
