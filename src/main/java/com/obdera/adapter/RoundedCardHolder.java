package com.obdera.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;

/**
 * Fields for a card with a rounded avatar, amount and date texts.
 */
class RoundedCardHolder {
    TextView nameText;
    LinearLayout bodyLayout;
    TextView amountText;
    TextView dateText;
    SelectableRoundedImageView avatarImage;
    ImageView statusImage;
    ImageView badgeImage;
}
