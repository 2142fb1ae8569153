package com.obdera.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;

/**
 * Fields for a market card with a rounded avatar, title, address and distance texts.
 */
class MarketHolder {
    TextView titleText;
    LinearLayout distanceLayout;
    TextView distanceText;
    TextView addressText;
    SelectableRoundedImageView image;
    ImageView funcImage;
    ImageView closeFlagImage;
}
