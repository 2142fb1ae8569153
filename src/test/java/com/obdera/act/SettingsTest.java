/*
 * Robolectric tests of feedback, settings, the about screen and the Mine tab tiles, each starting
 * from a fresh app with no one signed in. Screens are driven through the private click, type and
 * text helpers; click returns the intent a tap started, so a null result means the tap opened
 * nothing. Server round trips, such as sending feedback and checking for updates, are awaited with
 * TestSupport.await before their toasts are read.
 */
package com.obdera.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.TestSupport;
import com.obdera.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Feedback, settings, about, and the Mine tiles with nothing behind them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		TestSupport.freshApp();
	}

	@Test
	public void feedbackNeedsContentChecksAGuestsPhoneAndIsSentSigned() {
		FeedbackAct guest = Robolectric.buildActivity(FeedbackAct.class).setup().visible().get();
		// A guest sees the phone row, while a signed-in user does not.
		assertEquals(View.VISIBLE, guest.findViewById(R.id.lineTel).getVisibility());
		// Empty feedback is rejected locally with an immediate toast.
		guest.findViewById(R.id.tvAction).performClick();
		assertEquals("我们期待您的意见与反馈。", ShadowToast.getTextOfLatestToast());
		type(guest, R.id.etFeedback, "希望多些水果超市");
		type(guest, R.id.etName, "小王");
		// "12345" is too short to pass the phone check, so the toast appears without a request.
		type(guest, R.id.etTel, "12345");
		guest.findViewById(R.id.tvAction).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(guest, R.id.etTel, "13800000441");
		guest.findViewById(R.id.tvAction).performClick();
		// the server takes it only with a matching md5 signature
		TestSupport.await(() -> "提交成功！感谢您的反馈！".equals(ShadowToast.getTextOfLatestToast()));
		// After the server accepts the feedback, the content and phone fields are cleared.
		assertEquals("", text(guest, R.id.etFeedback));
		assertEquals("", text(guest, R.id.etTel));

		TestSupport.signIn("13800000442", "secret44");
		FeedbackAct user = Robolectric.buildActivity(FeedbackAct.class).setup().visible().get();
		assertEquals(View.GONE, user.findViewById(R.id.lineTel).getVisibility());
		type(user, R.id.etFeedback, "配送很快");
		user.findViewById(R.id.tvAction).performClick();
		// For a signed-in user, the content alone is enough, and the cleared field marks the
		// request as finished.
		TestSupport.await(() -> "".equals(text(user, R.id.etFeedback)));
		assertEquals("提交成功！感谢您的反馈！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsKeepThePushChoiceAndOpenTheirScreens() {
		ActivityController<SettingAct> ctl = Robolectric.buildActivity(SettingAct.class).setup().visible();
		SettingAct act = ctl.get();
		assertEquals("登录", text(act, R.id.btnLogin));
		assertEquals("", text(act, R.id.tvTel));
		// On a fresh app, receiving push starts out switched on.
		assertTrue(act.findViewById(R.id.ivCbPush).isSelected());
		act.findViewById(R.id.lltPush).performClick();
		// A tap on the row flips the checkbox and saves the choice, which a new settings screen
		// reads back.
		assertFalse(act.findViewById(R.id.ivCbPush).isSelected());
		assertFalse(SPUtils.isReceivePush(act));
		SettingAct again = Robolectric.buildActivity(SettingAct.class).setup().visible().get();
		assertFalse(again.findViewById(R.id.ivCbPush).isSelected());
		// Tapping the checkbox icon itself also toggles the choice and saves it.
		again.findViewById(R.id.ivCbPush).performClick();
		assertTrue(SPUtils.isReceivePush(act));

		assertEquals(ModifyPhoneAct.class.getName(), click(act, R.id.lltModifyTel).getComponent().getClassName());
		assertEquals(AboutAct.class.getName(), click(act, R.id.lltAbout).getComponent().getClassName());
		// The update check is asynchronous, so its toast is awaited.
		act.findViewById(R.id.lltCheckUpdate).performClick();
		TestSupport.await(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// logged out the button logs in; back from a login the screen shows the account
		assertEquals(LoginAct.class.getName(), click(act, R.id.btnLogin).getComponent().getClassName());
		// Opening the login screen from settings leaves a static login listener set.
		assertNotNull(LoginAct.loginListener);
		TestSupport.signIn("13812345678", "secret45");
		// Pausing and resuming makes the screen read the new account again: the button switches to
		// logout, and the number is shown masked, for example 13812345678 as 1381****678.
		ctl.pause().resume();
		assertEquals("退出登录", text(act, R.id.btnLogin));
		assertEquals("1381****678", text(act, R.id.tvTel));
	}

	@Test
	public void aboutShowsTheVersionChecksForUpdatesAndOpensItsLinks() {
		AboutAct act = Robolectric.buildActivity(AboutAct.class).setup().visible().get();
		assertEquals("V1.0", text(act, R.id.tvVersionName));
		// The latest-version label stays hidden until the version row is tapped and the check
		// returns.
		assertEquals(View.GONE, act.findViewById(R.id.tvLatestVersion).getVisibility());
		act.findViewById(R.id.lltVersion).performClick();
		TestSupport.await(() -> act.findViewById(R.id.tvLatestVersion).getVisibility() == View.VISIBLE);
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

		assertEquals(FeedbackAct.class.getName(), click(act, R.id.lltFeedback).getComponent().getClassName());
		Intent web = click(act, R.id.tvWebsite);
		// The website and Weibo rows open ACTION_VIEW intents with their addresses as data.
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.store.example", web.getDataString());
		assertEquals("http://weibo.com/example_account", click(act, R.id.tvWeibo).getDataString());
		Intent protocol = click(act, R.id.tvProtocol);
		// The protocol intent is built into its screen to check the title it sets.
		ProtocolAct page = Robolectric.buildActivity(ProtocolAct.class, protocol).setup().visible().get();
		assertEquals("用户协议", text(page, R.id.tvTitle));
	}

	@Test
	public void footprintsAndCouponsAskALoggedOutUserToLogIn() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		main.findViewById(R.id.rbMine).performClick();
		// Lets the Mine tab finish laying out before its tiles are tapped.
		TestSupport.settle();
		assertEquals(LoginAct.class.getName(), click(main, R.id.lltFootPrint).getComponent().getClassName());
		assertEquals(LoginAct.class.getName(), click(main, R.id.lltCoupon).getComponent().getClassName());

		TestSupport.signIn("13800000481", "secret48");
		main.findViewById(R.id.lltFootPrint).performClick();
		main.findViewById(R.id.lltCoupon).performClick();
		// Once signed in, neither tile starts an activity; earlier intents were already consumed
		// by click, so the queue is empty.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * Clicks the view and pops the intent that the click started, or null if it started none.
	 */
	private static Intent click(Activity act, int id) {
		act.findViewById(id).performClick();
		return shadowOf(act).getNextStartedActivity();
	}

	private static void type(Activity act, int id, String s) {
		((EditText) act.findViewById(id)).setText(s);
	}

	/**
	 * Throws ClassCastException if the view is not a TextView.
	 */
	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}
}
