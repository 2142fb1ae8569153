/*
 * Tests CartFrag as the cart tab of MainActivity and inside CartAct, with carts seeded through
 * CartDetailTest.stored before the screen opens. Each test waits until btnBalance is enabled
 * before reading or tapping. The tests cover the market group rows and totals with server prices,
 * the jump to CartDetailAct and to BalanceAct, and the BalanceItems staged in
 * CartManager.getInstance. Goods under their minimum are left out of checkout, and a market is
 * deleted through its confirmation dialog, down to the empty cart.
 */
package com.obdera.frag;

import static com.obdera.act.CartDetailTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.TestSupport;
import com.obdera.act.BalanceAct;
import com.obdera.act.CartAct;
import com.obdera.act.CartDetailAct;
import com.obdera.act.MainActivity;
import com.obdera.bean.BalanceItem;
import com.obdera.data.CartManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The cart tab (CartFrag in MainActivity, or in CartAct) with prices refreshed from the server. */
@RunWith(RobolectricTestRunner.class)
public class CartTabTest {

	@Before
	public void setUp() {
		TestSupport.freshApp();
	}

	/**
	 * Reads a TextView's text by id under the given parent.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void cartTabShowsMarketGroupsWithRefreshedPricesOpensAMarketAndChecksOut() {
		stored("m1", "g101", "农夫山泉", 1.5f, 1, 0, 100, 3); // saved while it cost 1.5; now 2.0
		stored("m1", "g102", "可口可乐", 3f, 1, 0, 50, 1);
		stored("m8", "g801", "感冒灵颗粒", 15.5f, 1, 0, 20, 2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		main.findViewById(R.id.rbCart).performClick();
		TestSupport.await(() -> main.getSupportFragmentManager().findFragmentByTag("CartFrag") != null);
		View frag = main.getSupportFragmentManager().findFragmentByTag("CartFrag").getView();
		TestSupport.await(() -> frag.findViewById(R.id.btnBalance).isEnabled());
		assertEquals(View.GONE, frag.findViewById(R.id.rltBack).getVisibility());

		ListView list = (ListView) frag.findViewById(R.id.lvCart);
		assertEquals(2, list.getAdapter().getCount());
		View m1 = list.getAdapter().getView(0, null, list);
		assertEquals("好邻居便利店(骡马市店)", text(m1, R.id.tvMarketName));
		// m1 holds 3 + 1 = 4 items priced 3 × 2.00 + 1 × 3.00 = 9.00.
		assertEquals("共4件", text(m1, R.id.tvMarketCount));
		assertEquals("￥9.00", text(m1, R.id.tvMarketPrice));
		assertEquals("x3  ￥2.00", text(((android.view.ViewGroup) m1.findViewById(R.id.lltGoods)).getChildAt(0), R.id.tvGoodsNumber));
		View m8 = list.getAdapter().getView(1, null, list);
		assertEquals("共2件", text(m8, R.id.tvMarketCount));
		// m8: 2 × 15.5 = 31.00.
		assertEquals("￥31.00", text(m8, R.id.tvMarketPrice));
		// The footer totals both markets: 4 + 2 = 6 items and 9.00 + 31.00 = 40.00.
		assertEquals("6", text(frag, R.id.tvNumber));
		assertEquals("40.00", text(frag, R.id.tvPrice));

		// Tapping the second row opens that market's detail screen with its id.
		list.performItemClick(m8, 1, 1);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(CartDetailAct.class.getName(), detail.getComponent().getClassName());
		assertEquals("m8", detail.getStringExtra("marketId"));

		frag.findViewById(R.id.btnBalance).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(BalanceAct.class.getName(), next.getComponent().getClassName());
		Activity balance = Robolectric.buildActivity(BalanceAct.class, next).setup().get();
		// The parent of tvNumber is used as the bar, so tvPrice is read from the same container
		// and not from another view with that id.
		View bar = (View) balance.findViewById(R.id.tvNumber).getParent();
		assertEquals("6", text(bar, R.id.tvNumber));
		assertEquals("50.00", text(bar, R.id.tvPrice)); // 40 + the carriage of both markets
	}

	@Test
	public void checkoutKeepsTheValidGoodsOfAMarketWhoseOtherGoodsIsUnderItsMinimum() {
		stored("m1", "g101", "农夫山泉", 2f, 1, 0, 100, 3);
		stored("m1", "g113", "维达卷纸", 24.9f, 1, 0, 8, 1); // the server says it is bought from 2
		stored("m8", "g801", "感冒灵颗粒", 15.5f, 1, 0, 20, 2);
		CartAct act = Robolectric.buildActivity(CartAct.class).setup().visible().get();
		View frag = act.getSupportFragmentManager().getFragments().get(0).getView();
		TestSupport.await(() -> frag.findViewById(R.id.btnBalance).isEnabled());

		frag.findViewById(R.id.btnBalance).performClick();
		// The toast names the goods under its minimum, but checkout still goes on with the rest.
		assertEquals("维达卷纸未达到最小购买数量", ShadowToast.getTextOfLatestToast());
		assertEquals(BalanceAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		List<BalanceItem> staged = CartManager.getInstance(act).getBalances();
		// Both markets are staged in cart order, with m1 reduced to its valid goods.
		assertEquals(2, staged.size());
		assertEquals("m1", staged.get(0).marketId);
		assertEquals(1, staged.get(0).goodses.size());
		assertEquals("农夫山泉", staged.get(0).goodses.get(0).getGoodsName());
		assertEquals("m8", staged.get(1).marketId);
	}

	@Test
	public void cartActDeletesAMarketAfterItsDialogSkipsGoodsBelowTheMinimumAndWarnsWhenEmpty() {
		stored("m1", "g113", "维达卷纸", 24.9f, 1, 0, 8, 1); // the server says it is bought from 2
		stored("m8", "g801", "感冒灵颗粒", 15.5f, 1, 0, 20, 2);
		stored("m8", "g802", "创可贴", 6.8f, 1, 0, 20, 1);
		CartAct act = Robolectric.buildActivity(CartAct.class).setup().visible().get();
		View frag = act.getSupportFragmentManager().getFragments().get(0).getView();
		TestSupport.await(() -> frag.findViewById(R.id.btnBalance).isEnabled());
		assertEquals(View.VISIBLE, frag.findViewById(R.id.rltBack).getVisibility());

		frag.findViewById(R.id.btnBalance).performClick();
		assertEquals("维达卷纸未达到最小购买数量", ShadowToast.getTextOfLatestToast());
		assertEquals(BalanceAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// m1's only goods is under its minimum, so m1 is left out entirely and only m8 is staged.
		assertEquals(1, CartManager.getInstance(act).getBalances().size());
		assertEquals("m8", CartManager.getInstance(act).getBalances().get(0).marketId);

		ListView list = (ListView) frag.findViewById(R.id.lvCart);
		// Row 1 is m8, the second market stored.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btnDelete).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您确定要删除一心堂大药房的所有商品吗？", text(dialog.getWindow().getDecorView(), R.id.tvRow1));
		// Cancel leaves the row count at 2.
		dialog.findViewById(R.id.btnLeft).performClick(); // cancel keeps it
		assertEquals(2, list.getAdapter().getCount());
		list.getAdapter().getView(1, null, list).findViewById(R.id.btnDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		assertEquals(1, list.getAdapter().getCount());
		// Only g113's single item remains.
		assertEquals("1", text(frag, R.id.tvNumber));
		assertEquals(0, new CartManager(act).getGoodsCountForMarket("m8")); // gone from SQLite too

		list.getAdapter().getView(0, null, list).findViewById(R.id.btnDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		// Deleting the last market shows rltNoData; checkout then only toasts and starts nothing.
		assertEquals(View.VISIBLE, frag.findViewById(R.id.rltNoData).getVisibility());
		frag.findViewById(R.id.btnBalance).performClick();
		assertEquals("购物车为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());
		frag.findViewById(R.id.rltBack).performClick();
		assertEquals(true, act.isFinishing());
	}
}
