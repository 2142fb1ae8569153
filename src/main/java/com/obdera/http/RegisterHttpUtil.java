/*
 * Requests an SMS verification code and registers a new user, reporting each result to observers
 * as a Bundle tagged with verifyCodeType or registerType. A successful registration with state 200
 * also stores the returned user in the App object and through SPUtils.saveUser. Failures send a
 * Bundle with the type and no "result".
 */
package com.obdera.http;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.obdera.act.App;
import com.obdera.bean.User;
import com.obdera.bean.entity.EUser;
import com.obdera.bean.entity.Entity;
import com.obdera.util.AppUtils;
import com.obdera.util.LogUtils;
import com.obdera.util.SPUtils;

import org.apache.http.Header;

// 用户注册，获取短信验证码
public class RegisterHttpUtil extends BaseHttpUtil
{
	// 获取验证码类型
	public static int verifyCodeType = 1;
	//注册类型
	public static int registerType = 2;
	public RegisterHttpUtil(Context context) 
	{
		super(context);
	}
	// 获取验证码
	public void sendVerifyCode(final String tel)
	{
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		client.setCookieStore(cookieStore);
		RequestParams requestParams = new RequestParams();
		// The phone number is sent as a query parameter on a GET.
		requestParams.put("tel", tel);
		client.get(context,"https://m.shop.example/register/verification/code",requestParams,new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) 
			{
				String result = new String(responseBody);
				LogUtils.d("成功:"+result);
				Entity entity = parseObject(result, Entity.class);
				Bundle data = new Bundle();
				data.putInt("type", verifyCodeType);
				data.putSerializable("result", entity);
				setChanged();
				notifyObservers(data);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error)
			{
				// Only the error's cause is logged, and getCause returns null when the throwable
				// has none.
				LogUtils.d("失败:"+error.getCause());
				Bundle data = new Bundle();
				data.putInt("type", verifyCodeType);
				setChanged();
				notifyObservers(data);
			}
		});
	}
	// 用户注册
	public void register(String tel,String code,String password,String openUDID)
	{
		// The parameters are built first, and the cookie store is attached just before posting.
		RequestParams requestParams = new RequestParams();
		requestParams.put("tel", tel);
		requestParams.put("code", code);
		requestParams.put("password", password);
		requestParams.put("openUDID", openUDID);
		// The push user id is added only when a push user exists. Otherwise the baidu_user_id
		// field is left out of the request.
		if(App.getApp().getPushUser() !=  null)
		{
			// 传入百度推送用户id
			requestParams.put("baidu_user_id", App.getApp().getPushUser().getUserId());
		}
		try 
		{
			// The channel comes from the package info. If that lookup throws
			// NameNotFoundException, registration still goes ahead, just without a channel
			// parameter.
			String channel = AppUtils.getChannel(context);
			requestParams.put("channel", channel);
		} catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		client.setCookieStore(cookieStore);
		client.post(context,"https://m.shop.example/user/register",requestParams,new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody)
			{
				String result = new String(responseBody);
				LogUtils.d("成功:"+result);
				EUser user = parseObject(result, EUser.class);
				// Only state 200 saves the user. Observers receive the parsed EUser either way,
				// including any error state it carries.
				if(user != null && user.getState() == 200)
				{
					// 保存用户信息到SP文件和程序中
					User u = user.getResult().getUserInfo();
					// The user is set in memory before being persisted, and both happen before
					// observers are notified below.
					App.getApp().setUser(u);
					SPUtils.saveUser(context, u);
				}
				Bundle data = new Bundle();
				data.putInt("type", registerType);
				data.putSerializable("result", user);
				setChanged();
				notifyObservers(data);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error)
			{
				LogUtils.d("失败:"+error.getCause());
				Bundle data = new Bundle();
				data.putInt("type", registerType);
				setChanged();
				notifyObservers(data);
			}
		});
	}
}
