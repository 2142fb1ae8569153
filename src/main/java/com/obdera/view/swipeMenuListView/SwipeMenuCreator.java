package com.obdera.view.swipeMenuListView;

/**
 * Fills the menu of a new row of a SwipeMenuListView.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
