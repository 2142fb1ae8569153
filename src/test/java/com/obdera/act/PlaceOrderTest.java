package com.obdera.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.TestSupport;
import com.obdera.bean.Address;
import com.obdera.bean.BalanceItem;
import com.obdera.bean.GoodsInCart;
import com.obdera.bean.Order;
import com.obdera.bean.entity.EAddAddress;
import com.obdera.bean.entity.ECartInfo;
import com.obdera.bean.entity.EOrderDetail;
import com.obdera.constant.Flags;
import com.obdera.data.CartManager;
import com.obdera.db.AssetsDatabaseManager;
import com.obdera.http.AddressHttpUtil;
import com.obdera.http.CartHttpUtil;
import com.obdera.http.OrderHttpUtil;
import com.obdera.view.TimeWheelTest;
import com.obdera.view.TimeSearchDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import pay.BillingStandIn;
import server.StubServer;

/** Check out, the order's address, an order refused for stock, paying, the order-placed page. */
@RunWith(RobolectricTestRunner.class)
public class PlaceOrderTest {
	// m1 lies at 104.0625, 30.6712 and delivers within 3 km
	static final double[] NEAR = {104.0630, 30.6720}, MID = {104.0800, 30.6600}, FAR = {116.4000, 39.9000};
	/**
	 * Captured per test instance before halfPast can change the default, so tearDown can put it
	 * back.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws ReflectiveOperationException {
		TestSupport.freshApp();
		// city.db as SplashAct opens it, for this process's App
		java.lang.reflect.Field manager = AssetsDatabaseManager.class.getDeclaredField("mInstance");
		manager.setAccessible(true);
		// Clearing the static instance lets initManager build one for the current application
		// rather than keep whatever an earlier test left in the field.
		manager.set(null, null);
		AssetsDatabaseManager.initManager(app());
	}

	@After
	public void tearDown() {
		// halfPast changes the JVM-wide default zone, which would leak into every later test if
		// not restored here.
		TimeZone.setDefault(zone);
		BillingStandIn.setPaid(false);
		// clearProperty returns the old value, so the server is reseeded only when a test
		// installed its own seed file.
		if (System.clearProperty("stub.seed") != null)
			StubServer.reset();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static void user() {
		TestSupport.signIn("13900000024", "abc12345");
	}

	/** Saves an address with the server through the app's AddressHttpUtil (type 1: the default one). */
	static Address address(String receiver, double[] at, int type) {
		// A one-element array gives the observer lambda somewhere to write, since captured locals
		// must be effectively final.
		Address[] saved = {null};
		AddressHttpUtil http = new AddressHttpUtil(app());
		http.addObserver((o, d) -> saved[0] = ((EAddAddress) ((Bundle) d).getSerializable("result")).getResult().getDeliveryAddress());
		// Type 1 saves the default address; others pass 2 for additional ones.
		http.addAddress(type, "13900000024", 510000, 510100, 510105, receiver + "家", receiver, at[0], at[1]);
		TestSupport.await(() -> saved[0] != null);
		return saved[0];
	}

	/** Puts "market:goods:count" lines in the cart, then has CartManager take the goods from the server as the cart tab does. */
	static void cart(String... lines) {
		CartManager cart = CartManager.getInstance(app());
		for (String line : lines) {
			// Each line is split on colons into market id, goods id and count, for example
			// "m1:g101:3" is three of g101 in market m1; only those three fields are filled from
			// the line.
			String[] p = line.split(":");
			cart.addOrUpdateGoods(new GoodsInCart(p[0], "", "", 0, 0, p[1], "", "", 0, 0, 1, 0, "", "", 0, 0, 0, 0, 0, 1, 0, Integer.parseInt(p[2])));
		}
		boolean[] done = {false};
		CartHttpUtil http = new CartHttpUtil(app());
		// The observer hands the server's markets to CartManager, which fills in names, prices and
		// stock the local lines lack, and then releases the await.
		http.addObserver((o, d) -> {
			cart.refresh(((ECartInfo) d).getResult().getCartMarkets());
			done[0] = true;
		});
		http.getCartGoodsLatestInfo(cart.getCartGoodsIds());
		TestSupport.await(() -> done[0]);
	}

	/** The order as the server holds it, through the app's OrderHttpUtil. */
	static Order order(long orderNo) {
		// Same single-slot pattern as address: the observer stores the order and await polls for
		// it.
		Order[] o = {null};
		OrderHttpUtil http = new OrderHttpUtil(app());
		http.addObserver((ob, d) -> o[0] = ((EOrderDetail) ((Bundle) d).getSerializable("result")).getResult().getOrder());
		http.getOrderDetail(orderNo);
		TestSupport.await(() -> o[0] != null);
		return o[0];
	}

	static ActivityController<CartDetailAct> cartDetail(String marketId) {
		return Robolectric.buildActivity(CartDetailAct.class, new Intent().putExtra("marketId", marketId)).setup().visible();
	}

	/** BalanceAct from the screen that started it, once its default address has loaded. */
	static ActivityController<BalanceAct> balance(Intent intent) {
		assertEquals(BalanceAct.class.getName(), intent.getComponent().getClassName());
		ActivityController<BalanceAct> c = Robolectric.buildActivity(BalanceAct.class, intent).setup().visible();
		// BalanceAct shows its progress dialog while the default address loads; waiting for it to
		// hide means the header is bound.
		TestSupport.await(() -> !c.get().progressDialog.isShowing());
		return c;
	}

	/** A market's cart page, then its "结算". */
	static BalanceAct checkout(String marketId) {
		CartDetailAct detail = cartDetail(marketId).get();
		detail.findViewById(R.id.btnBalance).performClick();
		// The cart page's 结算 button records the BalanceAct intent, which is then built as its own
		// screen.
		return balance(shadowOf(detail).getNextStartedActivity()).get();
	}

	/** "提交订单", until the screen closes on the placed order; returns the intent of PayMethodSelectAct. */
	static Intent place(BalanceAct act) {
		act.findViewById(R.id.btnBalance).performClick();
		return placed(act);
	}

	static Intent placed(BalanceAct act) {
		// BalanceAct finishes only after the order is accepted, so this waits out the server round
		// trip before reading the next intent.
		TestSupport.await(act::isFinishing);
		Intent pay = shadowOf(act).getNextStartedActivity();
		assertEquals(PayMethodSelectAct.class.getName(), pay.getComponent().getClassName());
		return pay;
	}

	/** The i-th market's row on BalanceAct (the address header comes first). */
	static View row(BalanceAct act, int i) {
		ListView list = (ListView) act.findViewById(R.id.lvBalance);
		// Position 0 is the address header, so market i sits at adapter position i + 1.
		return list.getAdapter().getView(i + 1, null, list);
	}

	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** The bound row of the cart page whose goods has this name. */
	static View row(ListView list, String name) {
		// The loop has no end check, so the name must be on the page; each row is bound fresh from
		// the adapter.
		for (int i = 0;; i++)
			if (name.equals(text(row(list, i), R.id.tvTitle)))
				return row(list, i);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(BalanceAct act, int id) {
		return text(act.getWindow().getDecorView(), id);
	}

	/** A text of BalanceAct's bottom bar (the rows hold a tvPrice too). */
	static String bar(BalanceAct act, int id) {
		// Scoping the lookup to the button's parent keeps it from matching a row's tvPrice first.
		return text((View) act.findViewById(R.id.btnBalance).getParent(), id);
	}

	/** Turns the wheels of the time picker the row opened to hh:mm and confirms. */
	static void pickTime(int hour, int minute) {
		TimeSearchDialog wheels = (TimeSearchDialog) ShadowDialog.getLatestDialog();
		assertTrue(wheels.isShowing());
		TimeWheelTest.turn(wheels, R.id.wvFirst, hour);
		// The minute wheel is turned by tens, so 30 selects step 3 and only whole tens of minutes
		// can be chosen.
		TimeWheelTest.turn(wheels, R.id.wvSecond, minute / 10);
		wheels.findViewById(R.id.tvOk).performClick();
	}

	/** The two-button dialog_normal BalanceAct opens after "提交订单". */
	static Dialog asked() {
		// Requiring btnRight keeps any other dialog that happens to be latest, such as one without
		// that button, from being taken for the question.
		TestSupport.await(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.btnRight) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** BalanceAct reads the hour through the default time zone: one where it is half past this hour now. */
	static void halfPast(int hour) {
		// Example: if the current UTC time of day is 03:00 (10,800,000 ms) and hour is 12, offset
		// = (45,000,000 − 10,800,000 + 86,400,000) % 86,400,000 = 34,200,000, that is GMT+9:30,
		// where it is then 12:30.
		long day = 86400000L, offset = ((hour * 60 + 30) * 60000L - System.currentTimeMillis() % day + day) % day;
		// An offset of half a day or more is shifted back by a day, so the zone stays between −12
		// and +12 hours while the local clock is unchanged.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset >= day / 2 ? offset - day : offset), "Test"));
	}

	static long today(int hour, int plusDays) {
		// Calendar uses the default zone, so the result matches the zone halfPast installed, as
		// BalanceAct sees it.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, plusDays);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	@Test
	public void checkoutOfTwoMarketsOrdersTheFirstWithItsMessageAndTakesItsLinesOutOfTheCart() {
		user();
		address("张三", NEAR, 1);
		cart("m1:g101:3", "m1:g106:2", "m1:g110:1", "m8:g801:1");
		CartAct cartAct = Robolectric.buildActivity(CartAct.class).setup().visible().get();
		TestSupport.await(() -> cartAct.findViewById(R.id.btnBalance).isEnabled());
		cartAct.findViewById(R.id.btnBalance).performClick();
		BalanceAct act = balance(shadowOf(cartAct).getNextStartedActivity()).get();

		assertEquals("收货人：张三", text(act, R.id.tvUserName));
		// 3 + 2 + 1 from m1 and 1 from m8 make 7 items.
		assertEquals("7", bar(act, R.id.tvNumber));
		assertEquals("（配送费：5.00 元）", bar(act, R.id.tvCarriage)); // m1's 33.90 is past its 30
		// 33.90 for m1 with no fee, plus m8's 15.50 and its 5.00 fee, gives 54.40.
		assertEquals("54.40", bar(act, R.id.tvPrice));
		View m1 = row(act, 0), m8 = row(act, 1);
		assertEquals("好邻居便利店(骡马市店)", text(m1, R.id.tvMarketName));
		assertEquals("配送费：0 元", text(m1, R.id.tvMarketCarriage));
		assertEquals(3, ((ListView) m1.findViewById(R.id.lvGoods)).getAdapter().getCount());
		assertEquals("一心堂大药房", text(m8, R.id.tvMarketName));
		assertEquals("配送费：5.00 元", text(m8, R.id.tvMarketCarriage));
		((EditText) m1.findViewById(R.id.etMessage)).setText("请放门口");

		// Reset first so the assertion below proves placing the order set it.
		Flags.orderChanged = false;
		Intent pay = place(act); // m1 is open all day: ordered at once
		assertEquals(3, ((List<?>) pay.getSerializableExtra("payWays")).size());
		assertTrue(Flags.orderChanged);
		// Only the ordered market's lines leave the cart; the other market's stay for a later
		// checkout.
		assertNull(CartManager.getInstance(act).getCartItem("m1"));
		assertNotNull(CartManager.getInstance(act).getCartItem("m8"));
		Order order = order(pay.getLongExtra("orderNo", 0));
		assertEquals(1, order.getState());
		assertEquals("请放门口", order.getUserMsg());
		// Zero means immediate delivery, as chosen without a timed slot.
		assertEquals(0, order.getDeliveryAppointmentTime());
		assertEquals(3, order.getOrderGoodsList().size());
		assertEquals("张三", order.getOrderDeliveryAddress().getReceiver());
		// The stored total is m1's goods alone, without other markets or fees.
		assertEquals(33.9f, order.getTotalPrice(), 0.001f);
	}

	@Test
	public void aTimeAlreadyPastOffersTomorrowAndReselectOpensTheWheelsAgain() {
		// At 12:30 local time, the 09:30 picked next has already passed today.
		halfPast(12);
		user();
		address("张三", NEAR, 1);
		cart("m1:g101:2");
		BalanceAct act = checkout("m1");
		row(act, 0).findViewById(R.id.rbTiming).performClick();
		pickTime(9, 30);
		View row = row(act, 0);
		assertEquals("配送时间：09:30", text(row, R.id.tvTime));
		assertTrue(((RadioButton) row.findViewById(R.id.rbTiming)).isChecked());

		act.findViewById(R.id.btnBalance).performClick();
		Dialog ask = asked();
		// Only 12:3 is checked because the current minute can be anywhere from 30 to 39 when the
		// dialog is built.
		assertTrue(text(ask.getWindow().getDecorView(), R.id.tvRow1).startsWith("所选时间：09:30   当前时间：12:3"));
		ask.findViewById(R.id.btnLeft).performClick(); // [重选]
		pickTime(11, 0);
		assertEquals("配送时间：11:00", text(row(act, 0), R.id.tvTime));
		act.findViewById(R.id.btnBalance).performClick();
		asked().findViewById(R.id.btnRight).performClick(); // [确定]: tomorrow at that time
		Intent pay = placed(act);
		// Confirming a passed time books it for the next day, still in the test zone.
		assertEquals(today(11, 1), order(pay.getLongExtra("orderNo", 0)).getDeliveryAppointmentTime());
	}

	@Test
	public void aTimedOrderMustFallInTheMarketsHoursAlsoOvernightAndADemoMarketSellsNothing() {
		halfPast(12);
		user();
		address("张三", NEAR, 1);
		cart("m2:g201:2", "m3:g301:1", "m7:g701:1");
		// The demo market refuses at submit with a toast and starts nothing.
		checkout("m3").findViewById(R.id.btnBalance).performClick();
		assertEquals("体验超市不提供购买服务", ShadowToast.getTextOfLatestToast());

		BalanceAct act = checkout("m2"); // open 8 to 22
		row(act, 0).findViewById(R.id.rbTiming).performClick();
		pickTime(23, 0);
		act.findViewById(R.id.btnBalance).performClick();
		TestSupport.await(() -> "所选时间超出营业时间范围".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal for out-of-hours times happens without leaving a progress dialog up or
		// opening the pay page.
		assertFalse(act.progressDialog.isShowing());
		assertNull(shadowOf(act).getNextStartedActivity());
		row(act, 0).findViewById(R.id.rltTime).performClick();
		pickTime(21, 0);
		// 21:00 is inside 8 to 22 and still ahead of 12:30, so it is booked for today.
		assertEquals(today(21, 0), order(place(act).getLongExtra("orderNo", 0)).getDeliveryAppointmentTime());

		act = checkout("m7"); // open 10 to 2 at night: 01:00 is within, tonight
		row(act, 0).findViewById(R.id.rbTiming).performClick();
		pickTime(1, 0);
		// At 12:30, an overnight 01:00 slot lies in the early hours of the next day, hence plus
		// one day.
		assertEquals(today(1, 1), order(place(act).getLongExtra("orderNo", 0)).getDeliveryAppointmentTime());

		halfPast(0); // after midnight 00:00 has passed, and 01:00 is still tonight
		// The earlier m7 order took its lines out of the cart, so they are added again.
		cart("m7:g701:1");
		act = checkout("m7");
		row(act, 0).findViewById(R.id.rbTiming).performClick();
		pickTime(0, 0);
		act.findViewById(R.id.btnBalance).performClick();
		Dialog ask = asked();
		assertTrue(text(ask.getWindow().getDecorView(), R.id.tvRow1).startsWith("所选时间：00:00"));
		ask.findViewById(R.id.btnLeft).performClick();
		pickTime(1, 0);
		// At 00:30 the 01:00 slot is still ahead on the same day, so no day is added.
		assertEquals(today(1, 0), order(place(act).getLongExtra("orderNo", 0)).getDeliveryAppointmentTime());
	}

	@Test
	public void aClosedMarketDeliversTomorrowOnceTheUserAgrees() throws Exception {
		// the server's m2 keeps one hour of business, two hours from now (GMT+8)
		int h = LocalTime.now(ZoneOffset.ofHours(8)).getHour();
		// A copy of the seed with m2's hours moved, so the real seed file stays untouched.
		Path seed = Files.createTempFile("seed", ".json");
		// Example: at 23 h in GMT+8, the hours become 1 to 2, wrapping through % 24, so the market
		// is closed now in every case.
		Files.write(seed, new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)
				.replace("\"startHour\": 8, \"endHour\": 22", "\"startHour\": " + (h + 2) % 24 + ", \"endHour\": " + (h + 3) % 24)
				.getBytes(StandardCharsets.UTF_8));
		System.setProperty("stub.seed", seed.toString());
		// Reloads the stub server from the seed named by the property just set.
		StubServer.reset();
		user();
		address("张三", NEAR, 1);
		cart("m2:g201:2");
		BalanceAct act = checkout("m2");
		act.findViewById(R.id.btnBalance).performClick();
		Dialog ask = asked();
		assertEquals("打烊啦！明天送哦，亲！^_^", text(ask.getWindow().getDecorView(), R.id.tvRow1));
		// Cancelling must leave BalanceAct open, checked after settle below.
		ask.findViewById(R.id.btnLeft).performClick(); // 取消: nothing is ordered
		TestSupport.settle();
		assertFalse(act.isFinishing());
		act.findViewById(R.id.btnBalance).performClick();
		asked().findViewById(R.id.btnRight).performClick();
		// Agreeing to next-day delivery still sends no appointment time.
		assertEquals(0, order(placed(act).getLongExtra("orderNo", 0)).getDeliveryAppointmentTime());
	}

	@Test
	public void anOutOfRangeDefaultIsDroppedAndTheOrderAddressIsChosenInRangeOrAdded() {
		user();
		// The default address lies outside m1's 3 km range, while the other two are nearer.
		address("远方", FAR, 1);
		address("李四", MID, 2);
		Address near = address("王五", NEAR, 2);
		cart("m1:g101:2");
		CartDetailAct detail = cartDetail("m1").get();
		detail.findViewById(R.id.btnBalance).performClick();
		ActivityController<BalanceAct> c = balance(shadowOf(detail).getNextStartedActivity());
		BalanceAct act = c.get();
		// The out-of-range default is not used, so the header falls back to its empty prompt.
		assertEquals(View.VISIBLE, act.findViewById(R.id.rltNoData).getVisibility());
		assertEquals("点击选择地址", text(act, R.id.tvNoData));
		act.findViewById(R.id.btnBalance).performClick();
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

		View header = (View) act.findViewById(R.id.rltNoData).getParent();
		header.performClick();
		IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
		// The request code identifies this pick when the result is returned below.
		assertEquals(103, pick.requestCode);
		OrderAddressSelectAct select = Robolectric.buildActivity(OrderAddressSelectAct.class, pick.intent).setup().visible().get();
		ListView list = (ListView) select.findViewById(R.id.lvAddress);
		TestSupport.await(() -> list.getAdapter().getCount() == 3);
		// The list orders in-range addresses by distance before any out-of-range one.
		assertEquals("王五", text(row(list, 0), R.id.tvName)); // in range and nearest first
		assertEquals("李四", text(row(list, 1), R.id.tvName));
		assertEquals("远方", text(row(list, 2), R.id.tvName));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.tvTooFar).getVisibility());
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.tvTooFar).getVisibility());
		// An out-of-range address is refused with a toast and the picker stays open.
		list.performItemClick(row(list, 2), 2, 2);
		assertEquals("此地址已超出配送范围", ShadowToast.getTextOfLatestToast());
		assertFalse(select.isFinishing());
		list.performItemClick(row(list, 0), 0, 0);
		assertTrue(select.isFinishing());
		// Feeds the picker's result back into BalanceAct as the framework would on return.
		shadowOf(act).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("收货人：王五", text(act, R.id.tvUserName));

		// again: the chosen one is flagged; "add" saves a new address and brings it to the order
		header.performClick();
		pick = shadowOf(act).getNextStartedActivityForResult();
		// The currently chosen address's id is sent so the picker can flag it.
		assertEquals(near.getId(), pick.intent.getStringExtra("id"));
		select = Robolectric.buildActivity(OrderAddressSelectAct.class, pick.intent).setup().visible().get();
		ListView again = (ListView) select.findViewById(R.id.lvAddress);
		TestSupport.await(() -> again.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, row(again, 0).findViewById(R.id.ivFlag).getVisibility());
		select.findViewById(R.id.btnAdd).performClick();
		Intent addIntent = shadowOf(select).getNextStartedActivity();
		assertEquals("select", addIntent.getStringExtra("from"));
		ActivityController<AddOrEditAddressAct> add = Robolectric.buildActivity(AddOrEditAddressAct.class, addIntent).setup().visible();
		((EditText) add.get().findViewById(R.id.etReceiver)).setText("赵六");
		((EditText) add.get().findViewById(R.id.etTel)).setText("13900000025");
		add.get().findViewById(R.id.rltArea).performClick();
		TestSupport.settle();
		// Confirms the area dialog as opened, taking its current province and city.
		ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick(); // the located 四川 成都市
		// what the map page hands back for the detail address
		add.newIntent(new Intent().putExtra("lng", 104.0640).putExtra("lat", 30.6700).putExtra("address", "骡马市街10号"));
		// The map page's result arrives through newIntent above, giving the coordinates and street
		// text the save uses.
		add.get().findViewById(R.id.btnSave).performClick();
		TestSupport.await(add.get()::isFinishing);
		Intent back = shadowOf(add.get()).getNextStartedActivity();
		assertEquals(BalanceAct.class.getName(), back.getComponent().getClassName());
		// The add screen returns to BalanceAct through a new intent, which carries the saved
		// address into the order.
		c.newIntent(back);
		assertEquals("收货人：赵六", text(act, R.id.tvUserName));
		assertTrue(text(act, R.id.tvAddress).endsWith("骡马市街10号"));
	}

	@Test
	public void aRefusedOrderMarksItsLinesInTheMarketCartAndGoesThroughOnceAdjusted() {
		user();
		address("张三", NEAR, 1);
		cart("m1:g101:1", "m1:g105:3", "m1:g109:1"); // 2 红牛 in stock; 德芙 no longer on sale
		ActivityController<CartDetailAct> c = cartDetail("m1");
		CartDetailAct detail = c.get();
		detail.findViewById(R.id.btnBalance).performClick();
		BalanceAct act = balance(shadowOf(detail).getNextStartedActivity()).get();
		act.findViewById(R.id.btnBalance).performClick();
		// peek leaves the intent in place so the next get still returns it.
		TestSupport.await(() -> shadowOf(act).peekNextStartedActivity() != null);
		assertEquals("您的订单中有商品库存不足或已下架，请编辑后再提交", ShadowToast.getTextOfLatestToast());
		Intent back = shadowOf(act).getNextStartedActivity();
		assertEquals(CartDetailAct.class.getName(), back.getComponent().getClassName());
		// The flags bring back the existing cart page rather than opening another.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
		c.newIntent(back);

		ListView list = (ListView) detail.findViewById(R.id.lvCartDetail);
		assertEquals("库存不足", text(row(list, "红牛"), R.id.tvShadow));
		assertEquals("现已下架", text(row(list, "德芙巧克力"), R.id.tvShadow));
		// A goods line no longer on sale loses its quantity controls entirely.
		assertEquals(View.GONE, row(list, "德芙巧克力").findViewById(R.id.lltCtrl).getVisibility());
		assertEquals(View.INVISIBLE, row(list, "农夫山泉").findViewById(R.id.tvShadow).getVisibility());

		// Dropping 3 to 2 brings the line within stock, so its shadow hides.
		row(list, "红牛").findViewById(R.id.btnReduce).performClick();
		assertEquals(View.INVISIBLE, row(list, "红牛").findViewById(R.id.tvShadow).getVisibility());
		ShadowToast.reset();
		// Adding past the 2 in stock is refused with a toast and the count stays at 2.
		row(list, "红牛").findViewById(R.id.btnAdd).performClick(); // past the 2 left
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(row(list, "红牛"), R.id.tvNumber));
		row(list, "德芙巧克力").findViewById(R.id.tvDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		// Deleting the withdrawn line leaves two rows.
		assertEquals(2, list.getAdapter().getCount());

		detail.findViewById(R.id.btnBalance).performClick();
		Order order = order(place(balance(shadowOf(detail).getNextStartedActivity()).get()).getLongExtra("orderNo", 0));
		assertEquals(2, order.getOrderGoodsList().size());
		// 1 + 2 = 3 items across the two lines after the adjustment.
		assertEquals(3, order.getOrderGoodsList().stream().mapToInt(Order.OrderGoods::getBuyCount).sum());
	}

	static PayMethodSelectAct payPage(Intent intent) {
		PayMethodSelectAct pay = Robolectric.buildActivity(PayMethodSelectAct.class, intent).setup().visible().get();
		ListView list = (ListView) pay.findViewById(R.id.lvPayMethod);
		// Three pay ways listed means they have arrived and the page is usable.
		TestSupport.await(() -> list.getAdapter().getCount() == 3);
		return pay;
	}

	static Intent next(PayMethodSelectAct pay) {
		// The pay page finishes only once a way has been accepted.
		TestSupport.await(pay::isFinishing);
		return shadowOf(pay).getNextStartedActivity();
	}

	@Test
	public void onlinePayStaysUnpaidAndCashOnDeliveryCompletesTheOrder() {
		user();
		address("张三", NEAR, 1);
		cart("m1:g101:2");
		Intent intent = place(checkout("m1"));
		long orderNo = intent.getLongExtra("orderNo", 0);
		PayMethodSelectAct pay = payPage(intent);
		ListView list = (ListView) pay.findViewById(R.id.lvPayMethod);
		assertEquals("微信安全支付", text(row(list, 1), R.id.tvDesc));
		assertEquals("到货后现金支付", text(row(list, 2), R.id.tvDesc));
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.ivArrow).getVisibility());

		list.performItemClick(row(list, 0), 0, 0); // the billing stand-in answers unpaid
		TestSupport.await(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());
		// An unfinished payment leaves the order in its unpaid state 1.
		assertEquals(1, order(orderNo).getState());

		list.performItemClick(row(list, 2), 2, 2);
		assertEquals(OrderCompleteAct.class.getName(), next(pay).getComponent().getClassName());
		Order order = order(orderNo);
		assertEquals(3, order.getState());
		// Cash on delivery moves the order straight to state 3 and records way 5.
		assertEquals(5, order.getPayWay());
	}

	@Test
	public void fromTheOrderAloneTheWaysComeFromTheServerCashOnDeliveryMayBeBarredAndPaidWeChatCompletes() {
		user();
		address("张三", NEAR, 1);
		cart("m5:g501:1"); // a nationwide market: the goods travel by post
		long orderNo = place(checkout("m5")).getLongExtra("orderNo", 0);
		// Only the order number is sent, so the pay ways come from the server for this order.
		PayMethodSelectAct pay = payPage(new Intent(app(), PayMethodSelectAct.class).putExtra("orderNo", orderNo));
		ListView list = (ListView) pay.findViewById(R.id.lvPayMethod);
		assertEquals("您选购的商品需要物流，不能货到付款", text(row(list, 2), R.id.tvDesc));
		// The barred way hides its arrow, and tapping it below does nothing.
		assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.ivArrow).getVisibility());
		list.performItemClick(row(list, 2), 2, 2);
		TestSupport.settle();
		assertFalse(pay.isFinishing());
		assertEquals(1, order(orderNo).getState());

		BillingStandIn.setPaid(true);
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals(OrderCompleteAct.class.getName(), next(pay).getComponent().getClassName());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theOrderPlacedPageClearsTheStagedBalanceAndLeadsToTheOrdersOrHome() {
		CartManager.getInstance(app()).addBalance(new BalanceItem());
		OrderCompleteAct done = Robolectric.buildActivity(OrderCompleteAct.class).setup().visible().get();
		// Opening the page empties the balance items staged for checkout.
		assertTrue(CartManager.getInstance(app()).getBalances().isEmpty());
		assertEquals("下单成功", ((TextView) done.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals(View.GONE, done.findViewById(R.id.rltBack).getVisibility());
		int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;

		done.findViewById(R.id.btnOrder).performClick();
		Intent next = shadowOf(done).getNextStartedActivity();
		assertEquals(OrderListAct.class.getName(), next.getComponent().getClassName());
		assertEquals(flags, next.getFlags());
		// Leaving for the order list also closes this page.
		assertTrue(done.isFinishing());

		done = Robolectric.buildActivity(OrderCompleteAct.class).setup().visible().get();
		done.findViewById(R.id.btnReturnIndex).performClick();
		next = shadowOf(done).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(flags, next.getFlags());

		done = Robolectric.buildActivity(OrderCompleteAct.class).setup().visible().get();
		// Back is handled as going home, with no return to checkout.
		done.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
	}
}
