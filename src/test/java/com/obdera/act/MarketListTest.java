/*
 * Drives the market list page for a category type through Robolectric: distance and closed badges,
 * paging, pull-to-refresh, the banner, the delivery address bar, goods search across markets,
 * quick add to cart, and favourites. It also holds list helpers that the other market tests
 * import. rows unwraps a pull-to-refresh list's header adapter, row binds a fresh view for a data
 * position, tap and click convert between data and list positions, and scrollDown and pullDown
 * imitate a finger so that the list's paging and refresh listeners fire. Loads are asynchronous,
 * so tests poll with TestSupport.await around each one.
 */
package com.obdera.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.TestSupport;
import com.obdera.adapter.GoodsSearchAdapter;
import com.obdera.data.CartManager;
import com.obdera.http.AddressHttpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Nearby markets of a category, the location they are found for, goods search, favourites. */
@RunWith(RobolectricTestRunner.class)
public class MarketListTest {

	@Before
	public void setUp() {
		TestSupport.freshApp();
	}

	static MarketListAct open(int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketListAct.class).putExtra("type", type);
		MarketListAct act = Robolectric.buildActivity(MarketListAct.class, intent).setup().visible().get();
		// Waits until the list has an adapter and at least one row.
		TestSupport.await(() -> rows(act) != null && rows(act).getCount() > 0);
		return act;
	}

	public static ListAdapter rows(View pullList) {
		// Finds android.R.id.list inside the pull-to-refresh wrapper. With a header attached, the
		// ListView wraps the adapter in a HeaderViewListAdapter, so it is unwrapped so that data
		// rows are indexed from 0.
		ListAdapter a = ((ListView) pullList.findViewById(android.R.id.list)).getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static ListAdapter rows(MarketListAct act) {
		return rows(act.listView);
	}

	public static View row(View pullList, int i) {
		// Builds a detached row for data position i with a null convertView; here i does not count
		// the header.
		return rows(pullList).getView(i, null, (ListView) pullList.findViewById(android.R.id.list));
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String title(MarketListAct act, int i) {
		return text(row(act.listView, i), R.id.tvTitle);
	}

	/** Taps row i of a pull-to-refresh list (its header view comes first). */
	public static void tap(View pullList, int i) {
		// Data row 0 sits at list position 1, after the header, hence the +1.
		click(pullList.findViewById(android.R.id.list), i + 1);
	}

	/** Taps the item at position p of a list, on its row when it is shown. */
	public static void click(ListView lv, int p) {
		// getChildAt takes an index among the visible children, so the first visible position is
		// subtracted: position 5 with first visible 3 gives child 2. When p is off screen, that
		// child is null and is passed on as null.
		lv.performItemClick(lv.getChildAt(p - lv.getFirstVisiblePosition()), p, lv.getItemIdAtPosition(p));
	}

	/** Scrolls a pull-to-refresh list down row by row, as a finger would, to its end. */
	public static void scrollDown(View pullList) {
		ListView lv = pullList.findViewById(android.R.id.list);
		// The bound is read again on each pass, so rows that a page load appends during the walk
		// are visited too.
		for (int i = 0; i < lv.getCount(); i++) {
			lv.setSelection(i);
			// Selecting each position and idling 100 ms lets the scroll listener see the last row
			// and ask for the next page.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	/** A finger dragging a pull-to-refresh list down from its top and letting go. */
	public static void pullDown(View v) {
		((ListView) v.findViewById(android.R.id.list)).setSelection(0);
		// The drag must start with the list at its top; settle lets that selection take effect
		// first.
		TestSupport.settle();
		// Down at y 10, ten moves of 60 px every 10 ms down to y 610, then up at 120 ms. This 600
		// px drag is far enough for the release to start a refresh, as the isRefreshing checks
		// show.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 610, 0));
	}

	@Test
	public void nearbyMarketsWithDistanceClosedBadgePagingAndRefresh() {
		MarketListAct act = open(5);
		assertEquals(10, rows(act).getCount());
		View first = row(act.listView, 0);
		assertEquals("一心堂大药房", text(first, R.id.tvTitle));
		// Distances are shown with two decimals and km.
		assertEquals("1.68km", text(first, R.id.tvDistance));
		assertEquals(View.GONE, first.findViewById(R.id.ivCloseFlag).getVisibility());
		// the day pharmacy (8-20) and the night one (20-8): whatever the hour, exactly one is closed
		assertEquals("白天药房(春熙路店)", title(act, 1));
		assertTrue(row(act.listView, 1).findViewById(R.id.ivCloseFlag).getVisibility()
				!= row(act.listView, 2).findViewById(R.id.ivCloseFlag).getVisibility());
		scrollDown(act.listView);
		// 10 rows on the first page plus 2 on the second.
		TestSupport.await(() -> rows(act).getCount() == 12);
		assertEquals("益康药房(9号店)", title(act, 11));
		pullDown(act.listView);
		// Refresh drops back to the first page of 10 with the nearest market first.
		TestSupport.await(() -> !act.listView.isRefreshing() && rows(act).getCount() == 10);
		assertEquals("一心堂大药房", title(act, 0));
		// the banner of convenience stores, two pictures with a dot each
		ActivityController<MarketListAct> cvs = Robolectric.buildActivity(MarketListAct.class,
				new Intent(act, MarketListAct.class).putExtra("type", 1)).setup().visible();
		// Type 1 shows a banner; one dot is made for each of its two pictures, and ivMarketIndex
		// is hidden.
		TestSupport.await(() -> ((ViewGroup) cvs.get().findViewById(R.id.lltDot)).getChildCount() == 2);
		assertEquals(View.GONE, cvs.get().findViewById(R.id.ivMarketIndex).getVisibility());
		cvs.pause(); // leaving stops the rotation (its timer would outlive the test)
	}

	@Test
	public void addressBarNeedsLoginThenChosenAddressReloadsTheList() {
		MarketListAct act = open(5);
		act.findViewById(R.id.lltCurrentAddress).performClick();
		// Signed out, the address bar starts LoginAct.
		assertEquals(LoginAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		TestSupport.signIn("13900000501", "secret123");
		// Adds an address on the server through the app's own HTTP helper; the observer flags when
		// the request has completed.
		AddressHttpUtil http = new AddressHttpUtil(act);
		boolean[] added = {false};
		http.addObserver((o, d) -> added[0] = true);
		http.addAddress(1, "13900000501", 510000, 510100, 510104, "东大街140号", "张三", 104.135, 30.66);
		TestSupport.await(() -> added[0]);
		act.findViewById(R.id.lltCurrentAddress).performClick();
		Intent select = shadowOf(act).getNextStartedActivity();
		AddressSelectAct sel = Robolectric.buildActivity(AddressSelectAct.class, select).setup().visible().get();
		ListView addresses = sel.findViewById(R.id.lvModifyAddress);
		TestSupport.await(() -> addresses.getAdapter() != null && addresses.getAdapter().getCount() == 1);
		// Choosing the single address finishes AddressSelectAct. Its result code is handed to the
		// list with receiveResult, because separately built Robolectric activities do not pass
		// results to each other.
		addresses.performItemClick(null, 0, 0);
		assertTrue(sel.isFinishing());
		shadowOf(act).receiveResult(select, shadowOf(sel).getResultCode(), null);
		TestSupport.await(() -> title(act, 0).equals("益康药房(9号店)"));
		assertEquals("东大街140号", text(act.getWindow().getDecorView(), R.id.tvMap));
		// The list reorders by distance from the chosen address, and the first market is 0.0km
		// from it.
		assertEquals("0.0km", text(row(act.listView, 0), R.id.tvDistance));

		// back to the current location: the nearest is the first again
		act.findViewById(R.id.lltCurrentAddress).performClick();
		select = shadowOf(act).getNextStartedActivity();
		sel = Robolectric.buildActivity(AddressSelectAct.class, select).setup().visible().get();
		// rltCurrentAddress goes back to the current location, and the list reorders again.
		sel.findViewById(R.id.rltCurrentAddress).performClick();
		shadowOf(act).receiveResult(select, shadowOf(sel).getResultCode(), null);
		TestSupport.await(() -> title(act, 0).equals("一心堂大药房"));
	}

	@Test
	public void goodsSearchPagesQuickAddsAndEmptySearchGoesBack() {
		MarketListAct act = open(5);
		act.findViewById(R.id.btnSearchGoods).performClick();
		// An empty keyword only shows a toast.
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

		((TextView) act.findViewById(R.id.etSearch)).setText("口罩");
		act.findViewById(R.id.btnSearchGoods).performClick();
		// Search results swap in a GoodsSearchAdapter; the first page holds 10 rows and the second
		// adds 1.
		TestSupport.await(() -> rows(act) instanceof GoodsSearchAdapter && rows(act).getCount() == 10);
		View first = row(act.listView, 0);
		assertEquals("白天药房(春熙路店)", text(first, R.id.tvTitle));
		assertEquals("医用口罩", text(first, R.id.tvGoodsName));
		assertEquals("￥9.9/包", text(first, R.id.tvPrice));
		assertEquals("夜间药房(春熙路店)", title(act, 1));
		scrollDown(act.listView);
		TestSupport.await(() -> rows(act).getCount() == 11);
		assertEquals("益康药房(9号店)", title(act, 10));

		// a row opens the goods detail of its market
		tap(act.listView, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TestSupport.await(() -> text(dialog.findViewById(R.id.lltMarket), R.id.tvTitle).equals("夜间药房(春熙路店)"));
		dialog.dismiss();

		// quick add: the minimum into the cart, then that market's page
		row(act.listView, 1).findViewById(R.id.rltAdd).performClick();
		assertEquals(1, CartManager.getInstance(act).getGoodsCount("m10", "g1001"));
		assertEquals("1", text(act.getWindow().getDecorView(), R.id.tvCartNumber));
		Intent market = shadowOf(act).getNextStartedActivity();
		assertEquals(MarketIndexAct.class.getName(), market.getComponent().getClassName());
		assertEquals("m10", market.getStringExtra("marketId"));
		assertEquals("夜间药房(春熙路店)", market.getStringExtra("marketName"));

		((TextView) act.findViewById(R.id.etSearch)).setText("");
		// An empty search brings back the market list in place of the search adapter.
		act.findViewById(R.id.btnSearchGoods).performClick();
		TestSupport.await(() -> !(rows(act) instanceof GoodsSearchAdapter) && rows(act).getCount() == 10);
		assertEquals("一心堂大药房", title(act, 0));
	}

	@Test
	public void eachNewSearchStartsAtPageOneAndPagesAgain() {
		MarketListAct act = open(5);
		TextView search = act.findViewById(R.id.etSearch);
		search.setText("口罩");
		act.findViewById(R.id.btnSearchGoods).performClick();
		TestSupport.await(() -> rows(act) instanceof GoodsSearchAdapter && rows(act).getCount() == 10);
		scrollDown(act.listView);
		TestSupport.await(() -> rows(act).getCount() == 11);
		// a second keyword shows its own rows alone; its page is short
		search.setText("创可贴");
		act.findViewById(R.id.btnSearchGoods).performClick();
		// A new keyword replaces the old rows instead of adding to them: 1 row, not 12.
		TestSupport.await(() -> rows(act).getCount() == 1);
		assertEquals("创可贴", text(row(act.listView, 0), R.id.tvGoodsName));
		// after the short page, the next search pages again
		search.setText("口罩");
		act.findViewById(R.id.btnSearchGoods).performClick();
		// Paging still works after the short page: 10, then 11 after scrolling.
		TestSupport.await(() -> rows(act).getCount() == 10);
		scrollDown(act.listView);
		TestSupport.await(() -> rows(act).getCount() == 11);
		// and so do the markets the empty search goes back to
		search.setText("");
		act.findViewById(R.id.btnSearchGoods).performClick();
		TestSupport.await(() -> !(rows(act) instanceof GoodsSearchAdapter) && rows(act).getCount() == 10);
		scrollDown(act.listView);
		// The market list the empty search returns to also pages, to 12.
		TestSupport.await(() -> rows(act).getCount() == 12);
	}

	@Test
	public void favouriteInMarketThenListReloadsFromPageOne() {
		// Signing in first lets the rows show each market's favourite state.
		TestSupport.signIn("13900000502", "secret123");
		MarketListAct act = open(5);
		assertFalse(row(act.listView, 0).findViewById(R.id.ivFunc).isSelected());
		scrollDown(act.listView);
		TestSupport.await(() -> rows(act).getCount() == 12);
		// After two pages, data row 0 opens market m8's page.
		tap(act.listView, 0);
		Intent open = shadowOf(act).getNextStartedActivity();
		assertEquals("m8", open.getStringExtra("marketId"));
		MarketIndexAct market = Robolectric.buildActivity(MarketIndexAct.class, open).setup().visible().get();
		// favouriteState 2 means the market is not a favourite yet.
		TestSupport.await(() -> market.favouriteState == 2 && market.goods.size() == 2);
		market.findViewById(R.id.ivFunc).performClick();
		market.infoPopup.getContentView().findViewById(R.id.lltTel).performClick();
		TestSupport.await(() -> "添加收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		market.findViewById(R.id.rltBack).performClick();
		// A single add makes the page finish with result code 110.
		assertEquals(110, shadowOf(market).getResultCode());

		// Handing 110 back makes the list reload from page one: 10 rows, with the favourite now
		// shown as selected.
		shadowOf(act).receiveResult(open, 110, null);
		TestSupport.await(() -> row(act.listView, 0).findViewById(R.id.ivFunc).isSelected());
		assertEquals(10, rows(act).getCount());
		scrollDown(act.listView);
		TestSupport.await(() -> rows(act).getCount() == 12);
		assertEquals("益康药房(9号店)", title(act, 11));
	}
}
