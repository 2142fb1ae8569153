/*
 * Shows the checkout screen for the cart's balance items, lets the user pick a delivery address
 * and time, and submits the order. onCreate registers the activity as observer of the address and
 * order HTTP helpers, builds the list with an address header, then loads balances from CartManager
 * and the default address. Checkout first fetches market info. The update callback receives it,
 * checks business hours or business state, and calls placeOrder, whose result comes back to update
 * and opens payment or the cart detail screen. The first goods of the first balance item supplies
 * the location, delivery range, manage type and market id, so at least one item with one goods is
 * required.
 */
package com.obdera.act;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.act.LoginAct.LoginListener;
import com.obdera.adapter.BalanceListAdapter;
import com.obdera.bean.Address;
import com.obdera.bean.BalanceItem;
import com.obdera.bean.CartToSend;
import com.obdera.bean.entity.EDefaultAddress;
import com.obdera.bean.entity.EMarketInfo;
import com.obdera.bean.entity.EOrderPlace;
import com.obdera.bean.entity.EOrderPlace.GoodsInfo;
import com.obdera.constant.Flags;
import com.obdera.data.CartManager;
import com.obdera.data.OrderFailedManager;
import com.obdera.http.AddressHttpUtil;
import com.obdera.http.OrderHttpUtil;
import com.obdera.util.AppUtils;
import com.obdera.util.TimeUtil;
import com.obdera.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 用户下单结算界面
 */
public class BalanceAct extends BaseAct implements OnClickListener, Observer {

	private TextView titleView, userNameView, telView, addressView, noDataView,
			carriageView, numberView, priceView;
	private ImageView arrowView;
	private RelativeLayout backLayout, userLayout, noDataLayout;
	private LinearLayout addressLayout;
	private Button balanceButton;
	private ListView balanceListView;
	private List<BalanceItem> balances;
	/**
	 * Summed over all balance items in loadBalances; carriageTotal is later replaced by the
	 * market's carriage when market info arrives.
	 */
	private float carriageTotal = 0, priceTotal = 0;
	/**
	 * Delivery time in milliseconds set in chooseSendTime, either the current time or the
	 * adapter's chosen time.
	 */
	private long sendTime;
	BalanceListAdapter adapter;
	/**
	 * Chosen delivery address; null means none is chosen, which blocks checkout and shows the
	 * choose-address hint in the header.
	 */
	Address address;
	private AddressHttpUtil addressUtil;
	private OrderHttpUtil orderUtil;
	/**
	 * Set through setReSetTimeListener and called when the user taps reselect in the time confirm
	 * dialog.
	 */
	ReSetTimeListener reSetTimeListener;
	/**
	 * Set from the market's shipping-free value when market info arrives.
	 */
	private float shippingFreePrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_balance);
		// Both helpers notify this activity through update, which tells them apart by their class.
		addressUtil = new AddressHttpUtil(this);
		addressUtil.addObserver(this);
		orderUtil = new OrderHttpUtil(this);
		orderUtil.addObserver(this);
		initViews();
		// Views must exist before loadBalances, because it writes the totals and may refresh the
		// address header.
		loadBalances();
	}

	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.rltBack);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("确认订单");
		balanceListView = (ListView) findViewById(R.id.lvBalance);
		balances = new ArrayList<BalanceItem>();
		adapter = new BalanceListAdapter(this, balances);
		// The address area is a list header so it scrolls with the goods, and it is added before
		// setAdapter is called.
		View header = View.inflate(this, R.layout.header_balance_list, null);
		userLayout = (RelativeLayout) header.findViewById(R.id.rltUser);
		addressLayout = (LinearLayout) header.findViewById(R.id.lltAddress);
		arrowView = (ImageView) header.findViewById(R.id.ivArrow);
		userNameView = (TextView) header.findViewById(R.id.tvUserName);
		telView = (TextView) header.findViewById(R.id.tvTel);
		addressView = (TextView) header.findViewById(R.id.tvAddress);
		noDataLayout = (RelativeLayout) header.findViewById(R.id.rltNoData);
		noDataView = (TextView) header.findViewById(R.id.tvNoData);
		ImageView noDataImage = (ImageView) header.findViewById(R.id.ivNoData);
		noDataImage.setVisibility(View.GONE);
		noDataView.setText("点击选择地址");
		balanceListView.addHeaderView(header);
		// Selecting an address needs a logged-in user; otherwise login runs first, and the
		// selection opens only if login left a user.
		header.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 已登录，进入选择收货地址界面
				if (App.getApp().getLoginUser() != null) {
					goToSelectAddress();
				} else {
					// 未登录，登录帐号
					toLogin(new LoginListener() {
						@Override
						public void onSuccess() {
							if (App.getApp().getLoginUser() != null) {
								goToSelectAddress();
							}
						}
					});
				}
			}
		});
		balanceListView.setAdapter(adapter);
		backLayout.setOnClickListener(this);
		numberView = (TextView) findViewById(R.id.tvNumber);
		carriageView = (TextView) findViewById(R.id.tvCarriage);
		priceView = (TextView) findViewById(R.id.tvPrice);
		balanceButton = (Button) findViewById(R.id.btnBalance);
		balanceButton.setOnClickListener(this);
	}

	/**
	 * 进入选择收货地址界面
	 */
	final void goToSelectAddress() {
		Intent intent = new Intent(BalanceAct.this,
				OrderAddressSelectAct.class);
		if (address != null) {
			intent.putExtra("id", address.getId());
		}
		// The first goods' coordinates, delivery range and manage type go to the address screen,
		// while the current address id is sent only when one is chosen.
		intent.putExtra("lng", balances.get(0).goodses.get(0).getLng());
		intent.putExtra("lat", balances.get(0).goodses.get(0).getLat());
		intent.putExtra("deliveryRange", balances
				.get(0).goodses.get(0).getDeliveryRange());
		intent.putExtra("manageType", balances.get(0).goodses.get(0)
				.getManageType());
		// The chosen address comes back in onActivityResult under request code 103.
		startActivityForResult(intent, 103);
	}

	private void loadBalances() {
		// Appends to the same list object the adapter holds, so the adapter sees the items after
		// the notify.
		balances.addAll(CartManager.getInstance(BalanceAct.this).getBalances());
		adapter.notifyDataSetChanged();
		// 计算商品数量和总价格
		int count = 0;
		for (int i = 0, size = balances.size(); i < size; i++) {
			count += balances.get(i).goodsCount;
			priceTotal += balances.get(i).priceSum;
			// Carriage is charged per item only below its free threshold, e.g. priceSum 30 with
			// carriageFreePrice 50 adds carriage 5, so 35 is shown as the total.
			if (balances.get(i).priceSum < balances.get(i).carriageFreePrice) {
				carriageTotal += balances.get(i).carriage;
			}
		}
		numberView.setText(String.valueOf(count));
		// When no carriage is due, the label shows 0 and the total is the goods price alone.
		if (carriageTotal > 0) {
			carriageView.setText(Html.fromHtml("<font color=\"#52585d\">"
					+ "（配送费："
					+ AppUtils.convertFloat(carriageTotal)
					+ " 元）</font>"));
			priceView.setText(AppUtils.convertFloat(priceTotal + carriageTotal));
		} else {
			carriageView
					.setText(Html.fromHtml("<font color=\"#52585d\">（配送费：0 元）</font>"));
			priceView.setText(AppUtils.convertFloat(priceTotal));
		}
		// Runs after the balances are loaded, because the distance check in update reads the first
		// balance item.
		loadDefaultAddress();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rltBack: // 后退
			finish();
			break;
		case R.id.btnBalance:
			// Checkout needs an address and refuses manage type 3; otherwise it requests market
			// info and goes on in update under type 3.
			if (address == null) {
				ToastUtils.showStaticShortToast(BalanceAct.this, "请选择收货地址");
				break;
			}
			if (balances.get(0).goodses.get(0).getManageType() == 3) {
				ToastUtils.showStaticShortToast(this, "体验超市不提供购买服务");
				break;
			}
			orderUtil.getMarketInfo(balances.get(0).marketId);
			// The spinner stays up through the market info request and, when ordering goes ahead,
			// through placeOrder.
			progressDialog.setMessage("请稍候…");
			progressDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 选择配送时间
	 * 
	 * @param startHour
	 *            开始时间
	 * @param endHour
	 *            结束时间
	 */
	private void chooseSendTime(int startHour, int endHour) {
		// 如果下单时间没有传值，代表设置为立即购买
		if (adapter.isTimingSend() == null) {
			// isTimingSend gives the chosen time text, or null for immediate delivery; a set value
			// is turned into milliseconds through TimeUtil.
			sendTime = TimeUtil.getCurrentTime();
		} else {
			sendTime = TimeUtil.dateToLong(TimeUtil.getTime(adapter
					.isTimingSend()));
		}
		// 营业时间是零点到零点，不用比较营业时间
		if (startHour == endHour) {
			// 选定的下单时间比当前时间早
			if (TimeUtil.getCurrentTime() > sendTime) {
				// A time that has already passed asks the user whether to deliver tomorrow
				// instead.
				showConfirmDialog(sendTime);
			} else {
				placeOrder(sendTime);
			}
		}
		// 营业时间不是全天，需要比较营业时间
		else {
			// paseTime is sendTime, possibly moved forward one day for the comparison with
			// business hours; sendTime itself stays unchanged.
			long paseTime = sendTime;
			// 营业时间跨凌晨的时候，选定的时间如果在零点以后需要判断加24小时
			if (endHour < startHour) {
				// 选定下单时间在零点以后
				if (TimeUtil.hh(sendTime) < startHour
						&& TimeUtil.hh(sendTime) < endHour) {
					// Example: hours 20 to 2 and a chosen 01:00 give hour 1, which is below both
					// 20 and 2, so 86400000 ms (one day) is added.
					paseTime += 86400000L;
				}
			}
			// 传入营业开始时间的毫秒数
			long s = TimeUtil.dateToLong(TimeUtil.getTime(startHour + ":00"));
			// 传入营业结束时间的毫秒数
			// 如果营业时间跨凌晨，结束时间需要比开始时间+24小时
			long e;
			// For overnight hours e is pushed one day past s, so hours 20 to 2 span 20:00 to 02:00
			// of the next day and the moved 01:00 falls inside them.
			if (startHour > endHour) {
				e = TimeUtil.dateToLong(TimeUtil.getTime(endHour + ":00")) + 86400000L;
			} else {
				e = TimeUtil.dateToLong(TimeUtil.getTime(endHour + ":00"));
			}
			// 下单时间在营业时间内
			if (s <= paseTime && paseTime <= e) {
				// Before the end hour (after midnight in overnight hours) the chosen time is today's.
				long time = TimeUtil.hh(TimeUtil.getCurrentTime()) < endHour ? sendTime : paseTime;
				// 选定的下单时间比当前时间早
				if (TimeUtil.getCurrentTime() > time) {
					// If the chosen time has already passed, the user is asked to accept next-day
					// delivery.
					showConfirmDialog(time);
				} else {
					placeOrder(time);
				}
			} else {
				// Outside business hours nothing is ordered and the pending spinner is cancelled.
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				ToastUtils.showStaticShortToast(this, "所选时间超出营业时间范围");
			}
		}
	}

	/**
	 * 设置选择时间提示
	 * @param paseTime 所选配送时间
	 */
	final void showConfirmDialog(long paseTime) {
		// The spinner is dismissed first so it does not cover the choice dialog.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		final Dialog dialog = new Dialog(BalanceAct.this, R.style.BottomDialog);
		View dialogView = View.inflate(BalanceAct.this, R.layout.dialog_normal,
				null);
		TextView tvRow1 = (TextView) dialogView.findViewById(R.id.tvRow1);
		TextView tvRow2 = (TextView) dialogView.findViewById(R.id.tvRow2);
		tvRow1.setText("所选时间：" + TimeUtil.hhmm(paseTime) + "   当前时间："
				+ TimeUtil.hhmm(TimeUtil.getCurrentTime()));
		tvRow2.setText("[确定] 订单明天配送\n[重选] 重新选择时间");
		Button btnLeft = (Button) dialogView.findViewById(R.id.btnLeft);
		Button btnRight = (Button) dialogView.findViewById(R.id.btnRight);
		btnLeft.setText("重选");
		btnRight.setText("确定");
		btnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Reselect hands control to the registered reSetTimeListener, and no order is
				// sent.
				reSetTimeListener.onReSet();
			}
		});
		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Confirm sends the same clock time moved to the next day by
				// TimeUtil.getTomorrowTime.
				placeOrder(TimeUtil.getTomorrowTime(paseTime));
			}
		});
		dialog.setContentView(dialogView);
		dialog.show();
	}

	/**
	 * 声明接口
	 * 
	 */
	public interface ReSetTimeListener {
		public void onReSet();
	}

	/**
	 * 定义接口引用
	 * @param reSetTimeListener 重选时间监听器
	 */
	public void setReSetTimeListener(ReSetTimeListener reSetTimeListener) {
		this.reSetTimeListener = reSetTimeListener;
	}

	/**
	 * 加载帐号默认送货地址
	 */
	final void loadDefaultAddress() {
		// A logged-in user's default address arrives later in update as an AddressHttpUtil result;
		// without login the empty header is shown.
		if (App.getApp().getLoginUser() != null) { // 已登录，获取帐号默认送货地址
			progressDialog.setMessage("请稍候…");
			progressDialog.show();
			addressUtil.getDefaultAddress();
		} else { // 未登录，刷新地址视图
			refreshAddressView();
		}
	}

	/**
	 * 提交订单进行结算
	 * @param paseTime 配送时间
	 */
	final void placeOrder(long paseTime) {
		// Reuses the spinner if it is already showing, and makes it non-cancelable so back cannot
		// dismiss it while the order is sent.
		if (!progressDialog.isShowing()) {
			progressDialog.setMessage("请稍候…");
			progressDialog.show();
		}
		progressDialog.setCancelable(false);
		// Builds the request from the first balance item's market only and attaches that item's
		// user message; address must be non-null here.
		CartToSend.MarketOrder order = CartManager
				.getInstance(BalanceAct.this).getGoodsToSend(
						balances.get(0).marketId);
		order.setUserMsg(balances.get(0).userMsg);
		orderUtil.placeOrder(address.getId(), paseTime, order);
	}

	/**
	 * 刷新地址视图
	 */
	private void refreshAddressView() {
		// Without an address, the user, address and arrow views become invisible and the
		// choose-address hint shows.
		if (address == null) {
			userLayout.setVisibility(View.INVISIBLE);
			addressLayout.setVisibility(View.INVISIBLE);
			arrowView.setVisibility(View.INVISIBLE);
			noDataLayout.setVisibility(View.VISIBLE);
		} else {
			userLayout.setVisibility(View.VISIBLE);
			addressLayout.setVisibility(View.VISIBLE);
			arrowView.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
			userNameView.setText("收货人：" + address.getReceiver());
			telView.setText(address.getTelephone());
			addressView.setText("收货地址：" + address.getFullAddress());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtils.cancelToast();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从处理地址的界面返回
		if (requestCode == 103 && resultCode == 104) {
			// Only result code 104 for request 103 carries an address; other results keep the
			// current one.
			address = (Address) data.getSerializableExtra("address");
			refreshAddressView();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent replaces the address with its address extra, which is null when the extra
		// is absent and then shows the empty header.
		address = (Address) intent.getSerializableExtra("address");
		refreshAddressView();
	}

	@Override
	public void update(Observable observable, Object data) {
		// 获取帐号默认地址
		if (observable instanceof AddressHttpUtil) {
			progressDialog.dismiss();
			EDefaultAddress result = (EDefaultAddress) data;
			if (result != null && result.getState() == 200) {
				address = result.getResult().getDeliveryAddress();
				double distance = AppUtils.getDistance(
						balances.get(0).goodses.get(0).getLng(),
						balances.get(0).goodses.get(0).getLat(),
						address.getLongitude(), address.getLatitude());
				// A default address farther from the store than its delivery range is dropped,
				// unless the manage type is 2.
				if (distance > balances.get(0).goodses
						.get(0).getDeliveryRange() && (balances.get(0).goodses
								.get(0).getManageType() != 2)) {
					address = null;

				}
			} else {
				// If the login has expired, the default address is loaded again after re-login.
				handleFailedResult(result, new LoginListener() {
					@Override
					public void onSuccess() {
						loadDefaultAddress();
					}
				});
			}
			// Runs in every case, so a failed or dropped address leaves the empty header showing.
			refreshAddressView();
		}
		// 下单结算
		else if (observable instanceof OrderHttpUtil) {
			Bundle b = (Bundle) data;
			// Type 5 carries the order result and type 3 carries the market info requested in
			// onClick.
			if (b.getInt("type") == 5) { // 下单
				progressDialog.dismiss();
				EOrderPlace result = (EOrderPlace) b.get("result");
				if (result != null && result.getState() == 200) { // 下单成功
					// On success the order flag is raised, this market is removed from the cart,
					// and payment selection opens with the order number and pay ways before this
					// screen finishes.
					Flags.orderChanged = true;
					Intent intent = new Intent(BalanceAct.this,
							PayMethodSelectAct.class);
					intent.putExtra("orderNo", result.getResult().getOrderNo());
					intent.putExtra("payWays", (Serializable) result.getResult()
							.getPayWays());
					CartManager.getInstance(this).deleteMarket(
							balances.get(0).marketId);
					startActivity(intent);
					finish();
				} else if (result != null && result.getResult().getOrderState() == 2) {
					ToastUtils.showShortToast(this, "您的订单中有商品库存不足或已下架，请编辑后再提交");
					List<GoodsInfo> goodses = result.getResult().getGoodsInfoList();
					OrderFailedManager.getInstance().clear();
					for (EOrderPlace.GoodsInfo goods : goodses) {
						OrderFailedManager.getInstance().putGoodsInfo(
								balances.get(0).marketId, goods);
					}
					Intent intent = new Intent(BalanceAct.this,
							CartDetailAct.class);
					intent.putExtra("marketId", balances.get(0).marketId);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				} else { // 下单失败
					// After re-login the order is retried: a timed send either confirms a passed
					// time or orders at that time, and an immediate send orders with 0, without
					// checking business hours again.
					handleFailedResult(result, new LoginListener() {
						@Override
						public void onSuccess() {
							// 重新登录后继续下单
							if (App.getApp().getLoginUser() != null) {
								if (address == null) {
									ToastUtils.showStaticShortToast(
											BalanceAct.this, "请选择收货地址");
									return;
								}
								// 预约下单
								if (!TextUtils.isEmpty(adapter.isTimingSend())) {
									if (TimeUtil.getCurrentTime() > TimeUtil
											.dateToLong(TimeUtil.getTime(adapter
													.isTimingSend()))) {
										showConfirmDialog(TimeUtil
												.dateToLong(TimeUtil
														.getTime(adapter
																.isTimingSend())));
									} else {
										placeOrder(TimeUtil
												.dateToLong(TimeUtil
														.getTime(adapter
																.isTimingSend())));
									}
								} else {
									placeOrder(0);
								}
							}
						}
					});
				}
			} else if (b.getInt("type") == 3) {
				EMarketInfo result = (EMarketInfo) b.get("result");
				if (result != null && result.getState() == 200) {
					// 设置该店铺包邮价格
					shippingFreePrice = result.getResult().getMarket()
							.getShippingFree();
					// 设置该店铺配送费
					carriageTotal = result.getResult().getMarket().getCarriage();
					// 预约下单
					if (!TextUtils.isEmpty(adapter.isTimingSend())) {
						chooseSendTime(result.getResult().getMarket()
								.getStartHour(), result.getResult().getMarket()
								.getEndHour());
					}
					// 立即下单
					else {
						// State 1 orders at once and state 2 offers next-day delivery. Other
						// values send nothing and say so.
						if (result.getResult().getMarket().getBusinessState() == 1) {
							placeOrder(0);
						} else if (result.getResult().getMarket()
								.getBusinessState() == 2) {
							// The spinner is dismissed before the next-day dialog so that dialog
							// stays visible.
							progressDialog.dismiss();
							showNextDayDialog();
						} else {
							progressDialog.dismiss();
							ToastUtils.showStaticShortToast(this, "店铺暂停营业");
						}

					}
				} else {
					progressDialog.dismiss();
					// No retry listener is passed here, so after re-login the user taps checkout
					// again.
					handleFailedResult(result, null);
				}
			}
		}
	}

	/**
	 * 设置第二天配送提示
	 */
	private void showNextDayDialog() {
		final Dialog dialog = new Dialog(BalanceAct.this, R.style.BottomDialog);
		View dialogView = View.inflate(BalanceAct.this, R.layout.dialog_normal,
				null);
		TextView tvRow1 = (TextView) dialogView.findViewById(R.id.tvRow1);
		TextView tvRow2 = (TextView) dialogView.findViewById(R.id.tvRow2);
		tvRow2.setVisibility(View.GONE);
		tvRow1.setText("打烊啦！明天送哦，亲！^_^");
		Button btnLeft = (Button) dialogView.findViewById(R.id.btnLeft);
		Button btnRight = (Button) dialogView.findViewById(R.id.btnRight);
		btnLeft.setText("取消");
		btnRight.setText("确定");
		// Cancel only closes the dialog, while confirm orders with time 0, as an open store does.
		btnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//进行结算，明天配送
				placeOrder(0);
				dialog.dismiss();
			}
		});
		dialog.setContentView(dialogView);
		dialog.show();
	}

}
