package com.obdera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.act.App;
import com.obdera.bean.GoodsSearch;
import com.obdera.util.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * Search results from many markets, where each row carries its own market data. Tapping the add
 * area adds to the cart and opens that market.
 */
public class GoodsSearchAdapter extends BaseAdapter {

	Context context;

	public void setOnChangeListener(GoodsSearchAdapter$OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	GoodsSearchAdapter$OnChangeListener onChangeListener;

	public GoodsSearchAdapter(Context context, List<GoodsSearch> goodsInMarkets) {
		this.context = context;
		this.goodsList = goodsInMarkets;
		// Unlike the shop list, rows are reset to goods_default before each load, so a recycled
		// row never shows the previous picture.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.goods_default)
				.showImageForEmptyUri(R.drawable.goods_default)
				.showImageOnFail(R.drawable.goods_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888).resetViewBeforeLoading(true).build();
	}

	private List<GoodsSearch> goodsList;
	private DisplayImageOptions displayOptions;

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RelativeRowHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_goods_list, parent, false);
			holder = new RelativeRowHolder();

			holder.iconImage = (ImageView) convertView
					.findViewById(R.id.ivImg);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.tvTitle);
			holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.lltDistance);
			holder.textOne = (TextView) convertView.findViewById(R.id.tvDistance);
			holder.textTwo = (TextView) convertView.findViewById(R.id.tvGoodsName);
			holder.textThree = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.containerLayout = (RelativeLayout) convertView.findViewById(R.id.rltAdd);
			convertView.setTag(holder);
		} else {
			holder = (RelativeRowHolder) convertView.getTag();
		}
		final GoodsSearch market = (GoodsSearch) getItem(position);
		// The listener swaps the loaded picture for a rounded copy.
		ImageLoader.getInstance().displayImage(market.getAvatar(),
				holder.iconImage, displayOptions, new GoodsSearchAdapter$1(this, holder));

		holder.titleText.setText(market.getMarketName());
		// A zero latitude or longitude counts as unknown. App's location must be set whenever both
		// values are non-zero.
		if (market.getLat()!= 0 &&market.getLng()!=0) {
			holder.rowLayout.setVisibility(View.VISIBLE);
			holder.textOne.setText(AppUtils.getDistance(market.getLng(),
					market.getLat(),
					App.getApp().getLocation().getLongitude(), App.getApp()
							.getLocation().getLatitude()) + "km");
		}else{
			// INVISIBLE keeps the row's space, so the layout does not shift between results.
			holder.rowLayout.setVisibility(View.INVISIBLE);
		}

		holder.textTwo.setText(market.getName());
		if(TextUtils.isEmpty(market.getUnit())){
			// The price is appended unformatted, so 12.5 with unit "kg" gives "￥12.5/kg".
			holder.textThree.setText("￥"+market.getPrice());
		}else{
			holder.textThree.setText("￥"+market.getPrice()+"/"+market.getUnit());
		} 
		// The click target is the add area, not the whole row.
		holder.containerLayout.setOnClickListener(new GoodsSearchAdapter$2(this, market));


		return convertView;
	}
}
