/*
 * Confirmation screen opened after a successful email bind or phone number change. Its back arrow
 * is hidden and the hardware back key is consumed, so the way onward is the OK button, which
 * returns to MainActivity.
 */
package com.obdera.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;

/**
 * 绑定手机号／邮箱成功时的提示页面。
 */
public class ModifyEmailSuccessAct extends BaseAct implements View.OnClickListener {

	private TextView titleView;
	private RelativeLayout backLayout;
	private Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_email_or_cell_no_sended);
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		backLayout = (RelativeLayout) findViewById(R.id.rltBack);
		okButton = (Button) findViewById(R.id.btnBindEmailOK);
		// Hidden so that the title bar offers no way back to the form that opened this page.
		backLayout.setVisibility(View.GONE);
		okButton.setOnClickListener(this);
		titleView.setText(getString(R.string.bind_success));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBindEmailOK:
			Intent intent = new Intent(this, MainActivity.class);
			// When a MainActivity is already in the task, CLEAR_TOP finishes every activity above
			// it, this one included, and SINGLE_TOP hands the intent to that instance instead of
			// creating a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the back key is swallowed on this page
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Returning true marks the down event as handled, so the default back handling never
			// runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
