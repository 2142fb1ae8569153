package com.obdera.adapter;

import android.widget.TextView;

/**
 * Fields for four text views of one row.
 */
class QuadTextHolder {
	TextView firstText;
	TextView secondText;
	TextView thirdText;
	TextView fourthText;

}
