/*
 * Lists goods categories, with one CheckedTextView row per GoodsType showing its name. Rows are
 * reused through a GoodsTypeHolder stored as the view's tag.
 */
package com.obdera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.obdera.R;
import com.obdera.bean.GoodsType;
import com.obdera.util.AppUtils;

import java.util.List;

public class GoodsTypeAdapter extends BaseAdapter {
	
	private List<GoodsType> typeList;
	
	private Context context;
	
	/**
	 * The list reference is kept, not copied, so changes made to it appear once
	 * notifyDataSetChanged is called.
	 */
	public GoodsTypeAdapter(Context context,List<GoodsType> goodsTypes) {
		this.context = context;
		this.typeList = goodsTypes;
	}

	@Override
	public int getCount() {
		return typeList.size();
	}

	@Override
	public Object getItem(int position) {
		return typeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsTypeHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_goods_type, parent, false);
			holder = new GoodsTypeHolder();
			holder.typeText = (CheckedTextView) convertView
					.findViewById(R.id.tvType);

			convertView.setTag(holder);
		} else {
			holder = (GoodsTypeHolder) convertView.getTag();
		}
		GoodsType type = (GoodsType) getItem(position);
		holder.typeText.setText(type.getName());
		// Every bind sets the row text's height to 43dp as converted to pixels by AppUtils.dp2px.
		// This replaces whatever height the layout file gives it, on new and recycled rows alike.
		ViewGroup.LayoutParams params = holder.typeText.getLayoutParams();
		params.height = AppUtils.dp2px(context, 43.0F);
		holder.typeText.setLayoutParams(params);
		return convertView;
	}

}
