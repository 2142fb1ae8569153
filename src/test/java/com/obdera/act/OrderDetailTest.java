/*
 * Robolectric tests drive OrderDetailAct against the stub server. An order is placed through
 * OrderListTest's helpers and moved to a state with StubServer. The screen is then built and
 * awaited until tvState shows that state's label. From there the tests check the shown fields and
 * totals, and follow btnAction and tvAction to the pay, track and market screens. They also cancel
 * a cash-on-delivery order through its confirm dialog and check that OrderListAct reloads once
 * through Flags.orderChanged. Each test starts from TestSupport.freshApp and signs in through
 * signedInWithAddress.
 */
package com.obdera.act;

import static com.obdera.frag.OrderListTest.call;
import static com.obdera.frag.OrderListTest.place;
import static com.obdera.frag.OrderListTest.row;
import static com.obdera.frag.OrderListTest.shown;
import static com.obdera.frag.OrderListTest.signedInWithAddress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdera.R;
import com.obdera.TestSupport;
import com.obdera.bean.entity.Entity;
import com.obdera.constant.Flags;
import com.obdera.http.PayHttpUtil;
import com.obdera.view.MyListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import server.StubServer;

/** An order's detail: what it shows, pay, track, cancel, buy again. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

	@Before
	public void setUp() {
		TestSupport.freshApp();
	}

	/**
	 * Builds the detail screen for one order number and returns only once tvState reads the
	 * expected label. That label is the sign that the server's answer has been bound; the
	 * assertions that follow would otherwise race the load.
	 */
	static OrderDetailAct detail(long orderNo, String state) {
		OrderDetailAct a = Robolectric.buildActivity(OrderDetailAct.class, new Intent().putExtra("orderNo", orderNo)).setup().visible().get();
		// The lambda captures the screen and the wanted label, so a state that never arrives makes
		// await fail rather than return early.
		TestSupport.await(() -> state.equals(text(a, R.id.tvState)));
		return a;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the whole window through the decor view, so ids inside dialogs or list rows still
	 * attached to the activity are found the same way as top-level ones.
	 */
	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Taps a view and returns the screen that opens. */
	static Intent tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// Returns null when the click started nothing; the unknown-order test relies on that.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void detailShowsStateReceiverGoodsTotalsPayWayAndTime() {
		String addr = signedInWithAddress();
		long at = 1893551400000L; // a day in 2030
		// Order placed with a timed delivery at the given instant and a user message. The goods
		// total stays under the 30 threshold, so a carriage fee is charged.
		long no = place(addr, at, "请尽快送达", "g101", 2, "g102", 1, "g106", 2); // 4 + 3 + 15 = 22, under 30: carriage 5
		// Paying with way 4 is what makes tvPayWay read 微信支付 below; state 4 then shows as 配送中.
		StubServer.pay(no, 4);
		StubServer.setOrderState(no, 4);
		OrderDetailAct a = detail(no, "配送中");
		assertEquals("订单号：" + no, text(a, R.id.tvOrderId));
		assertEquals("收货人：张三", text(a, R.id.tvUserName));
		assertEquals("13900000005", text(a, R.id.tvTel));
		// A pattern is used because the province part between 四川 and the city is not fixed here;
		// the failure message prints the actual text.
		assertTrue(text(a, R.id.tvAddress), text(a, R.id.tvAddress).matches("收货地址：四川.*成都市锦江区春熙路1号"));
		assertEquals("好邻居便利店(骡马市店)", text(a, R.id.tvMarketTitle));
		assertEquals("商品总数：5", text(a, R.id.tvGoodsCount));
		assertEquals("商品总价：22.00 元", text(a, R.id.tvPriceSum));
		assertEquals("配送费：5.00 元", text(a, R.id.tvCarriage));
		assertEquals("定时配送 " + new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.CHINA).format(new Date(at)), text(a, R.id.tvDeliveryTimeData));
		assertEquals("微信支付", text(a, R.id.tvPayWay));
		assertEquals("请尽快送达", text(a, R.id.tvMsgData));
		assertEquals("￥22.00", text(a, R.id.tvGoodsPriceSumData));
		assertEquals("￥5.00", text(a, R.id.tvCarriagePriceData));
		assertEquals("￥27.00", text(a, R.id.tvPriceReal));
		// A paid order being delivered offers no secondary action.
		assertEquals(View.GONE, a.findViewById(R.id.tvAction).getVisibility());

		// inside the scroll view the goods list is as tall as all its rows: every row is laid out
		MyListView goods = a.findViewById(R.id.lvBalanceItem);
		TestSupport.await(() -> goods.getChildCount() == 3);
		String[] names = {"农夫山泉", "可口可乐", "乐事薯片"}, counts = {"x2", "x1", "x2"};
		int rows = 0;
		for (int i = 0; i < 3; i++) {
			View r = goods.getChildAt(i);
			assertEquals(names[i], text(r, R.id.tvTitle));
			assertEquals(counts[i], text(r, R.id.tvCount));
			assertEquals("配送中", text(r, R.id.tvState));
			// Heights are summed so the next check can prove the list was not clipped to one row
			// inside its scroll view.
			rows += r.getHeight();
		}
		assertEquals("￥2.00/瓶", text(goods.getChildAt(0), R.id.tvPrice));
		assertTrue(rows > 0 && goods.getHeight() >= rows);
	}

	@Test
	public void payTrackAndBuyAgainFromTheDetail() {
		String addr = signedInWithAddress();
		// A zero time means no appointment, which the screen shows as 立即配送.
		long no = place(addr, 0, null, "g101", 1, "g102", 1);
		OrderDetailAct a = detail(no, "未付款");
		assertEquals("立即配送", text(a, R.id.tvDeliveryTimeData));
		assertEquals("立即支付", text(a, R.id.btnAction));
		Intent pay = tap(a, R.id.btnAction);
		assertEquals(PayMethodSelectAct.class.getName(), pay.getComponent().getClassName());
		assertEquals(no, pay.getLongExtra("orderNo", 0));
		// No pay ways travel with the intent, so the pay screen must fetch them itself; the await
		// below shows it gets three.
		assertNull(pay.getSerializableExtra("payWays"));
		PayMethodSelectAct p = Robolectric.buildActivity(PayMethodSelectAct.class, pay).setup().visible().get();
		ListView ways = p.findViewById(R.id.lvPayMethod);
		TestSupport.await(() -> ways.getAdapter().getCount() == 3); // fetched for the order

		// Pay way 3 followed by state 4 leaves three track entries: submitted, paid, delivering.
		StubServer.pay(no, 3);
		StubServer.setOrderState(no, 4);
		a = detail(no, "配送中");
		Intent track = tap(a, R.id.btnAction);
		assertEquals(OrderTrackAct.class.getName(), track.getComponent().getClassName());
		assertEquals(no, track.getLongExtra("orderNo", 0));
		OrderTrackAct t = Robolectric.buildActivity(OrderTrackAct.class, track).setup().visible().get();
		ListView line = t.findViewById(R.id.lvTrack);
		TestSupport.await(() -> line.getAdapter().getCount() == 3);
		String[] said = {"订单配送中", "订单已付款", "订单已提交，等待付款"}; // newest first
		for (int i = 0; i < 3; i++) {
			View r = line.getAdapter().getView(i, null, line);
			assertEquals(said[i], text(r, R.id.tvLogisticsMsg));
			// Only the newest entry, at position 0, gets the checked dot and hides the line above
			// it, giving the timeline its top end.
			assertEquals(i == 0 ? R.drawable.time_dot_checked : R.drawable.time_dot_normal,
					shadowOf(((ImageView) r.findViewById(R.id.ivTimeDot)).getDrawable()).getCreatedFromResId());
			assertEquals(i == 0 ? View.INVISIBLE : View.VISIBLE, r.findViewById(R.id.vLine1).getVisibility());
		}

		StubServer.setOrderState(no, 5);
		a = detail(no, "已完成");
		assertEquals("查看物流", text(a, R.id.tvAction));
		assertEquals(OrderTrackAct.class.getName(), tap(a, R.id.tvAction).getComponent().getClassName());
		// On a completed order the main button becomes 再次购买 and reopens the order's market.
		Intent again = tap(a, R.id.btnAction);
		assertEquals("再次购买", text(a, R.id.btnAction));
		assertEquals(MarketIndexAct.class.getName(), again.getComponent().getClassName());
		MarketIndexAct m = Robolectric.buildActivity(MarketIndexAct.class, again).setup().visible().get();
		assertEquals("好邻居便利店(骡马市店)", text(m, R.id.tvTitle));
		ListView goods = ((PullToRefreshListView) m.findViewById(R.id.lvGoods)).getRefreshableView();
		// The adapter may still be null before the market's goods load, hence count; rows beyond
		// the header and footer views mean goods have arrived.
		TestSupport.await(() -> count(goods.getAdapter()) > goods.getHeaderViewsCount() + goods.getFooterViewsCount());
	}

	/**
	 * Treats a missing adapter as empty so the await can poll before the list is bound.
	 */
	static int count(ListAdapter a) {
		return a == null ? 0 : a.getCount();
	}

	@Test
	public void cashOnDeliveryCancelsAfterTheDialogAndTheListFollows() {
		String addr = signedInWithAddress();
		long cod = place(addr, 0, null, "g101", 1, "g102", 1);
		long online = place(addr, 0, null, "g103", 1);
		// Marks the first order as cash on delivery through PayHttpUtil directly, without going
		// through the pay screen.
		Entity r = call(new PayHttpUtil(RuntimeEnvironment.getApplication()), h -> ((PayHttpUtil) h).daoFu(cod));
		assertEquals(200, r.getState());
		StubServer.pay(online, 3);
		StubServer.setOrderState(online, 3);
		assertEquals(View.GONE, detail(online, "待配送").findViewById(R.id.tvAction).getVisibility()); // paid: no cancel

		ActivityController<OrderListAct> list = Robolectric.buildActivity(OrderListAct.class).setup().visible();
		ListView lv = ((PullToRefreshListView) list.get().findViewById(R.id.lvOrders)).getRefreshableView();
		TestSupport.await(() -> shown(lv).size() == 2);
		// Pausing the list before opening the detail sets up the resume below, which must trigger
		// exactly one reload.
		list.pause();
		OrderDetailAct a = detail(cod, "待配送");
		assertEquals("货到付款", text(a, R.id.tvPayWay));
		assertEquals("取消订单", text(a, R.id.tvAction));
		a.findViewById(R.id.tvAction).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnLeft).performClick(); // changed mind
		// Lets any request the cancel button might have sent finish, so the unchanged state is a
		// real result.
		TestSupport.settle();
		assertEquals("待配送", text(a, R.id.tvState));
		a.findViewById(R.id.tvAction).performClick();
		assertEquals("确定要取消此订单？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvRow1)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		// Confirming sends the cancel; the screen updates both its header state and each goods
		// row's state.
		TestSupport.await(() -> "已取消".equals(text(a, R.id.tvState)));
		assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已取消", text(((ListView) a.findViewById(R.id.lvBalanceItem)).getChildAt(0), R.id.tvState));
		// The flag tells the order list to reload when it is next resumed.
		assertTrue(Flags.orderChanged);
		Intent again = tap(a, R.id.btnAction);
		assertEquals(MarketIndexAct.class.getName(), again.getComponent().getClassName());
		// Buying again reuses an existing market screen in the back stack instead of stacking a
		// new one.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, again.getFlags());

		list.resume(); // back on the list: it reloads once
		TestSupport.await(() -> "已取消".equals(text(row(lv, cod), R.id.tvState)));
		// The list clears the flag after reloading, so a later resume does not reload again.
		assertFalse(Flags.orderChanged);
	}

	@Test
	public void unknownOrderShowsTheServersMessageAndItsButtonDoesNothing() {
		signedInWithAddress();
		// No order has this number on the stub server, so the server's error text is shown as a
		// toast.
		OrderDetailAct a = Robolectric.buildActivity(OrderDetailAct.class, new Intent().putExtra("orderNo", 42L)).setup().visible().get();
		TestSupport.await(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
		// Without a loaded order the action button has no target and starts nothing.
		assertNull(tap(a, R.id.btnAction));
	}
}
