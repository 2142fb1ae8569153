package com.obdera.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class AutoAdGallery$MyHandler extends Handler {
	/**
	 * A weak reference, so queued messages do not keep the gallery alive.
	 */
	WeakReference<AutoAdGallery> mAutoAdGallery;

	AutoAdGallery$MyHandler(AutoAdGallery autoadgallery) {
		this.mAutoAdGallery = new WeakReference<AutoAdGallery>(autoadgallery);
	}

	public void handleMessage(Message message) {
		AutoAdGallery curGallery = this.mAutoAdGallery.get();
		if (null != curGallery) {
			curGallery.onScroll(null, null, 1, 0);
			// 22 is KeyEvent.KEYCODE_DPAD_RIGHT, which steps to the next image.
			curGallery.onKeyDown(22, null);
		}
	}
}
