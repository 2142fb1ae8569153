/*
 * Binds a list of CartItem objects to rows. Each bind adds one sub-line per goods entry with a
 * nonzero count, totals the counts and count×price, and picks the carriage text by comparing that
 * total with the item's shippingFree. The delete button opens a bottom dialog; confirming it calls
 * CartManager.deleteMarket with the market id and then the registered OnDataChangeListener. The
 * adapter only reads the list it was given and never edits it, so removing the row and refreshing
 * the adapter are left to whoever handles the callback.
 */
package com.obdera.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.bean.CartItem;
import com.obdera.bean.GoodsInCart;
import com.obdera.data.CartManager;
import com.obdera.util.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Map;

/**
 * 购物车列表：每个商家一行，列出其商品、件数、金额与配送费；删除按钮清空该商家的购物车后回调 OnDataChangeListener
 */
public class CartListAdapter extends BaseAdapter {

	/**
	 * A market's goods were removed from the cart.
	 */
	public interface OnDataChangeListener {
		/**
		 * Called once per confirmed delete, after CartManager.deleteMarket has returned, with the
		 * same CartItem the row was bound to.
		 */
		public void onChange(CartItem cartItem);
	}

	private Context context;
	/**
	 * Held by reference, not copied: getCount and getItem read it on every call, so it must be
	 * non-null and changes to it need notifyDataSetChanged to show.
	 */
	private List<CartItem> cartItems;
	/**
	 * Built once in the constructor and shared by every row.
	 */
	private DisplayImageOptions imageOptions;
	/**
	 * Optional; while it is null, deletes still happen but nobody is told.
	 */
	OnDataChangeListener dataChangeListener;

	/**
	 * The image options show market_default while loading, for an empty URI and on failure, and
	 * resetViewBeforeLoading clears a recycled ImageView so an old market's avatar does not
	 * linger.
	 */
	public CartListAdapter(Context context, List<CartItem> cartItems) {
		super();
		this.context = context;
		this.cartItems = cartItems;
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.market_default)
				.showImageForEmptyUri(R.drawable.market_default).showImageOnFail(R.drawable.market_default)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
				.resetViewBeforeLoading(true).build();
	}

	/**
	 * Only one listener is kept; a later call replaces the earlier one, and null is allowed.
	 */
	public void setOnDataChangeListener(OnDataChangeListener dataChangeListener) {
		this.dataChangeListener = dataChangeListener;
	}

	@Override
	public int getCount() {
		return cartItems.size();
	}

	@Override
	public Object getItem(int position) {
		return cartItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so after a market is removed every later row's id shifts down by one.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CartMarketHolder holder;
		// Holder pattern: the views are looked up only when a row is first inflated; a recycled
		// convertView carries its CartMarketHolder as its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_cart_list, parent, false);
			holder = new CartMarketHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.ivImg);
			holder.marketNameText = (TextView) convertView.findViewById(R.id.tvMarketName);
			holder.marketCarriageText = (TextView) convertView.findViewById(R.id.tvMarketCarriage);
			holder.marketCountText = (TextView) convertView.findViewById(R.id.tvMarketCount);
			holder.marketPriceText = (TextView) convertView.findViewById(R.id.tvMarketPrice);
			holder.deleteButton = (Button) convertView.findViewById(R.id.btnDelete);
			convertView.setTag(holder);
		} else {
			holder = (CartMarketHolder) convertView.getTag();
		}
		final CartItem cartItem = (CartItem) getItem(position);
		ImageLoader.getInstance().displayImage(cartItem.getMarketAvatar(), holder.image, imageOptions);
		holder.marketNameText.setText(cartItem.getMarketName());

		// 商品明细：名称 与 数量×单价；数量为0的商品不列出也不计价
		LinearLayout goodsLayout = (LinearLayout) convertView.findViewById(R.id.lltGoods);
		// A recycled row still holds the goods lines of the market it last showed, so they are
		// cleared before the new ones are added.
		goodsLayout.removeAllViews();
		int count = 0;
		float price = 0f;
		// Walks the TreeMap in key order, and getGoodsMap must not be null. Example: counts 2, 0,
		// 1 at prices 3.5, 10, 4 give count 3 and price 2×3.5 + 1×4 = 11, and the middle entry
		// adds no line.
		for (Map.Entry<String, GoodsInCart> entry : cartItem.getGoodsMap().entrySet()) {
			GoodsInCart goods = entry.getValue();
			if (goods.getCount() == 0) {
				continue;
			}
			count += goods.getCount();
			price += goods.getCount() * goods.getPrice();
			View line = LayoutInflater.from(context).inflate(R.layout.item_cart_list_goods, goodsLayout, false);
			CartGoodsHolder lineHolder = new CartGoodsHolder();
			lineHolder.goodsNameText = (TextView) line.findViewById(R.id.tvGoodsName);
			lineHolder.goodsNumberText = (TextView) line.findViewById(R.id.tvGoodsNumber);
			lineHolder.goodsNameText.setText(goods.getGoodsName());
			// Shows the unit price, not the line total.
			lineHolder.goodsNumberText.setText("x" + goods.getCount() + "  ￥" + AppUtils.convertFloat(goods.getPrice()));
			goodsLayout.addView(line);
		}
		holder.marketCountText.setText("共" + count + "件");
		holder.marketPriceText.setText("￥" + AppUtils.convertFloat(price));
		// The same rule as CartDetailAct: the fee is waived once the sum reaches the threshold.
		if (price >= cartItem.getShippingFree()) {
			holder.marketCarriageText.setText("免配送费");
		} else {
			holder.marketCarriageText.setText("配送费" + AppUtils.convertFloat(cartItem.getCarriage()) + "元，满"
					+ AppUtils.convertFloat(cartItem.getShippingFree()) + "元免配送费");
		}
		// Set again on every bind so a recycled button deletes the market it now shows, not the
		// one it was first bound to.
		holder.deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog(cartItem);
			}
		});
		return convertView;
	}

	/**
	 * Asks for confirmation; the left button only closes the dialog, the right one deletes.
	 */
	final void showDeleteDialog(final CartItem cartItem) {
		final Dialog dialog = new Dialog(context, R.style.BottomDialog);
		View view = View.inflate(context, R.layout.dialog_normal, null);
		TextView row1 = (TextView) view.findViewById(R.id.tvRow1);
		TextView row2 = (TextView) view.findViewById(R.id.tvRow2);
		row1.setText("您确定要删除" + cartItem.getMarketName() + "的所有商品吗？");
		// The prompt fits on the first text row, so the second is hidden.
		row2.setVisibility(View.GONE);
		Button left = (Button) view.findViewById(R.id.btnLeft);
		Button right = (Button) view.findViewById(R.id.btnRight);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The cart is updated before the listener runs, so a listener that reloads cart
				// data reads it after the delete call.
				CartManager.getInstance(context).deleteMarket(cartItem.getMarketId());
				if (dataChangeListener != null) {
					dataChangeListener.onChange(cartItem);
				}
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
}
