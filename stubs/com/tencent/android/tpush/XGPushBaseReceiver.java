/*
 * Stand-in for the Tencent XG push SDK, which no package registry serves. Only the members the app
 * calls; written from the app's use of them.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands a delivered message (an intent with title, content and custom_content) to onTextMessage.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	static final String CLICKED = "com.tencent.android.tpush.clicked";

	@Override
	public void onReceive(Context context, Intent intent) {
		XGPushTextMessage message = new XGPushTextMessage();
		message.title = intent.getStringExtra("title");
		message.content = intent.getStringExtra("content");
		message.customContent = intent.getStringExtra("custom_content");
		onTextMessage(context, message);
	}

	public abstract void onRegisterResult(Context context, int statusCode, XGPushRegisterResult registerResult);

	public abstract void onUnregisterResult(Context context, int statusCode);

	public abstract void onSetTagResult(Context context, int statusCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int statusCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
