/*
 * Package-private view holder for a message type row with title, description, time and count.
 */
package com.obdera.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class MsgTypeHolder {
	ImageView image;
	TextView titleText;
	TextView timeText;
	TextView descText;
	TextView msgCountText;
}
