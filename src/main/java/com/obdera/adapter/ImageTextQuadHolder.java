package com.obdera.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Fields for a row with four text views and one image.
 */
class ImageTextQuadHolder {
	TextView textOne;
	TextView textTwo;
	TextView textThree;
	ImageView imageView;
	TextView textFour;
}
