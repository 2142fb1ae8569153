/*
 * Shows one order, identified by the "orderNo" extra, and offers the actions its state allows.
 * onCreate registers as an observer of OrderHttpUtil and requests the detail. update() handles
 * response type 4 by storing the order and calling bindOrderData. It handles type 7, a cancel, by
 * setting Flags.orderChanged and requesting the detail again. The field order is null until the
 * first successful type 4 response, and both click handlers read it. Back navigation returns to
 * the order list when the screen was opened from a push.
 */
package com.obdera.act;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.adapter.OrderDetailGoodsAdapter;
import com.obdera.bean.Order;
import com.obdera.bean.Order.OrderGoods;
import com.obdera.bean.entity.EOrderDetail;
import com.obdera.bean.entity.Entity;
import com.obdera.constant.Flags;
import com.obdera.http.OrderHttpUtil;
import com.obdera.util.AppUtils;
import com.obdera.util.TimeUtil;
import com.obdera.util.ToastUtils;
import com.obdera.view.MyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * 订单详情
 */

public class OrderDetailAct extends BaseAct implements View.OnClickListener,
		Observer {

	private RelativeLayout backLayout;
	private TextView actionView;
	private TextView stateView;
	private ScrollView mainScrollView;
	private TextView orderIdView;
	private RelativeLayout userLayout;
	private LinearLayout addressLayout;
	private TextView userNameView;
	private TextView telView;
	private TextView addressView;
	private TextView marketTitleView;
	private TextView goodsCountView;
	private TextView priceSumView;
	private TextView carriageView;
	private TextView deliveryTimeView;
	private TextView msgView;
	private MyListView balanceItemList;
	private List<OrderGoods> goodsList;
	private OrderDetailGoodsAdapter goodsAdapter;
	private TextView goodsPriceSumView;
	private TextView discountView;// 优惠
	private TextView carriagePriceView;
	private TextView realPriceView;
	private TextView timeView;
	private Button actionButton;
	private TextView payWayView;//付款方式
	/**
	 * Formats a scheduled delivery time; Locale.CHINA fixes the output regardless of device
	 * locale.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm",
			Locale.CHINA);
	long orderNo;
	OrderHttpUtil orderHttpUtil;
	/**
	 * Set only in update() on a successful type 4 response, and replaced on each later one.
	 */
	private Order order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_detail);
		// Defaults to 0 when the extra is absent; that 0 is then sent to getOrderDetail.
		orderNo = getIntent().getLongExtra("orderNo", 0);
		orderHttpUtil = new OrderHttpUtil(this);
		// The observer is registered before requestOrderDetail runs, so the response is delivered
		// to update().
		orderHttpUtil.addObserver(this);
		initViews();
		requestOrderDetail();
	}

	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.rltBack);
		actionView = (TextView) findViewById(R.id.tvAction);
		stateView = (TextView) findViewById(R.id.tvState);

		mainScrollView = (ScrollView) findViewById(R.id.svMain);
		// 订单号
		orderIdView = (TextView) findViewById(R.id.tvOrderId);

		// 收货人
		userLayout = (RelativeLayout) findViewById(R.id.rltUser);
		addressLayout = (LinearLayout) findViewById(R.id.lltAddress);
		userNameView = (TextView) findViewById(R.id.tvUserName);
		telView = (TextView) findViewById(R.id.tvTel);
		addressView = (TextView) findViewById(R.id.tvAddress);

		// 市场
		marketTitleView = (TextView) findViewById(R.id.tvMarketTitle);
		goodsCountView = (TextView) findViewById(R.id.tvGoodsCount);
		priceSumView = (TextView) findViewById(R.id.tvPriceSum);
		carriageView = (TextView) findViewById(R.id.tvCarriage);
		deliveryTimeView = (TextView) findViewById(R.id.tvDeliveryTimeData);
		msgView = (TextView) findViewById(R.id.tvMsgData);

		balanceItemList = (MyListView) findViewById(R.id.lvBalanceItem);
		goodsPriceSumView = (TextView) findViewById(R.id.tvGoodsPriceSumData);
		discountView = (TextView) findViewById(R.id.tvDiscountData);
		carriagePriceView = (TextView) findViewById(R.id.tvCarriagePriceData);
		realPriceView = (TextView) findViewById(R.id.tvPriceReal);

		timeView = (TextView) findViewById(R.id.tvTime);
		actionButton = (Button) findViewById(R.id.btnAction);
		payWayView = (TextView)findViewById(R.id.tvPayWay);
		
		// Shared with goodsAdapter and refilled in place by bindOrderData.
		goodsList = new ArrayList<OrderGoods>();
		goodsAdapter = new OrderDetailGoodsAdapter(this, goodsList);
		balanceItemList.setAdapter(goodsAdapter);

		backLayout.setOnClickListener(this);
		actionView.setOnClickListener(this);
		actionButton.setOnClickListener(this);
	}

	private void requestOrderDetail() {
		// The same progress dialog is reused by the cancel flow, which shows it without setting a
		// message, so this text carries over.
		progressDialog.setMessage("请稍候…");
		progressDialog.show();
		orderHttpUtil.getOrderDetail(orderNo);
	}

	/**
	 * Requires order to be non-null. States 1 to 9 set the status label, its background and the
	 * bottom button text. A state outside 1 to 9 leaves those views as they were. actionView is
	 * made visible only for state 3 paid with payWay 5 (cancel) and for state 5 (logistics);
	 * onClick tells the two apart with the same test.
	 */
	private void bindOrderData() {
		// 已付款
		if (order.getState() == 2) {
			actionView.setVisibility(View.GONE);
			stateView.setText("已付款");
			stateView.setBackgroundResource(R.drawable.order_state_blue);
			actionButton.setText("订单追踪");
			actionButton.setBackgroundResource(R.drawable.sel_foot_btn);
			// 待配送
		} else if (order.getState() == 3) {
			stateView.setText("待配送");
			stateView.setBackgroundResource(R.drawable.order_state_blue);
			actionButton.setText("订单追踪");
			actionButton.setBackgroundResource(R.drawable.sel_foot_btn);
			// Cancelling is offered only for payWay 5, which is labelled cash on delivery below.
			if (order.getPayWay() == 5) {
				actionView.setVisibility(View.VISIBLE);
				actionView.setText("取消订单");
			} else {
				actionView.setVisibility(View.GONE);
			}
			// 配送中
		} else if (order.getState() == 4) {
			actionView.setVisibility(View.GONE);
			stateView.setText("配送中");
			stateView.setBackgroundResource(R.drawable.order_state_blue);
			actionButton.setText("订单追踪");
			actionButton.setBackgroundResource(R.drawable.sel_foot_btn);
			// 已完成
		} else if (order.getState() == 5) {
			actionView.setVisibility(View.VISIBLE);
			actionView.setText("查看物流");
			stateView.setText("已完成");
			stateView.setBackgroundResource(R.drawable.order_state_blue);
			actionButton.setText("再次购买");
			actionButton.setBackgroundResource(R.drawable.sel_foot_btn);
			// 未付款
		} else if (order.getState() == 1) {
			actionView.setVisibility(View.GONE);
			stateView.setText("未付款");
			stateView.setBackgroundResource(R.drawable.order_state_red);
			actionButton.setText("立即支付");
			actionButton.setBackgroundResource(R.drawable.sel_btn_del_addr);
			// 退货中
		} else if (order.getState() == 6) {
			actionView.setVisibility(View.GONE);
			stateView.setText("退货中");
			stateView.setBackgroundResource(R.drawable.order_state_gray);
			actionButton.setText("退货追踪");
			actionButton.setBackgroundResource(R.drawable.sel_foot_btn);
			// 退款中
		} else if (order.getState() == 7) {
			actionView.setVisibility(View.GONE);
			stateView.setText("退款中");
			stateView.setBackgroundResource(R.drawable.order_state_gray);
			actionButton.setText("退款追踪");
			actionButton.setBackgroundResource(R.drawable.sel_foot_btn);
			// 已退款
		} else if (order.getState() == 8) {
			actionView.setVisibility(View.GONE);
			stateView.setText("已退款");
			stateView.setBackgroundResource(R.drawable.order_state_gray);
			actionButton.setText("再次购买");
			actionButton.setBackgroundResource(R.drawable.sel_foot_btn);
			// 已取消
		} else if (order.getState() == 9) {
			actionView.setVisibility(View.GONE);
			stateView.setText("已取消");
			stateView.setBackgroundResource(R.drawable.order_state_gray);
			actionButton.setText("再次购买");
			actionButton.setBackgroundResource(R.drawable.sel_foot_btn);
		}

		orderIdView.setText("订单号：" + order.getOrderNo());
		userLayout.setVisibility(View.VISIBLE);
		addressLayout.setVisibility(View.VISIBLE);
		userNameView.setText("收货人：" + order.getOrderDeliveryAddress().getReceiver());
		telView.setText(order.getOrderDeliveryAddress().getTel());
		addressView.setText("收货地址：" + order.getOrderDeliveryAddress().getAddress());

		marketTitleView.setText(order.getOrderMarket().getName());
		// Adds the buy counts of all goods lines, e.g. lines with counts 3 and 1 give 4.
		int sumCount = 0;
		for (OrderGoods item : order.getOrderGoodsList()) {
			sumCount += item.getBuyCount();
		}
		goodsCountView.setText(Html.fromHtml("<font color=\"#a5a9ad\">商品总数："
				+ "</font><font color=\"#45a9fd\">" + sumCount + "</font>"));
		// The goods subtotal is derived as total minus carriage, e.g. total 25.5 and carriage 5
		// give 20.5 before AppUtils.convertFloat formats it.
		priceSumView.setText(Html.fromHtml("<font color=\"#a5a9ad\">商品总价："
				+ "</font><font color=\"#ff4a79\">"
				+ AppUtils.convertFloat(order.getTotalPrice()
						- order.getCarriage())
				+ "</font><font color=\"#a5a9ad\"> 元</font>"));
		carriageView.setText(Html.fromHtml("<font color=\"#a5a9ad\">配送费："
				+ "</font><font color=\"#ff4a79\">"
				+ AppUtils.convertFloat(order.getCarriage())
				+ "</font><font color=\"#a5a9ad\"> 元</font>"));

		// 配送方式
		if (0 == order.getDeliveryAppointmentTime()) {
			deliveryTimeView.setText("立即配送");
		} else {
			deliveryTimeView.setText("定时配送 "
					+ dateFormat.format(new Date(order.getDeliveryAppointmentTime())));
		}
        //付款方式
		if(order.getPayWay() == 3){
			payWayView.setText("支付宝");
		}else if(order.getPayWay() == 4){
			payWayView.setText("微信支付");
		}else if(order.getPayWay() == 5){
			payWayView.setText("货到付款");
		}
		
		msgView.setText(order.getUserMsg());
		// Clearing first keeps a re-bind after a cancel from duplicating goods lines.
		goodsList.clear();
		goodsList.addAll(order.getOrderGoodsList());
		goodsAdapter.notifyDataSetChanged();

		goodsPriceSumView.setText("￥"
				+ AppUtils.convertFloat(order.getTotalPrice()
						- order.getCarriage()));
		carriagePriceView.setText("￥"
				+ AppUtils.convertFloat(order.getCarriage()));
		// The paid amount is the full total, carriage included, so it equals the subtotal plus
		// carriage shown above.
		realPriceView.setText("￥"
				+ AppUtils.convertFloat(order.getTotalPrice()));
		timeView.setText("下单时间："
				+ TimeUtil.longToTime(order.getTime()));
	}

	@Override
	public void update(Observable observable, Object data) {
		progressDialog.dismiss();
		Bundle bundle = (Bundle) data;
		int type = bundle.getInt("type");
		// Type 4 is the detail response and type 7 the cancel response; other types only dismiss
		// the dialog.
		if (type == 4) {// 订单详情
			EOrderDetail result = (EOrderDetail) bundle.getSerializable("result");
			if (null != result && result.getState() == 200) {
				order = result.getResult().getOrder();
				bindOrderData();
			} else {
				handleFailedResult(result, null);
			}
		} else if (type == 7) {// 取消订单
			Entity result = (Entity) bundle.getSerializable("result");
			if (null != result && result.getState() == 200) {
				ToastUtils.showStaticShortToast(this, "订单取消成功");
				// Flags.orderChanged is a static flag that stays set after this screen closes.
				Flags.orderChanged = true;
				// Fetching again lets the status, buttons and actions re-render from whatever
				// state the server now reports.
				requestOrderDetail();
			}else {
				handleFailedResult(result, null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rltBack:// 返回
			goBack();
			break;
		case R.id.tvAction:// 取消订单or查看物流
			// This is the same condition under which bindOrderData labels the control as cancel.
			// Otherwise the control is visible only for state 5, where it opens order tracking.
			if (order.getState() == 3
					&& order.getPayWay() == 5) {
				// 取消订单
				showCancelDialog();
			} else {
				Intent logisticsIntent = new Intent(this, OrderTrackAct.class);
				logisticsIntent.putExtra("orderNo", orderNo);
				startActivity(logisticsIntent);
			}
			break;
		case R.id.btnAction:
			// Clicks before the detail has loaded are ignored.
			if (null != order) {
				onStateButtonClick();
			}
			break;
		}
	}

	/*
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat count check keeps a held back key from calling goBack more than once.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * When launched from a push, the order list is started with CLEAR_TOP and "fromPush", so its
	 * own back key then leads on to MainActivity. In every case this screen finishes.
	 */
	private void goBack() {
		if (getIntent().getBooleanExtra("fromPush", false)) {
			Intent intent = new Intent(OrderDetailAct.this, OrderListAct.class);
			intent.putExtra("fromPush", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * A bottom dialog with a single message row. The left button only closes it. The right button
	 * closes it, shows the progress dialog and sends cancelOrder, whose reply arrives in update()
	 * as type 7.
	 */
	private void showCancelDialog() {
		final Dialog dialog = new Dialog(this, R.style.BottomDialog);
		View contentView = View.inflate(this, R.layout.dialog_normal, null);
		TextView rowTwoView = (TextView) contentView.findViewById(R.id.tvRow2);
		TextView rowOneView = (TextView) contentView.findViewById(R.id.tvRow1);
		rowTwoView.setVisibility(View.GONE);
		rowOneView.setText("确定要取消此订单？");
		Button btnLeft = (Button) contentView.findViewById(R.id.btnLeft);
		Button btnRight = (Button) contentView.findViewById(R.id.btnRight);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				progressDialog.show();
				orderHttpUtil.cancelOrder(orderNo);
			}
		});
		dialog.setContentView(contentView);
		dialog.show();
	}

	/**
	 * 按订单状态处理底部按钮点击；退款中不做处理
	 */

	private void onStateButtonClick() {
		// States 2, 3, 4 and 6 open OrderTrackAct. States 5, 8 and 9 reopen the order's market by
		// id and name. State 1 opens payment method selection. Any other state does nothing.
		if (order.getState() == 2) {
			// 已付款
			Intent logisticsIntent = new Intent(this, OrderTrackAct.class);
			logisticsIntent.putExtra("orderNo", orderNo);
			startActivity(logisticsIntent);
		} else if (order.getState() == 3) {
			// 待配送
			Intent logisticsIntent = new Intent(this, OrderTrackAct.class);
			logisticsIntent.putExtra("orderNo", orderNo);
			startActivity(logisticsIntent);
		} else if (order.getState() == 4) {
			// 配送中
			Intent logisticsIntent = new Intent(this, OrderTrackAct.class);
			logisticsIntent.putExtra("orderNo", orderNo);
			startActivity(logisticsIntent);
		} else if (order.getState() == 5) {
			// 已完成
			Intent buyAgainIntent = new Intent(this, MarketIndexAct.class);
			buyAgainIntent.putExtra("marketId", order.getOrderMarket()
					.getMarketId());
			buyAgainIntent.putExtra("marketName", order.getOrderMarket()
					.getName());
			startActivity(buyAgainIntent);
		} else if (order.getState() == 1) {
			// 未付款
			Intent returnIntent = new Intent(this, PayMethodSelectAct.class);
			returnIntent.putExtra("orderNo", orderNo);
			startActivity(returnIntent);
		} else if (order.getState() == 6) {
			// 退货中
			Intent logisticsIntent = new Intent(this, OrderTrackAct.class);
			logisticsIntent.putExtra("orderNo", orderNo);
			startActivity(logisticsIntent);
		} else if (order.getState() == 8) {
			// 已退款
			Intent buyAgainIntent = new Intent(this, MarketIndexAct.class);
			buyAgainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			buyAgainIntent.putExtra("marketId", order.getOrderMarket()
					.getMarketId());
			buyAgainIntent.putExtra("marketName", order.getOrderMarket()
					.getName());
			startActivity(buyAgainIntent);
		} else if (order.getState() == 9) {
			// 已取消 再次购买
			Intent buyAgainIntent = new Intent(this, MarketIndexAct.class);
			buyAgainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			buyAgainIntent.putExtra("marketId", order.getOrderMarket()
					.getMarketId());
			buyAgainIntent.putExtra("marketName", order.getOrderMarket()
					.getName());
			startActivity(buyAgainIntent);
		}
	}

}
