/*
 * Binds a list of Address objects to rows that show each full address. The row whose id matches
 * the address stored under the key "currentAddress" gets a selected flag icon, and every other row
 * shows an arrow. The stored address is read once, when the adapter is built, so a later change to
 * it shows only after a new adapter is made.
 */
package com.obdera.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.bean.Address;
import com.obdera.http.AddressHttpUtil;
import com.obdera.util.SPUtils;

import java.util.List;

public class ModifyAddressListAdapter extends BaseAdapter {

	private Context context;
	private List<Address> addresses;
	private Address currentAddress;
	@SuppressWarnings("unused")
	private AddressHttpUtil addressHttpUtil;

	public ModifyAddressListAdapter(Context context, List<Address> addresses, AddressHttpUtil addressHttpUtil) {
		super();
		this.context = context;
		this.addresses = addresses;
		this.addressHttpUtil = addressHttpUtil;
		// Read only here, so every row is compared against this snapshot; if nothing is stored the
		// value is null and no row is flagged.
		currentAddress = (Address) SPUtils.readObject(context, "currentAddress");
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ModifyAddressHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_address, null);
			holder = new ModifyAddressHolder();
			holder.otherAddressText = (TextView) convertView.findViewById(R.id.tvOtherAddress);
			holder.image = (ImageView) convertView.findViewById(R.id.ivImage);
			convertView.setTag(holder);
		} else {
			holder = (ModifyAddressHolder) convertView.getTag();
		}
		Address address = addresses.get(position);
		holder.otherAddressText.setText(address.getFullAddress());
		// A stored address with a null or empty id flags no row, because equals is reached only
		// when the id has text.
		if (currentAddress != null && !TextUtils.isEmpty(currentAddress.getId()) && currentAddress.getId().equals(address.getId())) {
			holder.image.setImageResource(R.drawable.order_address_flag_selected);
		} else {
			holder.image.setImageResource(R.drawable.arrows_right);
		}
		return convertView;
	}
}
