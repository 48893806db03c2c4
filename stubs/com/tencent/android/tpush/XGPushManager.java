/*
 * Stand-in for the Tencent XG push SDK, which no package registry serves. Only the members the app
 * calls; written from the app's use of them.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class XGPushManager {
	/**
	 * Makes this install's token once (32 random bytes as 64 hex digits), keeps it and reports it.
	 */
	public static void registerPush(Context context, XGIOperateCallback callback) {
		SharedPreferences prefs = context.getSharedPreferences(XGPushConfig.PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		if (token == null) {
			byte[] bytes = new byte[32];
			new SecureRandom().nextBytes(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes)
				sb.append(String.format("%02x", b & 0xff));
			token = sb.toString();
			prefs.edit().putString("token", token).commit();
		}
		callback.onSuccess(token, 0);
	}

	/**
	 * The click result when the activity was opened from a push notification, else null.
	 */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		if (activity.getIntent() == null || !activity.getIntent().hasExtra(XGPushBaseReceiver.CLICKED))
			return null;
		return new XGPushClickedResult();
	}

	public static void onActivityStoped(Activity activity) {
	}
}
