package com.obdera.view;

import java.util.TimerTask;

class AutoAdGallery$1 extends TimerTask {
	final AutoAdGallery gallery;

	AutoAdGallery$1(AutoAdGallery autoadgallery) {
		super();
		this.gallery = autoadgallery;
	}

	@Override
	public void run() {
		// Runs on the timer thread, so the gallery is moved through the handler instead of
		// directly.
		gallery.handler.sendMessage(gallery.handler.obtainMessage(1));
	}
}
