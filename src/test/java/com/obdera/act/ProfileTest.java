/*
 * Robolectric tests that drive the signed-in user's profile screens from end to end: nickname and
 * avatar editing through the camera, gallery and crop requests, password change, email binding,
 * phone change, and logout from settings. Before each test, setUp resets the app and signs in with
 * LoginTest's TEL and PWD, so every screen starts with a logged-in user. A new screen is reached
 * by reading the intent the previous activity started and rebuilding it with open. Each server
 * reply is waited for with TestSupport.await before its toast or finishing state is checked.
 * Several tests then log in again to show that the change reached the server.
 */
package com.obdera.act;

import static com.obdera.act.LoginTest.PWD;
import static com.obdera.act.LoginTest.TEL;
import static com.obdera.act.LoginTest.openLogin;
import static com.obdera.act.LoginTest.submit;
import static com.obdera.act.LoginTest.text;
import static com.obdera.act.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.PersistentCookieStore;
import com.obdera.R;
import com.obdera.TestSupport;
import com.obdera.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import server.StubServer;

/** Nickname and avatar, password, email, phone, logout. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Application context, used for the cache directory, SPUtils reads and the persistent cookie
	 * store checks.
	 */
	final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Reset first, then sign in, so every test starts signed in as TEL with PWD.
		TestSupport.freshApp();
		TestSupport.signIn(TEL, PWD);
	}

	/**
	 * Pops the next intent that from started, asserts that it targets type, and builds that
	 * activity with the same intent so its extras reach the new screen; because the intent is
	 * consumed, a second call for the same start fails, and with no started activity the
	 * getComponent call throws.
	 */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().visible().get();
	}

	/**
	 * The cast throws ClassCastException for a view that is not an EditText; setText also fires
	 * the field's text watchers, which the phone test relies on.
	 */
	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Writes a real JPEG of w by h pixels with its left half filled, so the file decodes as an
	 * image; for 640 by 480 the filled area is columns 0 to 319.
	 */
	static void jpeg(File f, int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		img.getGraphics().fillRect(0, 0, w / 2, h);
		ImageIO.write(img, "jpg", f);
	}

	@Test
	public void nicknameAndAvatarGoThroughPickerCropAndQiniuToTheMineTab() throws Exception {
		UserInfoAct info = Robolectric.buildActivity(UserInfoAct.class).setup().visible().get();
		// The nickname field starts out holding the signed-in phone number.
		assertEquals(TEL, text(info, R.id.etNickName));
		// An ideographic space plus an ASCII space counts as an empty nickname, and the rejection
		// comes back as a toast without any request.
		type(info, R.id.etNickName, "\u3000 ");
		info.findViewById(R.id.btnConfirm).performClick();
		assertEquals("请输入昵称", toast());

		info.findViewById(R.id.lltAvatar).performClick();
		// Item 1 of the avatar dialog is the camera and item 0 is the gallery; with no external
		// storage mounted, the camera is refused with a toast.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals("未检测到内存卡，无法拍照", toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		info.findViewById(R.id.lltAvatar).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes to the EXTRA_OUTPUT location, so its result carries no data, and that
		// same photo URI becomes the data of the crop request started next.
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(photo, shadowOf(info).getNextStartedActivityForResult().intent.getData());

		info.findViewById(R.id.lltAvatar).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File picked = new File(ctx.getCacheDir(), "picked.jpg");
		// A 640 by 480 source, not square, so the crop request's 1:1 aspect and 300-pixel output
		// are what make the avatar square.
		jpeg(picked, 640, 480);
		shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		// Request code 3 marks the crop, whose result the screen decodes into the avatar.
		assertEquals(3, crop.requestCode);
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		assertEquals(1, crop.intent.getIntExtra("aspectY", 0));
		assertEquals(300, crop.intent.getIntExtra("outputX", 0));
		// the cropper writes its 300 x 300 result where it was told
		File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The test plays the cropper here, writing the file the activity will decode on RESULT_OK.
		jpeg(cropped, 300, 300);
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		// A BitmapDrawable shows that the cropped file was decoded and set on the avatar view.
		assertTrue(((ImageView) info.findViewById(R.id.ivAvatar)).getDrawable() instanceof BitmapDrawable);

		type(info, R.id.etNickName, "小菜");
		info.findViewById(R.id.btnConfirm).performClick();
		// Saving is asynchronous: the screen finishes only after the server accepts the nickname
		// and the uploaded avatar.
		TestSupport.await(info::isFinishing);
		assertEquals("更新个人信息成功！", toast());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		main.findViewById(R.id.rbMine).performClick();
		TestSupport.await(() -> "小菜".equals(text(main, R.id.tvName)));
		// After a successful save, the stored avatar is the URL returned for the upload, not the
		// local file.
		assertTrue(App.getApp().getLoginUser().getAvatar().startsWith("https://m.mall.example/img/"));
		ImageView avatar = (ImageView) main.findViewById(R.id.ivAvatar);
		TestSupport.await(() -> avatar.getDrawable() instanceof BitmapDrawable);

		// the cache was cleared, and a photo's crop is cancelled: no avatar is sent, the one above stays
		String uploaded = App.getApp().getLoginUser().getAvatar();
		// The delete succeeding also shows that the crop output was still at that path.
		assertTrue(cropped.delete());
		UserInfoAct again = Robolectric.buildActivity(UserInfoAct.class).setup().visible().get();
		again.findViewById(R.id.lltAvatar).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		// RESULT_OK from the camera with null data starts a crop request, and the next line takes
		// that request and answers it with RESULT_CANCELED.
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		type(again, R.id.etNickName, "小菜二");
		again.findViewById(R.id.btnConfirm).performClick();
		TestSupport.await(again::isFinishing);
		// Switching to the index tab and back to Mine is what lets the tab show the renamed user,
		// which the await below waits for.
		main.findViewById(R.id.rbIndex).performClick();
		main.findViewById(R.id.rbMine).performClick();
		TestSupport.await(() -> "小菜二".equals(text(main, R.id.tvName)));
		// The earlier upload is kept, because a cancelled crop leaves no avatar to send.
		assertEquals(uploaded, App.getApp().getLoginUser().getAvatar());
	}

	@Test
	public void changingThePasswordLogsOutAndTheNewOneLogsIn() {
		UserInfoAct info = Robolectric.buildActivity(UserInfoAct.class).setup().get();
		info.findViewById(R.id.lltModifyPwd).performClick();
		ModifyPwdAct act = open(info, ModifyPwdAct.class);
		type(act, R.id.etOldPwd, PWD);
		// "new12" has five characters, which is below the 6 to 20 length rule, so the toast
		// appears at once without a request.
		type(act, R.id.etNewPwd1, "new12");
		type(act, R.id.etNewPwd2, "new12");
		act.findViewById(R.id.btnConfirm).performClick();
		assertEquals("请输入6~20位密码", toast());
		// A well-formed request with the wrong old password goes to the server, so its error toast
		// has to be awaited.
		type(act, R.id.etOldPwd, "wrong-old");
		type(act, R.id.etNewPwd1, "newpass1");
		type(act, R.id.etNewPwd2, "newpass1");
		act.findViewById(R.id.btnConfirm).performClick();
		TestSupport.await(() -> "原密码错误".equals(toast()));
		// Only the old password is corrected; the two new-password fields still hold "newpass1".
		type(act, R.id.etOldPwd, PWD);
		act.findViewById(R.id.btnConfirm).performClick();
		TestSupport.await(act::isFinishing);
		assertEquals("修改密码成功", toast());
		// A successful change signs the user out in memory and in storage and empties the cookie
		// store before opening the login screen.
		assertNull(App.getApp().getLoginUser());
		assertNull(SPUtils.getUser(ctx));
		assertTrue(new PersistentCookieStore(ctx).getCookies().isEmpty());
		LoginAct login = openLogin(shadowOf(act).getNextStartedActivity());
		// The old password must now fail and the new one succeed against the server.
		assertFalse(submit(login, TEL, PWD));
		assertTrue(submit(login, TEL, "newpass1"));
	}

	@Test
	public void bindAnEmailThenItLogsIn() {
		UserInfoAct info = Robolectric.buildActivity(UserInfoAct.class).setup().get();
		info.findViewById(R.id.lltBindEmail).performClick();
		ModifyEmailAct act = open(info, ModifyEmailAct.class);
		assertEquals("绑定邮箱", text(act, R.id.tvTitle));
		// An empty address and an address with no dot after the domain are both rejected locally
		// with immediate toasts.
		act.codeButton.performClick();
		assertEquals("邮箱地址不能为空", toast());
		type(act, R.id.etNumber, "wang@example");
		act.codeButton.performClick();
		assertEquals("邮箱格式不正确", toast());
		type(act, R.id.etNumber, "wang@example.com");
		act.codeButton.performClick();
		// The send button switching to a countdown that ends in the seconds unit marks the code
		// request as done.
		TestSupport.await(() -> act.codeButton.getText().toString().endsWith("秒"));
		assertEquals("验证码发送成功！", toast());
		// Appending a digit to the code the server last issued for this address gives a wrong
		// code.
		type(act, R.id.etCode, StubServer.lastCode("wang@example.com") + "9");
		act.findViewById(R.id.btnSendEmail).performClick();
		TestSupport.await(() -> "验证码错误或已过期".equals(toast()));
		type(act, R.id.etCode, StubServer.lastCode("wang@example.com"));
		act.findViewById(R.id.btnSendEmail).performClick();
		TestSupport.await(act::isFinishing);

		ModifyEmailSuccessAct done = open(act, ModifyEmailSuccessAct.class);
		assertEquals("绑定成功", text(done, R.id.tvTitle));
		// The success screen hides its back bar, and onKeyDown returning true means the back key
		// is consumed, so the OK button is the only way on.
		assertEquals(View.GONE, done.findViewById(R.id.rltBack).getVisibility());
		assertTrue(done.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		done.findViewById(R.id.btnBindEmailOK).performClick();
		Intent home = shadowOf(done).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// OK returns to an existing MainActivity with exactly CLEAR_TOP and SINGLE_TOP set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());

		LoginTest.signOut();
		// After signing out, the bound email works as the login account with the unchanged
		// password.
		assertTrue(submit(Robolectric.buildActivity(LoginAct.class).setup().get(), "wang@example.com", PWD));
		assertEquals("wang@example.com", App.getApp().getLoginUser().getEmail());
	}

	@Test
	public void changeThePhoneNumberWithPhoneWording() {
		SettingAct setting = Robolectric.buildActivity(SettingAct.class).setup().get();
		setting.findViewById(R.id.lltModifyTel).performClick();
		// Changing the phone number is reached from settings but uses the same number and code
		// layout as the email screen, with phone wording.
		ModifyPhoneAct act = open(setting, ModifyPhoneAct.class);
		assertEquals("修改手机号", text(act, R.id.tvTitle));
		act.codeButton.performClick();
		assertEquals("请输入手机号码", toast());
		type(act, R.id.etNumber, "1390000");
		assertFalse(act.codeButton.isClickable());
		// performClick runs the listener even on a view that is not clickable, so the format toast
		// is still reached.
		act.codeButton.performClick();
		assertEquals("手机号格式不正确", toast());
		type(act, R.id.etNumber, "13900000003");
		assertTrue(act.codeButton.isClickable());
		act.codeButton.performClick();
		// While the code request runs, a progress dialog shows this message.
		assertEquals("正在获取短信验证码…", shadowOf(act.progressDialog).getMessage().toString());
		TestSupport.await(() -> act.codeButton.getText().toString().endsWith("秒"));
		type(act, R.id.etCode, StubServer.lastCode("13900000003") + "0"); // not the code that was sent
		act.bindButton.performClick();
		TestSupport.await(() -> "验证码错误或已过期".equals(toast()));
		// A wrong code starts no activity.
		assertNull(shadowOf(act).peekNextStartedActivity());
		type(act, R.id.etCode, StubServer.lastCode("13900000003"));
		assertTrue(act.bindButton.isClickable());
		act.bindButton.performClick();
		// Success is detected by the next started activity, which is the same success screen that
		// the email flow uses.
		TestSupport.await(() -> shadowOf(act).peekNextStartedActivity() != null);
		open(act, ModifyEmailSuccessAct.class);

		LoginTest.signOut();
		// The new number logs in with the unchanged password.
		assertTrue(submit(Robolectric.buildActivity(LoginAct.class).setup().get(), "13900000003", PWD));
	}

	@Test
	public void logoutAfterTheDialogClearsUserPushFlagAndCookies() {
		// The push-bound flag is set so that clearing it on logout can be checked.
		SPUtils.savePushInfoState(ctx, true);
		SettingAct setting = Robolectric.buildActivity(SettingAct.class).setup().visible().get();
		// The phone number is masked, keeping the first four and last three digits with four
		// asterisks between them.
		assertEquals("1390****001", text(setting, R.id.tvTel));
		assertEquals("退出登录", text(setting, R.id.btnLogin));
		setting.findViewById(R.id.btnLogin).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出登录吗？", ((android.widget.TextView) dialog.findViewById(R.id.tvRow1)).getText().toString());
		// The left button cancels: the dialog is dismissed and the user stays signed in.
		dialog.findViewById(R.id.btnLeft).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(App.getApp().getLoginUser() != null);

		setting.findViewById(R.id.btnLogin).performClick();
		// The right button confirms, and logout runs synchronously, finishing the screen at once.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		assertTrue(setting.isFinishing());
		assertNull(App.getApp().getLoginUser());
		assertNull(SPUtils.getUser(ctx));
		assertFalse(SPUtils.isPushInfoBound(ctx));
		assertTrue(new PersistentCookieStore(ctx).getCookies().isEmpty());
		// Lets pending background work finish so it cannot leak into the next test.
		TestSupport.settle();
	}
}
