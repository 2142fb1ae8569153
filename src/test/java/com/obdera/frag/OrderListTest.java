/*
 * Drives the app's order list under Robolectric. Orders are made on the test server through the
 * app's own AddressHttpUtil and OrderHttpUtil, and StubServer moves them between states. The
 * OrderFrag's inner ListView is then read back row by row through its adapter. The helpers call,
 * signedInWithAddress, place and serverList block on TestSupport.await until an observer has a
 * result, and they are visible outside the class for reuse. The tests cover the login gate of the
 * order tab, the four filter buttons, paging on scroll, pull to refresh, rows kept on resume, the
 * row buttons, and delete with its confirmation.
 */
package com.obdera.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdera.R;
import com.obdera.TestSupport;
import com.obdera.act.LoginAct;
import com.obdera.act.MainActivity;
import com.obdera.act.MarketIndexAct;
import com.obdera.act.OrderDetailAct;
import com.obdera.act.OrderListAct;
import com.obdera.act.OrderTrackAct;
import com.obdera.act.PayMethodSelectAct;
import com.obdera.bean.CartToSend;
import com.obdera.bean.Order;
import com.obdera.bean.entity.EAddAddress;
import com.obdera.bean.entity.EOrder;
import com.obdera.bean.entity.EOrderPlace;
import com.obdera.http.AddressHttpUtil;
import com.obdera.http.OrderHttpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.function.Consumer;

import server.StubServer;

/** The order list: login gate, filters, pages, pull, reload, row buttons, delete. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

	@Before
	public void setUp() {
		// Runs before each test, so every test begins from TestSupport.freshApp rather than from
		// what the previous test signed in or placed.
		TestSupport.freshApp();
	}

	// ---- setup through the app's own http utils (shared with act.OrderDetailTest) ----

	/** Runs one request of an http util and returns the result its observers get. */
	@SuppressWarnings("unchecked")
	public static <T> T call(Observable http, Consumer<Observable> request) {
		// A one-element array, because the lambda may only capture effectively final locals; the
		// observer writes into it and the poll below reads it.
		Object[] got = new Object[1];
		// The observer is added before the request is fired, so a result that arrives at once is
		// not missed. It takes the Serializable stored under "result" in the Bundle the util
		// notifies with.
		http.addObserver((o, d) -> got[0] = ((Bundle) d).getSerializable("result"));
		request.accept(http);
		// Polls until a non-null result arrives. A request whose result is null keeps this waiting
		// for as long as TestSupport.await allows.
		TestSupport.await(() -> got[0] != null);
		// Unchecked cast: the caller's target type picks T (EAddAddress in signedInWithAddress,
		// EOrderPlace in place), so a mismatch shows up as a ClassCastException at the caller.
		return (T) got[0];
	}

	/** Signs a new user in, adds a delivery address and returns its id. */
	public static String signedInWithAddress() {
		TestSupport.signIn("13900000005", "secret5");
		// The address carries the signed-in user's phone number, area codes and coordinates; its
		// id is what place needs as addressId.
		EAddAddress a = call(new AddressHttpUtil(RuntimeEnvironment.getApplication()), h -> ((AddressHttpUtil) h)
				.addAddress(1, "13900000005", 510000, 510100, 510104, "春熙路1号", "张三", 104.07, 30.66));
		return a.getResult().getDeliveryAddress().getId();
	}

	/** Places an order at m1 through OrderHttpUtil.placeOrder: goods ids, each followed by its count. */
	public static long place(String addressId, long appointment, String msg, Object... goodsAndCounts) {
		CartToSend.MarketOrder mo = new CartToSend.MarketOrder();
		mo.setMarketId("m1");
		mo.setUserMsg(msg);
		List<CartToSend.OrderGoodsAttribute> goods = new ArrayList<>();
		// Reads the varargs in pairs. For example, ("g101", 1, "g102", 2) builds two goods. An odd
		// length throws ArrayIndexOutOfBoundsException, and a swapped pair throws
		// ClassCastException.
		for (int i = 0; i < goodsAndCounts.length; i += 2) {
			CartToSend.OrderGoodsAttribute g = new CartToSend.OrderGoodsAttribute();
			g.setGoodsId((String) goodsAndCounts[i]);
			g.setBuyCount((Integer) goodsAndCounts[i + 1]);
			goods.add(g);
		}
		mo.setGoods(goods);
		EOrderPlace r = call(new OrderHttpUtil(RuntimeEnvironment.getApplication()), h -> ((OrderHttpUtil) h).placeOrder(addressId, appointment, mo));
		// A failed placement stops the test here, instead of later as a missing row.
		assertEquals(200, r.getState());
		return r.getResult().getOrderNo();
	}

	/** The order numbers the server lists for a filter, through the app's getOrderList. */
	static List<Long> serverList(String filter) {
		// Only page 1 is fetched. A null filter is what the delete test uses to ask for the full
		// list.
		EOrder r = call(new OrderHttpUtil(RuntimeEnvironment.getApplication()), h -> ((OrderHttpUtil) h).getOrderList(filter, 1));
		List<Long> nos = new ArrayList<>();
		for (Order o : r.getResult().getOrders())
			nos.add(o.getOrderNo());
		return nos;
	}

	// ---- what the list shows ----

	static OrderFrag frag(android.support.v4.app.FragmentActivity a) {
		// Takes the first attached OrderFrag. get() throws when there is none, which is why the
		// first test awaits the fragment's tag before calling this.
		return (OrderFrag) a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof OrderFrag).findFirst().get();
	}

	static ListView list(OrderFrag f) {
		// The PullToRefreshListView only wraps the list. The inner ListView is the one that holds
		// the adapter and the header and footer views.
		return ((PullToRefreshListView) f.getView().findViewById(R.id.lvOrders)).getRefreshableView();
	}

	/** The order numbers of the rows, top to bottom. */
	public static List<Long> shown(ListView lv) {
		List<Long> nos = new ArrayList<>();
		// A null adapter yields an empty list, so awaitRows can poll before the fragment has set
		// one. Items that are not Orders are skipped.
		ListAdapter a = lv.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			if (a.getItem(i) instanceof Order)
				nos.add(((Order) a.getItem(i)).getOrderNo());
		return nos;
	}

	/** The row of an order, drawn by the list's adapter. */
	public static View row(ListView lv, long orderNo) {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) instanceof Order && ((Order) a.getItem(i)).getOrderNo() == orderNo)
				return a.getView(i, null, lv);
		throw new AssertionError("no row for " + orderNo);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void awaitRows(ListView lv, List<Long> expected) {
		// The match is exact, order included, so an extra, missing or misordered row keeps the
		// wait going.
		TestSupport.await(() -> expected.equals(shown(lv)));
	}

	// ---- the list ----

	@Test
	public void orderTabAsksForLoginThenListsByFilterAndOpensDetail() {
		// The activity is made visible so its views are attached and clicks reach their listeners.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		ShadowActivity sm = shadowOf(main);
		// Clicking the order tab while signed out starts LoginAct for a result instead of showing
		// orders.
		main.findViewById(R.id.rbOrder).performClick();
		ShadowActivity.IntentForResult login = sm.getNextStartedActivityForResult();
		assertEquals(LoginAct.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(105, login.requestCode);
		sm.receiveResult(login.intent, 106, null); // backed out of login: the home tab again
		assertTrue(((android.widget.RadioButton) main.findViewById(R.id.rbIndex)).isChecked());
		assertNull(main.getSupportFragmentManager().findFragmentByTag(OrderFrag.class.getSimpleName()));

		// The second login intent is kept and answered only after the user has signed in and
		// placed orders, so the list finds them on its first fetch.
		main.findViewById(R.id.rbOrder).performClick();
		login = sm.getNextStartedActivityForResult();
		String addr = signedInWithAddress();
		// Three orders. StubServer then changes two of them so that each filter below lists
		// exactly one.
		long unpaid = place(addr, 0, null, "g101", 1);
		long done = place(addr, 0, null, "g102", 1);
		long cancelled = place(addr, 0, null, "g103", 1);
		StubServer.pay(done, 3);
		StubServer.setOrderState(done, 5);
		StubServer.setOrderState(cancelled, 9);
		// The same result code that sent the user home above now leads to the order fragment,
		// because a user is signed in by this point.
		sm.receiveResult(login.intent, 106, null);
		TestSupport.await(() -> main.getSupportFragmentManager().findFragmentByTag(OrderFrag.class.getSimpleName()) != null);
		OrderFrag f = frag(main);
		ListView lv = list(f);
		// Newest first: the order placed last is on top.
		awaitRows(lv, List.of(cancelled, done, unpaid));
		assertEquals("未付款", text(row(lv, unpaid), R.id.tvState));
		assertEquals("好邻居便利店(骡马市店)", text(row(lv, unpaid), R.id.tvMarketName));
		assertEquals("￥7.00", text(row(lv, unpaid), R.id.tvPrice)); // 2 + carriage 5
		// The row is measured at an exact width of 1080 with unbounded height and then laid out,
		// so the goods grid gets real bounds to check against.
		View laidOut = row(lv, unpaid);
		laidOut.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		laidOut.layout(0, 0, 1080, laidOut.getMeasuredHeight());
		GridView grid = laidOut.findViewById(R.id.gvwGoods);
		assertTrue(grid.getChildAt(0).getRight() <= grid.getWidth() - grid.getPaddingRight()); // the goods image is whole

		f.getView().findViewById(R.id.rbUnfinished).performClick();
		awaitRows(lv, List.of(unpaid));
		f.getView().findViewById(R.id.rbFinished).performClick();
		awaitRows(lv, List.of(done));
		f.getView().findViewById(R.id.rbCanceled).performClick();
		awaitRows(lv, List.of(cancelled));
		f.getView().findViewById(R.id.rbAll).performClick();
		awaitRows(lv, List.of(cancelled, done, unpaid));

		// performItemClick counts header views in its position, so the index among orders is
		// shifted by the header count.
		int pos = shown(lv).indexOf(done) + lv.getHeaderViewsCount();
		lv.performItemClick(null, pos, lv.getAdapter().getItemId(pos));
		Intent detail = sm.getNextStartedActivity();
		assertEquals(OrderDetailAct.class.getName(), detail.getComponent().getClassName());
		assertEquals(done, detail.getLongExtra("orderNo", 0));
	}

	@Test
	public void orderListPagesAndPullsButKeepsItsRowsOnResumeWithoutFlags() {
		String addr = signedInWithAddress();
		List<Long> newest = new ArrayList<>();
		// Twelve orders, each inserted at the front, so the list holds them newest first. That is
		// two more than the ten that make up the first page.
		for (int i = 0; i < 12; i++)
			newest.add(0, place(addr, 0, null, "g101", 1));
		ActivityController<OrderListAct> c = Robolectric.buildActivity(OrderListAct.class).setup().visible();
		ListView lv = list(frag(c.get()));
		awaitRows(lv, newest.subList(0, 10));
		// The footer count is recorded so the loop below can stop as soon as loading adds or
		// removes a footer.
		int footers = lv.getFooterViewsCount();
		// Scrolls 30 px per step and idles the main looper after each step, for at most 200 steps.
		// It stops when the footers change or more than ten rows are shown.
		for (int i = 0; i < 200 && lv.getFooterViewsCount() == footers && shown(lv).size() == 10; i++) { // the user scrolls down to the last row
			lv.scrollListBy(30);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		awaitRows(lv, newest);

		long late = place(addr, 0, null, "g102", 1);
		// A pull reloads page 1, so only ten rows remain, with the new order on top.
		pull((PullToRefreshListView) frag(c.get()).getView().findViewById(R.id.lvOrders));
		newest.add(0, late);
		awaitRows(lv, newest.subList(0, 10));

		StubServer.setOrderState(late, 9); // changed by the market, not in the app (see act.OrderDetailTest for Flags)
		c.pause().resume();
		TestSupport.settle();
		// Resuming does not refetch: the row keeps the label it had before the server change.
		assertEquals("未付款", text(row(lv, late), R.id.tvState));
	}

	/** A finger pulls the list down from its top and lets go. */
	static void pull(View v) {
		// Event times grow with the finger's y, so the gesture lasts about 900 ms from the down at
		// y 20 to the up at y 800.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 40; y <= 800; y += 20)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
	}

	// ---- a row's buttons ----

	@Test
	public void rowButtonsPayTrackAndBuyAgain() {
		// Four orders in four server states, each of whose rows shows a different action button.
		String addr = signedInWithAddress();
		long unpaid = place(addr, 0, null, "g101", 1);
		long paid = place(addr, 0, null, "g102", 1);
		long returning = place(addr, 0, null, "g103", 1);
		long refunded = place(addr, 0, null, "g106", 1);
		StubServer.pay(paid, 4);
		StubServer.pay(returning, 3);
		StubServer.setOrderState(returning, 6);
		StubServer.pay(refunded, 3);
		StubServer.setOrderState(refunded, 8);
		OrderListAct a = Robolectric.buildActivity(OrderListAct.class).setup().visible().get();
		ListView lv = list(frag(a));
		awaitRows(lv, List.of(refunded, returning, paid, unpaid));

		// Each case gives an order number, the button label its row must show, and the activity
		// the button must start.
		Object[][] cases = {{unpaid, "立即付款", PayMethodSelectAct.class}, {paid, "订单追踪", OrderTrackAct.class},
				{returning, "退货追踪", OrderTrackAct.class}, {refunded, "再次购买", MarketIndexAct.class}};
		for (Object[] k : cases) {
			View r = row(lv, (Long) k[0]);
			assertEquals(k[1], text(r, R.id.btnFunction));
			r.findViewById(R.id.btnFunction).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(((Class<?>) k[2]).getName(), next.getComponent().getClassName());
			// Buying again opens the market by id and name; the other buttons pass the order
			// number.
			if (k[2] == MarketIndexAct.class) {
				assertEquals("m1", next.getStringExtra("marketId"));
				assertEquals("好邻居便利店(骡马市店)", next.getStringExtra("marketName"));
			} else
				assertEquals(k[0], next.getLongExtra("orderNo", 0));
		}
	}

	@Test
	public void deleteAsksThenRemovesTheRow() {
		String addr = signedInWithAddress();
		long unpaid = place(addr, 0, null, "g101", 1);
		long waiting = place(addr, 0, null, "g102", 1);
		long done = place(addr, 0, null, "g103", 1);
		// Each is paid and then set to its own state, so the test has one row without a delete
		// button and two rows with one.
		StubServer.pay(waiting, 3);
		StubServer.setOrderState(waiting, 3);
		StubServer.pay(done, 3);
		StubServer.setOrderState(done, 5);
		OrderListAct a = Robolectric.buildActivity(OrderListAct.class).setup().visible().get();
		ListView lv = list(frag(a));
		awaitRows(lv, List.of(done, waiting, unpaid));
		assertEquals(View.GONE, row(lv, waiting).findViewById(R.id.btnDelete).getVisibility());

		row(lv, done).findViewById(R.id.btnDelete).performClick();
		// The latest dialog is the confirmation that the delete button opened.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除此订单？", ((TextView) d.findViewById(R.id.tvRow2)).getText().toString());
		d.findViewById(R.id.btnLeft).performClick(); // changed mind
		// Queued work is let run, so a delete sent in spite of the cancel would have time to show
		// in the rows.
		TestSupport.settle();
		assertEquals(List.of(done, waiting, unpaid), shown(lv));

		row(lv, done).findViewById(R.id.btnDelete).performClick();
		// The right button confirms, and the row goes once the server answers.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		awaitRows(lv, List.of(waiting, unpaid));
		row(lv, unpaid).findViewById(R.id.btnDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		awaitRows(lv, List.of(waiting));
		// The server list is checked too, so the deletes are not only local to the adapter.
		assertEquals(List.of(waiting), serverList(null));
	}
}
