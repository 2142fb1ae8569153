package com.obdera.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Fields for a row with six text views and one image.
 */
class MixedHolder {
    TextView textOne;
    TextView textTwo;
    TextView textThree;
    TextView textFour;
    TextView textFive;
    ImageView imageView;
    TextView textSix;
}
