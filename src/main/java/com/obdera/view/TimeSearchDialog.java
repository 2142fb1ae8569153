/*
 * Time picker dialog with two wheels, hours 00 to 23 and minutes in steps of ten, that reports the
 * chosen time as an "HH:MM" string. Each onStart reads the current time, rebuilds the layout and
 * lists, and preselects a later time on the wheels. OK passes the joined wheel values to the
 * time-selected listener, and Cancel notifies the cancel listener, so both listeners must be set
 * before the buttons are used.
 */
package com.obdera.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.db.dao.CityDao;
import com.obdera.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * * 构建Dialog * *
 */
public class TimeSearchDialog extends Dialog implements
		android.view.View.OnClickListener {
	private TextView tvCancel, tvOk, tvTitleSearch;
	private WheelView wvHours;
	private WheelView wvMinute;
	private CityDao cityDao;
	private int hour;
	private int minute;

	List<String> hours;
	List<String> minutes;
	public TimeSearchDialog(Context context, int theme) {
		super(context, theme);
		initView();
	}

	public TimeSearchDialog(Context context) {
		super(context, R.style.BottomDialog);
		initView();
	}

	protected TimeSearchDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The hour and minute are read here, so each time the dialog is shown it picks its default
		// from the moment it opens.
		hour = TimeUtil.hh(TimeUtil.getCurrentTime());
		minute = TimeUtil.mm();
		initView();
		initData();
	}
	private void initView() {
		this.setContentView(R.layout.dialog_search);
		tvCancel = (TextView) findViewById(R.id.tvCancel);
		tvTitleSearch = (TextView) findViewById(R.id.tvTitleSearch);
		tvTitleSearch.setText("选择时间");
		tvOk = (TextView) findViewById(R.id.tvOk);

		tvCancel.setOnClickListener(this);
		tvOk.setOnClickListener(this);
	}

	private void initData() {
		wvHours = (WheelView) findViewById(R.id.wvFirst);
		wvMinute = (WheelView) findViewById(R.id.wvSecond);
		cityDao = new CityDao();
		hours = new ArrayList<String>();
		minutes = new ArrayList<String>();
		
		for (int i = 0; i < 24; i++) {
			if(i<10){
				hours.add("0"+i);
			}else{
				hours.add(""+i);
			}
		}
		// Index 0 gives "00" and indexes 1 to 5 give "10" to "50", so a minute's wheel index is
		// its value divided by ten.
		for (int i = 0; i < 6; i++) {
			if(i==0){
				minutes.add("0"+i);
			}else{
				minutes.add(""+(i*10));
			}
		}
		// Preselect the next full ten minutes, one hour ahead (two past :50), wrapping past midnight
		if (minute >= 50) {
			wvMinute.setSeletion(0);
			if (hour >= 22) {
				// At 22:55 this selects index 0 ("00"), and at 23:55 it selects index 1 ("01").
				wvHours.setSeletion(Math.abs(22 - hour));
			} else {
				wvHours.setSeletion(hour + 2);
			}
		} else {
			// For example, 14:34 gives minute index 34/10+1 = 4 ("40") and hour 15, so the default
			// is 15:40.
			wvMinute.setSeletion(minute / 10 + 1);
			if (hour == 23) {
				wvHours.setSeletion(0);
			} else {
				wvHours.setSeletion(hour + 1);
			}
		}
		wvHours.setItems(hours);
		wvMinute.setItems(minutes);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCancel:
			cancel();
			onSelectTimeCancelListener.onCancel();
			break;
		case R.id.tvOk:
			String hours = wvHours.getSeletedItem();
			String miute = wvMinute.getSeletedItem();
			// The strings come straight from the wheels, so "09" and "30" produce "09:30".
			onTimeSelected.onSelected(hours+":"+miute);
			cancel();
			break;
		default:
			break;
		}
	}
	
	OnSelectTimeCancelListener onSelectTimeCancelListener;
	public interface OnSelectTimeCancelListener{
		public void onCancel();
	}
	public void setOnSelectTimeCancelListener(OnSelectTimeCancelListener onSelectTimeCancelListener){
		this.onSelectTimeCancelListener = onSelectTimeCancelListener;
	}
	
	OnTimeSelectedListener onTimeSelected;

	public interface OnTimeSelectedListener {
		void onSelected(String time);
	}

	public void setOnTimeSelectedListener(
			OnTimeSelectedListener onTimeSelected) {
		this.onTimeSelected = onTimeSelected;
	}
	
}
