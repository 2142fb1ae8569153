package com.obdera.act;

import android.os.CountDownTimer;

import com.obdera.R;

/**
 * Counts down on the email screen's code button. The button stays disabled while ticking and is
 * re-enabled in onFinish. Remaining time is shown in whole seconds, e.g. 59999 ms shows "59秒".
 */
class ModifyEmailAct$MyCountDownTimer extends CountDownTimer {
	final ModifyEmailAct activity;

	public ModifyEmailAct$MyCountDownTimer(ModifyEmailAct modifyemailact,
										   long l, long l1) {
		super(l, l1);
		this.activity = modifyemailact;
	}

	@Override
	public void onTick(long l) {
		activity.codeButton.setText((new StringBuilder()).append(l / 1000L).append("秒").toString());
		activity.codeButton.setEnabled(false);
	}

	@Override
	public void onFinish() {
		activity.codeButton.setText(activity.getString(R.string.get_email_code_again));
		activity.codeButton.setEnabled(true);
	}
}
