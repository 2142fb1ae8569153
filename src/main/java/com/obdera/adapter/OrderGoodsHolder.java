/*
 * Package-private view holder caching the title, price, count, image and state views of one
 * ordered goods row.
 */
package com.obdera.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class OrderGoodsHolder {
	TextView titleText;
	TextView priceText;
	TextView countText;
	ImageView image;
	TextView stateText;
}
