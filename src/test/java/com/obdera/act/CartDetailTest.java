/*
 * Exercises one market's cart screen under Robolectric. Goods lines are written straight into
 * CartManager, and CartDetailAct is opened for a market id. The tests then click row buttons,
 * confirmation dialogs and the bottom bar, and read back counts, the price sum, the carriage and
 * the activity started next. Shared static helpers seed lines, open the screen, rebuild a row's
 * view from the adapter and answer the latest dialog. One test checks out while signed in and
 * reaches BalanceAct; the other starts as a guest, is routed through LoginAct, then clears the
 * cart and empties a second market.
 */
package com.obdera.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.TestSupport;
import com.obdera.bean.GoodsInCart;
import com.obdera.data.CartManager;
import com.obdera.view.GoodsDetailDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One market's cart (CartDetailAct) up to BalanceAct. */
@RunWith(RobolectricTestRunner.class)
public class CartDetailTest {

	@Before
	public void setUp() {
		TestSupport.freshApp();
	}

	/** A line saved in the cart earlier, with the market of the seed (m1 or m8). */
	public static void stored(String marketId, String goodsId, String name, float price, int min, int max, int remain,
			int count) {
		// Any id other than "m1" gets the second shop's name, coordinates and a threshold of 50
		// instead of 30. The 5 before the threshold is the carriage charged below it, as the sums
		// asserted later show.
		boolean m1 = marketId.equals("m1");
		// Saves through the shared CartManager instance with the count as the last argument. A max
		// of 0 is used for lines the tests add to freely, while the milk line's max of 2 blocks a
		// further add.
		CartManager.getInstance(RuntimeEnvironment.getApplication()).addOrUpdateGoods(new GoodsInCart(marketId,
				m1 ? "好邻居便利店(骡马市店)" : "一心堂大药房", "https://m.shop.example/img/" + marketId + ".png", m1 ? 104.0625
						: 104.0610, m1 ? 30.6712 : 30.6750, goodsId, name, "https://m.shop.example/img/" + goodsId + ".png", price, price, min, max, "个", "", remain, 2, 0, 5f, m1 ? 30f : 50f, 1, 3, count));
	}

	/**
	 * setup() runs the lifecycle up to resume and visible() attaches the window, so the views can
	 * be found and clicked at once.
	 */
	static CartDetailAct open(String marketId) {
		Intent intent = new Intent().putExtra("marketId", marketId);
		return Robolectric.buildActivity(CartDetailAct.class, intent).setup().visible().get();
	}

	/**
	 * Matches lines by goods name across the adapter and returns null if no line has that name, so
	 * a caller's findViewById on the result would then throw.
	 */
	static View row(CartDetailAct act, String name) {
		ListView list = (ListView) act.findViewById(R.id.lvCartDetail);
		// getView with a null convertView builds a fresh view from the adapter's current data,
		// which is why every check after a click calls row again instead of keeping the old view.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((GoodsInCart) list.getAdapter().getItem(i)).getGoodsName()))
				return list.getAdapter().getView(i, null, list);
		return null;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The bottom bar's price sum and carriage. */
	static String sum(CartDetailAct act) {
		// The price and carriage labels share a parent with the checkout button, so they are
		// looked up inside that bar rather than the whole window.
		View bar = (View) act.findViewById(R.id.btnBalance).getParent();
		return text(bar, R.id.tvPrice) + " " + text(bar, R.id.tvCarriage);
	}

	static void confirm(boolean yes) {
		// Assumes the confirmation dialog is the one shown last; the right button confirms and the
		// left one cancels.
		ShadowDialog.getLatestDialog().findViewById(yes ? R.id.btnRight : R.id.btnLeft).performClick();
	}

	@Test
	public void plusMinusDeleteDetailCarriageAndCheckoutToBalance() {
		// Signed in, so the checkout at the end goes straight to BalanceAct instead of LoginAct.
		TestSupport.signIn("13800000031", "secret31");
		stored("m1", "g101", "农夫山泉", 2f, 1, 0, 100, 2);
		stored("m1", "g102", "可口可乐", 3f, 1, 0, 50, 1);
		stored("m1", "g110", "清风抽纸", 12.9f, 1, 0, 25, 2);
		// A line of the other market, which must stay out of this screen's list, sums and
		// checkout.
		stored("m8", "g801", "感冒灵颗粒", 15.5f, 1, 0, 20, 1);
		CartDetailAct act = open("m1");
		assertEquals("好邻居便利店(骡马市店)购物车", text(act.getWindow().getDecorView(), R.id.tvTitle));
		assertEquals(3, ((ListView) act.findViewById(R.id.lvCartDetail)).getAdapter().getCount());
		// 2×2 + 3×1 + 12.9×2 = 32.80 reaches m1's threshold of 30, so the carriage is 0.
		assertEquals("32.80 配送费：0 元", sum(act)); // past the 30 of free shipping

		row(act, "清风抽纸").findViewById(R.id.tvDelete).performClick();
		assertEquals("您确定要删除此商品吗？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvRow1));
		confirm(true);
		// Without the tissue line the sum is 4 + 3 = 7.00, below 30, so the 5.00 carriage appears.
		assertEquals("7.00 配送费：5.00 元", sum(act));

		// With a max of 0 the add goes past the seeded 2, and the sum becomes 3×2 + 3 = 9.00.
		row(act, "农夫山泉").findViewById(R.id.btnAdd).performClick();
		assertEquals("3", text(row(act, "农夫山泉"), R.id.tvNumber));
		assertEquals("9.00 配送费：5.00 元", sum(act));
		row(act, "农夫山泉").findViewById(R.id.btnReduce).performClick();
		assertEquals("2", text(row(act, "农夫山泉"), R.id.tvNumber));
		assertEquals("7.00 配送费：5.00 元", sum(act));

		// the image opens the goods detail (no address chosen yet: the distance is from the phone's
		// position); a count of 0 there and 加入购物车 remove the line
		row(act, "可口可乐").findViewById(R.id.ivImg).performClick();
		// The goods detail opens as the latest dialog; its name fills in asynchronously, hence the
		// await below.
		Dialog detail = ShadowDialog.getLatestDialog();
		assertTrue(detail instanceof GoodsDetailDialog && detail.isShowing());
		TestSupport.await(() -> "可口可乐".equals(text(detail.getWindow().getDecorView(), R.id.tvGoodsName)));
		// Lowers the cola's count from 1 to 0 before adding, which removes the line instead of
		// updating it.
		detail.findViewById(R.id.btnReduce).performClick();
		detail.findViewById(R.id.btnAddToCart).performClick();
		// Lets the removal reach the list before the lines are counted.
		TestSupport.settle();
		assertFalse(detail.isShowing());
		assertEquals(1, ((ListView) act.findViewById(R.id.lvCartDetail)).getAdapter().getCount());
		// Only the water is left: 2×2 = 4.00, still with the 5.00 carriage.
		assertEquals("4.00 配送费：5.00 元", sum(act));

		act.findViewById(R.id.btnBalance).performClick();
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(BalanceAct.class.getName(), next.getComponent().getClassName());
		// BalanceAct is built from the intent CartDetailAct started, so it receives that intent's
		// extras.
		BalanceAct balance = Robolectric.buildActivity(BalanceAct.class, next).setup().get();
		View bar = (View) balance.findViewById(R.id.tvNumber).getParent();
		assertEquals("2", text(bar, R.id.tvNumber)); // only this market's goods
		// 9.00 is the 4.00 of goods plus the 5.00 carriage the cart showed.
		assertEquals("9.00", text(bar, R.id.tvPrice));
	}

	/**
	 * No signIn here, so the user stays a guest until the login below.
	 */
	@Test
	public void limitsDialogsClearAllAndLoginBeforeCheckout() {
		// Seeded already at its max of 2, so the add below is refused.
		stored("m1", "g104", "伊利纯牛奶", 55f, 1, 2, 10, 2);
		stored("m1", "g102", "可口可乐", 3f, 1, 0, 50, 1);
		stored("m8", "g801", "感冒灵颗粒", 15.5f, 1, 0, 20, 1);
		CartDetailAct act = open("m1");
		row(act, "伊利纯牛奶").findViewById(R.id.btnAdd).performClick(); // limited to 2
		// The refusal shows the max-buy toast and leaves the count at 2.
		assertEquals(act.getString(R.string.warning_max_buy_count), ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(row(act, "伊利纯牛奶"), R.id.tvNumber));
		row(act, "可口可乐").findViewById(R.id.tvDelete).performClick();
		confirm(false); // cancel keeps the line
		// 55×2 + 3 = 113.00 is over 30, so there is no carriage.
		assertEquals("113.00 配送费：0 元", sum(act));

		// a guest logs in first; the checkout goes on from there
		act.findViewById(R.id.btnBalance).performClick();
		// A guest's checkout starts LoginAct instead of BalanceAct.
		Intent login = shadowOf(act).getNextStartedActivity();
		assertEquals(LoginAct.class.getName(), login.getComponent().getClassName());
		// Sets up, through TestSupport, the same number and password that the form types below.
		TestSupport.signIn("13800000032", "secret32");
		LoginAct loginAct = Robolectric.buildActivity(LoginAct.class, login).setup().visible().get();
		((EditText) loginAct.findViewById(R.id.etMobile)).setText("13800000032");
		((EditText) loginAct.findViewById(R.id.etPwd)).setText("secret32");
		loginAct.findViewById(R.id.btnLogin).performClick();
		// LoginAct finishing marks the login as done; the check after it shows the checkout went
		// on to BalanceAct.
		TestSupport.await(loginAct::isFinishing);
		LoginAct.loginListener = null; // a static: no later test's login may run this checkout
		assertEquals(BalanceAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// The first balance holds m1's lines: 2 milk + 1 cola = 3.
		assertEquals(3, CartManager.getInstance(act).getBalances().get(0).goodsCount);

		// The title bar action asks to delete every line of this market.
		act.findViewById(R.id.tvAction).performClick();
		assertEquals("您确定要删除所有商品吗？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvRow1));
		confirm(true);
		assertTrue(act.isFinishing());
		// A separate CartManager, not the getInstance one, counts what each market holds after the
		// clear.
		CartManager restarted = new CartManager(act);
		assertEquals(0, restarted.getGoodsCountForMarket("m1"));
		assertEquals(1, restarted.getGoodsCountForMarket("m8")); // other markets stay
		assertTrue(open("m1").isFinishing()); // a market without a cart: the screen closes

		// deleting the last line of a market closes its cart
		CartDetailAct m8 = open("m8");
		// At a count of 1, reduce asks to delete the line; confirming removes m8's last line and
		// closes its cart.
		row(m8, "感冒灵颗粒").findViewById(R.id.btnReduce).performClick();
		confirm(true);
		assertTrue(m8.isFinishing());
	}
}
