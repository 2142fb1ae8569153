/*
 * Package-private view holder for a message row that keeps the MsgListAdapter passed at
 * construction alongside its time, detail, content and title views.
 */
package com.obdera.adapter;

import android.widget.TextView;

class MsgViewHolder {
	final MsgListAdapter listAdapter;

	MsgViewHolder(MsgListAdapter adapter) {
		listAdapter = adapter;
	}

	TextView timeText;
	TextView detailText;
	TextView contentText, titleText;
}
