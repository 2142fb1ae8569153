/*
 * Robolectric tests of the start path: SplashAct refreshing a user read back from preferences, its
 * handler after back and destroy, MainActivity opened with the "fromPush" extra, the launcher
 * shortcut, and leaving with two back presses. setUp calls TestSupport.freshApp() before reading
 * the application into app. Tests that need a stored user clear App.instance and call app.init(),
 * so App.getApp() reloads the user through SPUtils as after a restart. Activities that keep work
 * running are torn down with pause, stop and destroy so it cannot reach later tests.
 */
package com.obdera.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.obdera.R;
import com.obdera.TestSupport;
import com.obdera.bean.User;
import com.obdera.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A stored user refreshed at the start, a push's start on the Mine tab, the shortcut, leaving. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/**
	 * The Robolectric application cast to App, read again in every setUp; the SPUtils calls and
	 * shadowOf(app) in each test use it.
	 */
	private App app;

	@Before
	public void setUp() {
		TestSupport.freshApp();
		app = (App) RuntimeEnvironment.getApplication();
	}

	@Test
	public void storedUserIsRefreshedFromTheServerDuringTheSplash() {
		// The stored nickname is replaced with one the server would not send, so a change back to
		// the telephone number can only come from the splash's refresh.
		TestSupport.signIn("13800000101", "abc123");
		User stale = App.getApp().getLoginUser();
		stale.setNickName("旧昵称");
		SPUtils.saveUser(app, stale);
		App.instance = null; // a restart: the app reads the stored user
		app.init();
		assertEquals("旧昵称", App.getApp().getLoginUser().getNickName());

		ActivityController<SplashAct> splash = Robolectric.buildActivity(SplashAct.class).setup().visible();
		// The refresh is asynchronous, so the test polls until the in-memory nickname equals the
		// telephone number.
		TestSupport.await(() -> "13800000101".equals(App.getApp().getLoginUser().getNickName()));
		// The refreshed user must also be written back through SPUtils, not only held in memory.
		assertEquals("13800000101", SPUtils.getUser(app).getNickName());
		splash.pause().stop().destroy();
	}

	@Test
	public void backBeforeTheDataLoadedLeavesNoCheckRunning() {
		ActivityController<SplashAct> c = Robolectric.buildActivity(SplashAct.class).setup().visible();
		SplashAct splash = c.get();
		// Back is pressed before message 999, the data loader's report, has arrived, and the
		// activity is then destroyed.
		splash.onBackPressed();
		c.pause().stop().destroy();
		splash.handler.sendEmptyMessage(999); // the loader ends after the splash is gone
		TestSupport.settle();
		// After settling, 999 must no longer be queued, so a late report does not stay pending on
		// a destroyed activity.
		assertFalse(splash.handler.hasMessages(999));
	}

	@Test
	public void startFromAPushOpensTheMineTab() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, fromPush()).setup().visible();
		MainActivity main = c.get();
		FragmentManager fm = main.getSupportFragmentManager();
		assertTrue(fm.findFragmentByTag("MineFrag").isVisible());
		// A push start never adds IndexFrag, so no Home fragment exists before the tab is tapped.
		assertNull(fm.findFragmentByTag("IndexFrag"));
		assertTrue(((RadioButton) main.findViewById(R.id.rbMine)).isChecked());

		main.findViewById(R.id.rbIndex).performClick();
		// IndexFrag is added only on the tap, and lltDot fills only once banner data has arrived,
		// so the test polls for both.
		TestSupport.await(() -> fm.findFragmentByTag("IndexFrag") != null && fm.findFragmentByTag("IndexFrag").isVisible()
				&& ((ViewGroup) main.findViewById(R.id.lltDot)).getChildCount() > 0);
		// MineFrag stays in the manager but is hidden; it is not removed.
		assertFalse(fm.findFragmentByTag("MineFrag").isVisible());
		c.pause().stop().destroy(); // stops the banner timer
	}

	@Test
	public void shortcutIsAskedForOnceAndTwoBackPressesLeave() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, fromPush()).setup().visible().get();
		Intent shortcut = shortcutRequest();
		// The shortcut's EXTRA_SHORTCUT_INTENT targets SplashAct, so the icon starts through the
		// splash.
		assertEquals(SplashAct.class.getName(),
				((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		// Once the first request has gone out the flag reads false, and a second start with the
		// broadcast list cleared records no new request.
		assertFalse(SPUtils.loadAddShortCut(app));
		shadowOf(app).clearBroadcastIntents();
		Robolectric.buildActivity(MainActivity.class, fromPush()).setup();
		assertNull(shortcutRequest());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed (true), shows a toast and leaves the activity open;
		// only the second exits, as TestSupport.assertExits checks.
		assertTrue(main.dispatchKeyEvent(back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		TestSupport.assertExits(() -> main.dispatchKeyEvent(back));
	}

	/** A start on the Mine tab, so no banner timer runs. */
	private Intent fromPush() {
		return new Intent(app, MainActivity.class).putExtra("fromPush", true);
	}

	private Intent shortcutRequest() {
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()))
				return i;
		return null;
	}
}
