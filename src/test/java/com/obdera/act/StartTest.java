/*
 * Runs the launch as a user would, against StubServer. It resolves the package's launcher intent
 * and creates SplashAct, sleeps in real time until the splash's data thread has queued message
 * 999, then advances the main looper in step with the wall clock until the splash starts
 * MainActivity. Finally it builds that activity, lets five seconds of looper time pass, and prints
 * the visible text. Only the hand-over to MainActivity is asserted; the printed line is not
 * checked.
 */
package com.obdera.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.StubServer;

/** The start: App from the manifest, the launcher's SplashAct, then MainActivity; prints what the home screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void server() {
		// The server starts once for the class, before any activity sends a request.
		StubServer.start();
	}

	@Test
	public void launcherStartsSplashThenHomeScreen() throws InterruptedException {
		// The launch intent is resolved from the manifest, so the test starts exactly the activity
		// the launcher would.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.obdera");
		// Only create() is run; start and resume wait until the data thread's message is queued.
		ActivityController<SplashAct> controller = Robolectric.buildActivity(SplashAct.class, launch).create();
		SplashAct splash = controller.get();
		// the data thread reports to the main looper, which holds it back until 3 s have passed
		do {
			ShadowLooper.idleMainLooper();
			// The sleep gives the background thread real time, because idling the looper alone
			// does not run it.
			Thread.sleep(10);
		} while (!splash.handler.hasMessages(999));
		controller.start().resume().visible();
		Intent next = null;
		// the splash holds for 3 s of the wall clock (System.currentTimeMillis), so the looper's clock follows it
		long realStart = System.currentTimeMillis(), fakeStart = SystemClock.uptimeMillis();
		// The loop is bounded at 300 rounds of about 50 ms, roughly 15 s of real time, and stops
		// as soon as an activity start is recorded.
		for (int i = 0; i < 300 && next == null; i++) {
			// Looper time is moved on by the amount it lags real time; for example, 1200 ms real
			// against 1000 ms looper time advances it by 200 ms, and max(…, 0) keeps the step from
			// going negative.
			long behind = (System.currentTimeMillis() - realStart) - (SystemClock.uptimeMillis() - fakeStart);
			ShadowLooper.idleMainLooper(Math.max(behind, 0), TimeUnit.MILLISECONDS);
			Thread.sleep(50);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull("splash never left", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
		// Fifty idles of 100 ms give 5 s of looper time for the home screen's loads and timers
		// before its views are read.
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		StringBuilder shown = new StringBuilder();
		collect(main.getWindow().getDecorView(), shown);
		System.out.println("Home screen shows:" + shown);
	}

	/**
	 * Walks the view tree depth first and skips any view that is not VISIBLE together with its
	 * children. It appends the text of each TextView with non-empty text in brackets; buttons are
	 * TextViews, so their labels are included.
	 */
	private static void collect(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append(" [").append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
