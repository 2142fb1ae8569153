/*
 * Tests the Mine tab in MainActivity before and after login. The test signs in and out first, so
 * it starts logged out with credentials that LoginTest can submit. A tile that needs an account
 * leads to the login screen, where TEL and PWD are submitted. The tab then shows the user's
 * fields, an unread count after a resume, and each tile's screen. Each tile is checked by the
 * class of the activity its click starts.
 */
package com.obdera.frag;

import static com.obdera.act.LoginTest.PWD;
import static com.obdera.act.LoginTest.TEL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.TestSupport;
import com.obdera.act.AddressManageAct;
import com.obdera.act.FavouriteAct;
import com.obdera.act.LoginTest;
import com.obdera.act.MainActivity;
import com.obdera.act.MsgTypeAct;
import com.obdera.act.OrderListAct;
import com.obdera.act.SettingAct;
import com.obdera.act.UserInfoAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Mine tab logged out and logged in. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

	@Before
	public void setUp() {
		TestSupport.freshApp();
	}

	static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void mineTabPromptsLoginThenShowsTheUserAndOpensEachTile() {
		// Signing in and then out leaves the app logged out, with TEL and PWD known to the server.
		TestSupport.signIn(TEL, PWD);
		LoginTest.signOut();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
		MainActivity main = controller.get();
		main.findViewById(R.id.rbMine).performClick();
		TestSupport.await(() -> main.findViewById(R.id.tvNotLogin) != null);
		// While logged out the tab shows the prompt and hides the user block.
		assertEquals(View.VISIBLE, main.findViewById(R.id.tvNotLogin).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.rltUser).getVisibility());

		// With no user, the coupon tile starts login; openLogin builds that screen from the
		// started intent, and submit returns true when login succeeds.
		main.findViewById(R.id.lltCoupon).performClick();
		assertTrue(LoginTest.submit(LoginTest.openLogin(shadowOf(main).getNextStartedActivity()), TEL, PWD));
		assertEquals(View.VISIBLE, main.findViewById(R.id.rltUser).getVisibility());
		// The name shown is the telephone number, the nickname a new user gets (as in SplashTest).
		assertEquals(TEL, text(main, R.id.tvName));
		assertEquals("普通会员", text(main, R.id.tvLevel));
		assertEquals(TEL, text(main, R.id.tvTel));
		assertEquals("未设置收货地址", text(main, R.id.tvAddress));
		assertEquals("邮箱尚未绑定", text(main, R.id.tvEmail));
		// coming back to the tab fetches /user/info: the two welcome messages are unread
		controller.pause().resume();
		TestSupport.await(() -> main.findViewById(R.id.tvMsgNumber).getVisibility() == View.VISIBLE);
		assertEquals("2", text(main, R.id.tvMsgNumber));

		// tiles and screens are parallel arrays: tile i must start screens[i].
		int[] tiles = { R.id.rltMain, R.id.lltFav, R.id.lltMessage, R.id.lltOrder, R.id.lltAddress, R.id.btnSetting };
		Class<?>[] screens = { UserInfoAct.class, FavouriteAct.class, MsgTypeAct.class, OrderListAct.class,
				AddressManageAct.class, SettingAct.class };
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			// getNextStartedActivity removes each start it returns, so every round sees only its
			// own tile's activity.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
