/*
 * Binds a shop's goods into list rows and lets the user change each item's cart quantity from the
 * row. getView fills a recycled row through a GoodsHolder, reads the stored count from CartManager
 * by market id and goods id, and attaches new add and reduce listeners that capture the row's item
 * and holder. The add listener checks the raised count with GoodsCountUtils, builds or updates a
 * GoodsInCart from the item and the shop's MarketInfo, saves it and reports the reduce button's
 * screen position to the OnChangeListener. The reduce listener lowers the cart entry or deletes
 * it. Both listeners read onChangeListener directly, so it must be set before rows can be clicked.
 */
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
import com.obdera.bean.GoodsInCart;
import com.obdera.bean.GoodsInMarket;
import com.obdera.bean.MarketInfo;
import com.obdera.data.CartManager;
import com.obdera.util.AppUtils;
import com.obdera.util.GoodsCountUtils;
import com.obdera.util.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class GoodsListAdapter extends BaseAdapter {
	/**
	 * Shop the listed goods belong to. Its location, avatar, name, carriage, free-shipping,
	 * delivery range and manage type are copied into new cart entries, and a manage type of 2
	 * hides the delivery row.
	 */
	MarketInfo marketInfo;

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	/**
	 * Both click listeners read this field directly. The add listener calls it on every accepted
	 * add, and the reduce listener calls it on some removals.
	 */
	OnChangeListener onChangeListener;

	public GoodsListAdapter(Activity act, MarketInfo marketInfo,
			List<GoodsInMarket> goodsInMarkets) {
		this.marketInfo = marketInfo;
		this.activity = act;
		this.goodsList = goodsInMarkets;
		// One set of image options is shared by every row. The goods_default drawable shows while
		// loading, for an empty URI and on failure, and loaded images are cached in memory and on
		// disk.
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

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its child views are looked up once, then the holder is stored
		// as the view's tag. A recycled convertView already carries its holder, so only the
		// binding below runs on reuse.
		GoodsHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_goods_list_shop, parent, false);
			holder = new GoodsHolder();
			holder.image = (SelectableRoundedImageView) convertView
					.findViewById(R.id.ivImg);
			holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.tvPrice);
			holder.standardText = (TextView) convertView
					.findViewById(R.id.tvStandard);
			holder.addButton = (ImageButton) convertView
					.findViewById(R.id.btnAdd);
			holder.reduceButton = (Button) convertView
					.findViewById(R.id.btnReduce);
			holder.distrLayout = (RelativeLayout) convertView
					.findViewById(R.id.rltDistr);
			holder.distrInfoText = (TextView) convertView
					.findViewById(R.id.tvDistrInfo);
			convertView.setTag(holder);
		} else {
			holder = (GoodsHolder) convertView.getTag();
		}
		
		final GoodsInMarket goodsItem = (GoodsInMarket) getItem(position);
		
		ImageLoader.getInstance().displayImage(goodsItem.getAvatar(),
				holder.image, displayOptions);
		holder.nameText.setText(goodsItem.getName());
		holder.priceText.setText("￥" + AppUtils.convertFloat(goodsItem.getPrice()));
		// The reduce button also displays the count. It shows the quantity already in the cart for
		// this market and goods id, or 0 when there is none, and it uses the delete color state
		// list only when that count is above 0.
		int localCount = CartManager
				.getInstance(activity).getGoodsCount(goodsItem.getMarketId(),
						goodsItem.getId());
		if (localCount > 0) {
			holder.reduceButton.setTextColor((activity).getResources()
					.getColorStateList(R.color.sel_txt_btn_delete));
		} else {
			holder.reduceButton.setTextColor(activity.getResources().getColor(
					R.color.color_a5a9ad));
		}
		holder.reduceButton.setText(String.valueOf(localCount));
		// When both spec and unit are set they show as spec/unit, e.g. 500g and bag give 500g/bag.
		// Otherwise whichever one is set is shown, and the unit is used when the spec is empty.
		if (TextUtils.isEmpty(goodsItem.getSpecification())) {
			holder.standardText.setText(goodsItem.getUnit());
		} else {
			if (TextUtils.isEmpty(goodsItem.getUnit())) {
				holder.standardText.setText(goodsItem.getSpecification());
			} else {
				holder.standardText.setText(goodsItem.getSpecification() + "/"
						+ goodsItem.getUnit());
			}
		}
		// An ifDistrGoods of 1 shows the delivery row, except for shops with manage type 2. A
		// value of 2 hides the row.
		if (goodsItem.getIfDistrGoods() == 1) {
			holder.distrLayout.setVisibility(View.VISIBLE);
			if(this.marketInfo.getManageType()==2){
				holder.distrLayout.setVisibility(View.GONE);
			}else{
				// A positive day count is formatted into distr_info_format. At 0 or below, the
				// literal "今" is passed instead, so the format must accept both an integer and a
				// string argument.
				if (goodsItem.getDeliveryNeedDay() > 0) {
					holder.distrInfoText.setText(String.format(
							activity.getString(R.string.distr_info_format),
							goodsItem.getDeliveryNeedDay()));
				} else {
					holder.distrInfoText.setText(String.format(
							activity.getString(R.string.distr_info_format), "今"));
				}
			}
			
		} else if (goodsItem.getIfDistrGoods() == 2) {
			holder.distrLayout.setVisibility(View.GONE);
		}
		// New listeners are created on each bind so that a recycled row's buttons act on the item
		// now shown, not the one it held before.
		holder.addButton.setOnClickListener(new AddClickListener(this, goodsItem, holder));
		holder.reduceButton.setOnClickListener(new ReduceClickListener(this, goodsItem, holder));
		return convertView;

	}

	/**
	 * Adds one unit of the captured item when the quantity rules allow it. It updates the captured
	 * row's count in place without rebinding the list.
	 */
	static class AddClickListener
	  implements View.OnClickListener
	{
	  final GoodsListAdapter adapter;
	  final GoodsInMarket goodsItem;
	  final GoodsHolder holder;

	  AddClickListener(GoodsListAdapter adapter, GoodsInMarket goodsItem, GoodsHolder holder)
	  {
	    this.adapter = adapter;
	    this.goodsItem = goodsItem;
	    this.holder = holder;
	  }

	  @Override
	  public void onClick(View view)
	  {
	    // The cart is read fresh on every click instead of trusting the displayed count, so the
	    // check uses the stored quantity. The soft keyboard is hidden first.
	    GoodsInCart goods = CartManager.getInstance(this.adapter.activity).getGoods(this.goodsItem.getMarketId(), this.goodsItem.getId());
	    AppUtils.hideImm(this.adapter.activity, view.getWindowToken());
	    int count;
	    if (goods == null)
	      count = 0;
	    else
	      count = goods.getCount();
	    count++; // 尝试添加1个
	    // GoodsCountUtils receives the would-be count plus the item's delivery flag, remain and
	    // min/max buy counts. A result of 2 shows the warning_max_buy_count toast and 1 shows
	    // warning_remain, and nothing is stored in either case. Any other result lets the add go
	    // ahead.
	    int flag = GoodsCountUtils.handleGoodsCount(count, this.goodsItem.getIfDistrGoods(), this.goodsItem.getRemain(), this.goodsItem.getMinBuyCount(), this.goodsItem.getMaxBuyCount());
	    if (flag == 2)
	    {
	      ToastUtils.showStaticShortToast(this.adapter.activity, R.string.warning_max_buy_count);
	    }
	    else if (flag == 1)
	    {
	      ToastUtils.showStaticShortToast(this.adapter.activity, R.string.warning_remain);
	    }
	    else
	    {
	      if (goods == null)
	      {
	        // A first add builds the entry from the goods item plus the adapter's MarketInfo,
	        // because each cart entry keeps its own shop location, name, avatar, carriage,
	        // free-shipping, delivery range and manage type.
	        goods = new GoodsInCart();
	        goods.setGoodsId(this.goodsItem.getId());
	        goods.setSpecification(this.goodsItem.getSpecification());
	        goods.setUnit(this.goodsItem.getUnit());
	        goods.setCostPrice(this.goodsItem.getCostPrice());
	        goods.setPrice(this.goodsItem.getPrice());
	        goods.setGoodsAvatar(this.goodsItem.getAvatar());
	        goods.setGoodsName(this.goodsItem.getName());
	        goods.setLat(this.adapter.marketInfo.getLat());
	        goods.setLng(this.adapter.marketInfo.getLng());
	        goods.setMarketAvatar(this.adapter.marketInfo.getAvatar());
	        goods.setGoodsId(this.goodsItem.getId());
	        goods.setMarketId(this.goodsItem.getMarketId());
	        goods.setMarketName(this.adapter.marketInfo.getName());
	        goods.setMaxBuyCount(this.goodsItem.getMaxBuyCount());
	        goods.setMinBuyCount(this.goodsItem.getMinBuyCount());
	        goods.setRemain(this.goodsItem.getRemain());
	        goods.setIfDistrGoods(this.goodsItem.getIfDistrGoods());
	        goods.setCarriage(this.adapter.marketInfo.getCarriage());
	        goods.setShippingFree(this.adapter.marketInfo.getShippingFree());
	        goods.setDeliveryRange(this.adapter.marketInfo.getDeliveryRange());
	        goods.setManageType(this.adapter.marketInfo.getManageType());
	      }
	      // A first add stores minBuyCount, not 1, even though the check above used 1. With
	      // minBuyCount 3, one tap shows 3; 0 (no minimum) stores 1.
	      if (goods.getCount() == 0)
	        goods.setCount(Math.max(goods.getMinBuyCount(), 1));
	      else
	        goods.setCount(goods.getCount() + 1);
	      // The entry is saved before the button text changes, so the count shown matches what
	      // CartManager holds.
	      CartManager.getInstance(this.adapter.activity).addOrUpdateGoods(goods);
	      this.holder.reduceButton.setText(String.valueOf(goods.getCount()));
	      if (goods.getCount() > 0)
	        this.holder.reduceButton.setTextColor(this.adapter.activity.getResources().getColorStateList(R.color.sel_txt_btn_delete));
	      else
	        this.holder.reduceButton.setTextColor(this.adapter.activity.getResources().getColor(R.color.color_a5a9ad));
	      // getLocationOnScreen fills location with the reduce button's screen x and y, and size
	      // holds its width and height. For example, a 60x40 button at (500, 900) sends location
	      // {500, 900} and size {60, 40} together with the item's price.
	      int[] location = new int[2];
	      int[] size = { this.holder.reduceButton.getWidth(), this.holder.reduceButton.getHeight() };
	      this.holder.reduceButton.getLocationOnScreen(location);
	      this.adapter.onChangeListener.onCountChange(location, this.goodsItem.getPrice(), size);
	    }
	  }
	}

	/**
	 * Removes one unit of the captured item, or removes the whole cart entry when its count is
	 * already at or below the item's minimum buy count.
	 */
	static class ReduceClickListener
	  implements View.OnClickListener
	{
	  final GoodsListAdapter adapter;
	  final GoodsInMarket goodsItem;
	  final GoodsHolder holder;

	  ReduceClickListener(GoodsListAdapter adapter, GoodsInMarket goodsItem, GoodsHolder holder)
	  {
	    this.adapter = adapter;
	    this.goodsItem = goodsItem;
	    this.holder = holder;
	  }

	  @Override
	  public void onClick(View view)
	  {
	    GoodsInCart goods = CartManager.getInstance(this.adapter.activity).getGoods(this.goodsItem.getMarketId(), this.goodsItem.getId());
	    AppUtils.hideImm(this.adapter.activity, view.getWindowToken());
	    if (goods != null)
	    {
	      // Only counts above minBuyCount are decremented. With a minimum of 3 and a count of 3,
	      // the entry is deleted outright instead of dropping to 2. With a minimum of 0, a count
	      // of 1 drops to 0 and is deleted just below.
	      if (goods.getCount() > goods.getMinBuyCount())
	      {
	        goods.setCount(goods.getCount() - 1);
	        if (goods.getCount() == 0)
	          CartManager.getInstance(this.adapter.activity).deleteGoods(goods);
	        else
	          CartManager.getInstance(this.adapter.activity).addOrUpdateGoods(goods);
	        this.holder.reduceButton.setText(String.valueOf(goods.getCount()));
	        if (goods.getCount() > 0)
	          this.holder.reduceButton.setTextColor(this.adapter.activity.getResources().getColorStateList(R.color.sel_txt_btn_delete));
	        else
	          this.holder.reduceButton.setTextColor(this.adapter.activity.getResources().getColor(R.color.color_a5a9ad));
	      }
	      else
	      {
	        // This branch leaves the button text unchanged. notifyDataSetChanged makes the list
	        // rebind the row, which then reads the emptied cart and shows 0.
	        CartManager.getInstance(this.adapter.activity).deleteGoods(goods);
	        this.adapter.notifyDataSetChanged();
	      }
	    }
	    // The listener is called only when the button text is not "0" at this point, and it gets
	    // no location or size. With no cart entry the text already reads 0 from the bind. A
	    // decrement that reaches 0 sets it to 0. The delete branch still shows the old count here.
	    if (!this.holder.reduceButton.getText().toString().trim().equals("0"))
	      this.adapter.onChangeListener.onCountChange(null, this.goodsItem.getPrice(), null);
	  }
	}

	/**
	 * location and size are two-element arrays holding the screen x/y and the width/height. Both
	 * are null when a unit is removed.
	 */
	public interface OnChangeListener
	{
	  public void onCountChange(int[] location, float price, int[] size);
	}
}
