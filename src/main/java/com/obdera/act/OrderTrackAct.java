/*
 * Lists the tracking records of one order, whose number comes from the intent (0 if absent).
 * onCreate builds the list and adapter before sending the request, and OrderHttpUtil delivers the
 * reply to update. update acts only on type 6 and refills the same list the adapter draws from. A
 * failed reply can reissue the request through the LoginListener retry.
 */
package com.obdera.act;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.act.LoginAct.LoginListener;
import com.obdera.adapter.OrderTrackAdapter;
import com.obdera.bean.entity.EOrderTack;
import com.obdera.http.OrderHttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 订单追踪：按时间列出订单（物流、退货、退款）的处理记录，最新的一条在最上面并高亮。
 */
public class OrderTrackAct extends BaseAct implements View.OnClickListener, Observer {

	private RelativeLayout backLayout;
	private TextView titleView;
	private ListView trackListView;

	private long orderNo;
	private OrderHttpUtil orderHttpUtil;
	/**
	 * The same list instance the adapter holds, so it is cleared and refilled rather than
	 * replaced.
	 */
	private List<EOrderTack.OrderTrackDetailVO> details;
	private OrderTrackAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_track);
		orderNo = getIntent().getLongExtra("orderNo", 0);
		orderHttpUtil = new OrderHttpUtil(this);
		orderHttpUtil.addObserver(this);
		initViews();
		requestOrderTrack();
	}

	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.rltBack);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("订单追踪");
		trackListView = (ListView) findViewById(R.id.lvTrack);
		details = new ArrayList<EOrderTack.OrderTrackDetailVO>();
		adapter = new OrderTrackAdapter(this, details);
		trackListView.setAdapter(adapter);
		backLayout.setOnClickListener(this);
	}

	private void requestOrderTrack() {
		progressDialog.show();
		orderHttpUtil.getOrderTrack(orderNo);
	}

	@Override
	public void update(Observable observable, Object data) {
		Bundle b = (Bundle) data;
		// Replies of other types return before the progress dialog is dismissed.
		if (b.getInt("type") != 6) {
			return;
		}
		progressDialog.dismiss();
		EOrderTack result = (EOrderTack) b.getSerializable("result");
		if (result != null && result.getState() == 200) {
			details.clear();
			// A reply with no body or no details leaves the list empty.
			if (result.getResult() != null && result.getResult().getOrderTrackDetails() != null) {
				details.addAll(result.getResult().getOrderTrackDetails());
			}
			adapter.notifyDataSetChanged();
			// The empty view is attached only after a successful load, so the no-data text does
			// not appear while the first request is pending.
			trackListView.setEmptyView(findViewById(R.id.tvNoData));
		} else {
			handleFailedResult(result, new LoginListener() {
				@Override
				public void onSuccess() {
					requestOrderTrack();
				}
			});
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
