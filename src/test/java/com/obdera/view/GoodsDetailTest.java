/*
 * Exercises the goods detail sheet of a market. setUp reaches the market as a user would: from the
 * convenience store list (type 1) it taps the second row once the banner dots and rows have
 * loaded, then builds MarketIndexAct from the intent that tap started. detail taps a goods row and
 * waits for the sheet to show the expected name. shown reads a field inside the sheet's rltMain,
 * and inCart reads CartManager for market m1. The tests check the displayed fields, the quantity
 * buttons, the add, update, remove and nothing-added toasts, and the buy limit, stock and minimum
 * buy count.
 */
package com.obdera.view;

import static com.obdera.act.MarketListTest.click;
import static com.obdera.act.MarketListTest.rows;
import static com.obdera.act.MarketListTest.tap;
import static com.obdera.act.MarketListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.LinearLayout;

import com.obdera.R;
import com.obdera.TestSupport;
import com.obdera.act.MarketIndexAct;
import com.obdera.act.MarketListAct;
import com.obdera.data.CartManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The goods detail sheet of a market's goods, setting the quantity in the cart. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {
	/**
	 * Rebuilt in setUp for each test, so cart changes are read from this activity's CartManager.
	 */
	private MarketIndexAct market;

	@Before
	public void setUp() {
		TestSupport.freshApp();
		// the way a user comes: the list of convenience stores, then the second nearest
		ActivityController<MarketListAct> list = Robolectric.buildActivity(MarketListAct.class,
				new Intent(RuntimeEnvironment.getApplication(), MarketListAct.class).putExtra("type", 1)).setup().visible();
		// Two banner dots and three rows mean the list has loaded before a row is tapped.
		TestSupport.await(() -> ((ViewGroup) list.get().findViewById(R.id.lltDot)).getChildCount() == 2
				&& rows(list.get().findViewById(R.id.lvList)).getCount() == 3);
		tap(list.get().findViewById(R.id.lvList), 1);
		list.pause(); // stops the banner's rotation
		market = Robolectric.buildActivity(MarketIndexAct.class, shadowOf(list.get()).getNextStartedActivity()).setup().visible().get();
		// Waits until the goods list has an adapter, so detail can tap its rows.
		TestSupport.await(() -> rows(market.findViewById(R.id.lvGoods)) != null);
	}

	private GoodsDetailDialog detail(int row, String name) {
		tap(market.findViewById(R.id.lvGoods), row);
		GoodsDetailDialog d = (GoodsDetailDialog) ShadowDialog.getLatestDialog();
		// Waits for the name as well as the showing state, so the fields read next belong to the
		// tapped goods.
		TestSupport.await(() -> d.isShowing() && name.equals(shown(d, R.id.tvGoodsName)));
		return d;
	}

	private static String shown(GoodsDetailDialog d, int id) {
		return text(d.findViewById(R.id.rltMain), id);
	}

	private int inCart(String goodsId) {
		return CartManager.getInstance(market).getGoodsCount("m1", goodsId);
	}

	@Test
	public void detailAddsChangesAndRemovesTheGoodsInTheCart() {
		GoodsDetailDialog d = detail(0, "农夫山泉");
		assertEquals("￥2.0/瓶", shown(d, R.id.tvPrice));
		assertEquals("天然饮用水", shown(d, R.id.tvInfo));
		assertEquals("好邻居便利店(骡马市店)", shown(d, R.id.tvTitle));
		assertEquals("1.27km", shown(d, R.id.tvDistance));
		assertEquals("100", shown(d, R.id.tvStock));
		assertEquals("不限", shown(d, R.id.tvLimit));
		assertEquals("1", shown(d, R.id.tvBuyStart));
		assertEquals(2, ((LinearLayout) d.findViewById(R.id.lltDots)).getChildCount());
		assertEquals("1", shown(d, R.id.tvNumber));
		d.findViewById(R.id.btnAdd).performClick();
		assertEquals("2", shown(d, R.id.tvNumber));
		// Adds the two chosen on the sheet; the sheet then closes with a toast.
		d.findViewById(R.id.btnAddToCart).performClick();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isShowing());
		assertEquals(2, inCart("g101"));
		assertEquals("1", text(market.getWindow().getDecorView(), R.id.tvCartNumber)); // kinds of goods

		d = detail(0, "农夫山泉");
		// Reopened, the sheet starts at the count already in the cart, not at 1.
		assertEquals("2", shown(d, R.id.tvNumber));
		d.findViewById(R.id.btnReduce).performClick();
		d.findViewById(R.id.btnAddToCart).performClick();
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, inCart("g101"));

		d = detail(0, "农夫山泉");
		// A long press on reduce drops the count straight to 0, and confirming removes the goods
		// from the cart.
		d.findViewById(R.id.btnReduce).performLongClick();
		assertEquals("0", shown(d, R.id.tvNumber));
		d.findViewById(R.id.btnAddToCart).performClick();
		assertEquals("已从购物车移除此商品", ShadowToast.getTextOfLatestToast());
		assertEquals(0, inCart("g101"));
		d = detail(0, "农夫山泉");
		// With the goods no longer in the cart, the sheet reduced and then confirmed adds nothing
		// and says so.
		d.findViewById(R.id.btnReduce).performClick();
		d.findViewById(R.id.btnAddToCart).performClick();
		assertEquals("未添加商品", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void limitsStockAndMinimumBuyCount() {
		GoodsDetailDialog d = detail(3, "伊利纯牛奶");
		assertEquals("2", shown(d, R.id.tvLimit));
		d.findViewById(R.id.btnAdd).performClick();
		d.findViewById(R.id.btnAdd).performClick();
		// The limit is 2, so the second add is refused and the count stays at 2.
		assertEquals("已达到该商品的限购数量", ShadowToast.getTextOfLatestToast());
		assertEquals("2", shown(d, R.id.tvNumber));
		d.dismiss();

		d = detail(4, "红牛");
		d.findViewById(R.id.btnAdd).performClick();
		d.findViewById(R.id.btnAdd).performClick();
		// Here it is stock that stops the count at 2.
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		assertEquals("2", shown(d, R.id.tvNumber));
		d.dismiss();

		// two rolls at least: the sheet starts at 2, and one less is none
		ListView types = market.findViewById(R.id.lvType);
		// Switching to the fourth type reloads the goods list; the wait is for its four rows.
		click(types, 3);
		TestSupport.await(() -> rows(market.findViewById(R.id.lvGoods)).getCount() == 4);
		d = detail(3, "维达卷纸");
		assertEquals("2", shown(d, R.id.tvNumber));
		d.findViewById(R.id.btnReduce).performClick();
		assertEquals("0", shown(d, R.id.tvNumber));
	}
}
