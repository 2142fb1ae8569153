/*
 * Registers an account with a phone number, an SMS code and a password. Sending a code is limited
 * through a time window and counter kept in SPUtils. While a request is out or the 60-second
 * MyCounter runs, the send button is disabled. A successful send records sentTel, and confirm only
 * submits a number equal to it. The SMS receiver registered in onCreate fills in the code field;
 * onDestroy unregisters it and cancels the timer. RegisterHttpUtil replies reach update, told
 * apart by verifyCodeType and registerType.
 */
package com.obdera.act;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.bean.entity.EUser;
import com.obdera.bean.entity.Entity;
import com.obdera.constant.Flags;
import com.obdera.http.RegisterHttpUtil;
import com.obdera.receiver.SmsReceiver;
import com.obdera.util.AppUtils;
import com.obdera.util.SPUtils;
import com.obdera.util.ToastUtils;
import com.obdera.util.openudid.OpenUDID_manager;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

/**
 * 用户注册：手机号 + 短信验证码 + 密码。注册成功返回结果码100（LoginAct、ForgetPwdAct 以请求码100等待）。
 */
public class RegisterAct extends BaseAct implements View.OnClickListener, Observer {
	private TextView titleView;
	private RelativeLayout backLayout;
	private EditText mobileEdit, pwdEdit1, pwdEdit2;
	private Button confirmButton;
	EditText identifyEdit;
	Button sendIdentifyButton;

	private MyCounter counter;
	private RegisterHttpUtil registerHttpUtil;

	private SmsReceiver smsReceiver;
	/**
	 * Set only when a code is sent successfully, so while it is null every confirm is rejected.
	 */
	private String sentTel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register);
		// Syncing starts early; at register time the id is sent only if OpenUDID_manager is
		// initialized, and "" is sent otherwise.
		OpenUDID_manager.sync(this);
		// Counts down 60000 ms in 1000 ms ticks; each tick shows the remaining seconds on the send
		// button.
		counter = new MyCounter(this, 60000, 1000);
		registerHttpUtil = new RegisterHttpUtil(this);
		registerHttpUtil.addObserver(this);

		initViews();

		// 短信验证码自动填入
		smsReceiver = new SmsReceiver();
		smsReceiver.setOnReceivedMessageListener(new SmsReceiver.MessageListener() {
			@Override
			public void onReceived(String message) {
				identifyEdit.setText(AppUtils.getDynamicPassword(message));
			}
		});
		IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// The highest priority puts this receiver first among ordered receivers; each message goes
		// through AppUtils.getDynamicPassword before filling the field.
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(smsReceiver, intentFilter);
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		backLayout = (RelativeLayout) findViewById(R.id.rltBack);
		mobileEdit = (EditText) findViewById(R.id.etMobile);
		identifyEdit = (EditText) findViewById(R.id.etIdentify);
		pwdEdit1 = (EditText) findViewById(R.id.etPwd1);
		pwdEdit2 = (EditText) findViewById(R.id.etPwd2);
		confirmButton = (Button) findViewById(R.id.btnConfirm);
		sendIdentifyButton = (Button) findViewById(R.id.btnSendIdentify);
		titleView.setText("注册");
		// ForgetPwdAct passes the phone number that is not registered yet.
		String tel = getIntent().getStringExtra("tel");
		if (!TextUtils.isEmpty(tel)) {
			mobileEdit.setText(tel);
		}

		backLayout.setOnClickListener(this);
		sendIdentifyButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		findViewById(R.id.lltProtocol).setOnClickListener(this);
	}

	private void setSendingState() {
		sendIdentifyButton.setEnabled(false);
		sendIdentifyButton.setText("获取中…");
	}

	private void resetSendButton() {
		sendIdentifyButton.setEnabled(true);
		sendIdentifyButton.setText("获取验证码");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rltBack:
			finish();
			break;
		case R.id.lltProtocol:
			startActivity(new Intent(this, ProtocolAct.class));
			break;
		case R.id.btnSendIdentify:
			String mobile = mobileEdit.getText().toString().trim();
			if (!AppUtils.isMobileNO(mobile)) {
				ToastUtils.showStaticShortToast(this, "请输入正确的手机号码");
				mobileEdit.requestFocus();
				return;
			}
			// 5分钟内最多发送3条短信（与找回密码共用计数）
			long identifyTime = SPUtils.getIdentifyTime(this);
			int count = SPUtils.getIdentifyCount(this);
			if (System.currentTimeMillis() - identifyTime < TimeUnit.MINUTES.toMillis(5)) {
				if (count >= 3) {
					ToastUtils.showStaticShortToast(this, "发送验证码过于频繁，休息一下吧~");
					return;
				}
			} else {
				SPUtils.saveIdentifyTime(this, System.currentTimeMillis());
				SPUtils.saveIdentifyCount(this, 0);
			}
			// The button stays disabled until update resets it.
			setSendingState();
			registerHttpUtil.sendVerifyCode(mobile);
			break;
		case R.id.btnConfirm:
			String tel = mobileEdit.getText().toString().trim();
			String code = identifyEdit.getText().toString().trim();
			String pwd1 = pwdEdit1.getText().toString().trim();
			String pwd2 = pwdEdit2.getText().toString().trim();
			if (!AppUtils.isMobileNO(tel)) {
				ToastUtils.showStaticShortToast(this, "请输入正确的手机号码");
				mobileEdit.requestFocus();
				return;
			}
			if (TextUtils.isEmpty(code)) {
				ToastUtils.showStaticShortToast(this, "请输入验证码");
				identifyEdit.requestFocus();
				return;
			}
			// Each password must have at least 6 characters after trimming.
			if (TextUtils.isEmpty(pwd1) || pwd1.length() < 6) {
				ToastUtils.showStaticShortToast(this, "请输入6~20位密码");
				pwdEdit1.requestFocus();
				return;
			}
			if (TextUtils.isEmpty(pwd2) || pwd2.length() < 6) {
				ToastUtils.showStaticShortToast(this, "请输入6~20位密码");
				pwdEdit2.requestFocus();
				return;
			}
			if (!pwd1.equals(pwd2)) {
				ToastUtils.showStaticShortToast(this, "两次输入密码不一致");
				return;
			}
			// 只能用收到验证码的号码注册
			if (!tel.equals(sentTel)) {
				ToastUtils.showStaticShortToast(this, "非法提交");
				return;
			}
			progressDialog.setMessage("注册中，请稍候…");
			progressDialog.show();
			String openUdid = "";
			if (OpenUDID_manager.isInitialized()) {
				openUdid = OpenUDID_manager.getOpenUDID();
			}
			registerHttpUtil.register(tel, code, pwd1, openUdid);
			break;
		default:
			break;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		progressDialog.dismiss();
		Bundle b = (Bundle) data;
		int type = b.getInt("type");
		if (type == RegisterHttpUtil.verifyCodeType) {
			// Reset first so a failed send leaves the button usable; on success it is disabled
			// again for the countdown.
			resetSendButton();
			Entity result = (Entity) b.getSerializable("result");
			if (result != null && result.getState() == 200) {
				sentTel = mobileEdit.getText().toString().trim();
				ToastUtils.showStaticShortToast(this, "验证码发送成功！");
				sendIdentifyButton.setEnabled(false);
				sendIdentifyButton.setText("60秒");
				counter.start();
				SPUtils.saveIdentifyCount(this, SPUtils.getIdentifyCount(this) + 1);
			} else {
				handleFailedResult(result, null);
			}
		} else if (type == RegisterHttpUtil.registerType) {
			EUser result = (EUser) b.getSerializable("result");
			if (result != null && result.getState() == 200) {
				// RegisterHttpUtil has already saved the user to App and SP.
				ToastUtils.showStaticShortToast(this, "注册成功");
				Flags.orderChanged = true;
				// Result code 100 is what the calling pages check for.
				setResult(100);
				finish();
			} else {
				handleFailedResult(result, null);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		counter.cancel();
		unregisterReceiver(smsReceiver);
	}

	static class MyCounter extends CountDownTimer {
		final RegisterAct activity;

		public MyCounter(RegisterAct activity, long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.activity = activity;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates; for example 59500 ms remaining shows "59秒".
			activity.sendIdentifyButton.setText(millisUntilFinished / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			activity.sendIdentifyButton.setEnabled(true);
			activity.sendIdentifyButton.setText("重发验证码");
		}
	}
}
