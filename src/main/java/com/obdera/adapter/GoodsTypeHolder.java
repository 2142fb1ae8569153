/*
 * Package-private view holder wrapping one checkable goods type label.
 */
package com.obdera.adapter;

import android.widget.CheckedTextView;

class GoodsTypeHolder {
	CheckedTextView typeText;
}
