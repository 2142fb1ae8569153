/*
 * Shows the goods of one cart as list rows, with stepper buttons that change each item's count, a
 * delete confirmation, and a product detail sheet. Each count change is saved through CartManager
 * and then reported through OnChangeListener. Rows whose goods appear in OrderFailedManager under
 * this orderId get a stock or off-sale overlay, and their add limit comes from the failed record
 * instead of GoodsCountUtils. The delete confirmation and the detail sheet both edit the shared
 * goodsList and refresh the adapter. The delete confirmation also finishes the activity once the
 * list is empty.
 */
package com.obdera.adapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.act.CartDetailAct;
import com.obdera.bean.GoodsInCart;
import com.obdera.bean.entity.EOrderPlace.GoodsInfo;
import com.obdera.data.CartManager;
import com.obdera.data.OrderFailedManager;
import com.obdera.util.AppUtils;
import com.obdera.util.GoodsCountUtils;
import com.obdera.util.ToastUtils;
import com.obdera.view.GoodsDetailDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class CartDetailListAdapter extends BaseAdapter{
	
	CartDetailAct activity;
	/**
	 * The list reference given to the constructor. Deletions and dismiss-time pruning remove
	 * entries from this same list object.
	 */
	List<GoodsInCart> goodsList;
	/**
	 * Created on first use in showGoodsDetailDialog and reused for every later item.
	 */
	private GoodsDetailDialog goodsDetailDialog;
	private DisplayImageOptions imageOptions;
	/**
	 * Key used with each goods id for the failed-goods lookups in OrderFailedManager.
	 */
	String orderId;
	
	/**
	 * Called after count changes and deletions; no null check is done before calling it.
	 */
	OnChangeListener changeListener;
	
	public void setOnChangeListener(OnChangeListener changeListener) {
	    this.changeListener = changeListener;
	}

	public CartDetailListAdapter(CartDetailAct activity, List<GoodsInCart> goodsList, String orderId) {
		super();
		this.activity = activity;
		this.goodsList = goodsList;
		this.orderId = orderId;
		// Every state (loading, empty URI, failure) shows the same goods placeholder. The image is
		// cached in memory and on disk.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		imageOptions = builder.showImageOnLoading(R.drawable.goods_default)
			.showImageForEmptyUri(R.drawable.goods_default)
			.showImageOnFail(R.drawable.goods_default)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.resetViewBeforeLoading(true)
			.build();
	}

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
		final CartDetailHolder holder;
		// View holder pattern: the child views are found once when the row is inflated, then read
		// back from the tag when the row is recycled.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_cart_detail, parent, false);
			holder = new CartDetailHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.ivImg);
			holder.shadowText = (TextView) convertView.findViewById(R.id.tvShadow);
			holder.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.priceNowText = (TextView) convertView.findViewById(R.id.tvPriceNow);
			holder.ctrlLayout = (LinearLayout) convertView.findViewById(R.id.lltCtrl);
			holder.addButton = (ImageButton) convertView.findViewById(R.id.btnAdd);
			holder.reduceButton = (ImageButton) convertView.findViewById(R.id.btnReduce);
			holder.numberText = (TextView) convertView.findViewById(R.id.tvNumber);
			holder.deleteText = (TextView) convertView.findViewById(R.id.tvDelete);
			convertView.setTag(holder);
		} else {
			holder = (CartDetailHolder) convertView.getTag();
		}
		final GoodsInCart goods = (GoodsInCart) getItem(position);
		ImageLoader.getInstance().displayImage(goods.getGoodsAvatar(), holder.image, imageOptions, new SimpleImageLoadingListener(){
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				// Replaces the loaded bitmap with a rounded-corner copy, passing 2 as the corner
				// argument to AppUtils.
				holder.image.setImageBitmap(AppUtils.getRoundedCornerBitmap(loadedImage, 2));
			};
		});
		holder.image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showGoodsDetailDialog(goods);
			}
		});
		holder.titleText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showGoodsDetailDialog(goods);
			}
		});
		holder.titleText.setText(goods.getGoodsName());
		holder.priceNowText.setText("￥" + AppUtils.convertFloat(goods.getPrice())+"/"+goods.getUnit());
		// The number shown comes from CartManager's stored count for this goods id, not from the
		// item's own count field.
		holder.numberText.setText(String.valueOf(CartManager.getInstance(activity).getGoodsCountById(goods.getGoodsId())));
		holder.addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goods that failed for this order are limited only by the remain value in the
				// failed record. For example, with remain 5 and count 5, a toast appears and the
				// count stays at 5.
				if (OrderFailedManager.getInstance().isGoodsFailed(orderId, goods.getGoodsId())) {
					GoodsInfo failedGoods = OrderFailedManager.getInstance().getFailedGoodsInf(orderId, goods.getGoodsId());
					if (failedGoods.getRemain()<=goods.getCount()) {
						ToastUtils.showStaticShortToast(activity, R.string.warning_remain);
					} else {
						// Going up from zero jumps to the minimum buy count, with a floor of 1.
						// For example, a minimum of 3 gives 3, and a minimum of 0 gives 1.
						if (goods.getCount()==0) {
							goods.setCount(Math.max(goods.getMinBuyCount(), 1));
						} else {
							goods.setCount(goods.getCount()+1);
						}
						CartManager.getInstance(activity).addOrUpdateGoods(goods);
						holder.numberText.setText(String.valueOf(goods.getCount()));
						changeListener.onCountChange();
					}
				} else {
					// Checks the count as it would be after one more unit. A result of 2 means the
					// maximum buy count is exceeded, 1 means not enough stock, and any other
					// result lets the increase go ahead.
					int canAddRet = GoodsCountUtils.handleGoodsCount(goods.getCount()+1, goods.getIfDistrGoods(), goods.getRemain(), goods.getMinBuyCount(), goods.getMaxBuyCount());
					if (canAddRet==2) {
						ToastUtils.showStaticShortToast(activity, R.string.warning_max_buy_count);
					} else if (canAddRet==1) {
						ToastUtils.showStaticShortToast(activity, R.string.warning_remain);
					} else {
						if (goods.getCount()==0) {
							goods.setCount(Math.max(goods.getMinBuyCount(), 1));
						} else {
							goods.setCount(goods.getCount()+1);
						}
						CartManager.getInstance(activity).addOrUpdateGoods(goods);
						holder.numberText.setText(String.valueOf(goods.getCount()));
						changeListener.onCountChange();
					}
				}
			}
		});
		holder.reduceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A count above the minimum buy count goes down by one. At or below it, the delete
				// dialog opens instead. For example, with a minimum of 3 and a count of 3,
				// pressing minus asks to delete.
				if (goods.getCount()>goods.getMinBuyCount()) {
					goods.setCount(goods.getCount()-1);
					holder.numberText.setText(String.valueOf(goods.getCount()));
					CartManager.getInstance(activity).addOrUpdateGoods(goods);
					// update remain flag if failed goods
					if (OrderFailedManager.getInstance().isGoodsFailed(orderId, goods.getGoodsId())) {
						GoodsInfo failedGoods = OrderFailedManager.getInstance().getFailedGoodsInf(orderId, goods.getGoodsId());
						if (failedGoods.getRemain()<goods.getCount()) {
							holder.shadowText.setVisibility(View.VISIBLE);
							holder.shadowText.setText(R.string.warning_remain);
						} else {
							holder.shadowText.setVisibility(View.INVISIBLE);
						}
					}
				} else {
					showDeleteDialog(goods);
				}
				// Runs on both branches, including when only the delete dialog was opened.
				changeListener.onCountChange();
			}
		});
		holder.deleteText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog(goods);
			}
		});
		// Sets the overlay and the stepper's visibility on every branch, so a recycled row never
		// keeps the state of the item it showed before.
		if (OrderFailedManager.getInstance().isGoodsFailed(orderId, goods.getGoodsId())) {
			GoodsInfo failedGoods = OrderFailedManager.getInstance().getFailedGoodsInf(orderId, goods.getGoodsId());
			if (failedGoods.getState()==1) {// on sale
				holder.ctrlLayout.setVisibility(View.VISIBLE);
				// The same stock check as the reduce handler: the warning shows only when the
				// count is strictly above remain.
				if (goods.getCount() > failedGoods.getRemain()) {
					holder.shadowText.setVisibility(View.VISIBLE);
					holder.shadowText.setText(R.string.warning_remain);
				} else {
					holder.shadowText.setVisibility(View.INVISIBLE);
				}
			} else {// off sale
				// Any state other than 1 is treated as off sale. The overlay shows a fixed message
				// and the stepper is hidden, so the count can't be changed.
				holder.shadowText.setVisibility(View.VISIBLE);
				holder.shadowText.setText("现已下架");
				holder.ctrlLayout.setVisibility(View.GONE);
			}
		} else {
			holder.shadowText.setVisibility(View.INVISIBLE);
			holder.ctrlLayout.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	/**
	 * Builds a new dialog each time it is called. Only the right button deletes; the left button
	 * just closes the dialog.
	 */
	final void showDeleteDialog(final GoodsInCart goods) {
		final Dialog dialog = new Dialog(activity, R.style.BottomDialog);
		View layout = View.inflate(activity, R.layout.dialog_normal, null);
		TextView row1Text = (TextView) layout.findViewById(R.id.tvRow1);
		TextView row2Text = (TextView) layout.findViewById(R.id.tvRow2);
		row2Text.setVisibility(View.GONE);
		row1Text.setText("您确定要删除此商品吗？");
		Button leftButton = (Button) layout.findViewById(R.id.btnLeft);
		Button rightButton = (Button) layout.findViewById(R.id.btnRight);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Removes the item from the adapter's list and from CartManager, then refreshes.
				// When the last item is gone, the activity is closed.
				goodsList.remove(goods);
				CartManager.getInstance(activity).deleteGoods(goods);
				notifyDataSetChanged();
				changeListener.onCountChange();
				if (goodsList.isEmpty()) {
					activity.finish();
				}
			}
		});
		dialog.setContentView(layout);
		dialog.show();
	}
	
	final void showGoodsDetailDialog(final GoodsInCart goods) {
		if (goodsDetailDialog == null) {
			goodsDetailDialog = new GoodsDetailDialog(activity, true);
			Window window = goodsDetailDialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			// Makes the sheet as wide as the screen and anchors it to the bottom of the window.
			params.width = AppUtils.getScreenWidth(activity);
			window.setAttributes(params);
			window.setWindowAnimations(R.style.AnimBottom);
			window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		}
		goodsDetailDialog.setCarriage(goods.getCarriage());
		goodsDetailDialog.setShippingFree(goods.getShippingFree());
		goodsDetailDialog.setDeliveryRange(goods.getDeliveryRange());
		goodsDetailDialog.setGoodsId(goods.getGoodsId());
		// The listener is replaced on each call, so it always refers to the current list.
		goodsDetailDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Removes at most the first entry whose cart count is now zero. The break ends the
				// loop before the iterator continues over a list that was just changed, which
				// would otherwise throw ConcurrentModificationException.
				for (GoodsInCart goodsInCart : goodsList) {
					if (CartManager.getInstance(activity).getGoodsCountById(goodsInCart.getGoodsId()) == 0) {
						goodsList.remove(goodsInCart);
						break;
					}
				}
				activity.refreshBottomInfo();
				notifyDataSetChanged();
			}
		});
		goodsDetailDialog.show();
	}
	
	public static interface OnChangeListener {
		void onCountChange();
	}
	
}
