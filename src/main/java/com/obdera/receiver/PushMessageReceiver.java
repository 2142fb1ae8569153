/*
 * Handles broadcasts from the Baidu push service: onReceive routes a bind result to onBind and a
 * notification click to onNotificationClicked, and ignores any other action or method. onBind
 * stores the push user in preferences and on App, then registers the device with the server
 * through PushHttpClient unless SPUtils reports it already bound. onNotificationClicked reads an
 * order number from the JSON extra and opens either the order detail or the main screen.
 */
package com.obdera.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.android.pushservice.PushManager;
import com.obdera.act.App;
import com.obdera.act.MainActivity;
import com.obdera.act.OrderDetailAct;
import com.obdera.bean.PushUser;
import com.obdera.http.PushHttpClient;
import com.obdera.util.LogUtils;
import com.obdera.util.SPUtils;

/**
 * 百度推送消息接收：绑定成功后保存推送用户并把设备绑定到服务器；点击通知打开订单详情
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (PushManager.ACTION_RECEIVE.equals(action)) {
			if (PushManager.METHOD_BIND.equals(intent.getStringExtra(PushManager.EXTRA_METHOD))) {
				// A missing error code defaults to -1, which onBind treats as a failed bind and
				// returns early.
				onBind(context, intent.getIntExtra(PushManager.EXTRA_ERROR_CODE, -1),
						intent.getStringExtra(PushManager.EXTRA_APP_ID),
						intent.getStringExtra(PushManager.EXTRA_USER_ID),
						intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID));
			}
		} else if (PushManager.ACTION_NOTIFICATION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra(PushManager.EXTRA_NOTIFICATION_TITLE),
					intent.getStringExtra(PushManager.EXTRA_NOTIFICATION_CONTENT),
					intent.getStringExtra(PushManager.EXTRA_EXTRA));
		}
	}

	private void onBind(Context context, int errorCode, String appId, String userId, String channelId) {
		LogUtils.d("推送绑定：" + errorCode + " " + appId + " " + userId + " " + channelId);
		if (errorCode != 0) {
			return;
		}
		PushUser pushUser = new PushUser();
		pushUser.setUserId(userId);
		SPUtils.savePushUser(context, pushUser);
		App.getApp().setPushUser(pushUser);
		// 设备未绑定到服务器时绑定（退出登录后会重新绑定）
		if (!SPUtils.isPushInfoBound(context)) {
			new PushHttpClient(context.getApplicationContext()).bindDevice(appId, userId, channelId);
		}
	}

	/**
	 * customContent 形如 {"orderNo":"20150101000001"}：有订单号时打开订单详情，否则打开首页（我的）
	 */
	private void onNotificationClicked(Context context, String title, String description, String customContent) {
		long orderNo = 0;
		if (!TextUtils.isEmpty(customContent)) {
			try {
				// An absent key leaves orderNo at 0 and malformed JSON is caught below, so both
				// cases fall through to the main screen.
				orderNo = JSON.parseObject(customContent).getLongValue("orderNo");
			} catch (Exception e) {
				LogUtils.e(e);
			}
		}
		Intent intent;
		if (orderNo > 0) {
			intent = new Intent(context, OrderDetailAct.class);
			intent.putExtra("orderNo", orderNo);
		} else {
			intent = new Intent(context, MainActivity.class);
		}
		intent.putExtra("fromPush", true);
		// Required because a receiver's context is not an activity, so there is no existing task
		// to start the screen in.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
