/*
 * Drives one market's page through Robolectric to check its cart: the plus and minus buttons on
 * goods rows, the buy-count limits, the bottom bar's kind count and total, the pop-up mini cart
 * panel, and the jump to the cart detail page. Every test opens market m1 with openMarket, which
 * waits until the first goods row is bound. Rows are then found by goods name through row and
 * tapped with click, which idles the main looper after each tap so that animations and line
 * removals finish before the next assertion. Taps on the cart bar come after waitPastClickGap,
 * because the bar ignores taps that follow a cart action too closely.
 */
package com.obdera.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdera.R;
import com.obdera.TestSupport;
import com.obdera.bean.GoodsInCart;
import com.obdera.bean.GoodsInMarket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The cart from a market's goods list and from the in-market mini cart. */
@RunWith(RobolectricTestRunner.class)
public class MarketCartTest {

	@Before
	public void setUp() {
		// Each test begins from a freshly started app; the first test also calls this mid-way to
		// stand for a restart, and the cart in SQLite outlives that call.
		TestSupport.freshApp();
	}

	/**
	 * Supplies the id and name extras the activity reads, then blocks until the goods list has a
	 * row for its first goods, so that callers can tap rows at once.
	 */
	static MarketIndexAct openMarket() {
		Intent intent = new Intent().putExtra("marketId", "m1").putExtra("marketName", "好邻居便利店(骡马市店)");
		MarketIndexAct act = Robolectric.buildActivity(MarketIndexAct.class, intent).setup().visible().get();
		TestSupport.await(() -> row(goodsList(act), "农夫山泉") != null);
		return act;
	}

	static ListView goodsList(MarketIndexAct act) {
		// lvGoods is a pull-to-refresh wrapper; the ListView inside it holds the adapter that row
		// reads.
		return ((PullToRefreshListView) act.findViewById(R.id.lvGoods)).getRefreshableView();
	}

	/** The row bound to the goods of this name (in the goods list or the mini cart), or null. */
	static View row(ListView list, String name) {
		// Walks the adapter's items and matches the name against either bean type, so one lookup
		// serves both the goods list (GoodsInMarket) and the mini cart panel (GoodsInCart). The
		// view is built fresh by getView with a null convertView, so it reflects the current data
		// but is not the on-screen child.
		ListAdapter adapter = list.getAdapter();
		// A list that has no adapter yet gives null rather than throwing, which lets await poll it
		// while loading.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object o = adapter.getItem(i);
			if (o instanceof GoodsInMarket && name.equals(((GoodsInMarket) o).getName())
					|| o instanceof GoodsInCart && name.equals(((GoodsInCart) o).getGoodsName()))
				return adapter.getView(i, null, list);
		}
		return null;
	}

	/**
	 * The row is built again on each pass, so every tap sees the counts left by the one before it;
	 * a name with no row throws NullPointerException.
	 */
	static void click(ListView list, String name, int id, int times) {
		for (int i = 0; i < times; i++) {
			row(list, name).findViewById(id).performClick();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the price label's flight, a line's removal
		}
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** A view of the bottom bar (the goods rows hold views of the same ids). */
	static String text(android.app.Activity act, int id) {
		// Scoping the lookup to lltBottom keeps it from finding a goods row's view that has the
		// same id, such as tvPrice.
		return text(act.findViewById(R.id.lltBottom), id);
	}

	@Test
	public void plusAndCountButtonOfTheGoodsListFillTheCartWhichSurvivesARestart() {
		MarketIndexAct act = openMarket();
		ListView list = goodsList(act);
		click(list, "农夫山泉", R.id.btnAdd, 3);
		click(list, "可口可乐", R.id.btnAdd, 1);
		click(list, "乐事薯片", R.id.btnAdd, 1);
		// A goods row shows its cart count as the text of its btnReduce button.
		assertEquals("3", text(row(list, "农夫山泉"), R.id.btnReduce));
		assertEquals("3", text(act, R.id.tvCartNumber)); // kinds
		// Worked total: the first goods costs ¥2.00, so 3 × 2.00 = 6.00, and the other two lines
		// make up the remaining 10.50.
		assertEquals("共￥16.50", text(act, R.id.tvPrice));

		click(list, "农夫山泉", R.id.btnReduce, 1);
		click(list, "乐事薯片", R.id.btnReduce, 1); // at the minimum: the line goes
		assertEquals("2", text(row(list, "农夫山泉"), R.id.btnReduce));
		assertEquals("0", text(row(list, "乐事薯片"), R.id.btnReduce));
		assertEquals("2", text(act, R.id.tvCartNumber));
		// One unit of the first goods fewer and the third line gone gives 2 × 2.00 + second =
		// 7.00. So the second costs 3.00, and the 16.50 above held 7.50 for the third.
		assertEquals("共￥7.00", text(act, R.id.tvPrice));

		// the app is restarted: the market shows the cart read back from SQLite
		TestSupport.freshApp();
		// A market page built after the restart has to show the counts read back, not an empty
		// cart.
		MarketIndexAct again = openMarket();
		assertEquals("2", text(row(goodsList(again), "农夫山泉"), R.id.btnReduce));
		assertEquals("1", text(row(goodsList(again), "可口可乐"), R.id.btnReduce));
		assertEquals("共￥7.00", text(again, R.id.tvPrice));
	}

	@Test
	public void limitsOfMaxBuyCountStockAndMinBuyCountFromTheGoodsList() {
		MarketIndexAct act = openMarket();
		ListView list = goodsList(act);
		click(list, "伊利纯牛奶", R.id.btnAdd, 3); // max buy count 2
		// Three taps against a limit of 2: the third tap shows the max-buy-count toast and leaves
		// the count at 2.
		assertEquals(act.getString(R.string.warning_max_buy_count), ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(row(list, "伊利纯牛奶"), R.id.btnReduce));
		click(list, "康师傅冰红茶", R.id.btnAdd, 1); // no minimum (0): one
		assertEquals("1", text(row(list, "康师傅冰红茶"), R.id.btnReduce));
		click(list, "红牛", R.id.btnAdd, 3); // 2 in stock
		assertEquals(act.getString(R.string.warning_remain), ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(row(list, "红牛"), R.id.btnReduce));
		// Cleared so that the next assertion sees the sold-out tap's own warning and not the one
		// left by the stock limit.
		ShadowToast.reset();
		click(list, "旺旺雪饼", R.id.btnAdd, 1); // sold out
		assertEquals(act.getString(R.string.warning_remain), ShadowToast.getTextOfLatestToast());
		assertEquals("0", text(row(list, "旺旺雪饼"), R.id.btnReduce));

		// 日用品 holds 维达卷纸, bought from 2
		ListView types = (ListView) act.findViewById(R.id.lvType);
		// Category position 3 is tapped, with both position and id set to 3; the goods list
		// reloads with that category, which await waits for.
		types.performItemClick(types.getAdapter().getView(3, null, types), 3, 3);
		TestSupport.await(() -> row(list, "维达卷纸") != null);
		// With a minimum buy count of 2, one plus tap puts 2 into the cart, and one minus tap from
		// that minimum drops the line to 0.
		click(list, "维达卷纸", R.id.btnAdd, 1);
		assertEquals("2", text(row(list, "维达卷纸"), R.id.btnReduce));
		click(list, "维达卷纸", R.id.btnReduce, 1);
		assertEquals("0", text(row(list, "维达卷纸"), R.id.btnReduce));
		// Three kinds remain (the max-limited, the no-minimum and the stock-limited goods); the
		// sold-out goods and the minimum-2 goods ended at 0.
		assertEquals("3", text(act, R.id.tvCartNumber));
	}

	static void waitPastClickGap() {
		// A real sleep of the test thread, not a looper idle; an interrupt fails the test as an
		// AssertionError.
		try {
			Thread.sleep(250); // the cart bar drops taps within 100-200 ms of the last cart action
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void miniCartPanelChangesCountsRemovesALineAndGoesToTheMarketCart() {
		MarketIndexAct act = openMarket();
		ListView list = goodsList(act);
		click(list, "农夫山泉", R.id.btnAdd, 2);
		click(list, "可口可乐", R.id.btnAdd, 1);
		waitPastClickGap();
		// Opens the mini cart panel; its mask vTranslucent becomes visible.
		act.findViewById(R.id.rltCart).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, act.findViewById(R.id.vTranslucent).getVisibility());
		ListView panel = (ListView) act.findViewById(R.id.lvCartGoods);
		// One panel line per goods kind added above.
		assertEquals(2, panel.getAdapter().getCount());

		click(panel, "农夫山泉", R.id.btnAdd, 1);
		// Panel rows hold the count in tvCount, whereas goods rows show it on btnReduce.
		assertEquals("3", text(row(panel, "农夫山泉"), R.id.tvCount));
		// 3 × 2.00 + 3.00 for the second goods = 9.00.
		assertEquals("共￥9.00", text(act, R.id.tvPrice));
		assertEquals("3", text(row(list, "农夫山泉"), R.id.btnReduce)); // the goods list follows
		click(panel, "可口可乐", R.id.btnReduce, 1); // at the minimum: removed after its animation
		// After the removal: one kind left, 3 × 2.00 = 6.00.
		assertEquals(1, panel.getAdapter().getCount());
		assertEquals("1", text(act, R.id.tvCartNumber));
		assertEquals("共￥6.00", text(act, R.id.tvPrice));

		waitPastClickGap();
		act.findViewById(R.id.vTranslucent).performClick(); // the mask closes the panel
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, act.findViewById(R.id.vTranslucent).getVisibility());

		waitPastClickGap();
		act.findViewById(R.id.rltCart).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitPastClickGap();
		act.findViewById(R.id.btnBalance).performClick(); // the open panel closes first
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, act.findViewById(R.id.vTranslucent).getVisibility());
		// Once the panel has closed, the balance button starts CartDetailAct with this market's
		// id.
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(CartDetailAct.class.getName(), next.getComponent().getClassName());
		assertEquals("m1", next.getStringExtra("marketId"));
	}

	@Test
	public void goingToPayWithoutGoodsOfThisMarketOnlyWarnsAndTheLastRemovalClosesThePanel() {
		MarketIndexAct act = openMarket();
		// With nothing from this market in the cart, the balance button shows a toast and starts
		// nothing.
		act.findViewById(R.id.btnBalance).performClick();
		assertEquals("请先从本超市挑选商品哦~", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());

		ListView list = goodsList(act);
		click(list, "农夫山泉", R.id.btnAdd, 1);
		waitPastClickGap();
		act.findViewById(R.id.rltCart).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ListView panel = (ListView) act.findViewById(R.id.lvCartGoods);
		// Reducing the only line at its minimum empties the cart, which closes the panel and
		// brings the total to ¥0.
		click(panel, "农夫山泉", R.id.btnReduce, 1);
		assertEquals(View.GONE, act.findViewById(R.id.vTranslucent).getVisibility());
		assertEquals("共￥0", text(act, R.id.tvPrice));
		assertEquals("0", text(row(list, "农夫山泉"), R.id.btnReduce));
	}
}
