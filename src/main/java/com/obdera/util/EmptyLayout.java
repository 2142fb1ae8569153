package com.obdera.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The empty state of a list: a message put in the list's place while its adapter has no rows.
 * The list shows it and hides it again as rows come and go.
 */
public class EmptyLayout {
	private ListView listView;
	private TextView emptyView;

	public EmptyLayout(Context context, ListView listView) {
		this.listView = listView;
		emptyView = new TextView(context);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setTextColor(0xff999999);
		emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		emptyView.setVisibility(View.GONE);
	}

	public void setEmptyMessage(String message) {
		emptyView.setText(message);
	}

	public void showEmpty() {
		if (emptyView.getParent() == null && listView.getParent() instanceof ViewGroup) {
			// Put beside the list, with a copy of its layout params, so it takes the list's place.
			ViewGroup parent = (ViewGroup) listView.getParent();
			ViewGroup.LayoutParams lp = listView.getLayoutParams();
			if (lp instanceof RelativeLayout.LayoutParams) {
				lp = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) lp);
			} else if (lp instanceof LinearLayout.LayoutParams) {
				lp = new LinearLayout.LayoutParams((LinearLayout.LayoutParams) lp);
			} else if (lp instanceof FrameLayout.LayoutParams) {
				lp = new FrameLayout.LayoutParams((FrameLayout.LayoutParams) lp);
			} else if (lp != null) {
				lp = new ViewGroup.LayoutParams(lp);
			}
			if (lp != null) {
				parent.addView(emptyView, parent.indexOfChild(listView) + 1, lp);
			} else {
				parent.addView(emptyView, parent.indexOfChild(listView) + 1);
			}
		}
		// Shown by the list while its adapter is empty; a pull-to-refresh list moves it into its frame.
		listView.setEmptyView(emptyView);
	}
}
