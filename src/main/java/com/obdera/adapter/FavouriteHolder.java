/*
 * Package-private view holder caching the title, address, image, distance layout and flag views of
 * one favourite row.
 */
package com.obdera.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class FavouriteHolder {
	TextView addressText;
	ImageView funcImage;
	TextView titleText;
	ImageView image;
	View leftLayout;
	ImageView closeFlagImage;
	LinearLayout distanceLayout;
}
