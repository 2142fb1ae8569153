/*
 * Package-private view holder caching the views of one market group row: time and delivery-choice
 * radios, message input, carriage, count and price totals, plus a nested MyListView for that
 * market's goods.
 */
package com.obdera.adapter;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.view.MyListView;

class BalanceMarketHolder {
	TextView timeText;
	TextView marketNameText;
	EditText messageEdit;
	ImageView arrowImage;
	RadioButton nowRadio;
	RadioButton timingRadio;
	TextView marketCarriageText;
	LinearLayout rowLayout;
	ImageView image;
	RelativeLayout timeLayout;
	MyListView goodsList;
	TextView marketCountText;
	TextView marketPriceText;
}
