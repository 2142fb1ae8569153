/*
 * Package-private view holder caching a single photo ImageView.
 */
package com.obdera.adapter;

import android.widget.ImageView;

class PhotoHolder {
	ImageView image;

}
