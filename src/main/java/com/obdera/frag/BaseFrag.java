/*
 * Gives the app's fragments shared plumbing: the host activity captured on attach, a progress
 * dialog built on create, and handling of failed server entities. A null entity yields a toast
 * chosen by connectivity. State 999 clears the stored user and opens LoginAct. Any other non-200
 * state toasts the server's message.
 */
package com.obdera.frag;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obdera.R;
import com.obdera.act.App;
import com.obdera.act.LoginAct;
import com.obdera.bean.entity.Entity;
import com.obdera.util.NetUtils;
import com.obdera.util.SPUtils;
import com.obdera.util.ToastUtils;

public class BaseFrag extends Fragment {
	public Activity activity;
	public ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on onAttach running before onCreate, which the Fragment lifecycle guarantees, so
		// activity is already set when the dialog is built.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	public void handleOverdueEntity(LoginAct.LoginListener loginListener) {
		// 账户过期，用户信息置空
		ToastUtils.showShortToast(activity, "账户过期请重新登录");
		App.getApp().setUser(null);
		SPUtils.removeUser(activity);
		Intent intent = new Intent(activity, LoginAct.class);
		// The listener goes into a static field on LoginAct before the launch, and subclasses here
		// pass null.
		LoginAct.loginListener = loginListener;
		startActivity(intent);
	}

	/**
	 * A state of 200 falls through every branch, so a successful entity passed here shows nothing.
	 */
	public void handleFailedResult(Entity e, LoginAct.LoginListener loginListener) {
		if (e == null) {
			if (NetUtils.isConnect(activity)) {
				ToastUtils.showStaticShortToast(activity, R.string.http_get_failed);
			} else {
				ToastUtils.showStaticShortToast(activity, R.string.http_net_error);
			}
		} else {
			if (e.getState() == 999) { // 账户过期
				handleOverdueEntity(loginListener);
			} else if (e.getState() != 200) {
				ToastUtils.showStaticShortToast(activity, e.getMessage());
			}
		}
	}

	public void toLogin(LoginAct.LoginListener loginListener) {
		Intent intent = new Intent(activity, LoginAct.class);
		LoginAct.loginListener = loginListener;
		startActivity(intent);
	}
}
