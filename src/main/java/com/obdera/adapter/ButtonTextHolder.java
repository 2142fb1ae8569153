package com.obdera.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Fields for a row with two buttons, icon, count and price texts.
 */
class ButtonTextHolder {
	TextView subtitleText;
	ImageView icon;
	Button primaryButton;
	Button secondaryButton;
	TextView countText;
	TextView priceText;
	TextView titleText;
}
