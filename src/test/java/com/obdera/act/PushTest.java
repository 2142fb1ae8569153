/*
 * Robolectric test of the push path: creating the splash screen registers the device for push,
 * tapping a posted notification opens that order's detail, and the back key then walks from the
 * detail to the order list and on to home with the Mine tab selected. The back helper presses back
 * on a screen and returns the intent started in its place, checking the fromPush extra and the
 * CLEAR_TOP flag that each step carries.
 */
package com.obdera.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.obdera.R;
import com.obdera.TestSupport;
import com.obdera.bean.PushUser;
import com.obdera.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The device is bound for push at start; a notification opens the order, and back walks home. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Before
	public void setUp() {
		TestSupport.freshApp();
	}

	@Test
	public void startBindsTheDeviceAndANotificationOpensTheOrderWhoseBackWalksToMine() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Only onCreate runs; that is enough to start the push binding awaited below.
		Robolectric.buildActivity(SplashAct.class).create();
		// the receiver keeps the push user and, once the server took the binding, says so
		TestSupport.await(() -> SPUtils.isPushInfoBound(app));
		PushUser pushUser = SPUtils.getPushUser(app);
		assertNotNull(pushUser.getUserId());
		// The stored push user and the app's in-memory copy must carry the same id.
		assertEquals(pushUser.getUserId(), App.getApp().getPushUser().getUserId());

		TestSupport.signIn("13800000471", "secret47");
		long no = MessagesTest.placeOrder();
		ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup().visible();
		// Pausing and stopping leaves an existing home instance behind the pushed screens, so the
		// home intent can later be delivered to it.
		running.pause().stop(); // the home screen was open, then went behind
		// The custom content is JSON whose orderNo is a number, which becomes the detail intent's
		// long extra.
		PushManager.sendNotification(app, "订单消息", "您的订单已提交", "{\"orderNo\":" + no + "}");
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		// After freshApp, this is the only notification posted, so index 0 is the one just sent.
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		notification.contentIntent.send(); // tapped
		TestSupport.settle();

		// The tap starts the detail screen from the application, not from an activity, so the
		// intent is read from the application's shadow.
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(OrderDetailAct.class.getName(), detail.getComponent().getClassName());
		assertEquals(no, detail.getLongExtra("orderNo", 0));
		OrderDetailAct order = Robolectric.buildActivity(OrderDetailAct.class, detail).setup().visible().get();
		TestSupport.await(() -> ("订单号：" + no).equals(((TextView) order.findViewById(R.id.tvOrderId)).getText().toString()));

		Intent list = back(order);
		assertEquals(OrderListAct.class.getName(), list.getComponent().getClassName());
		Intent home = back(Robolectric.buildActivity(OrderListAct.class, list).setup().visible().get());
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// the home screen that was open shows the Mine tab, as does a new one
		running.newIntent(home).restart().start().resume();
		TestSupport.settle();
		assertTrue(((RadioButton) running.get().findViewById(R.id.rbMine)).isChecked());
		assertTrue(running.get().findViewById(R.id.lltFootPrint).isShown());
		MainActivity fresh = Robolectric.buildActivity(MainActivity.class, home).setup().visible().get();
		TestSupport.settle();
		assertTrue(((RadioButton) fresh.findViewById(R.id.rbMine)).isChecked());
		assertTrue(fresh.findViewById(R.id.lltFootPrint).isShown());
	}

	/** The back key: the screen closes and names the one it opens instead. */
	private static Intent back(Activity act) {
		// Only ACTION_DOWN is sent, which is the event the screens act on.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(act.isFinishing());
		Intent next = shadowOf(act).getNextStartedActivity();
		assertTrue(next.getBooleanExtra("fromPush", false));
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		return next;
	}
}
