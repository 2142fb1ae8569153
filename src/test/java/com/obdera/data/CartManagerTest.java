/*
 * Drives CartManager's per-market cart. Goods are added in two markets, and the test reads the
 * number of goods types, a market's count and its price sum. Adding an existing market and goods
 * pair again replaces its count. Removing a market's last goods drops the market. A second manager
 * built on the same context must see the same state, because the cart is kept in SQLite.
 */
package com.obdera.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.obdera.bean.GoodsInCart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CartManagerTest {

	/**
	 * Every field is fixed except market id, goods id, price (passed twice) and the final count.
	 */
	private static GoodsInCart goods(String marketId, String goodsId, float price, int count) {
		return new GoodsInCart(marketId, "market " + marketId, "", 104.06, 30.67, goodsId, "goods " + goodsId, "",
				price, price, 1, 10, "个", "500g", 50, 0, 0, 5f, 30f, 1, 3, count);
	}

	@Test
	public void cartAddsCountsUpdatesAndRemovesPerMarketAndSurvivesRestart() {
		Context context = RuntimeEnvironment.getApplication();
		CartManager cart = new CartManager(context);
		cart.addOrUpdateGoods(goods("m1", "g1", 2.5f, 2));
		cart.addOrUpdateGoods(goods("m1", "g2", 4f, 1));
		cart.addOrUpdateGoods(goods("m2", "g3", 10f, 3));
		assertEquals(3, cart.getGoodsTypes());
		assertEquals(3, cart.getGoodsCountForMarket("m1"));
		// 2.5 × 2 + 4 × 1 = 9.
		assertEquals(9f, cart.getGoodsPriceSumForMarket("m1"), 0.001f);

		cart.addOrUpdateGoods(goods("m1", "g1", 2.5f, 5));
		// The count is replaced (2 becomes 5), not summed to 7.
		assertEquals(5, cart.getGoodsCount("m1", "g1"));
		assertEquals(5, cart.getGoodsCountById("g1"));

		cart.deleteGoods("m2", "g3");
		// Deleting m2's only goods removes the whole market entry.
		assertNull(cart.getCartItem("m2"));

		// a new manager reads the cart back from SQLite, as after a restart of the app
		CartManager restarted = new CartManager(context);
		assertEquals(1, restarted.getCartItemList().size());
		assertEquals(2, restarted.getGoodsTypes());
		// g1 at 5 plus g2 at 1 gives 6.
		assertEquals(6, restarted.getGoodsCountForMarket("m1"));
		restarted.deleteMarket("m1");
		assertEquals(0, new CartManager(context).getGoodsTypes());
	}
}
