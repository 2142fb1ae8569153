/*
 * Login dialog that checks the mobile and password fields, sends them with an OpenUDID through
 * LoginHttpUtil and gets the reply back as its Observer. A login click shows a progress dialog
 * that update later closes. On success update stores the user info in App and closes this dialog.
 * The register and forgot-password buttons hand off to other activities.
 */
package com.obdera.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.act.App;
import com.obdera.act.ForgetPwdAct;
import com.obdera.act.RegisterAct;
import com.obdera.bean.entity.EUser;
import com.obdera.http.LoginHttpUtil;
import com.obdera.util.LogUtils;
import com.obdera.util.NetUtils;
import com.obdera.util.ToastUtils;
import com.obdera.util.openudid.OpenUDID_manager;

import java.util.Observable;
import java.util.Observer;

public class LoginDialog extends Dialog implements View.OnClickListener, Observer {
	Context context;
	private ImageButton btnClose;
	private EditText etMobile;
	private TextView tvFgtPwd;
	private EditText etPwd;
	private Button btnRegister;
	private Button btnLogin;

	LoginHttpUtil loginHttpUtil;
	/**
	 * Created for each login attempt; update dismisses it, so a result is expected only after a
	 * login click.
	 */
	private ProgressDialog dialog;

	public LoginDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Only this constructor stores the context, creates the HTTP helper, subscribes to it and
	 * builds the view.
	 */
	public LoginDialog(Context context) {
		super(context, R.style.BottomDialog);
		this.context = context;
		loginHttpUtil = new LoginHttpUtil(context);
		loginHttpUtil.addObserver(this);
		initView();
	}

	protected LoginDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	private void initView() {
		this.setContentView(R.layout.dialog_login);

		btnClose = (ImageButton) findViewById(R.id.btnClose);
		etMobile = (EditText) findViewById(R.id.etMobile);
		etPwd = (EditText) findViewById(R.id.etPwd);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		tvFgtPwd = (TextView) findViewById(R.id.tvFgtPwd);

		btnClose.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		tvFgtPwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnClose:
			dismiss();
			break;
		case R.id.btnRegister:
			// Registration starts for result with request code 100, which needs the context to be
			// an Activity; the dialog then closes.
			Intent intent = new Intent(context, RegisterAct.class);
			((Activity) context).startActivityForResult(intent, 100);
			dismiss();
			break;
		case R.id.btnLogin:
			final String mobile = etMobile.getText().toString();
			final String pwd = etPwd.getText().toString();

			// An empty field stops here with a toast and focus on that field; nothing is sent.
			if (TextUtils.isEmpty(mobile)) {
				ToastUtils.showShortToast(context, "请输入帐号");
				etMobile.requestFocus();
			} else if (TextUtils.isEmpty(pwd)) {
				ToastUtils.showShortToast(context, "请输入密码");
				etPwd.requestFocus();
			} else {
				dialog = new ProgressDialog(context);
				// Outside touches are ignored, but the back key still cancels, which aborts the
				// request through the listener below.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						ToastUtils.showShortToast(context, "取消登录");
						loginHttpUtil.cancelRequest();
					}
				});
				dialog.setMessage("登录中，请稍候……");
				dialog.show();

				// Without an initialized OpenUDID manager the ID is sent as an empty string.
				String openUDID = "";
				if(OpenUDID_manager.isInitialized()){
					openUDID = OpenUDID_manager.getOpenUDID();
				}
				loginHttpUtil.login(mobile, pwd,openUDID);
			}
			break;
		case R.id.tvFgtPwd:
			Intent i = new Intent(context, ForgetPwdAct.class);
			context.startActivity(i);
			break;
		default:
			break;
		}
	}

	/**
	 * Null data means no reply was obtained; the toast then tells a failed request apart from a
	 * missing network connection.
	 */
	@Override
	public void update(Observable observable, Object data) {
		dialog.dismiss();
		if (data == null) {
			if (NetUtils.isConnect(context)) {
				ToastUtils.showShortToast(context, R.string.http_get_failed);
			} else {
				ToastUtils.showShortToast(context, R.string.http_net_error);
			}
		} else {
			EUser resultEntity = (EUser) data;
			// Any state but 200 is a failure: the server message is logged and shown, and the
			// dialog stays open for another try.
			if (resultEntity.getState() != 200) {
				LogUtils.d("登录失败原因：" + resultEntity.getState() + ","
						+ resultEntity.getMessage());
				ToastUtils.showShortToast(context, resultEntity.getMessage());
			} else {
				ToastUtils.showShortToast(context, "登录成功");
				App.getApp().setUser(resultEntity.getResult().getUserInfo());
				dismiss();
			}
		}
	}
}
