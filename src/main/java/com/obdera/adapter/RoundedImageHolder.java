package com.obdera.adapter;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;

/**
 * Fields for a card with a SelectableRoundedImageView avatar, buttons and text views.
 */
class RoundedImageHolder {
    ImageButton actionButton;
    Button submitButton;
    TextView nameText;
    TextView subtitleText;
    RelativeLayout cardLayout;
    TextView descText;
    TextView footerText;
    SelectableRoundedImageView avatarImage;
}
