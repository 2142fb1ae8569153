package com.obdera.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Fields for a row with avatar, status and badge images and texts.
 */
class ViewImageHolder {
	TextView timeText;
	ImageView statusImage;
	TextView nameText;
	ImageView avatarImage;
	View rootView;
	ImageView badgeImage;
	LinearLayout contentLayout;
}
