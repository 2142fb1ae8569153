package com.obdera;

import android.widget.Scroller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Robolectric's clock stands still while its looper idles, so a Scroller step that posts the next one at once
 * (the banners' Gallery in AutoAdGallery, moved by its timer every 3 s) would idle forever: here a scroll ends at its
 * first step. Named in robolectric.properties, so it holds for every test (a Scroller made without it cannot use it).
 */
@Implements(Scroller.class)
public class ShadowEndingScroller {

	@RealObject
	private Scroller real;

	@Implementation
	protected boolean computeScrollOffset() {
		if (real.isFinished())
			return false;
		real.abortAnimation();
		return true;
	}
}
