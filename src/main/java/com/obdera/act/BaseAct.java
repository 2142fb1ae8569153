/*
 * A base activity that owns a shared progress dialog and reports page views to the analytics agent
 * on resume and pause. It forces a default resource configuration. It also routes failed server
 * results into network errors, expired login (state 999) or server messages. Expired login clears
 * the stored user and opens login with a listener that resumes the interrupted work.
 */
package com.obdera.act;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.obdera.R;
import com.obdera.act.LoginAct.LoginListener;
import com.obdera.bean.entity.Entity;
import com.obdera.util.NetUtils;
import com.obdera.util.SPUtils;
import com.obdera.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class BaseAct extends FragmentActivity {

	public ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, so a subclass may use it only after calling super.onCreate.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候…");
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 帐号过期，重新登录
	 * 
	 * @param listener
	 *            登录成功监听器
	 */
	public void handleOverdueEntity(LoginListener listener) {
		ToastUtils.showShortToast(this, "账户过期请重新登录");
		// 移除帐号信息
		App.getApp().setUser(null);
		SPUtils.removeUser(this);
		// 跳转到登录界面
		Intent i = new Intent(this, LoginAct.class);
		// The listener goes into a static field of LoginAct, so a later call replaces an earlier
		// one.
		LoginAct.loginListener = listener;
		startActivity(i);
	}

	/**
	 * 跳转到登录界面
	 * 
	 * @param listener
	 *            登录成功监听器
	 */
	public void toLogin(LoginListener listener) {
		Intent intent = new Intent(this, LoginAct.class);
		LoginAct.loginListener = listener;
		startActivity(intent);
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}
	
	@Override
    protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public Resources getResources() {
		// Every call resets the configuration to defaults, so settings such as the user's font
		// scale are not applied to this activity's resources.
		Resources res = super.getResources();
		Configuration newConfig = new Configuration();
		newConfig.setToDefaults();
		res.updateConfiguration(newConfig, res.getDisplayMetrics());
		return res;
	}
	
	/**
	 * 处理获取数据失败
	 * @param entity 服务器返回的bean
	 * @param listener 重新登录后继续执行
	 */
	public void handleFailedResult(Entity entity, LoginListener listener) {
		// A null entity means no usable response, and the toast depends on whether the network is
		// connected; state 200 shows nothing.
		if (entity == null) {
			if(NetUtils.isConnect(this)){
				ToastUtils.showStaticShortToast(BaseAct.this, R.string.http_get_failed);
			}else{
				ToastUtils.showStaticShortToast(BaseAct.this, R.string.http_net_error);
			}
		} else {
			if (entity.getState() == 999) {
				handleOverdueEntity(listener);
			} else if (entity.getState() != 200){
				ToastUtils.showStaticShortToast(BaseAct.this, entity.getMessage());
			}
		}
	}
}
