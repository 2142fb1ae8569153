/*
 * Opens single market pages through Robolectric and checks what they load: the header fields, the
 * category list, paged goods, pull-to-refresh, search within the market, the info popup with
 * dialling, and the favourite toggle. open starts MarketIndexAct with id and name extras and waits
 * until its categories have arrived. goods, goodsCount and shown read text back through list
 * helpers imported from MarketListTest. Loads finish asynchronously, so each test polls with
 * TestSupport.await before asserting on rows.
 */
package com.obdera.act;

import static com.obdera.act.MarketListTest.click;
import static com.obdera.act.MarketListTest.pullDown;
import static com.obdera.act.MarketListTest.row;
import static com.obdera.act.MarketListTest.rows;
import static com.obdera.act.MarketListTest.scrollDown;
import static com.obdera.act.MarketListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

/** One market's page, its categories and goods, search in it, its info and favourite. */
@RunWith(RobolectricTestRunner.class)
public class MarketIndexTest {

	@Before
	public void setUp() {
		TestSupport.freshApp();
	}

	/**
	 * Builds the intent against the application context, then polls until the activity's types
	 * list is non-empty, which is the sign that the market index has loaded.
	 */
	public static MarketIndexAct open(String id, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketIndexAct.class)
				.putExtra("marketId", id).putExtra("marketName", name);
		MarketIndexAct act = Robolectric.buildActivity(MarketIndexAct.class, intent).setup().visible().get();
		TestSupport.await(() -> act.types.size() > 0);
		return act;
	}

	/**
	 * Name of the goods at data position i, read from a freshly bound row of the unwrapped
	 * adapter.
	 */
	static String goods(MarketIndexAct act, int i) {
		return text(row(act.goodsListView, i), R.id.tvName);
	}

	static int goodsCount(MarketIndexAct act) {
		// Gives 0 when the goods list has no adapter, which is how a search with no match leaves
		// it.
		return rows(act.goodsListView) == null ? 0 : rows(act.goodsListView).getCount();
	}

	static String shown(Activity act, int id) {
		// Searches the whole window, for header fields such as the title and phone number that
		// belong to no row.
		return text(act.getWindow().getDecorView(), id);
	}

	/**
	 * An empty key is submitted as well; the tests use it to go back to all goods.
	 */
	static void search(MarketIndexAct act, String key) {
		((TextView) act.findViewById(R.id.etSearch)).setText(key);
		act.findViewById(R.id.btnSearchGoods).performClick();
	}

	@Test
	public void aSearchAfterTheIndexFailedAsksForTheIndexAgain() {
		// The intent has no name extra and an id the server does not know, so the index load ends
		// with the 超市不存在 toast.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketIndexAct.class).putExtra("marketId", "m99");
		MarketIndexAct act = Robolectric.buildActivity(MarketIndexAct.class, intent).setup().visible().get();
		TestSupport.await(() -> "超市不存在".equals(ShadowToast.getTextOfLatestToast()));
		// Toasts are reset before each search so that await waits for a new one.
		ShadowToast.reset();
		// A search made after a failed index load, empty or not, asks for the index again and
		// shows the same failure instead of any goods.
		search(act, "");
		TestSupport.await(() -> "超市不存在".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		search(act, "水");
		TestSupport.await(() -> "超市不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, goodsCount(act));
	}

	@Test
	public void marketWithCategoriesGoodsPagingAndRefresh() {
		MarketIndexAct act = open("m1", "好邻居便利店(骡马市店)");
		assertEquals("好邻居便利店(骡马市店)", shown(act, R.id.tvTitle));
		assertEquals("营业中", shown(act, R.id.tvBusinessStatus));
		assertEquals("028-86001001", shown(act, R.id.tvTelNo));
		assertEquals("累计满30.00元免配送费", shown(act, R.id.tvFree));
		ListView types = act.findViewById(R.id.lvType);
		// Four categories, with 全部 (all) at position 0.
		assertEquals(4, types.getCount());
		assertEquals("全部", text(types.getAdapter().getView(0, null, types), R.id.tvType));
		assertEquals("零食", text(types.getAdapter().getView(2, null, types), R.id.tvType));
		// The first page holds 10 goods; scrolling to the end loads the rest, 12 in all.
		assertEquals(10, goodsCount(act));
		assertEquals("农夫山泉", goods(act, 0));
		assertEquals("￥2.00", text(row(act.goodsListView, 0), R.id.tvPrice));
		scrollDown(act.goodsListView);
		TestSupport.await(() -> goodsCount(act) == 12);
		assertEquals("维达卷纸", goods(act, 11));

		// a category: its goods on sale only (the chocolate is off sale)
		click(types, 2);
		TestSupport.await(() -> goodsCount(act) == 3);
		assertEquals("乐事薯片", goods(act, 0));
		assertEquals("旺旺雪饼", goods(act, 2));
		// Pull-down refresh reloads only the current category, so its count stays at 3.
		pullDown(act.goodsListView);
		assertTrue(act.goodsListView.isRefreshing());
		TestSupport.await(() -> !act.goodsListView.isRefreshing());
		assertEquals(3, goodsCount(act));
		// Going back to all starts again at the first page of 10.
		click(types, 0);
		TestSupport.await(() -> goodsCount(act) == 10);
		// the day and the night pharmacy: whatever the hour, one is open and the other closed
		String day = shown(open("m9", "白天药房(春熙路店)"), R.id.tvBusinessStatus);
		String night = shown(open("m10", "夜间药房(春熙路店)"), R.id.tvBusinessStatus);
		// Comparing the statuses as sets accepts either hour at which the test runs.
		assertEquals(new HashSet<>(Arrays.asList("营业中", "已打烊")), new HashSet<>(Arrays.asList(day, night)));
	}

	@Test
	public void searchInMarketNothingFoundThenEmptySearchShowsAll() {
		MarketIndexAct act = open("m1", "好邻居便利店(骡马市店)");
		search(act, "纸");
		TestSupport.await(() -> goodsCount(act) == 2);
		assertEquals("清风抽纸", goods(act, 0));
		assertEquals("维达卷纸", goods(act, 1));
		search(act, "咖啡");
		// With no match, rows returns null rather than an empty adapter.
		TestSupport.await(() -> rows(act.goodsListView) == null);
		search(act, "");
		TestSupport.await(() -> goodsCount(act) == 10);
		assertEquals("农夫山泉", goods(act, 0));
	}

	@Test
	public void infoPopupAndDialling() {
		MarketIndexAct act = open("m1", "好邻居便利店(骡马市店)");
		// ivFunc opens infoPopup, whose content view holds the market's details.
		act.findViewById(R.id.ivFunc).performClick();
		View pop = act.infoPopup.getContentView();
		assertEquals("全天营业", text(pop, R.id.tvTime));
		assertEquals("028-86001001", text(pop, R.id.tvTel));
		assertEquals("3 公里内", text(pop, R.id.tvDeliveryRange));
		assertEquals("满30元免配送费，24小时营业", text(pop, R.id.tvNotification));
		// btnCall starts ACTION_DIAL with a tel: URI of the market's number.
		pop.findViewById(R.id.btnCall).performClick();
		Intent dial = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:028-86001001", dial.getDataString());
		// Tapping linePop dismisses the popup.
		pop.findViewById(R.id.linePop).performClick();
		assertFalse(act.infoPopup.isShowing());
		act.findViewById(R.id.butCallTop).performClick();
		assertEquals("tel:028-86001001", shadowOf(act).getNextStartedActivity().getDataString());

		// a nationwide group-buy market and one with opening hours
		MarketIndexAct group = open("m5", "果蔬团购(全国配送)");
		// A group-buy market shows this text in place of an open or closed status.
		assertEquals("买团商家，下单后统一配送", shown(group, R.id.tvBusinessStatus));
		group.findViewById(R.id.ivFunc).performClick();
		assertEquals("全国配送", text(group.infoPopup.getContentView(), R.id.tvDeliveryRange));
		MarketIndexAct hours = open("m2", "红旗连锁(人民公园店)");
		hours.findViewById(R.id.ivFunc).performClick();
		assertEquals("08:00 ~ 22:00", text(hours.infoPopup.getContentView(), R.id.tvTime));
	}

	@Test
	public void favouriteNeedsLoginAndTwoTogglesSendNoResult() {
		MarketIndexAct act = open("m1", "好邻居便利店(骡马市店)");
		act.findViewById(R.id.ivFunc).performClick();
		// The popup's lltTel view is the favourite toggle.
		View star = act.infoPopup.getContentView().findViewById(R.id.lltTel);
		// Signed out, the toggle starts LoginAct instead of calling the server.
		star.performClick();
		assertEquals(LoginAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		TestSupport.signIn("13900000503", "secret123");
		star.performClick();
		TestSupport.await(() -> "添加收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// favouriteState is 1 after an add and 2 after a removal; 2 is also the value a page loads
		// with for a market that is not a favourite.
		assertEquals(1, act.favouriteState);
		star.performClick();
		TestSupport.await(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, act.favouriteState);
		act.findViewById(R.id.rltBack).performClick();
		assertTrue(act.isFinishing());
		// Toggled on and then off, the page reports RESULT_CANCELED when left; in MarketListTest a
		// single add makes it return result code 110.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
		// the server holds it no more
		assertEquals(2, open("m1", "好邻居便利店(骡马市店)").favouriteState);
	}
}
