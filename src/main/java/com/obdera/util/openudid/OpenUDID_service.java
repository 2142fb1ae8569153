package com.obdera.util.openudid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// Background service that serves OpenUDID to other applications on the same device
public class OpenUDID_service extends Service {

	// Implement a very simple connection
	// that serves the OpenUDID to any client.
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new binder that reads the id through this service's preferences.
		return new OpenUDID_service$1(this);
	}
}
