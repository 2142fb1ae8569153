/*
 * Package-private view holder for a detailed cart row: goods image, title, current price and
 * shadow text, and quantity add and reduce controls.
 */
package com.obdera.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class CartDetailHolder {
	TextView deleteText;
	ImageView image;
	ImageButton addButton;
	TextView numberText;
	TextView titleText;
	TextView shadowText;
	ImageButton reduceButton;
	LinearLayout ctrlLayout;
	TextView priceNowText;
}
