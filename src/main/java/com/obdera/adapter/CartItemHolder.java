/*
 * Package-private view holder that PopGoodsAdapter fills from item_pop_cart_goods.
 */
package com.obdera.adapter;

import android.widget.ImageButton;
import android.widget.TextView;

class CartItemHolder {
	TextView nameText;
	TextView priceText;
	TextView countText;
	ImageButton addButton;
	ImageButton reduceButton;
}
