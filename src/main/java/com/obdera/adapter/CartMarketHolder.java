/*
 * Package-private view holder for a market's cart header: name, image, carriage, count and price
 * totals and two buttons.
 */
package com.obdera.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class CartMarketHolder {
	TextView marketCarriageText;
	ImageView image;
	Button deleteButton;
	Button secondaryButton;
	TextView marketCountText;
	TextView marketPriceText;
	TextView marketNameText;
}
