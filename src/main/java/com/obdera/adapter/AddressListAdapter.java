/*
 * Binds a list of Address objects to list rows, choosing one of two row layouts per item. Items
 * with addressType 1 use the default layout and show the receiver name alone; all others use the
 * normal layout with a receiver label prefix. getItemViewType drives both the layout choice in
 * getView and the list's view recycling. Every row also shows phone, full address and a
 * located/not-located marker in one of two colours.
 */
package com.obdera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.bean.Address;

import java.util.List;

public class AddressListAdapter extends BaseAdapter{
	
	private Context context;
	private List<Address> addresses;
	/**
	 * Type values must stay in 0 to getViewTypeCount()-1, here 0 and 1.
	 */
	private final int viewTypeDefault = 0;
	private final int viewTypeNormal = 1;
	
	public AddressListAdapter(Context context,List<Address> addresses) {
		super();
		this.context = context;
		this.addresses = addresses;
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
		// The position doubles as the id, so ids do not stay with an address after the list
		// changes.
		return position;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	/**
	 * Holds only the most recent computed type; getView uses the returned value, not this field.
	 */
	private int currentViewType;
	@Override
	public int getItemViewType(int position) {
		// intValue() unboxes the Integer type; 1 maps to the default layout, any other value to
		// the normal one.
		if(addresses.get(position).getAddressType().intValue()==1){
			currentViewType = viewTypeDefault;
		}else{
			currentViewType = viewTypeNormal;
		}
		return currentViewType;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddressSelectHolder holder = null;
		Address address = (Address) getItem(position);
		int itemViewType = getItemViewType(position);
		switch (itemViewType) {
		case viewTypeDefault:
			// The list only hands back a convertView of the same view type, so the tagged holder
			// always matches this layout.
			if(convertView==null){
				holder = new AddressSelectHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_address_select_default, parent, false);
				holder.receiverText = (TextView) convertView.findViewById(R.id.tvReceiver);
				holder.telText = (TextView) convertView.findViewById(R.id.tvTel);
				holder.addressText = (TextView) convertView.findViewById(R.id.tvAddress);
				holder.locatedText = (TextView) convertView.findViewById(R.id.tvLocated);
				
				convertView.setTag(holder);
			}else{
				holder = (AddressSelectHolder) convertView.getTag();
			}
			break;
		case viewTypeNormal:
			if(convertView==null){
				holder = new AddressSelectHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_address_select_normal, parent, false);
				holder.receiverText = (TextView) convertView.findViewById(R.id.tvReceiver);
				holder.telText = (TextView) convertView.findViewById(R.id.tvTel);
				holder.addressText = (TextView) convertView.findViewById(R.id.tvAddress);
				holder.locatedText = (TextView) convertView.findViewById(R.id.tvLocated);
				convertView.setTag(holder);
			}else{
				holder = (AddressSelectHolder) convertView.getTag();
			}
			break;
		}
		
		
		// Same addressType test as getItemViewType, keeping the text in step with the chosen
		// layout.
		if(address.getAddressType().intValue()==1){
			holder.receiverText.setText(address.getReceiver());
		}else{
			holder.receiverText.setText("收货人："+address.getReceiver());
		}
		// Every branch sets both colour and text, so a recycled row never keeps the previous
		// item's state.
		if(address.isLocated()){
			holder.locatedText.setTextColor(context.getResources().getColor(R.color.color_45a9fd));
			holder.locatedText.setText("已定位");
		}else{
			holder.locatedText.setTextColor(context.getResources().getColor(R.color.color_52585d));
			holder.locatedText.setText("未定位");
		}
		
		holder.telText.setText(address.getTelephone());
		holder.addressText.setText("收货地址："+address.getFullAddress());
		return convertView;
	}

}
