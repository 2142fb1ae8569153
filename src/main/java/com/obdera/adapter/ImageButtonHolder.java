package com.obdera.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Fields for a row with plus and minus buttons, icon and texts.
 */
class ImageButtonHolder {
	TextView statusText;
	ImageView icon;
	ImageButton minusButton;
	TextView badgeText;
	TextView subtitleText;
	TextView titleText;
	ImageButton plusButton;
	LinearLayout rowLayout;
	TextView detailText;
}
