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
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import android.content.Intent;
import com.obdera.act.MarketIndexAct;
import com.obdera.bean.GoodsInCart;
import com.obdera.data.CartManager;
import com.obdera.util.GoodsCountUtils;
import com.obdera.util.ToastUtils;

/**
 * Search results from many markets, where each row carries its own market data. Tapping the add
 * area adds to the cart and opens that market.
 */
public class GoodsSearchAdapter extends BaseAdapter {

	Context context;

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	OnChangeListener onChangeListener;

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
		GoodsSearchHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_goods_list, parent, false);
			holder = new GoodsSearchHolder();

			holder.image = (ImageView) convertView
					.findViewById(R.id.ivImg);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.tvTitle);
			holder.distanceLayout = (LinearLayout) convertView.findViewById(R.id.lltDistance);
			holder.distanceText = (TextView) convertView.findViewById(R.id.tvDistance);
			holder.goodsNameText = (TextView) convertView.findViewById(R.id.tvGoodsName);
			holder.priceText = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.addLayout = (RelativeLayout) convertView.findViewById(R.id.rltAdd);
			convertView.setTag(holder);
		} else {
			holder = (GoodsSearchHolder) convertView.getTag();
		}
		final GoodsSearch market = (GoodsSearch) getItem(position);
		// The listener swaps the loaded picture for a rounded copy.
		ImageLoader.getInstance().displayImage(market.getAvatar(),
				holder.image, displayOptions, new RoundCornerListener(this, holder));

		holder.titleText.setText(market.getMarketName());
		// A zero latitude or longitude counts as unknown. App's location must be set whenever both
		// values are non-zero.
		if (market.getLat()!= 0 &&market.getLng()!=0) {
			holder.distanceLayout.setVisibility(View.VISIBLE);
			holder.distanceText.setText(AppUtils.getDistance(market.getLng(),
					market.getLat(),
					App.getApp().getLocation().getLongitude(), App.getApp()
							.getLocation().getLatitude()) + "km");
		}else{
			// INVISIBLE keeps the row's space, so the layout does not shift between results.
			holder.distanceLayout.setVisibility(View.INVISIBLE);
		}

		holder.goodsNameText.setText(market.getName());
		if(TextUtils.isEmpty(market.getUnit())){
			// The price is appended unformatted, so 12.5 with unit "kg" gives "￥12.5/kg".
			holder.priceText.setText("￥"+market.getPrice());
		}else{
			holder.priceText.setText("￥"+market.getPrice()+"/"+market.getUnit());
		} 
		// The click target is the add area, not the whole row.
		holder.addLayout.setOnClickListener(new AddClickListener(this, market));


		return convertView;
	}

	/**
	 * Rounds the loaded picture's corners with radius 2. super runs first, and then the rounded copy
	 * replaces the picture the loader displayed.
	 */
	static class RoundCornerListener extends SimpleImageLoadingListener
	{
	  final GoodsSearchAdapter adapter;
	  final GoodsSearchHolder holder;

	  RoundCornerListener(GoodsSearchAdapter adapter, GoodsSearchHolder holder)
	  {
	    this.adapter = adapter;
	    this.holder = holder;
	  }

	  @Override
	  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
	  {
	    super.onLoadingComplete(imageUri, view, loadedImage);
	    Bitmap roundedBitmap = AppUtils.getRoundedCornerBitmap(loadedImage, 2);
	    this.holder.image.setImageBitmap(roundedBitmap);
	  }
	}

	/**
	 * Add handler for a search row. It uses the same limit check and first-add rule as the shop list,
	 * then opens the goods' market.
	 */
	static class AddClickListener
	  implements View.OnClickListener
	{
	  final GoodsSearchAdapter adapter;
	  final GoodsSearch market;

	  AddClickListener(GoodsSearchAdapter adapter, GoodsSearch market)
	  {
	    this.adapter = adapter;
	    this.market = market;
	  }

	  @Override
	  public void onClick(View view)
	  {
	    GoodsInCart goods = CartManager.getInstance(this.adapter.context).getGoods(this.market.getMarketId(), this.market.getId());
	    int count;
	    if (goods == null)
	      count = 0;
	    else
	      count = goods.getCount();
	    count++; // 尝试添加1个
	    // Flag 2 shows the max-buy warning and flag 1 the stock warning. Only other values add to the
	    // cart and navigate.
	    int flag = GoodsCountUtils.handleGoodsCount(count, this.market.getIfDistrGoods(), this.market.getRemain(), this.market.getMinBuyCount(), this.market.getMaxBuyCount());
	    if (flag == 2)
	    {
	      ToastUtils.showStaticShortToast(this.adapter.context, R.string.warning_max_buy_count);
	    }
	    else if (flag == 1)
	    {
	      ToastUtils.showStaticShortToast(this.adapter.context, R.string.warning_remain);
	    }
	    else
	    {
	      // Shop fields come from the search item itself, because this adapter holds no MarketInfo.
	      if (goods == null)
	      {
	        goods = new GoodsInCart();
	        goods.setGoodsId(this.market.getId());
	        goods.setSpecification(this.market.getSpecification());
	        goods.setUnit(this.market.getUnit());
	        goods.setCostPrice(this.market.getCostPrice());
	        goods.setPrice(this.market.getPrice());
	        goods.setGoodsAvatar(this.market.getAvatar());
	        goods.setGoodsName(this.market.getName());
	        goods.setLat(this.market.getLat());
	        goods.setLng(this.market.getLng());
	        goods.setMarketAvatar(this.market.getMarketAvatar());
	        goods.setGoodsId(this.market.getId());
	        goods.setMarketId(this.market.getMarketId());
	        goods.setMarketName(this.market.getMarketName());
	        goods.setMaxBuyCount(this.market.getMaxBuyCount());
	        goods.setMinBuyCount(this.market.getMinBuyCount());
	        goods.setRemain(this.market.getRemain());
	        goods.setIfDistrGoods(this.market.getIfDistrGoods());
	        goods.setCarriage(this.market.getCarriage());
	        goods.setShippingFree(this.market.getShippingFree());
	        goods.setDeliveryRange(this.market.getDeliveryRange());
	        goods.setManageType(this.market.getManageType());
	      }
	      // A first add stores minBuyCount (0, no minimum, stores 1).
	      if (goods.getCount() == 0)
	        goods.setCount(Math.max(goods.getMinBuyCount(), 1));
	      else
	        goods.setCount(goods.getCount() + 1);
	      CartManager.getInstance(this.adapter.context).addOrUpdateGoods(goods);
	      // Must be set before a tap, because it is called without a null check.
	      this.adapter.onChangeListener.onChange();
	      // No NEW_TASK flag is added, so the context given to the adapter should be an Activity.
	      Intent intent = new Intent(this.adapter.context, MarketIndexAct.class);
	      intent.putExtra("marketId", this.market.getMarketId());
	      intent.putExtra("marketName", this.market.getMarketName());
	      this.adapter.context.startActivity(intent);
	    }
	  }
	}

	public interface OnChangeListener
	{
	  /**
	   * Called after a search row's goods were written to the cart, just before the market screen
	   * opens.
	   */
	  public void onChange();
	}
}
