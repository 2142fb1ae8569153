package com.obdera.view;

/**
 * Hears a WheelView's selection once a scroll by the user has settled on another item.
 * selectedIndex counts the blank items above the first one, so with the offset of 1 index 1 is
 * the first item.
 */
public class WheelView$OnWheelViewListener {

	public void onSelected(int selectedIndex, String item) {
	}
}
