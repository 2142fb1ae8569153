package com.obdera.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Fields for a row with three texts, a title and an icon.
 */
class RelativeRowHolder {
	TextView textOne;
	LinearLayout rowLayout;
	ImageView iconImage;
	TextView textTwo;
	RelativeLayout containerLayout;
	TextView textThree;
	TextView titleText;
}
