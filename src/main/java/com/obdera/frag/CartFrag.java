/*
 * Shows the shopping cart held by CartManager, keeps its count and price summary current, and
 * stages checkout data for BalanceAct. onCreate registers the fragment as an observer of
 * CartHttpUtil. Whenever the fragment resumes or is shown with a non-empty cart, it asks the
 * server for fresh goods info, and update() feeds the response into CartManager before redrawing.
 * cartItems is the list handed to the adapter, so each refresh changes it in place and then
 * notifies the adapter.
 */
package com.obdera.frag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.act.BalanceAct;
import com.obdera.act.CartAct;
import com.obdera.act.CartDetailAct;
import com.obdera.act.MainActivity;
import com.obdera.adapter.CartListAdapter;
import com.obdera.bean.BalanceItem;
import com.obdera.bean.CartItem;
import com.obdera.bean.GoodsInCart;
import com.obdera.bean.entity.ECartInfo;
import com.obdera.data.CartManager;
import com.obdera.http.CartHttpUtil;
import com.obdera.util.AppUtils;
import com.obdera.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class CartFrag extends BaseFrag implements View.OnClickListener, Observer {

	/**
	 * Observed by this fragment; its responses arrive in update().
	 */
	private CartHttpUtil cartHttpUtil;

	private RelativeLayout backLayout;
	private TextView titleText;
	private ListView cartListView;
	CartListAdapter cartAdapter;
	List<CartItem> cartItems;
	private TextView numberText; 
	private TextView priceText;
	private Button balanceButton;
	RelativeLayout noDataLayout;
	private TextView noDataText;

	public static CartFrag newInstance() {
		CartFrag cartFrag = new CartFrag();
		return cartFrag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cartHttpUtil = new CartHttpUtil(activity);
		cartHttpUtil.addObserver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_cart, container, false);

		initViews(view);

		return view;
	}

	private void initViews(View view) {
		backLayout = (RelativeLayout) view.findViewById(R.id.rltBack);
		titleText = (TextView) view.findViewById(R.id.tvTitle);

		titleText.setText("我的购物车");

		cartListView = (ListView) view.findViewById(R.id.lvCart);

		cartItems = CartManager.getInstance(activity).getCartItemList();
		cartAdapter = new CartListAdapter(activity, cartItems);
		cartListView.setAdapter(cartAdapter);
		// The adapter calls this with a market entry the user removed; the fragment drops it from
		// cartItems, redraws, recomputes the totals and toggles the empty-cart panel.
		cartAdapter.setOnDataChangeListener(new CartListAdapter.OnDataChangeListener() {
			@Override
			public void onChange(CartItem cartItem) {
				cartItems.remove(cartItem);
				cartAdapter.notifyDataSetChanged();
				refreshSummary();
				if (cartItems.isEmpty()) {
					noDataLayout.setVisibility(View.VISIBLE);
				} else {
					noDataLayout.setVisibility(View.GONE);
				}
			}
		});
		cartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent = new Intent(activity, CartDetailAct.class);
				// Position i indexes cartItems directly, which holds because the adapter was built
				// on that list and no header rows are added to the ListView here.
				intent.putExtra("marketId", cartItems.get(i).getMarketId());
				startActivity(intent);
			}
		});

		// As a tab in MainActivity there is nothing to go back to, so the back area is hidden;
		// inside CartAct, tapping it finishes that activity. Any other host keeps the layout's own
		// visibility.
		if (activity instanceof MainActivity) {
			backLayout.setVisibility(View.GONE);
		} else if (activity instanceof CartAct) {
			backLayout.setVisibility(View.VISIBLE);
		}
		backLayout.setOnClickListener(this);

		numberText = (TextView) view.findViewById(R.id.tvNumber);
		priceText = (TextView) view.findViewById(R.id.tvPrice);
		balanceButton = (Button) view.findViewById(R.id.btnBalance);
		balanceButton.setOnClickListener(this);

		noDataLayout = (RelativeLayout) view.findViewById(R.id.rltNoData);
		noDataText = (TextView) view.findViewById(R.id.tvNoData);
		noDataText.setText("购物车是空的哦~\n快去买东西吧！");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refreshCartList();
		refreshSummary();
	}

	/**
	 * Totals are read from CartManager rather than from cartItems, so they reflect its state even
	 * before the list is refreshed.
	 */
	final void refreshSummary() {
		numberText.setText(String.valueOf(CartManager.getInstance(activity).getGoodsCount()));
		priceText.setText(AppUtils.convertFloat(CartManager.getInstance(activity).getGoodsPriceSum()));
	}

	/**
	 * Reloads cartItems from CartManager. The summary is refreshed here only for an empty cart;
	 * callers with items call refreshSummary themselves.
	 */
	private void refreshCartList() {
		cartItems.clear();
		cartItems.addAll(CartManager.getInstance(activity).getCartItemList());
		cartAdapter.notifyDataSetChanged();
		if (cartItems.isEmpty()) {
			noDataLayout.setVisibility(View.VISIBLE);
			refreshSummary();
		} else {
			noDataLayout.setVisibility(View.GONE);
		}
	}

	private void requestLatestInfo() {
		// Checkout stays disabled from here until update() gets a 200 response, so balances are
		// not staged from prices that have not been refreshed; a failed response leaves it
		// disabled.
		balanceButton.setEnabled(false);
		progressDialog.setMessage("请稍候…");
		progressDialog.show();
		List<String> goodsIds = CartManager.getInstance(activity).getCartGoodsIds();
		cartHttpUtil.getCartGoodsLatestInfo(goodsIds);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnBalance:
				// Previously staged balances are cleared first, so repeated taps do not stack
				// entries.
				CartManager.getInstance(activity).clearBalance();
				if (!cartItems.isEmpty()) {
					for (CartItem cartItem : cartItems) {
						// flag turns true once any goods line in this market passes the
						// minimum-count check; a market with no such line is not staged.
						boolean flag = false;
						BalanceItem balanceItem = new BalanceItem();
						balanceItem.marketId = cartItem.getMarketId();
						balanceItem.marketName = cartItem.getMarketName();
						balanceItem.carriage = cartItem.getCarriage();
						balanceItem.carriageFreePrice = cartItem.getShippingFree();
						balanceItem.img = cartItem.getMarketAvatar();
						balanceItem.goodses = new ArrayList<>();
						for (Map.Entry<String, GoodsInCart> entry : cartItem.getGoodsMap().entrySet()) {
							GoodsInCart goods = entry.getValue();
							// 是否达到起送数量
							if (goods.getCount() < goods.getMinBuyCount()) {
								ToastUtils.showShortToast(activity, goods.getGoodsName() + "未达到最小购买数量");
								// Skipping only this goods line still lets the market's other
								// qualifying goods go to checkout.
								continue;
							}
							balanceItem.goodsCount += goods.getCount();
							balanceItem.goodses.add(goods);
							float price = goods.getPrice();
							// Each line is rounded half-up to two decimals before it is added. For
							// example, count 3 at price 2.5 gives 7.5, which becomes 7.50, so
							// priceSum grows by 7.5. new BigDecimal(double) keeps the exact binary
							// value of the product before rounding.
							double sum = goods.getCount() * price;
							BigDecimal bigDecimal = new BigDecimal(sum);
							balanceItem.priceSum += bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

							flag = true;
						}
						if (flag) {
							CartManager.getInstance(activity).addBalance(balanceItem);
						}
					}

					// BalanceAct opens when a market with a valid goods was staged.
					if (!CartManager.getInstance(activity).getBalances().isEmpty()) {
						Intent intent = new Intent(activity, BalanceAct.class);
						activity.startActivity(intent);
					}
				} else {
					ToastUtils.showShortToast(activity, "购物车为空");
				}
				break;
			case R.id.rltBack:
				activity.finish();
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CartFrag");
		refreshCartList();
		// The server request is skipped for an empty cart or while the fragment is hidden behind
		// another tab; onHiddenChanged issues it once the fragment is shown.
		if (!cartItems.isEmpty() && !isHidden()) {
			refreshSummary();
			requestLatestInfo();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CartFrag");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refreshCartList();
			refreshSummary();
			if (!cartItems.isEmpty()) {
				requestLatestInfo();
			}
		}
	}

	/**
	 * Runs when CartHttpUtil notifies. Every response closes the dialog first. On 200, CartManager
	 * is refreshed with the server's market list and the view is redrawn. Any other result goes to
	 * handleFailedResult with no login listener.
	 */
	@Override
	public void update(Observable o, Object data) {
		progressDialog.dismiss();
		ECartInfo e = (ECartInfo) data;
		if (e != null && e.getState() == 200) {
			CartManager.getInstance(activity).refresh(e.getResult().getCartMarkets());
			refreshCartList();
			refreshSummary();
			balanceButton.setEnabled(true);
		} else {
			handleFailedResult(e, null);
		}
	}
}
