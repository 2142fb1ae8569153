/*
 * Registers this device's push identifiers with the server. When the reply's state is 200, it
 * records locally that the binding succeeded. Unlike the other helpers, it notifies observers with
 * the parsed Entity itself rather than a Bundle, and with no argument on failure.
 */
package com.obdera.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.obdera.bean.entity.Entity;
import com.obdera.util.LogUtils;
import com.obdera.util.SPUtils;

import org.apache.http.Header;

// 百度推送功能
public class PushHttpClient extends BaseHttpUtil
{
	public PushHttpClient(Context context)
	{
		super(context);
	}
	// 绑定设备
	public void bindDevice(String appId,String baiduUserId,String channelId)
	{
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		client.setCookieStore(cookieStore);
		RequestParams requestParams = new RequestParams();
		requestParams.put("app_id", appId);
		requestParams.put("baidu_user_id", baiduUserId);
		requestParams.put("channel_id", channelId);
		client.post(context,"https://m.shop.example/push/device/android/bind",requestParams,new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody)
			{
				String result = new String(responseBody);
				LogUtils.d("绑定设备："+result);
				Entity entity = parseObject(result, Entity.class);
				// Only a parsed reply with state 200 sets the saved push flag. Any other reply
				// leaves the flag as it was, but observers still receive the entity.
				if(entity != null && entity.getState() == 200)
				{
					SPUtils.savePushInfoState(context, true);
				}
				setChanged();
				notifyObservers(entity);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) 
			{
				setChanged();
				// No argument is passed here, so observers receive null and have to treat it as a
				// failure.
				notifyObservers();
			}
		});
	}
}
