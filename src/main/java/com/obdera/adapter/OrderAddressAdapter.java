/*
 * Binds order address choices to rows that show the receiver, telephone, full address, a default
 * tag, a located status and a selected flag. A row is greyed and marked too far when the distance
 * from AppUtils.getDistance, measured from the adapter's reference latitude and longitude, is not
 * within maxDistance, unless displayMode is 2. The selected id, reference point, limit and mode
 * are fixed at construction, so changing any of them needs a new adapter.
 */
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

public class OrderAddressAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Address> addresses;
	/**
	 * Compared with each address id; a null or empty value selects no row.
	 */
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
		OrderAddressHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_order_address, parent, false);
			holder = new OrderAddressHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
			holder.addressText = (TextView) convertView.findViewById(R.id.tvAddress);
			holder.defaultText = (TextView) convertView.findViewById(R.id.tvDefault);
			holder.locatedText = (TextView) convertView.findViewById(R.id.tvLocated);
			holder.flagImage = (ImageView) convertView.findViewById(R.id.ivFlag);
			holder.telText = (TextView) convertView.findViewById(R.id.tvTel);
			holder.tooFarText = (TextView) convertView.findViewById(R.id.tvTooFar);
			convertView.setTag(holder);
		} else {
			holder = (OrderAddressHolder) convertView.getTag();
		}
		Address address = (Address) getItem(position);
		// 填入联系人信息
		holder.nameText.setText(address.getReceiver());
		// 填入联系方式
		holder.telText.setText(address.getTelephone());
		// 更换位置
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.telText.getLayoutParams();
		params.addRule(RelativeLayout.RIGHT_OF, holder.nameText.getId());
		params.leftMargin = AppUtils.dp2px(context, 30.0F);
		holder.telText.setLayoutParams(params);
		// 默认地址显示标签
		if (address.getAddressType() == 1) {
			holder.defaultText.setVisibility(View.VISIBLE);
		} else {
			holder.defaultText.setVisibility(View.GONE);
		}
		// 填入地址
		holder.addressText.setText(address.getFullAddress());
		if (address.isLocated() == true) {
			holder.locatedText.setTextColor(context.getResources().getColor(R.color.color_45a9fd));
			holder.locatedText.setText("已定位");
		} else {
			holder.locatedText.setTextColor(context.getResources().getColor(R.color.color_52585d));
			holder.locatedText.setText("未定位");
		}
		if (!TextUtils.isEmpty(selectedAddressId) && selectedAddressId.equals(address.getId())) {
			holder.flagImage.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the flag's space in the layout for unselected rows.
			holder.flagImage.setVisibility(View.INVISIBLE);
		}
		// Written as a negated <= so that a NaN distance also counts as too far. Example: with
		// maxDistance 3000 and displayMode 1, a distance of 3500 shows the tag and the grey
		// background, while in displayMode 2 it never does. The background is set in both branches
		// because rows are recycled.
		if (!(AppUtils.getDistance(latitude, longitude, address.getLongitude(), address.getLatitude()) <= maxDistance) && displayMode != 2) {
			holder.tooFarText.setVisibility(View.VISIBLE);
			convertView.setBackgroundColor(context.getResources().getColor(R.color.color_f5f5f5));
		} else {
			holder.tooFarText.setVisibility(View.GONE);
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		return convertView;
	}
}
