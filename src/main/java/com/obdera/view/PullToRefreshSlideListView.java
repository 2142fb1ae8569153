package com.obdera.view;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.obdera.view.swipeMenuListView.SwipeMenuListView;

/**
 * Pull-to-refresh frame around a SwipeMenuListView, so its rows keep their swipe menus.
 */
public class PullToRefreshSlideListView extends PullToRefreshAdapterViewBase<SwipeMenuListView> {

	public PullToRefreshSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
		SwipeMenuListView lv = new SwipeMenuListView(context, attrs);
		// The attrs carry this view's id; the inner list gets the usual list id instead.
		lv.setId(android.R.id.list);
		return lv;
	}
}
