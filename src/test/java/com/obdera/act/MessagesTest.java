package com.obdera.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdera.R;
import com.obdera.TestSupport;
import com.obdera.bean.CartToSend;
import com.obdera.bean.entity.EAddAddress;
import com.obdera.bean.entity.EMsg;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.Serializable;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import server.StubServer;

/** Message types → one type's messages (pages, refresh, read, delete, all read) → the message's screen. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Before
	public void setUp() {
		TestSupport.freshApp();
		TestSupport.signIn("13800000431", "secret43");
	}

	@Test
	public void typesWithUnreadCountsOpenListsWhoseTapMarksReadAndOpensByType() {
		long no = placeOrder(); // an order message, and the new user's welcome messages (discount, promotion)
		StubServer.setOrderState(no, 4); // a logistics message
		ActivityController<MsgTypeAct> typesCtl = Robolectric.buildActivity(MsgTypeAct.class).setup().visible();
		MsgTypeAct types = typesCtl.get();
		ListView typeList = ((PullToRefreshListView) types.findViewById(R.id.lvMsgType)).getRefreshableView();
		TestSupport.await(() -> typeList.getChildCount() == 5); // the pull header and four types
		String[] titles = {"订单消息", "优惠消息", "促销消息", "物流消息"};
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], text(typeList.getChildAt(i + 1), R.id.tvTitle));
			assertEquals("1", text(typeList.getChildAt(i + 1), R.id.tvMsgCount));
		}

		// an order message: the tap tells the server it is read and opens the order
		ActivityController<MsgListAct> ordersCtl = openType(types, typeList, 1);
		MsgListAct orders = ordersCtl.get();
		assertEquals("订单消息", ((TextView) orders.findViewById(R.id.tvTitle)).getText());
		assertTrue(orders.msgs.get(0).getContent().contains("订单已提交，等待付款"));
		assertEquals(View.VISIBLE, orders.findViewById(R.id.tvAction).getVisibility());
		Intent next = tap(orders, 0);
		assertEquals(OrderDetailAct.class.getName(), next.getComponent().getClassName());
		assertEquals(no, next.getLongExtra("orderNo", 0));
		TestSupport.await(() -> orders.needMarkRead);
		ordersCtl.pause().resume(); // back from the order: the row is marked read and "全部已读" goes
		assertEquals(1, orders.msgs.get(0).getRead());
		assertEquals(View.GONE, orders.findViewById(R.id.tvAction).getVisibility());
		typesCtl.pause().resume(); // the type list asks again: no unread order messages left
		TestSupport.await(() -> typeList.getChildAt(1).findViewById(R.id.tvMsgCount).getVisibility() == View.INVISIBLE);

		// a discount message opens its own page, which shows what the message carries
		MsgListAct discounts = openType(types, typeList, 2).get();
		EMsg.InnerMsgVO welcome = discounts.msgs.get(0);
		next = tap(discounts, 0);
		assertEquals(MsgWebViewAct.class.getName(), next.getComponent().getClassName());
		MsgWebViewAct page = Robolectric.buildActivity(MsgWebViewAct.class, next).setup().visible().get();
		assertEquals("优惠消息", ((TextView) page.findViewById(R.id.tvTitle)).getText());
		WebView web = page.findViewById(R.id.wvMsg);
		assertEquals("新用户专享：首单满30元立减5元", welcome.getContent());
		assertEquals(welcome.getContent(), shadowOf(web).getLastLoadDataWithBaseURL().data);

		// a logistics message opens the order's track; one without its order says so
		MsgListAct logistics = openType(types, typeList, 4).get();
		next = tap(logistics, 0);
		assertEquals(OrderTrackAct.class.getName(), next.getComponent().getClassName());
		assertEquals(no, next.getLongExtra("orderNo", 0));
		logistics.msgs.get(0).setTargetId("");
		assertNull(tap(logistics, 0));
		assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listPagesRefreshesDeletesAndMarksAllRead() {
		long no = placeOrder();
		for (int i = 0; i < 11; i++)
			StubServer.setOrderState(no, 3); // 12 order messages: a page of 10 and one of 2
		MsgListAct act = Robolectric.buildActivity(MsgListAct.class, new Intent().putExtra("type", 1)).setup().visible().get();
		ListView list = act.listView.getRefreshableView();
		TestSupport.await(() -> act.msgs.size() == 10);
		list.setSelection(9); // scrolled to the bottom: the next page
		TestSupport.await(() -> act.msgs.size() == 12);
		assertTrue(act.noMoreData);
		// pulled down, and at the bottom again before the refresh answers: the next page follows the 12
		ReflectionHelpers.<OnRefreshListener>getField(act.listView, "mOnRefreshListener").onRefresh(act.listView);
		ReflectionHelpers.<OnScrollListener>getField(act.listView, "mOnScrollListener").onScroll(list, 2, 10, 12);
		TestSupport.await(() -> !act.loadingMore);
		assertEquals(12, act.msgs.size());

		StubServer.setOrderState(no, 2);
		list.setSelection(0);
		TestSupport.settle();
		pullDown(act.listView); // back at the top and pulled down: page 1 again, the newest first
		TestSupport.await(() -> act.msgs.size() == 10 && act.msgs.get(0).getContent().contains("订单已付款"));

		// the delete item of row 1's swipe menu; cancelling keeps the row
		String second = act.msgs.get(1).getObjectId();
		menuItem(list, 1).performClick();
		assertEquals("确定要删除此条消息？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvRow1)).getText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnLeft).performClick();
		assertEquals(second, act.msgs.get(1).getObjectId());
		menuItem(list, 1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		TestSupport.await(() -> act.msgs.size() == 9);
		assertFalse(act.msgs.stream().anyMatch(m -> m.getObjectId().equals(second)));

		// 全部已读: the server marks them all and page 1 comes back read, without the deleted one
		act.findViewById(R.id.tvAction).performClick();
		TestSupport.await(() -> act.findViewById(R.id.tvAction).getVisibility() == View.GONE);
		assertEquals(10, act.msgs.size());
		assertTrue(act.msgs.stream().allMatch(m -> m.getRead() == 1 && !m.getObjectId().equals(second)));
	}

	@Test
	public void aTypeWithoutMessagesShowsTheEmptyPage() {
		MsgListAct act = Robolectric.buildActivity(MsgListAct.class, new Intent().putExtra("type", 7)).setup().visible().get();
		assertEquals("物流消息", ((TextView) act.findViewById(R.id.tvTitle)).getText());
		ListView list = act.listView.getRefreshableView();
		TestSupport.await(() -> list.getEmptyView() != null && list.getEmptyView().getVisibility() == View.VISIBLE);
		assertEquals("目前没有您的消息", ((TextView) list.getEmptyView()).getText());
		assertEquals(View.GONE, act.findViewById(R.id.tvAction).getVisibility());
	}

	/** Taps the type row (1-based under the pull header) and opens the message list it starts, once loaded. */
	private static ActivityController<MsgListAct> openType(MsgTypeAct types, ListView typeList, int row) {
		typeList.performItemClick(typeList.getChildAt(row), row, row);
		Intent intent = shadowOf(types).getNextStartedActivity();
		assertEquals(MsgListAct.class.getName(), intent.getComponent().getClassName());
		ActivityController<MsgListAct> ctl = Robolectric.buildActivity(MsgListAct.class, intent).setup().visible();
		TestSupport.await(() -> !ctl.get().msgs.isEmpty());
		return ctl;
	}

	private static Intent tap(MsgListAct act, int position) {
		ListView list = act.listView.getRefreshableView();
		TestSupport.await(() -> list.getChildCount() > position);
		list.performItemClick(list.getChildAt(position), position, position);
		return shadowOf(act).getNextStartedActivity();
	}

	/** A finger drags the list down from its top and lets go. */
	static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 810; y += 20)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 810, 0));
	}

	static View menuItem(ListView list, int position) {
		return ((ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition())).getChildAt(1);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Places an order for a bottle of g101 at m1 through the app's own calls; returns its number. */
	static long placeOrder() {
		Context context = RuntimeEnvironment.getApplication();
		AtomicReference<Serializable> got = new AtomicReference<>();
		AddressHttpUtil address = new AddressHttpUtil(context);
		address.addObserver((o, data) -> got.set(((Bundle) data).getSerializable("result")));
		address.addAddress(1, "13800000431", 510000, 510100, 510104, "春熙路1号", "张三", 104.07, 30.66);
		TestSupport.await(() -> got.get() != null);
		String addressId = ((EAddAddress) got.get()).getResult().getDeliveryAddress().getId();
		CartToSend.OrderGoodsAttribute goods = new CartToSend.OrderGoodsAttribute();
		goods.setGoodsId("g101");
		goods.setBuyCount(1);
		CartToSend.MarketOrder marketOrder = new CartToSend.MarketOrder();
		marketOrder.setMarketId("m1");
		marketOrder.setGoods(Collections.singletonList(goods));
		got.set(null);
		OrderHttpUtil order = new OrderHttpUtil(context);
		order.addObserver((o, data) -> got.set(((Bundle) data).getSerializable("result")));
		order.placeOrder(addressId, 0, marketOrder);
		TestSupport.await(() -> got.get() != null);
		return ((EOrderPlace) got.get()).getResult().getOrderNo();
	}
}
