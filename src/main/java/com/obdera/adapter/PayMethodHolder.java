/*
 * Package-private view holder that PayMethodAdapter fills with a row's icon, name, description and
 * arrow.
 */
package com.obdera.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class PayMethodHolder {
	ImageView iconView;
	TextView nameText;
	TextView descText;
	ImageView arrowView;	
}
