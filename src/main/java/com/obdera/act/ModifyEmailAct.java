/*
 * Screen where the user enters an email address and a verification code to bind a new account
 * email or change the current one. The get-code and submit clicks check the inputs, show the
 * inherited progress dialog and pass the request to a BindEmailHttpUtil that this activity
 * observes. update then reads a Bundle: "type" tells which request finished, and "result" holds
 * the Entity with its state. A state of 200 on a code request starts a 60-second countdown on the
 * get-code button. On a bind request it opens ModifyEmailSuccessAct and closes this page.
 */
package com.obdera.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.bean.entity.Entity;
import com.obdera.http.BindEmailHttpUtil;
import com.obdera.util.AppUtils;
import com.obdera.util.LogUtils;
import com.obdera.util.ToastUtils;

import java.util.Observable;
import java.util.Observer;

public class ModifyEmailAct extends BaseAct implements View.OnClickListener,
		Observer {

	private Button bindButton;
	/**
	 * Read and changed by MyCountDownTimer, which writes the remaining seconds on it and keeps it
	 * disabled while the countdown runs.
	 */
	Button codeButton;
	private RelativeLayout backLayout;
	private TextView titleView;
	private EditText codeInput;
	private EditText emailInput;
	private MyCountDownTimer countDownTimer;
	private BindEmailHttpUtil emailHttpUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bind_email_or_cell_no);
		initViews();
	}

	private void initViews() {
		bindButton = (Button) findViewById(R.id.btnSendEmail);
		codeButton = (Button) findViewById(R.id.btnGetCode);
		backLayout = (RelativeLayout) findViewById(R.id.rltBack);
		titleView = (TextView) findViewById(R.id.tvTitle);
		codeInput = (EditText) findViewById(R.id.etCode);
		emailInput = (EditText) findViewById(R.id.etNumber);
		// A non-empty email on the logged-in user means the page changes an existing address;
		// otherwise it binds a first one.
		if (!TextUtils.isEmpty(App.getApp().getLoginUser().getEmail())) {
			titleView.setText(getString(R.string.modify_email));
		} else
			titleView.setText(getString(R.string.bind_email));
		bindButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		codeButton.setOnClickListener(this);
		emailHttpUtil = new BindEmailHttpUtil(this);
		emailHttpUtil.addObserver(this);
		// 60000 ms in total with a 1000 ms interval gives roughly one onTick per second for a
		// minute; the timer is created here but started only after a successful code request.
		countDownTimer = new MyCountDownTimer( this, 60000, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rltBack:
			finish();
			break;
		case R.id.btnSendEmail:
			String email = emailInput.getText().toString().trim();
			String code = codeInput.getText().toString().trim();
			if (TextUtils.isEmpty(email)) {
				ToastUtils.showShortToast(this,
						getString(R.string.please_input_email));
				return;
			}
			// On submit, only emptiness is checked; the email format check is made only on the
			// get-code path.
			if (TextUtils.isEmpty(code)) {
				ToastUtils.showShortToast(this,
						getString(R.string.input_identifying_code));
				return;
			}
			progressDialog.setMessage("请稍候…");
			progressDialog.show();
			emailHttpUtil.bindEmail(email, code);
			break;
		case R.id.btnGetCode:
			email = emailInput.getText().toString().trim();
			if (TextUtils.isEmpty(email)) {
				ToastUtils.showStaticShortToast(this,
						getString(R.string.empty_email_address));
				return;
			}
			LogUtils.e(email);
			if (!AppUtils.isEmail(email)) {
				ToastUtils.showStaticShortToast(this,
						getString(R.string.error_email_address));
				return;
			}
			progressDialog.show();
			progressDialog.setMessage(getString(R.string.get_email_code));
			emailHttpUtil.getEmailCode(email);
			break;
		default:
			break;
		}
	}

	@Override
	public void update(Observable o, Object data) {
		// Every notification closes the dialog, whichever request it answers and even when no
		// Bundle arrives.
		progressDialog.dismiss();
		Bundle bundle = (Bundle) data;
		if (bundle != null) {
			// type 1: verification code request, type 2: bind request
			int type = bundle.getInt("type");
			Entity e = (Entity) bundle.getSerializable("result");
			if (type == 1) {
				// A missing result or any state other than 200 goes to the inherited failure
				// handler.
				if (e != null && e.getState() == 200) {
					ToastUtils.showStaticShortToast(ModifyEmailAct.this,
							"验证码发送成功！");
					countDownTimer.start();
				} else {
					handleFailedResult((Entity) e, null);
				}
			} else if (type == 2) {
				if (e != null && e.getState() == 200) {
					startActivity(new Intent(ModifyEmailAct.this,ModifyEmailSuccessAct.class));
					// Finishing here takes the bind form out of the back stack once the success
					// page is shown.
					finish();
				} else {
					handleFailedResult((Entity) e, null);
				}
			}
		} else {
			// Without a Bundle the request type cannot be told, so only the retry label and an
			// error toast are shown.
			codeButton.setText(getString(R.string.get_email_code_again));
			ToastUtils.showStaticShortToast(ModifyEmailAct.this,
					R.string.email_verify_error);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks, which would otherwise keep writing to the button of a destroyed
		// activity through the timer's reference.
		countDownTimer.cancel();
	}

	/**
	 * Static nested timer that reaches the activity only through its field and writes to
	 * codeButton directly.
	 */
	static class MyCountDownTimer extends CountDownTimer {
		final ModifyEmailAct activity;

		public MyCountDownTimer(ModifyEmailAct modifyemailact,
											   long l, long l1) {
			super(l, l1);
			this.activity = modifyemailact;
		}

		@Override
		public void onTick(long l) {
			// Integer division gives whole seconds, so 45500 ms left shows 45秒; disabling on every
			// tick keeps the button off for the whole countdown.
			activity.codeButton.setText((new StringBuilder()).append(l / 1000L).append("秒").toString());
			activity.codeButton.setEnabled(false);
		}

		@Override
		public void onFinish() {
			// Restores the retry label and enables the button again so that a new code can be
			// requested.
			activity.codeButton.setText(activity.getString(R.string.get_email_code_again));
			activity.codeButton.setEnabled(true);
		}
	}
}
