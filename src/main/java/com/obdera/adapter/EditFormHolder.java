package com.obdera.adapter;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.view.MyListView;

/**
 * Fields for a form row: text input, two radio buttons, icons, a nested MyListView and labels.
 */
class EditFormHolder {
	TextView hintText;
	TextView titleText;
	EditText inputField;
	ImageView iconRight;
	RadioButton radioFirst;
	RadioButton radioSecond;
	TextView valueText;
	LinearLayout rowLayout;
	ImageView iconLeft;
	RelativeLayout containerView;
	MyListView listView;
	TextView unitText;
	TextView detailText;
}
