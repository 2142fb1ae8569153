package com.obdera.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Fields for a row with six text views and one image.
 */
class OrderAddressHolder {
    TextView nameText;
    TextView telText;
    TextView defaultText;
    TextView addressText;
    TextView locatedText;
    ImageView flagImage;
    TextView tooFarText;
}
