/*
 * Collects the text of an incoming SMS broadcast: each PDU in the "pdus" extra is decoded and its
 * body appended in order, and the joined text goes to the one listener set through
 * setOnReceivedMessageListener.
 */
package com.obdera.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * 短信监听：收到短信后把短信内容交给监听器（由调用者从中取出验证码）
 */
public class SmsReceiver extends BroadcastReceiver {

	private MessageListener messageListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		Object[] pdus = (Object[]) bundle.get("pdus");
		if (pdus == null) {
			return;
		}
		String format = intent.getStringExtra("format");
		// A long message arrives in several parts; their bodies are joined in order.
		StringBuilder body = new StringBuilder();
		for (Object pdu : pdus) {
			SmsMessage sms;
			// From API 23 the decoder takes the broadcast's "format" extra (3GPP or 3GPP2); older
			// releases only offer the single-argument form.
			if (Build.VERSION.SDK_INT >= 23) {
				sms = SmsMessage.createFromPdu((byte[]) pdu, format);
			} else {
				sms = SmsMessage.createFromPdu((byte[]) pdu);
			}
			if (sms != null && sms.getMessageBody() != null) {
				body.append(sms.getMessageBody());
			}
		}
		// With no listener, or an empty joined body, the message is dropped without a call.
		if (messageListener != null && body.length() > 0) {
			messageListener.onReceived(body.toString());
		}
	}

	public void setOnReceivedMessageListener(MessageListener messageListener) {
		this.messageListener = messageListener;
	}

	public interface MessageListener {
		void onReceived(String message);
	}
}
