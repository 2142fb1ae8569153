package com.obdera.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.obdera.R;
import com.obdera.bean.GoodsInMarket;
import com.obdera.bean.MarketInfo;
import com.obdera.data.CartManager;
import com.obdera.util.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * Binds one market's goods to rows with add and reduce controls. Each row's count is read from
 * CartManager on every bind, so the list follows the cart rather than the goods items.
 */
public class GoodsListAdapter extends BaseAdapter {
	MarketInfo marketInfo;

	public void setOnChangeListener(GoodsListAdapter$OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	/**
	 * Must be set before any tap on a row's add button, because the click handlers call it without
	 * a null check.
	 */
	GoodsListAdapter$OnChangeListener onChangeListener;

	public GoodsListAdapter(Activity act, MarketInfo marketInfo,
			List<GoodsInMarket> goodsInMarkets) {
		this.marketInfo = marketInfo;
		this.activity = act;
		this.goodsList = goodsInMarkets;
		// resetViewBeforeLoading(false) leaves a recycled row's old picture in place until the new
		// one arrives. Loading, empty and failed URIs all fall back to goods_default.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.goods_default)
				.showImageForEmptyUri(R.drawable.goods_default)
				.showImageOnFail(R.drawable.goods_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.resetViewBeforeLoading(false).build();
	}

	private List<GoodsInMarket> goodsList;

	Activity activity;
	private DisplayImageOptions displayOptions;

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList.get(position);
	}

	/**
	 * Ids are list positions, so they change when the list is reordered and cannot identify goods.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RoundedImageHolder holder = null;
		// Views are looked up once at inflation and kept in the tag. The else branch relies on
		// every convertView having come from this method.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_goods_list_shop, parent, false);
			holder = new RoundedImageHolder();
			holder.avatarImage = (SelectableRoundedImageView) convertView
					.findViewById(R.id.ivImg);
			holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
			holder.subtitleText = (TextView) convertView
					.findViewById(R.id.tvPrice);
			holder.descText = (TextView) convertView
					.findViewById(R.id.tvStandard);
			holder.actionButton = (ImageButton) convertView
					.findViewById(R.id.btnAdd);
			holder.submitButton = (Button) convertView
					.findViewById(R.id.btnReduce);
			holder.cardLayout = (RelativeLayout) convertView
					.findViewById(R.id.rltDistr);
			holder.footerText = (TextView) convertView
					.findViewById(R.id.tvDistrInfo);
			convertView.setTag(holder);
		} else {
			holder = (RoundedImageHolder) convertView.getTag();
		}
		
		final GoodsInMarket market = (GoodsInMarket) getItem(position);
		
		ImageLoader.getInstance().displayImage(market.getAvatar(),
				holder.avatarImage, displayOptions);
		holder.nameText.setText(market.getName());
		holder.subtitleText.setText("￥" + AppUtils.convertFloat(market.getPrice()));
		// The count comes from the cart, keyed by market id and goods id, not from the goods item.
		int localCount = CartManager
				.getInstance(activity).getGoodsCount(market.getMarketId(),
						market.getId());
		if (localCount > 0) {
			holder.submitButton.setTextColor((activity).getResources()
					.getColorStateList(R.color.sel_txt_btn_delete));
		} else {
			holder.submitButton.setTextColor(activity.getResources().getColor(
					R.color.color_a5a9ad));
		}
		holder.submitButton.setText(String.valueOf(localCount));
		// Specification and unit are joined with "/", so "500g" and "bag" give "500g/bag". If
		// either is empty, only the other is shown.
		if (TextUtils.isEmpty(market.getSpecification())) {
			holder.descText.setText(market.getUnit());
		} else {
			if (TextUtils.isEmpty(market.getUnit())) {
				holder.descText.setText(market.getSpecification());
			} else {
				holder.descText.setText(market.getSpecification() + "/"
						+ market.getUnit());
			}
		}
		if (market.getIfDistrGoods() == 1) {
			holder.cardLayout.setVisibility(View.VISIBLE);
			// manageType 2 hides the delivery line even for goods flagged 1.
			if(this.marketInfo.getManageType()==2){
				holder.cardLayout.setVisibility(View.GONE);
			}else{
				// Both branches feed the same format string, once an int and once a String, so its
				// placeholder must accept both types.
				if (market.getDeliveryNeedDay() > 0) {
					holder.footerText.setText(String.format(
							activity.getString(R.string.distr_info_format),
							market.getDeliveryNeedDay()));
				} else {
					holder.footerText.setText(String.format(
							activity.getString(R.string.distr_info_format), "今"));
				}
			}
			
		} else if (market.getIfDistrGoods() == 2) {
			holder.cardLayout.setVisibility(View.GONE);
		}
		// Listeners are rebuilt on every bind so a recycled row acts on the goods it now shows,
		// not on the goods it was inflated for.
		holder.actionButton.setOnClickListener(new GoodsListAdapter$1(this, market, holder));
		holder.submitButton.setOnClickListener(new GoodsListAdapter$2(this, market, holder));
		return convertView;

	}
}
