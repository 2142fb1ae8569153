package com.handmark.pulltorefresh.library.internal;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/**
 * 
 * Gif Loading Animation 
 */
public class GifAnimation implements Handler.Callback {
	
	// schedules the next frame on the main looper
	private final Handler c;
	// view that shows the frames
	private final ImageView a;
	// drawable ids of the frames
	private final int[] b;
	// index of the next frame
	private int d;
	// whether the animation is running
	private boolean e;
	
	public GifAnimation(ImageView imageView, int[] frames) {
		this.a = imageView;
		this.b = frames;
		// Bound to the main looper, so frames are always set on the UI thread.
		c = new Handler(imageView.getContext().getMainLooper(), this);
	}
	
	public void start() {
		// This guard stops a second start from queueing a second message chain.
		if (!e) {
			e = true;
			d = 0;
			a();
			c.sendEmptyMessageDelayed(0, 200);
		}
	}
	
	private void a() {
		a.setImageResource(b[d]);
		// The index wraps after the last frame.
		d = (d + 1) % b.length;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if (e) {
			a();
			c.sendEmptyMessageDelayed(0, 200);
		}
		return true;
	}
	
	public void stop() {
		// The pending frame is dropped too, so a start right after this runs a single chain.
		e = false;
		c.removeMessages(0);
	}
	
}
