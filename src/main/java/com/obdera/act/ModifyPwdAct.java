/*
 * Password change screen. The confirm button checks the three fields locally, then sends the old
 * and new password through a UserHttpUtils that this activity observes. Unlike the email and phone
 * screens, update receives an Entity directly rather than a Bundle. A state of 200 ends the stored
 * session and opens LoginAct; any other result goes to the inherited failure handler.
 */
package com.obdera.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.PersistentCookieStore;
import com.obdera.R;
import com.obdera.bean.entity.Entity;
import com.obdera.http.UserHttpUtils;
import com.obdera.util.SPUtils;
import com.obdera.util.ToastUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * 修改密码页面。
 */
public class ModifyPwdAct extends BaseAct implements View.OnClickListener,
		Observer {

	private RelativeLayout backLayout;
	private TextView titleView;
	private EditText oldPwdInput;
	private EditText newPwdInput1;
	private EditText newPwdInput2;
	private Button confirmButton;
	private UserHttpUtils userHttpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_modify_pwd);
		userHttpUtils = new UserHttpUtils(this);
		userHttpUtils.addObserver(this);
		initViews();
	}

	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.rltBack);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("修改密码");
		oldPwdInput = (EditText) findViewById(R.id.etOldPwd);
		newPwdInput1 = (EditText) findViewById(R.id.etNewPwd1);
		newPwdInput2 = (EditText) findViewById(R.id.etNewPwd2);
		confirmButton = (Button) findViewById(R.id.btnConfirm);
		backLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rltBack:
			finish();
			break;
		case R.id.btnConfirm:
			// All three fields are trimmed, so leading or trailing spaces are neither checked nor
			// sent.
			String oldPwd = oldPwdInput.getText().toString().trim();
			String newPwd1 = newPwdInput1.getText().toString().trim();
			String newPwd2 = newPwdInput2.getText().toString().trim();
			// Each field needs at least six characters after trimming, so "12345" fails. The first
			// field that fails gets focus, and the later fields are not checked.
			if (TextUtils.isEmpty(oldPwd) || oldPwd.length() < 6) {
				ToastUtils.showStaticShortToast(this, "请输入6~20位密码");
				oldPwdInput.requestFocus();
				return;
			}
			if (TextUtils.isEmpty(newPwd1) || newPwd1.length() < 6) {
				ToastUtils.showStaticShortToast(this, "请输入6~20位密码");
				newPwdInput1.requestFocus();
				return;
			}
			if (TextUtils.isEmpty(newPwd2) || newPwd2.length() < 6) {
				ToastUtils.showStaticShortToast(this, "请输入6~20位密码");
				newPwdInput2.requestFocus();
				return;
			}
			// This comparison runs only after all three lengths pass, and it is case-sensitive.
			if (!newPwd1.equals(newPwd2)) {
				ToastUtils.showStaticShortToast(this, "两次输入密码不一致");
				return;
			}
			progressDialog.setMessage("密码修改中…");
			progressDialog.show();
			userHttpUtils.modifyPwd(oldPwd, newPwd1);
			break;
		default:
			break;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		progressDialog.dismiss();
		Entity e = (Entity) data;
		// A null data object or any state other than 200 counts as failure.
		if (e != null && e.getState() == 200) {
			ToastUtils.showStaticShortToast(this, "修改密码成功");
			// clear the stored session so the user has to log in again
			SPUtils.removeUser(this);
			App.getApp().setUser(null);
			// Clears the cookies that loopj's PersistentCookieStore keeps on the device, together
			// with the stored and in-memory user cleared above.
			new PersistentCookieStore(this).clear();
			Intent intent = new Intent(this, LoginAct.class);
			LoginAct.loginListener = null;
			startActivity(intent);
			// Finishing keeps this screen out of the back stack behind the login page.
			finish();
		} else {
			handleFailedResult((Entity) e, null);
		}
	}

}
