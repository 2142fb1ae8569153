/*
 * Package-private view holder caching the price, image, title and count views of one goods row.
 */
package com.obdera.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class BalanceGoodsHolder {
	TextView priceText;
	ImageView image;
	TextView titleText;
	TextView countText;
}
