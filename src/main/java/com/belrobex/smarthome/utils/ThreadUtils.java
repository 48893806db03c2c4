package com.belrobex.smarthome.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
	/**
	 * Runs at once when called on the handler's thread, else posts to it.
	 */
	public static void runOnUIThread(Handler handler, Runnable runnable){
		if(Looper.myLooper() == handler.getLooper())
			runnable.run();
		else
			handler.post(runnable);
	}
}
