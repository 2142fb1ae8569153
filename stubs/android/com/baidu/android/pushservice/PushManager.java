// Stand-in for the Baidu push service's PushManager. startWork records the login type and api key it is
// started with and binds this device: it keeps an app id (from the api key), a user id and a channel id
// (made once per install) and broadcasts them to the app's push receiver (ACTION_RECEIVE, method
// "method_bind"). sendNotification, called by tests, shows a push notification whose tap broadcasts
// ACTION_NOTIFICATION_CLICK with its title, description and custom content to the same receiver.
package com.baidu.android.pushservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Random;

public class PushManager {

	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
	public static final String EXTRA_METHOD = "method";
	public static final String METHOD_BIND = "method_bind";
	public static final String EXTRA_ERROR_CODE = "error_msg";
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	public static final String EXTRA_NOTIFICATION_TITLE = "notification_title";
	public static final String EXTRA_NOTIFICATION_CONTENT = "notification_content";
	public static final String EXTRA_EXTRA = "extra_extra_custom_content";

	static String apiKey;
	static int loginType;
	static boolean started;
	private static int notificationId;

	public static void startWork(Context context, int type, String key) {
		loginType = type;
		apiKey = key;
		started = true;

		SharedPreferences sp = context.getSharedPreferences("baidu_push_standin", 0);
		String userId = sp.getString("user_id", null);
		String channelId = sp.getString("channel_id", null);
		if (userId == null || channelId == null) {
			Random random = new Random();
			userId = String.valueOf(random.nextLong() & Long.MAX_VALUE);
			channelId = String.valueOf(random.nextLong() & Long.MAX_VALUE);
			sp.edit().putString("user_id", userId).putString("channel_id", channelId).commit();
		}
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_METHOD, METHOD_BIND);
		intent.putExtra(EXTRA_ERROR_CODE, 0);
		intent.putExtra(EXTRA_APP_ID, String.valueOf(String.valueOf(key).hashCode() & Integer.MAX_VALUE));
		intent.putExtra(EXTRA_USER_ID, userId);
		intent.putExtra(EXTRA_CHANNEL_ID, channelId);
		context.sendBroadcast(intent);
	}

	/** For tests: a push notification arrives (only once startWork has run). */
	public static void sendNotification(Context context, String title, String description, String customContent) {
		if (!started) {
			return;
		}
		Intent click = new Intent(ACTION_NOTIFICATION_CLICK);
		click.setPackage(context.getPackageName());
		click.putExtra(EXTRA_NOTIFICATION_TITLE, title);
		click.putExtra(EXTRA_NOTIFICATION_CONTENT, description);
		click.putExtra(EXTRA_EXTRA, customContent);
		int id = ++notificationId;
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, click,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel("push", "推送", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "push");
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title).setContentText(description)
				.setContentIntent(pendingIntent).setAutoCancel(true);
		manager.notify(id, builder.build());
	}
}
