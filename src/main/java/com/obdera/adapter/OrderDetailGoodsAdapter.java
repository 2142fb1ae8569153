/*
 * Binds an order's goods to rows that show a remote image loaded by Universal Image Loader, the
 * name, the unit price, the quantity and a delivery state label. The four known states map to
 * Chinese labels in distinct colors, and any other state hides the label. One set of display
 * options, built in the constructor, is shared by every image load.
 */
package com.obdera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.bean.Order.OrderGoods;
import com.obdera.constant.Constant;
import com.obdera.util.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class OrderDetailGoodsAdapter extends BaseAdapter {

	public DisplayImageOptions imageOptions;

	private Context context;
	private List<OrderGoods> goods;

	public OrderDetailGoodsAdapter(Context context, List<OrderGoods> goods) {
		super();
		this.context = context;
		this.goods = goods;
		// Images are cached in memory and on disk and shown with corners rounded by 2 pixels; the
		// goods_default drawable appears while loading, for an empty URI and on failure.
		// resetViewBeforeLoading clears a recycled ImageView first, so it does not briefly show
		// the previous item's picture.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.goods_default).showImageForEmptyUri(R.drawable.goods_default).showImageOnFail(R.drawable.goods_default).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888).resetViewBeforeLoading(true).displayer(new RoundedBitmapDisplayer(2)).build();
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderGoodsHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_balance_item, parent, false);
			holder = new OrderGoodsHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.ivImg);
			holder.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.priceText = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.countText = (TextView) convertView.findViewById(R.id.tvCount);
			holder.stateText = (TextView) convertView.findViewById(R.id.tvState);
			convertView.setTag(holder);
		} else {
			holder = (OrderGoodsHolder) convertView.getTag();
		}
		OrderGoods cg = (OrderGoods) getItem(position);
		ImageLoader.getInstance().displayImage(cg.getAvatar(), holder.image, imageOptions);
		holder.titleText.setText(cg.getName());
		// The price goes through AppUtils.convertFloat and is joined with the unit, so a unit of
		// kg yields "￥", the converted price, then "/kg"; a buy count of 3 shows as "x3".
		holder.priceText.setText("￥" + AppUtils.convertFloat(cg.getPrice()) + "/" + cg.getUnit());
		holder.countText.setText("x" + cg.getBuyCount());
		// Made visible on every bind because the final else may have hidden this view in a
		// recycled row; without this line the label would stay gone after an unknown state.
		holder.stateText.setVisibility(View.VISIBLE);
		if (cg.getState() == Constant.GOODS_STATE_UNDELIVERED) {
			holder.stateText.setText("未配送");
			holder.stateText.setTextColor(context.getResources().getColor(R.color.color_52585d));
		} else if (cg.getState() == Constant.GOODS_STATE_DELIVERING) {
			holder.stateText.setText("配送中");
			holder.stateText.setTextColor(context.getResources().getColor(R.color.color_5cc936));
		} else if (cg.getState() == Constant.GOODS_STATE_DELIVERED) {
			holder.stateText.setText("已配送");
			holder.stateText.setTextColor(context.getResources().getColor(R.color.color_45a9fd));
		} else if (cg.getState() == Constant.GOODS_STATE_CANCELED) {
			holder.stateText.setText("已取消");
			holder.stateText.setTextColor(context.getResources().getColor(R.color.color_a5a9ad));
		} else {
			holder.stateText.setVisibility(View.GONE);
		}
		return convertView;
	}
}
