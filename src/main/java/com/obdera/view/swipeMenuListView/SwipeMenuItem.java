package com.obdera.view.swipeMenuListView;

import android.content.Context;

/**
 * One button of a SwipeMenu: a background and an icon resource, and its size in pixels. A height
 * of 0 makes the item as tall as its row.
 */
public class SwipeMenuItem {
	private Context mContext;
	private int background;
	private int icon;
	private int width;
	private int height;

	public SwipeMenuItem(Context context) {
		this.mContext = context;
	}

	public void setBackground(int resId) {
		this.background = resId;
	}

	public int getBackground() {
		return background;
	}

	public void setIcon(int resId) {
		this.icon = resId;
	}

	public int getIcon() {
		return icon;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}
}
