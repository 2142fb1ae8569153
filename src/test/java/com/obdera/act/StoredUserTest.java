/*
 * Saves a User with every field set through SPUtils and checks that a restart (App.instance
 * cleared, app.init() called) gives back each field unchanged, including the boolean bound-agent
 * flag. It also reads the raw "Maihaha_SP" value for the nickname to confirm it is not plain text.
 * SPUtils.removeUser followed by another restart then leaves no logged-in user.
 */
package com.obdera.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obdera.bean.User;
import com.obdera.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoredUserTest {

	@Test
	public void loggedInUserComesBackWholeAfterRestart() {
		App app = (App) RuntimeEnvironment.getApplication();
		User user = new User();
		user.setId("u7");
		user.setTelephone("13800000007");
		user.setNickName("小王");
		user.setEmail("wang@example.com");
		user.setAvatar("http://m.mall.example/img/a.png");
		user.setLevel("2");
		user.setAddress("成都市武侯区");
		user.setBoundAgent(true);
		assertTrue(SPUtils.saveUser(app, user));
		// the stored strings are DES2-encrypted, not plain
		String stored = app.getSharedPreferences("Maihaha_SP", 0).getString("user_nickName", "");
		assertTrue(!stored.isEmpty() && !stored.equals("小王"));

		// Clearing the instance makes init rebuild the user from preferences rather than keep the
		// one in memory.
		App.instance = null;
		app.init();
		User back = App.getApp().getLoginUser();
		assertEquals("u7", back.getId());
		assertEquals("13800000007", back.getTelephone());
		assertEquals("小王", back.getNickName());
		assertEquals("wang@example.com", back.getEmail());
		assertEquals("http://m.mall.example/img/a.png", back.getAvatar());
		assertEquals("2", back.getLevel());
		assertEquals("成都市武侯区", back.getAddress());
		assertTrue(back.isBoundAgent());

		SPUtils.removeUser(app);
		App.instance = null;
		app.init();
		assertNull(App.getApp().getLoginUser());
	}
}
