/*
 * Relative layout that measures itself square, sizing both sides from the width it is given.
 */
package com.obdera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {
	public SquareLayout(Context context, AttributeSet attrs, int i) {
		super(context, attrs, i);
	}

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		// The width from getDefaultSize becomes an exact spec for both axes, so a parent offering
		// 300 px of width lays children out in a 300 by 300 box whatever height was offered.
		int childWidthSize = getMeasuredWidth();
		getMeasuredHeight();
		// Height follows width so the layout is always square
		heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(
				childWidthSize, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
