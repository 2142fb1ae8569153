package com.obdera.act;

import android.os.Build;
import android.os.CountDownTimer;

import com.obdera.R;

/**
 * Same countdown as on the email screen. On this screen the button's state is shown by its
 * background as well, so the drawable is switched too: gray while running, register style when
 * done.
 */
class ModifyPhoneAct$MyCountDownTimer extends CountDownTimer {

	final ModifyPhoneAct activity;

	public ModifyPhoneAct$MyCountDownTimer(ModifyPhoneAct act, long
			millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		activity = act;
	}

	public void onTick(long millisUntilFinished) {
		// Whole seconds remain, e.g. 59999 ms shows "59秒".
		activity.codeButton.setText((new StringBuilder()).append(millisUntilFinished / 1000L)
				.append("秒").toString());
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			activity.codeButton.setBackground(activity.getResources().getDrawable(
					R.drawable.button_gray));
		} else {
			activity.codeButton.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.button_gray));
		}
		// Clickability is toggled, not enabled state, to match the number field's text watcher.
		activity.codeButton.setClickable(false);
	}

	public void onFinish() {
		activity.counting = false;
		activity.codeButton.setText(activity.getString(R.string.get_email_code_again));
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			activity.codeButton.setBackground(activity.getResources().getDrawable(
					R.drawable.sel_btn_register));
		} else {
			activity.codeButton.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.sel_btn_register));
		}
		// Made clickable again whether or not the number field still holds a valid number.
		activity.codeButton.setClickable(true);
	}
}
