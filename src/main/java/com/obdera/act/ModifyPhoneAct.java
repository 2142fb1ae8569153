/*
 * Screen for changing the account's mobile number: the user requests a verification code for a new
 * number, then submits the number together with the code. Two TextWatchers keep the get-code and
 * submit buttons grey and unclickable until the inputs pass. The counting flag is set when a code
 * request succeeds and cleared by MyCountDownTimer.onFinish, and while it is set the number
 * watcher cannot enable the get-code button again. Requests go through a ModifyPhoneNumberHttpUtil
 * that this activity observes. update reads the request type and result Entity from the Bundle,
 * and state 200 on the change request opens ModifyEmailSuccessAct.
 */
package com.obdera.act;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.bean.entity.Entity;
import com.obdera.http.ModifyPhoneNumberHttpUtil;
import com.obdera.util.AppUtils;
import com.obdera.util.LogUtils;
import com.obdera.util.ToastUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * Declares the API 16 calls such as setBackground. Each of them still sits behind an SDK_INT check
 * that falls back to setBackgroundDrawable on older versions.
 */
@TargetApi(16)
public class ModifyPhoneAct extends BaseAct implements View.OnClickListener,
		Observer {

	/**
	 * These package-private fields are read by the anonymous watchers and by MyCountDownTimer.
	 */
	EditText phoneInput;
	Button bindButton;
	Button codeButton;
	private RelativeLayout backLayout;
	private TextView titleView;
	private EditText codeInput;
	private MyCountDownTimer countDownTimer;
	boolean counting; // the countdown runs, so an edit of the number leaves the button alone
	private TextView tipView;
	private ModifyPhoneNumberHttpUtil phoneHttpUtil;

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
		phoneInput = (EditText) findViewById(R.id.etNumber);
		// The layout is the one the email screen uses, so its label and number field are
		// relabelled here for a phone number.
		tipView = (TextView) findViewById(R.id.tvEmailText);
		titleView.setText(getString(R.string.modify_phone));
		tipView.setText(getString(R.string.phone));
		phoneInput.setHint(getString(R.string.empty_phone_number));
		bindButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		codeButton.setOnClickListener(this);
		phoneHttpUtil = new ModifyPhoneNumberHttpUtil(this);
		phoneHttpUtil.addObserver(this);
		// setOnClickListener makes a view clickable, so these calls must come after it for both
		// buttons to start unclickable until the watchers allow them.
		bindButton.setClickable(false);
		codeButton.setClickable(false);
		countDownTimer = new MyCountDownTimer(this, 60000, 1000);
		// enables the get-code button only for a valid mobile number
		phoneInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before,
									  int count) {
                // Each edit checks the number again: a non-empty number that AppUtils.isMobileNO
                // accepts, with no countdown running, makes the button active. An empty or
                // rejected number, or any edit while counting, greys it and makes it unclickable.
                if (!TextUtils.isEmpty(text) && !counting
                        && AppUtils.isMobileNO(text.toString())) {
					if (Build.VERSION.SDK_INT >= 16) {
						codeButton.setBackground(getResources().getDrawable(
								R.drawable.sel_btn_register));
					} else {
						codeButton.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.sel_btn_register));
					}
					codeButton.setClickable(true);
				} else {
					if (Build.VERSION.SDK_INT >= 16) {
						codeButton.setBackground(getResources().getDrawable(
								R.drawable.button_gray));
					} else {
						codeButton.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_gray));
					}
					codeButton.setClickable(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// enables the submit button once a code and a valid number are entered
		codeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
                // This watcher fires only on edits of the code field, so the number is read and
                // validated again here before the submit button is enabled.
                if (!TextUtils.isEmpty(s)
                        && !TextUtils.isEmpty(phoneInput.getText().toString()
                        .trim())
                        && AppUtils.isMobileNO(phoneInput.getText()
                        .toString().trim())) {
					if (Build.VERSION.SDK_INT >= 16) {
						bindButton.setBackground(getResources().getDrawable(
								R.drawable.sel_btn_register));
					} else {
						bindButton.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.sel_btn_register));
					}
					bindButton.setClickable(true);
				} else {
					if (Build.VERSION.SDK_INT >= 16) {
						bindButton.setBackground(getResources().getDrawable(
								R.drawable.button_gray));
					} else {
						bindButton.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_gray));
					}
					bindButton.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rltBack:
			finish();
			break;
		case R.id.btnSendEmail:
			// A second check behind the watcher-controlled clickability: with either field empty,
			// no request is sent.
			if (TextUtils.isEmpty(codeInput.getText().toString())
					|| TextUtils.isEmpty(phoneInput.getText().toString())) {
				ToastUtils.showShortToast(this,
						getString(R.string.input_identifying_code));
				return;
			}
			phoneHttpUtil.modifyNumber(phoneInput.getText().toString(),
					codeInput.getText().toString());
			break;
		case R.id.btnGetCode:
			String phoneNumber = phoneInput.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNumber)) {
				ToastUtils
						.showShortToast(this,
								getString(R.string.empty_phone_number));
				return;
			}
			LogUtils.e(phoneNumber);
			if (!AppUtils.isMobileNO(phoneNumber)) {
				ToastUtils.showShortToast(this,
						getString(R.string.error_phone_number));
				return;
			}
			// The dialog is shown before its message is set; update closes it when the request
			// reports back.
			progressDialog.show();
			progressDialog.setMessage(getString(R.string.get_phone_code));
			phoneHttpUtil.getPhoneCode(phoneNumber);
			break;
		default:
			break;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// cancel, which also dismisses the dialog, runs for every notification before the Bundle
		// is read.
		progressDialog.cancel();
		Bundle bundle = (Bundle) data;
		if (bundle != null) {
			// type 1: verification code request, type 2: number change request
			int type = bundle.getInt("type");
			Entity e = (Entity) bundle.getSerializable("result");
			if (type == 1) {
				if (e != null && e.getState() == 200) {
					// The countdown and the flag start together, so the number watcher keeps the
					// get-code button grey until onFinish clears counting.
					countDownTimer.start();
					counting = true;
				} else {
					handleFailedResult((Entity) e, null);
				}
			} else if (type == 2) {
				if (e != null && e.getState() == 200) {
					// This page is not finished here, so it stays beneath the success page in the
					// back stack.
					startActivity(
							new Intent(ModifyPhoneAct.this,
									ModifyEmailSuccessAct.class));
				} else {
					handleFailedResult((Entity) e, null);
				}
			}
		} else {
			// Without a Bundle the request type is unknown, so the button only gets the retry
			// label and an error toast appears.
			codeButton.setText(getString(R.string.get_email_code_again));
			ToastUtils.showShortToast(this,
					R.string.phone_verify_error);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks, which would otherwise keep styling the button of a destroyed
		// activity.
		countDownTimer.cancel();
	}

	/**
	 * Static nested timer that reaches the activity through its field. It drives codeButton's
	 * text, background and clickability, and it clears counting.
	 */
	static class MyCountDownTimer extends CountDownTimer {

		final ModifyPhoneAct activity;

		public MyCountDownTimer(ModifyPhoneAct act, long
				millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			activity = act;
		}

		public void onTick(long millisUntilFinished) {
			// Integer division gives whole seconds, so 12800 ms left reads 12秒; the grey
			// background and the unclickable state are set again on every tick.
			activity.codeButton.setText((new StringBuilder()).append(millisUntilFinished / 1000L)
					.append("秒").toString());
			if (android.os.Build.VERSION.SDK_INT >= 16) {
				activity.codeButton.setBackground(activity.getResources().getDrawable(
						R.drawable.button_gray));
			} else {
				activity.codeButton.setBackgroundDrawable(activity.getResources().getDrawable(
						R.drawable.button_gray));
			}
			activity.codeButton.setClickable(false);
		}

		public void onFinish() {
			// Cleared first so that later edits to the number can enable the button again through
			// the watcher.
			activity.counting = false;
			activity.codeButton.setText(activity.getString(R.string.get_email_code_again));
			if (android.os.Build.VERSION.SDK_INT >= 16) {
				activity.codeButton.setBackground(activity.getResources().getDrawable(
						R.drawable.sel_btn_register));
			} else {
				activity.codeButton.setBackgroundDrawable(activity.getResources().getDrawable(
						R.drawable.sel_btn_register));
			}
			// The button is enabled whatever the current number is; the number watcher checks it
			// again only on the next edit.
			activity.codeButton.setClickable(true);
		}
	}
}
