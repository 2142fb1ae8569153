package com.obdera.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker of strings. The items are a column of TextViews in this ScrollView, with offset
 * blank items above and below so that every item can reach the middle line, which holds the
 * selection. When a scroll by the user stops, the wheel snaps to the nearest item and tells the
 * listener. Indices handed to the listener count the blanks; getSeletedIndex does not.
 */
public class WheelView extends ScrollView {
	private static final int SETTLE_CHECK_DELAY = 50;
	private static final int COLOR_SELECTED = 0xff333333;
	private static final int COLOR_NORMAL = 0xffbbbbbb;

	/** Set once the user touches the wheel; AddressSearchDialog clears it. */
	public boolean isMoved;

	private LinearLayout container;
	/** The items with the blanks around them. */
	List<String> items = new ArrayList<String>();
	int offset = 1;
	/** Index into items, blanks included. */
	int selectedIndex = 1;
	int itemHeight;
	/** The next layout scrolls to the selection. */
	private boolean scrollPending;
	private int lastScrollY;
	private ObjectAnimator snapAnimator;
	private OnWheelViewListener onWheelViewListener;

	/** Polls the scroll position after a touch until a fling has stopped, then snaps. */
	private final Runnable settleTask = new Runnable() {
		@Override
		public void run() {
			if (getScrollY() != lastScrollY) {
				lastScrollY = getScrollY();
				postDelayed(this, SETTLE_CHECK_DELAY);
				return;
			}
			int index = Math.min((lastScrollY + itemHeight / 2) / itemHeight, items.size() - offset * 2 - 1);
			index = Math.max(0, index);
			snapAnimator = ObjectAnimator.ofInt(WheelView.this, "scrollY", lastScrollY, index * itemHeight);
			snapAnimator.setDuration(150).start();
			if (index + offset != selectedIndex) {
				selectedIndex = index + offset;
				if (onWheelViewListener != null) {
					onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
				}
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Replaces the items; the selected position is kept when the new list is long enough.
	 */
	public void setItems(List<String> list) {
		items.clear();
		for (int i = 0; i < offset; i++) {
			items.add("");
		}
		items.addAll(list);
		for (int i = 0; i < offset; i++) {
			items.add("");
		}
		selectedIndex = Math.max(offset, Math.min(selectedIndex, items.size() - offset - 1));
		container.removeAllViews();
		for (String item : items) {
			TextView tv = new TextView(getContext());
			tv.setText(item);
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			container.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		}
		scrollPending = true;
		refreshColors();
		requestLayout();
	}

	/**
	 * Selects the item at position of the list, without telling the listener. May come before
	 * setItems.
	 */
	public void setSeletion(int position) {
		selectedIndex = position + offset;
		scrollPending = true;
		refreshColors();
		requestLayout();
	}

	public String getSeletedItem() {
		return items.get(selectedIndex);
	}

	public int getSeletedIndex() {
		return selectedIndex - offset;
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		this.onWheelViewListener = onWheelViewListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Tall enough for the selected item and offset items on each side.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (scrollPending) {
			scrollPending = false;
			scrollTo(0, (selectedIndex - offset) * itemHeight);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			isMoved = true;
			removeCallbacks(settleTask);
			if (snapAnimator != null) {
				snapAnimator.cancel();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastScrollY = getScrollY();
			postDelayed(settleTask, SETTLE_CHECK_DELAY);
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		refreshColors();
	}

	/** The item on the middle line is drawn dark, the others grey. */
	private void refreshColors() {
		int middle = (getScrollY() + itemHeight / 2) / itemHeight + offset;
		if (scrollPending) {
			middle = selectedIndex;
		}
		for (int i = 0; i < container.getChildCount(); i++) {
			((TextView) container.getChildAt(i)).setTextColor(i == middle ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}

	/**
	 * Hears a WheelView's selection once a scroll by the user has settled on another item.
	 * selectedIndex counts the blank items above the first one, so with the offset of 1 index 1 is
	 * the first item.
	 */
	public static class OnWheelViewListener {

		public void onSelected(int selectedIndex, String item) {
		}
	}
}
