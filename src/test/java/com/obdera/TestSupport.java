package com.obdera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obdera.act.App;
import com.obdera.http.RegisterHttpUtil;
import com.obdera.util.SPUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** Shared by the tests: waiting for the app's network callbacks, and a signed-in user. */
public class TestSupport {

	/**
	 * A new process for each test: Robolectric makes a new App per test, but the app's singletons are
	 * static, so they are pointed at it (App) or dropped (the cart, the data initialiser) as a restart would.
	 */
	public static void freshApp() {
		try {
			App app = (App) RuntimeEnvironment.getApplication();
			setStatic(App.class, "instance", null);
			app.init();
			setStatic(Class.forName("com.obdera.data.CartManager"), "instance", null);
			setStatic(Class.forName("com.obdera.data.InitDataManager"), "instance", null);
			com.obdera.act.LoginAct.loginListener = null;
			com.obdera.constant.Flags.orderChanged = false;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		StubServer.start();
		StubServer.reset();
	}

	private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
		java.lang.reflect.Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper (where loopj's callbacks land) until the condition holds; fails after 15 s. */
	public static void await(BooleanSupplier condition) {
		for (int i = 0; i < 300; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out waiting");
	}

	/** Idles the main looper for a while, for calls whose effect is an absence. */
	public static void settle() {
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Registers a new user with the server through the app's own RegisterHttpUtil; the app is then signed in. */
	public static void signIn(String tel, String password) {
		Context context = RuntimeEnvironment.getApplication();
		RegisterHttpUtil http = new RegisterHttpUtil(context);
		http.sendVerifyCode(tel);
		await(() -> StubServer.lastCode(tel) != null);
		http.register(tel, StubServer.lastCode(tel), password, "test-udid");
		await(() -> SPUtils.getUser(context) != null);
		assertNotNull(App.getApp().getLoginUser());
		assertTrue(tel.equals(App.getApp().getLoginUser().getTelephone()));
	}

	/** Runs an action that must end the process (System.exit); a security manager turns the exit into an exception. */
	@SuppressWarnings("removal")
	public static void assertExits(Runnable action) {
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
		} catch (SecurityException e) {
			if (!String.valueOf(e.getMessage()).startsWith("exit "))
				throw e;
			return;
		} finally {
			System.setSecurityManager(before);
		}
		throw new AssertionError("the app did not exit");
	}
}
