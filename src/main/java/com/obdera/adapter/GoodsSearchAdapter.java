/*
 * Binds goods search results, which can come from different markets, into rows showing the market
 * name, distance from the device location, goods name and price. Each row's add area puts one unit
 * into the cart through CartManager after the GoodsCountUtils check. The new GoodsInCart is built
 * entirely from the search result's own market fields. The listener is then notified and
 * MarketIndexAct opens for that market. RoundCornerListener replaces each loaded image with a
 * rounded-corner copy.
 */
package com.obdera.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.obdera.act.MarketIndexAct;
import com.obdera.bean.GoodsInCart;
import com.obdera.bean.GoodsSearch;
import com.obdera.data.CartManager;
import com.obdera.util.AppUtils;
import com.obdera.util.GoodsCountUtils;
import com.obdera.util.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class GoodsSearchAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, reach CartManager, show toasts and start MarketIndexAct.
	 */
	Context context;

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	/**
	 * Called after each accepted add and before the market screen starts. It must be set before
	 * any row's add area is clicked.
	 */
	OnChangeListener onChangeListener;

	public GoodsSearchAdapter(Context context, List<GoodsSearch> goodsInMarkets) {
		this.context = context;
		this.goodsList = goodsInMarkets;
		// All rows share these options. resetViewBeforeLoading(true) clears a recycled image view
		// before the new load begins, and goods_default covers loading, an empty URI and failure.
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
		// The row is inflated and its views are looked up only when there is no convertView to
		// reuse. The holder then travels as the view's tag.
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
		final GoodsSearch goodsItem = (GoodsSearch) getItem(position);
		// A rounding listener is attached on each bind with this row's holder, so the finished
		// bitmap goes to that holder's image view.
		ImageLoader.getInstance().displayImage(goodsItem.getAvatar(),
				holder.image, displayOptions, new RoundCornerListener(this, holder));

		holder.titleText.setText(goodsItem.getMarketName());
		// A zero latitude or longitude counts as no location and hides the distance. INVISIBLE,
		// unlike GONE, keeps the row's layout unchanged. Otherwise getDistance takes the goods'
		// longitude and latitude, then the device's, and km is appended.
		if (goodsItem.getLat()!= 0 &&goodsItem.getLng()!=0) {
			holder.distanceLayout.setVisibility(View.VISIBLE);
			holder.distanceText.setText(AppUtils.getDistance(goodsItem.getLng(),
					goodsItem.getLat(),
					App.getApp().getLocation().getLongitude(), App.getApp()
							.getLocation().getLatitude()) + "km");
		}else{
			holder.distanceLayout.setVisibility(View.INVISIBLE);
		}

		holder.goodsNameText.setText(goodsItem.getName());
		// The price float is concatenated as is. For example, 12.5 with unit kg shows ￥12.5/kg,
		// and with no unit it shows ￥12.5.
		if(TextUtils.isEmpty(goodsItem.getUnit())){
			holder.priceText.setText("￥"+goodsItem.getPrice());
		}else{
			holder.priceText.setText("￥"+goodsItem.getPrice()+"/"+goodsItem.getUnit());
		} 
		// A new listener is made on each bind so a recycled row adds the item it now shows.
		holder.addLayout.setOnClickListener(new AddClickListener(this, goodsItem));


		return convertView;
	}

	/**
	 * Once loading completes, the bitmap is passed to AppUtils.getRoundedCornerBitmap with 2, and
	 * the result replaces what the loader displayed.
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

	static class AddClickListener
	  implements View.OnClickListener
	{
	  final GoodsSearchAdapter adapter;
	  final GoodsSearch goodsItem;

	  AddClickListener(GoodsSearchAdapter adapter, GoodsSearch goodsItem)
	  {
	    this.adapter = adapter;
	    this.goodsItem = goodsItem;
	  }

	  @Override
	  public void onClick(View view)
	  {
	    // Reads the stored entry for this market and goods id. The count is its quantity, or 0
	    // when the entry is absent, and the check runs on that value plus one.
	    GoodsInCart goods = CartManager.getInstance(this.adapter.context).getGoods(this.goodsItem.getMarketId(), this.goodsItem.getId());
	    int count;
	    if (goods == null)
	      count = 0;
	    else
	      count = goods.getCount();
	    count++; // 尝试添加1个
	    // A result of 2 shows warning_max_buy_count and 1 shows warning_remain, and nothing is
	    // stored in either case. Any other result stores the add.
	    int flag = GoodsCountUtils.handleGoodsCount(count, this.goodsItem.getIfDistrGoods(), this.goodsItem.getRemain(), this.goodsItem.getMinBuyCount(), this.goodsItem.getMaxBuyCount());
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
	      if (goods == null)
	      {
	        // A search result carries its own market name, location, avatar, carriage,
	        // free-shipping, delivery range and manage type, so the new entry needs no separate
	        // market object.
	        goods = new GoodsInCart();
	        goods.setGoodsId(this.goodsItem.getId());
	        goods.setSpecification(this.goodsItem.getSpecification());
	        goods.setUnit(this.goodsItem.getUnit());
	        goods.setCostPrice(this.goodsItem.getCostPrice());
	        goods.setPrice(this.goodsItem.getPrice());
	        goods.setGoodsAvatar(this.goodsItem.getAvatar());
	        goods.setGoodsName(this.goodsItem.getName());
	        goods.setLat(this.goodsItem.getLat());
	        goods.setLng(this.goodsItem.getLng());
	        goods.setMarketAvatar(this.goodsItem.getMarketAvatar());
	        goods.setGoodsId(this.goodsItem.getId());
	        goods.setMarketId(this.goodsItem.getMarketId());
	        goods.setMarketName(this.goodsItem.getMarketName());
	        goods.setMaxBuyCount(this.goodsItem.getMaxBuyCount());
	        goods.setMinBuyCount(this.goodsItem.getMinBuyCount());
	        goods.setRemain(this.goodsItem.getRemain());
	        goods.setIfDistrGoods(this.goodsItem.getIfDistrGoods());
	        goods.setCarriage(this.goodsItem.getCarriage());
	        goods.setShippingFree(this.goodsItem.getShippingFree());
	        goods.setDeliveryRange(this.goodsItem.getDeliveryRange());
	        goods.setManageType(this.goodsItem.getManageType());
	      }
	      // A first add stores minBuyCount (0, no minimum, stores 1).
	      if (goods.getCount() == 0)
	        goods.setCount(Math.max(goods.getMinBuyCount(), 1));
	      else
	        goods.setCount(goods.getCount() + 1);
	      // The cart is saved before the listener runs and before the market screen opens, so both
	      // see the new count. The intent carries marketId and marketName extras.
	      CartManager.getInstance(this.adapter.context).addOrUpdateGoods(goods);
	      this.adapter.onChangeListener.onChange();
	      Intent intent = new Intent(this.adapter.context, MarketIndexAct.class);
	      intent.putExtra("marketId", this.goodsItem.getMarketId());
	      intent.putExtra("marketName", this.goodsItem.getMarketName());
	      this.adapter.context.startActivity(intent);
	    }
	  }
	}

	public interface OnChangeListener
	{
	  public void onChange();
	}
}
