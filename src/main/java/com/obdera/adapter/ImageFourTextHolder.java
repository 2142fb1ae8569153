package com.obdera.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Fields for a row with one image and four text views.
 */
class ImageFourTextHolder {
	ImageView imageView;
	TextView textOne;
	TextView textTwo;
	TextView textThree;
	TextView textFour;
}
