package com.obdera.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Fields for a row with four texts, an image and layouts.
 */
class LayoutHolder {
    TextView textOne;
    ImageView imageView;
    TextView textTwo;
    TextView textThree;
    TextView textFour;
    View rootView;
    LinearLayout layout;
}
