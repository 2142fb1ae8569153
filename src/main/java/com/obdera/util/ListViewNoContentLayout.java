package com.obdera.util;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * Replaces a list's rows by the message of its EmptyLayout. The adapter is taken off the list;
 * the caller sets one again when rows arrive.
 */
public class ListViewNoContentLayout {

	public static void setEmptyView(PullToRefreshAdapterViewBase<?> listView, EmptyLayout emptyLayout, String message) {
		listView.setAdapter(null);
		emptyLayout.setEmptyMessage(message);
		emptyLayout.showEmpty();
	}

	public static void setEmptyViewSimple(ListView listView, EmptyLayout emptyLayout, String message) {
		listView.setAdapter(null);
		emptyLayout.setEmptyMessage(message);
		emptyLayout.showEmpty();
	}
}
