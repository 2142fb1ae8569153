package com.obdera.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Fields for an icon, a title, a subtitle and a trailing text.
 */
class ImageTextHolder {
	TextView subtitleText;
	ImageView icon;
	TextView titleText;
	TextView trailingText;
}
