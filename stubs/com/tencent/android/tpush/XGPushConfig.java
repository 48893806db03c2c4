/*
 * Stand-in for the Tencent XG push SDK, which no package registry serves. Only the members the app
 * calls; written from the app's use of them.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	static final String PREFS = "xg_push";

	/**
	 * This install's token, or null before registerPush.
	 */
	public static String getToken(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("token", null);
	}
}
