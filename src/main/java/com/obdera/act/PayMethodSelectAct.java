/*
 * Shows the payment ways for an order and starts the one tapped. The list comes from the "payWays"
 * extra when present, and otherwise from getPayMethod. A tap on an available entry records
 * payCode, then sends daoFu for code 5 or getPayInfo for codes 3 and 4. update handles type 1 (the
 * list), type 2 (cash on delivery) and type 3 (pay info). For type 3 the stored payCode and the
 * returned payInfo go to BillingStandIn.pay. Both successful paths end in toOrderComplete.
 */
package com.obdera.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.act.LoginAct.LoginListener;
import com.obdera.adapter.PayMethodAdapter;
import com.obdera.bean.PayMethod;
import com.obdera.bean.entity.EPayInfo;
import com.obdera.bean.entity.EPayMethod;
import com.obdera.bean.entity.Entity;
import com.obdera.constant.Flags;
import com.obdera.http.PayHttpUtil;
import com.obdera.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import pay.BillingStandIn;

/**
 * 选择支付方式：支付宝(3)、微信支付(4)在线支付，货到付款(5)。BalanceAct 下单后带上 payWays，
 * 从订单进入时只有 orderNo，支付方式向服务器获取。
 */
public class PayMethodSelectAct extends BaseAct implements View.OnClickListener, Observer {

	private RelativeLayout backLayout;
	private TextView titleView;
	private ListView payMethodListView;

	private long orderNo;
	private List<PayMethod> payMethods;
	private PayMethodAdapter adapter;
	private PayHttpUtil payHttpUtil;
	// 正在支付的方式
	private int payCode;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pay_method_select);
		orderNo = getIntent().getLongExtra("orderNo", 0);
		payHttpUtil = new PayHttpUtil(this);
		payHttpUtil.addObserver(this);
		initViews();
		// A supplied list is shown as is, and no request is sent.
		List<PayMethod> payWays = (List<PayMethod>) getIntent().getSerializableExtra("payWays");
		if (payWays != null) {
			payMethods.addAll(payWays);
			adapter.notifyDataSetChanged();
		} else {
			loadPayMethods();
		}
	}

	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.rltBack);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("选择支付方式");
		payMethodListView = (ListView) findViewById(R.id.lvPayMethod);
		payMethods = new ArrayList<PayMethod>();
		adapter = new PayMethodAdapter(this, payMethods);
		payMethodListView.setAdapter(adapter);
		payMethodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PayMethod payMethod = payMethods.get(position);
				// Unavailable ways are greyed with their reason and cannot be chosen.
				if (payMethod.getAvailable() != 1) {
					return;
				}
				payCode = payMethod.getPayCode();
				// A code other than 3, 4 or 5 only updates payCode and sends nothing.
				if (payCode == 5) {
					// 货到付款
					progressDialog.show();
					payHttpUtil.daoFu(orderNo);
				} else if (payCode == 3 || payCode == 4) {
					// 支付宝、微信：先取支付信息
					progressDialog.show();
					payHttpUtil.getPayInfo(orderNo);
				}
			}
		});
		backLayout.setOnClickListener(this);
	}

	private void loadPayMethods() {
		progressDialog.show();
		payHttpUtil.getPayMethod(orderNo);
	}

	private void toOrderComplete() {
		// The flag is set before leaving, and finish() after startActivity keeps this page out of
		// the back stack.
		Flags.orderChanged = true;
		startActivity(new Intent(this, OrderCompleteAct.class));
		finish();
	}

	@Override
	public void update(Observable observable, Object data) {
		progressDialog.dismiss();
		Bundle b = (Bundle) data;
		int type = b.getInt("type");
		if (type == 1) { // 支付方式列表
			EPayMethod result = (EPayMethod) b.getSerializable("result");
			if (result != null && result.getState() == 200) {
				payMethods.clear();
				if (result.getResult() != null && result.getResult().getPayWays() != null) {
					payMethods.addAll(result.getResult().getPayWays());
				}
				adapter.notifyDataSetChanged();
			} else {
				// Only a failed list load retries on onSuccess; the payment replies pass a null
				// listener.
				handleFailedResult(result, new LoginListener() {
					@Override
					public void onSuccess() {
						loadPayMethods();
					}
				});
			}
		} else if (type == 2) { // 货到付款
			Entity result = (Entity) b.getSerializable("result");
			if (result != null && result.getState() == 200) {
				toOrderComplete();
			} else {
				handleFailedResult(result, null);
			}
		} else if (type == 3) { // 在线支付信息
			EPayInfo result = (EPayInfo) b.getSerializable("result");
			if (result != null && result.getState() == 200) {
				// A reply with no body passes a null payInfo on to the payment call.
				String payInfo = result.getResult() == null ? null : result.getResult().getPayInfo();
				// The call returns whether payment finished; false leaves this page open so
				// another way can be chosen.
				if (BillingStandIn.pay(payCode, payInfo)) {
					ToastUtils.showStaticShortToast(this, "支付成功");
					toOrderComplete();
				} else {
					// The order stays unpaid; it can be paid later from the order list.
					ToastUtils.showStaticShortToast(this, "支付未完成");
				}
			} else {
				handleFailedResult(result, null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rltBack:
			finish();
			break;
		default:
			break;
		}
	}
}
