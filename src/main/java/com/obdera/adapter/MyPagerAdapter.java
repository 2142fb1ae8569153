/*
 * Feeds a ViewPager with a fixed list of ImageViews, one page per view; each page object is the
 * view itself, so isViewFromObject compares by identity.
 */
package com.obdera.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class MyPagerAdapter extends PagerAdapter {

	private List<ImageView> imageViews;

	@SuppressWarnings("unused")
	private Context context;

	public MyPagerAdapter(Context context, List<ImageView> imageViews) {
		super();
		this.imageViews = imageViews;
		this.context = context;
	}

	@Override
	public int getCount() {
		return imageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (imageViews.size() != 0) {
			// A View can have only one parent, so a view still attached to a ViewPager is detached
			// before it is added to the container; the cast assumes that any parent is a
			// ViewPager.
			ViewPager viewPager = (ViewPager) imageViews.get(position).getParent();
			if (viewPager != null) {
				viewPager.removeView(imageViews.get(position));
			}
			container.addView(imageViews.get(position));
			return imageViews.get(position);
		}
		return null;
	}
}
