/*
 * Package-private view holder caching the image, name, price, distance and add-area views of one
 * goods search result row.
 */
package com.obdera.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class GoodsSearchHolder {
	TextView distanceText;
	LinearLayout distanceLayout;
	ImageView image;
	TextView goodsNameText;
	RelativeLayout addLayout;
	TextView priceText;
	TextView titleText;
}
