package com.obdera.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.TestSupport;
import com.obdera.http.MarketHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/** The favourite markets, opening one, and removing them by the swipe menu. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {

	@Before
	public void setUp() {
		TestSupport.freshApp();
		TestSupport.signIn("13800000421", "secret42");
		MarketHttpUtils http = new MarketHttpUtils(RuntimeEnvironment.getApplication());
		AtomicInteger answers = new AtomicInteger();
		http.addObserver((o, data) -> answers.incrementAndGet());
		http.addFavourite("m1");
		TestSupport.await(() -> answers.get() == 1);
		http.addFavourite("m3");
		TestSupport.await(() -> answers.get() == 2);
	}

	@Test
	public void listOpensOpenMarketsAndSwipeMenuDeletesTheRowItWasOpenedOn() {
		FavouriteAct act = Robolectric.buildActivity(FavouriteAct.class).setup().visible().get();
		ListView list = act.findViewById(R.id.lvList);
		TestSupport.await(() -> list.getChildCount() == 2);
		assertEquals("好邻居便利店(骡马市店)", ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText());
		assertEquals("体验超市(天府广场)", ((TextView) list.getChildAt(1).findViewById(R.id.tvTitle)).getText());

		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = shadowOf(act).getNextStartedActivity();
		assertEquals(MarketIndexAct.class.getName(), open.getComponent().getClassName());
		assertEquals("m3", open.getStringExtra("marketId"));
		assertEquals("体验超市(天府广场)", open.getStringExtra("marketName"));

		// a closed market (ifDeleted; no seed market is closed, so the row is marked as the server would) only says so
		act.markets.get(0).setIfDeleted(true);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("该超市已关闭", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());
		act.markets.get(0).setIfDeleted(false);

		// the delete item of row 1's swipe menu: "no" keeps it, "yes" removes m3 on the server
		menuItem(list, 1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定要取消收藏此超市？", ((TextView) dialog.findViewById(R.id.tvRow1)).getText());
		dialog.findViewById(R.id.btnLeft).performClick();
		TestSupport.settle();
		assertEquals(2, list.getAdapter().getCount());
		menuItem(list, 1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		TestSupport.await(() -> list.getAdapter().getCount() == 1);
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("m1", act.markets.get(0).getId());

		// a new visit reads the server's list; removing the last one shows the empty page
		FavouriteAct again = Robolectric.buildActivity(FavouriteAct.class).setup().visible().get();
		ListView list2 = again.findViewById(R.id.lvList);
		TestSupport.await(() -> list2.getChildCount() == 1);
		assertEquals("m1", again.markets.get(0).getId());
		menuItem(list2, 0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		TestSupport.await(() -> again.markets.isEmpty());
		assertEquals(View.VISIBLE, again.findViewById(R.id.rltNoData).getVisibility());
		assertEquals("您目前没有收藏超市", ((TextView) again.findViewById(R.id.tvNoData)).getText());
	}

	/** The first item of the swipe menu that a left swipe reveals on the row at a position. */
	private static View menuItem(ListView list, int position) {
		ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
		return row.getChildAt(1);
	}
}
