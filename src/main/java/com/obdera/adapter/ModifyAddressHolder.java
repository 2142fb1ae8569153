/*
 * Package-private view holder caching the address text and image of one address choice row.
 */
package com.obdera.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ModifyAddressHolder {
	TextView otherAddressText;
	ImageView image;
}
