/*
 * Builds LoginDialog directly on a SettingAct and follows its links and its login. Register starts
 * RegisterAct for result 100 and closes the dialog. Forgot password starts ForgetPwdAct. Login
 * with empty fields gives a toast, and with LoginTest's TEL and PWD it closes and sets the app's
 * login user.
 */
package com.obdera.view;

import static com.obdera.act.LoginTest.PWD;
import static com.obdera.act.LoginTest.TEL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.obdera.R;
import com.obdera.TestSupport;
import com.obdera.act.App;
import com.obdera.act.ForgetPwdAct;
import com.obdera.act.LoginTest;
import com.obdera.act.RegisterAct;
import com.obdera.act.SettingAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** LoginDialog, which nothing in the app opens, through its public constructor. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

	@Before
	public void setUp() {
		TestSupport.freshApp();
	}

	@Test
	public void loginDialogLinksRegisterForgetPasswordAndLogsIn() {
		// Signing in and then out leaves an account for TEL and PWD, with no user signed in.
		TestSupport.signIn(TEL, PWD);
		LoginTest.signOut();
		SettingAct host = Robolectric.buildActivity(SettingAct.class).setup().visible().get();
		LoginDialog dialog = new LoginDialog(host);
		dialog.show();
		dialog.findViewById(R.id.btnRegister).performClick();
		IntentForResult reg = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(RegisterAct.class.getName(), reg.intent.getComponent().getClassName());
		assertEquals(100, reg.requestCode);
		assertFalse(dialog.isShowing());

		// Register closed the dialog, so it is shown again before its other buttons are clicked.
		dialog.show();
		dialog.findViewById(R.id.tvFgtPwd).performClick();
		assertEquals(ForgetPwdAct.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		dialog.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入帐号", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.etMobile)).setText(TEL);
		((EditText) dialog.findViewById(R.id.etPwd)).setText(PWD);
		dialog.findViewById(R.id.btnLogin).performClick();
		// Login answers asynchronously, so this waits for the dialog to close before reading the
		// toast and the user.
		TestSupport.await(() -> !dialog.isShowing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(TEL, App.getApp().getLoginUser().getTelephone());
	}
}
