package com.obdera.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.bean.Address;
import com.obdera.util.AppUtils;

import java.util.List;

/**
 * Lists order addresses with receiver, phone, default tag, location state and selection flag. Rows
 * beyond maxDistance from the given point are greyed and marked too far.
 */
public class OrderAddressAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Address> addresses;
	private String selectedAddressId;
	private double latitude;
	private double longitude;

	/**
	 * 最大距离
	 */
	private int maxDistance;

	/**
	 * 显示模式
	 */
	private int displayMode;

	public OrderAddressAdapter(Context context, List<Address> addresses, String selectedAddressId, double latitude, double longitude, int maxDistance, int displayMode) {
		super();
		this.context = context;
		this.addresses = addresses;
		this.selectedAddressId = selectedAddressId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.maxDistance = maxDistance;
		this.displayMode = displayMode;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MixedHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_order_address, parent, false);
			holder = new MixedHolder();
			holder.textOne = (TextView) convertView.findViewById(R.id.tvName);
			holder.textFour = (TextView) convertView.findViewById(R.id.tvAddress);
			holder.textThree = (TextView) convertView.findViewById(R.id.tvDefault);
			holder.textFive = (TextView) convertView.findViewById(R.id.tvLocated);
			holder.imageView = (ImageView) convertView.findViewById(R.id.ivFlag);
			holder.textTwo = (TextView) convertView.findViewById(R.id.tvTel);
			holder.textSix = (TextView) convertView.findViewById(R.id.tvTooFar);
			convertView.setTag(holder);
		} else {
			holder = (MixedHolder) convertView.getTag();
		}
		Address address = (Address) getItem(position);
		// 填入联系人信息
		holder.textOne.setText(address.getReceiver());
		// 填入联系方式
		holder.textTwo.setText(address.getTelephone());
		// 更换位置
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.textTwo.getLayoutParams();
		params.addRule(RelativeLayout.RIGHT_OF, holder.textOne.getId());
		params.leftMargin = AppUtils.dp2px(context, 30.0F);
		holder.textTwo.setLayoutParams(params);
		// 默认地址显示标签
		if (address.getAddressType() == 1) {
			holder.textThree.setVisibility(View.VISIBLE);
		} else {
			holder.textThree.setVisibility(View.GONE);
		}
		// 填入地址
		holder.textFour.setText(address.getFullAddress());
		if (address.isLocated() == true) {
			holder.textFive.setTextColor(context.getResources().getColor(R.color.color_45a9fd));
			holder.textFive.setText("已定位");
		} else {
			holder.textFive.setTextColor(context.getResources().getColor(R.color.color_52585d));
			holder.textFive.setText("未定位");
		}
		// A null or empty selectedAddressId flags no row. INVISIBLE keeps the flag's space.
		if (!TextUtils.isEmpty(selectedAddressId) && selectedAddressId.equals(address.getId())) {
			holder.imageView.setVisibility(View.VISIBLE);
		} else {
			holder.imageView.setVisibility(View.INVISIBLE);
		}
		// A row is too far when its distance is not within maxDistance: with a max of 3000, a
		// distance of 3500 is too far. displayMode 2 never marks rows. The background is set in
		// both branches because recycled rows keep their colour.
		if (!(AppUtils.getDistance(latitude, longitude, address.getLongitude(), address.getLatitude()) <= maxDistance) && displayMode != 2) {
			holder.textSix.setVisibility(View.VISIBLE);
			convertView.setBackgroundColor(context.getResources().getColor(R.color.color_f5f5f5));
		} else {
			holder.textSix.setVisibility(View.GONE);
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		return convertView;
	}
}
