/*
 * Package-private view holder for a goods row; add is an ImageButton while reduce is a plain
 * Button, and the image is a SelectableRoundedImageView.
 */
package com.obdera.adapter;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;

class GoodsHolder {
    ImageButton addButton;
    Button reduceButton;
    TextView nameText;
    TextView priceText;
    RelativeLayout distrLayout;
    TextView standardText;
    TextView distrInfoText;
    SelectableRoundedImageView image;
}
