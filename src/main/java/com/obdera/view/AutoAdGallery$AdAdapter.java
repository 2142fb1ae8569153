package com.obdera.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

class AutoAdGallery$AdAdapter extends BaseAdapter {
	final AutoAdGallery gallery;

	AutoAdGallery$AdAdapter(AutoAdGallery autoadgallery) {
		super();
		this.gallery = autoadgallery;
	}

	public int getCount() {
		if (this.gallery.listImgs.size() < 2) {
			return this.gallery.listImgs.size();
		}
		// Two or more images get a near-endless virtual count so scrolling wraps. Fewer get the
		// real size, so there is no looping.
		return Integer.MAX_VALUE;
	}

	public Object getItem(int paramInt) {
		return null;
	}

	public long getItemId(int paramInt) {
		return paramInt;
	}

	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		// Positions that differ by a multiple of the size get the same ImageView instance.
		return this.gallery.listImgs.get(paramInt % this.gallery.listImgs.size());
	}
}
