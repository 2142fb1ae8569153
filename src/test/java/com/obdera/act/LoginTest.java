/*
 * Covers sign-in flows end to end against StubServer. These include LoginAct opened from the
 * settings screen, registration with an SMS code delivered as a broadcast, password reset by phone
 * or email, the SMS rate limit, a session the server no longer knows, and the binding of a guest's
 * first market. Each activity is built from the intent its predecessor started, and results are
 * fed back with receiveResult. Each step therefore runs through the app's own intents and result
 * codes: 100 from RegisterAct and 106 from LoginAct. Shared helpers sign out locally, type into
 * LoginAct and wait out its progress dialog, and read the latest toast.
 */
package com.obdera.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.PersistentCookieStore;
import com.obdera.R;
import com.obdera.TestSupport;
import com.obdera.bean.entity.EUser;
import com.obdera.http.BindEmailHttpUtil;
import com.obdera.http.UserHttpUtils;
import com.obdera.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import server.StubServer;

/** Logging in, registering, resetting a password, an expired session, the agent. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * The account that most tests create with TestSupport.signIn and later sign back in with.
	 */
	public static final String TEL = "13900000001", PWD = "secret1";
	/**
	 * The Robolectric application, also cast to App to rerun its init.
	 */
	final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.freshApp();
	}

	/** Forgets the session on this device only (the account stays on the server). */
	public static void signOut() {
		// The session lives in three places: the saved user, App's in-memory user and the HTTP
		// cookie store. All three are cleared, because a restart reads the saved user back and the
		// cookies carry the server session.
		Context c = RuntimeEnvironment.getApplication();
		SPUtils.removeUser(c);
		App.getApp().setUser(null);
		new PersistentCookieStore(c).clear();
	}

	public static LoginAct openLogin(Intent started) {
		// Fails at once if the intent leads anywhere other than LoginAct.
		assertEquals(LoginAct.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(LoginAct.class, started).setup().visible().get();
	}

	/** Types into LoginAct and taps login; true when it closed logged in. */
	public static boolean submit(LoginAct login, String account, String pwd) {
		((EditText) login.findViewById(R.id.etMobile)).setText(account);
		((EditText) login.findViewById(R.id.etPwd)).setText(pwd);
		// Clicks login, waits until the progress dialog is gone, then reports whether the screen
		// finished. A refused form or a failed login leaves the screen open, so the result is
		// false.
		login.findViewById(R.id.btnLogin).performClick();
		TestSupport.await(() -> !login.progressDialog.isShowing());
		return login.isFinishing();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** What the SMS app hands on: a GSM SMS-DELIVER PDU in UCS-2 from 10690000. */
	static void sms(String body) {
		// UCS-2 text is the UTF-16 big-endian bytes of the body for characters in the basic plane,
		// as all of these are.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// A fixed header whose last byte is the byte count of the text that follows.
		pdu.writeBytes(new byte[] { 0, 4, 8, (byte) 0x81, 0x01, (byte) 0x96, 0, 0, 0, 8, 0x52, 0x10, 0x10, 0, 0, 0, 0, (byte) text.length });
		pdu.writeBytes(text);
		Intent i = new Intent("android.provider.Telephony.SMS_RECEIVED");
		i.putExtra("pdus", new Object[] { pdu.toByteArray() });
		// The extras match those of a platform SMS_RECEIVED broadcast: the PDUs and the 3gpp
		// format.
		i.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		// Lets the receiver run and fill the code field before the caller reads it.
		TestSupport.settle();
	}

	@Test
	public void loginFromAGateRunsItsListenerAndSurvivesRestart() {
		// Creating the account and then signing out leaves a known account on the server and a
		// guest on the device.
		TestSupport.signIn(TEL, PWD);
		signOut();
		SettingAct setting = Robolectric.buildActivity(SettingAct.class).setup().visible().get();
		Button button = setting.findViewById(R.id.btnLogin);
		assertEquals("登录", button.getText().toString());
		button.performClick();
		LoginAct login = openLogin(shadowOf(setting).getNextStartedActivity());
		// An empty account is refused with a toast, and LoginAct stays open.
		assertFalse(submit(login, "", PWD));
		assertEquals("请输入帐号", toast());
		assertFalse(submit(login, TEL, "wrong-pwd"));
		assertEquals("账号或密码错误", toast());
		assertTrue(submit(login, TEL, PWD));
		// 106 is the result LoginAct returns after a successful login.
		assertEquals(106, shadowOf(login).getResultCode());
		// the gate's listener ran: the settings screen shows the signed-in user
		assertEquals("退出登录", button.getText().toString());
		// The number shows masked, keeping its first 3 and last 3 digits.
		assertEquals("1390****001", text(setting, R.id.tvTel));

		// Imitates a process restart: init has to restore the user from the saved copy, since the
		// old instance is gone.
		App.instance = null;
		((App) ctx).init();
		assertEquals(TEL, App.getApp().getLoginUser().getTelephone());
		signOut();
		// After signing out, the login form still prefills the last account number.
		LoginAct again = Robolectric.buildActivity(LoginAct.class).setup().get();
		assertEquals(TEL, text(again, R.id.etMobile));
	}

	@Test
	public void registerWithAnSmsCodeFromTheLoginScreen() {
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().visible().get();
		// The register link starts RegisterAct for a result with request code 100.
		login.findViewById(R.id.lltRegister).performClick();
		IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(100, started.requestCode);
		RegisterAct reg = Robolectric.buildActivity(RegisterAct.class, started.intent).setup().visible().get();
		EditText mobile = reg.findViewById(R.id.etMobile);
		// Seven digits fail the phone check before any code is requested.
		mobile.setText("1390000");
		reg.sendIdentifyButton.performClick();
		assertEquals("请输入正确的手机号码", toast());
		mobile.setText("13900000002");
		reg.sendIdentifyButton.performClick();
		// Button text ending in 秒 means the countdown has begun, which happens once the request is
		// accepted.
		TestSupport.await(() -> reg.sendIdentifyButton.getText().toString().endsWith("秒"));
		assertFalse(reg.sendIdentifyButton.isEnabled());
		// The code the stub server issued for this number, read back to build the SMS.
		String code = StubServer.lastCode("13900000002");
		// The code arrives inside ordinary text; RegisterAct picks it out into the code field.
		sms("【菜场】您的验证码是" + code + "，10分钟内有效");
		assertEquals(code, reg.identifyEdit.getText().toString());
		((EditText) reg.findViewById(R.id.etPwd1)).setText("secret2");
		((EditText) reg.findViewById(R.id.etPwd2)).setText("secret2");
		reg.findViewById(R.id.btnConfirm).performClick();
		TestSupport.await(reg::isFinishing);
		// RegisterAct returns 100 on success.
		assertEquals(100, shadowOf(reg).getResultCode());

		// Handing 100 back to LoginAct makes it finish with 106, as a normal login does, with the
		// new user saved and set in App.
		shadowOf(login).receiveResult(started.intent, 100, null);
		assertTrue(login.isFinishing());
		assertEquals(106, shadowOf(login).getResultCode());
		assertEquals("13900000002", SPUtils.getUser(ctx).getTelephone());
		assertEquals("13900000002", App.getApp().getLoginUser().getTelephone());
	}

	/**
	 * Opens ForgetPwdAct the way a user does, from LoginAct's forgot link, and builds it from the
	 * intent LoginAct started.
	 */
	ForgetPwdAct forgetPwd() {
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		login.findViewById(R.id.tvFgtPwd).performClick();
		Intent i = shadowOf(login).getNextStartedActivity();
		assertEquals(ForgetPwdAct.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(ForgetPwdAct.class, i).setup().visible().get();
	}

	/**
	 * Requests a code and enters it, first with mismatched passwords to check the refusal and then
	 * with matching ones. Success finishes the screen with a toast.
	 */
	void reset(ForgetPwdAct act, String account, String newPwd) {
		((EditText) act.findViewById(R.id.etMobile)).setText(account);
		act.sendIdentifyButton.performClick();
		TestSupport.await(() -> act.sendIdentifyButton.getText().toString().endsWith("秒"));
		act.identifyEdit.setText(StubServer.lastCode(account));
		((EditText) act.findViewById(R.id.etPwd1)).setText(newPwd);
		((EditText) act.findViewById(R.id.etPwd2)).setText(newPwd + "x");
		act.findViewById(R.id.btnConfirm).performClick();
		assertEquals("两次输入密码不一致", toast());
		((EditText) act.findViewById(R.id.etPwd2)).setText(newPwd);
		act.findViewById(R.id.btnConfirm).performClick();
		TestSupport.await(act::isFinishing);
		assertEquals("修改密码成功", toast());
	}

	@Test
	public void resetAForgottenPasswordByPhone() {
		TestSupport.signIn(TEL, PWD);
		signOut();
		reset(forgetPwd(), TEL, "newpass1");
		// After the reset, the old password is refused and the new one is accepted.
		assertFalse(submit(Robolectric.buildActivity(LoginAct.class).setup().get(), TEL, PWD));
		assertTrue(submit(Robolectric.buildActivity(LoginAct.class).setup().get(), TEL, "newpass1"));
	}

	@Test
	public void forgetPwdByEmailRateLimitAndUnregisteredPhone() {
		TestSupport.signIn(TEL, PWD);
		// Binds an email to the signed-in account: the code is requested, read from the stub
		// server and sent back. The reply with type 2 marks the bind as done.
		AtomicReference<Object> reply = new AtomicReference<>();
		BindEmailHttpUtil bind = new BindEmailHttpUtil(ctx);
		bind.addObserver((o, data) -> reply.set(data));
		bind.getEmailCode("wang@example.com");
		TestSupport.await(() -> StubServer.lastCode("wang@example.com") != null);
		bind.bindEmail("wang@example.com", StubServer.lastCode("wang@example.com"));
		TestSupport.await(() -> reply.get() != null && ((android.os.Bundle) reply.get()).getInt("type") == 2);
		signOut();

		ForgetPwdAct act = forgetPwd();
		((EditText) act.findViewById(R.id.etMobile)).setText("wang@");
		// A partial address is neither an email nor a phone number, so no code is sent.
		act.sendIdentifyButton.performClick();
		assertEquals("请输入正确的邮箱或手机号码", toast());
		// The bound email works as the account for both the reset and the login.
		reset(act, "wang@example.com", "newpass2");
		assertTrue(submit(Robolectric.buildActivity(LoginAct.class).setup().get(), "wang@example.com", "newpass2"));

		// an unregistered phone (state 657) leads to RegisterAct with the number; its result 100 to MainActivity
		ForgetPwdAct other = forgetPwd();
		((EditText) other.findViewById(R.id.etMobile)).setText("13900000009");
		// The server refuses an unknown number, and ForgetPwdAct starts RegisterAct for a result
		// with the number prefilled.
		other.sendIdentifyButton.performClick();
		TestSupport.await(() -> "该手机号尚未注册".equals(toast()));
		IntentForResult reg = shadowOf(other).getNextStartedActivityForResult();
		assertEquals(100, reg.requestCode);
		RegisterAct register = Robolectric.buildActivity(RegisterAct.class, reg.intent).setup().get();
		assertEquals("13900000009", text(register, R.id.etMobile));
		// RegisterAct's 100 makes ForgetPwdAct go back to MainActivity with CLEAR_TOP and
		// SINGLE_TOP, which drops the screens above it.
		shadowOf(other).receiveResult(reg.intent, 100, null);
		Intent main = shadowOf(other).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, main.getFlags());

		// at most 3 SMS codes in 5 minutes (the window opened with the request above)
		SPUtils.saveIdentifyCount(ctx, 3);
		// With the count at 3, the next request is refused before anything is sent, and the button
		// stays enabled because no countdown starts.
		other.sendIdentifyButton.performClick();
		assertEquals("发送验证码过于频繁，休息一下吧~", toast());
		assertTrue(other.sendIdentifyButton.isEnabled());
	}

	@Test
	public void expiredSessionLogsInAgainAndRetriesTheFavourite() {
		TestSupport.signIn(TEL, PWD);
		new PersistentCookieStore(ctx).clear(); // the server no longer knows this session
		Intent open = new Intent(ctx, MarketIndexAct.class).putExtra("marketId", "m1").putExtra("marketName", "m1");
		MarketIndexAct market = Robolectric.buildActivity(MarketIndexAct.class, open).setup().visible().get();
		// Waits for the market screen's first load to end before touching its menu.
		TestSupport.await(() -> !market.progressDialog.isShowing());
		// The function icon opens the info popup, whose lltTel row sends the favourite request in
		// this test.
		market.findViewById(R.id.ivFunc).performClick();
		market.infoPopup.getContentView().findViewById(R.id.lltTel).performClick();
		// The server refuses the stale session; the app clears both the saved and the in-memory
		// user and starts LoginAct.
		TestSupport.await(() -> "账户过期请重新登录".equals(toast()));
		assertNull(App.getApp().getLoginUser());
		assertNull(SPUtils.getUser(ctx));

		// Logging in from that intent makes the app repeat the favourite request, which now
		// succeeds.
		assertTrue(submit(openLogin(shadowOf(market).getNextStartedActivity()), TEL, PWD));
		TestSupport.await(() -> "添加收藏成功".equals(toast()));
		MarketIndexAct again = Robolectric.buildActivity(MarketIndexAct.class, open).setup().get();
		// A fresh visit reads favouriteState 1, so the favourite was stored on the server.
		TestSupport.await(() -> again.favouriteState == 1);
	}

	@Test
	public void aGuestsFirstMarketIsBoundToTheUserAfterLogin() {
		TestSupport.signIn(TEL, PWD);
		signOut();
		// As a guest, the market list records the first market id once markets load.
		ActivityController<MarketListAct> list = Robolectric.buildActivity(MarketListAct.class).setup();
		TestSupport.await(() -> !SPUtils.getFirstMarketId(ctx).isEmpty());
		list.pause().stop(); // its banner keeps turning
		assertTrue(submit(Robolectric.buildActivity(LoginAct.class).setup().get(), TEL, PWD));
		// After login, the saved user becomes bound to an agent and the stored first market id is
		// emptied.
		TestSupport.await(() -> SPUtils.getUser(ctx).isBoundAgent());
		assertEquals("", SPUtils.getFirstMarketId(ctx));

		// The server's own user info confirms the binding, not just the local copy.
		AtomicReference<EUser> info = new AtomicReference<>();
		UserHttpUtils user = new UserHttpUtils(ctx);
		user.addObserver((o, data) -> info.set((EUser) data));
		user.getUserInfo();
		TestSupport.await(() -> info.get() != null);
		assertTrue(info.get().getResult().getUserInfo().isBoundAgent());
	}
}
