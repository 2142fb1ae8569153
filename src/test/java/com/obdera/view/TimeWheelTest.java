/*
 * Opens TimeSearchDialog on a bare Activity and turns its two wheels with touch events through
 * turn. It checks that OK reports the chosen time once and closes the dialog, and that Cancel
 * calls the cancel listener, adds nothing and closes it too.
 */
package com.obdera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.obdera.R;
import com.obdera.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The delivery time picker: what the user turns its two wheels to is what it reports. */
@RunWith(RobolectricTestRunner.class)
public class TimeWheelTest {

	/** Turns the wheel of the shown dialog as a finger would, until the item at index settles on the middle line. */
	public static void turn(TimeSearchDialog dialog, int wheelId, int index) {
		TestSupport.settle();
		WheelView wheel = (WheelView) dialog.findViewById(wheelId);
		// The row height is read from a drawn row, so it needs the layout that the settle above
		// lets happen.
		int rowHeight = ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight();
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Lands a third of a row past the item, which is less than half. With a 60 px row and
		// index 9 that is 540 + 20 = 560, and the wheel snaps back onto item 9.
		wheel.scrollTo(0, index * rowHeight + rowHeight / 3);
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
		TestSupport.settle();
	}

	@Test
	public void okReportsTheHourAndMinuteTheWheelsWereTurnedToAndCancelReportsNothing() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
		TimeSearchDialog dialog = new TimeSearchDialog(activity);
		List<String> chosen = new ArrayList<>();
		boolean[] cancelled = {false};
		dialog.setOnTimeSelectedListener(time -> chosen.add(time));
		dialog.setOnSelectTimeCancelListener(() -> cancelled[0] = true);

		dialog.show();
		turn(dialog, R.id.wvFirst, 9);
		turn(dialog, R.id.wvSecond, 3);
		dialog.findViewById(R.id.tvOk).performClick();
		assertEquals(List.of("09:30"), chosen);
		assertFalse(dialog.isShowing());

		dialog.show();
		TestSupport.settle();
		dialog.findViewById(R.id.tvCancel).performClick();
		assertTrue(cancelled[0]);
		// Still one entry: Cancel reported no time.
		assertEquals(1, chosen.size());
		assertFalse(dialog.isShowing());
	}
}
