/*
 * Thin wrappers over android.util.Log that tag each message with Global.Constant.TAG at debug or
 * error level.
 */
package com.belrobex.smarthome.utils;

import android.util.Log;

import com.belrobex.smarthome.Global;

public class LogHelper {
	public static void d(String str){
		Log.d(Global.Constant.TAG, str);
	}
	
	public static void d(Exception e){
		// A null exception is logged as the text "null" instead of throwing.
		Log.d(Global.Constant.TAG, (e != null) ? e.toString():"null");
	}
	
	public static void d(float f){
		Log.d(Global.Constant.TAG,String.valueOf(f));
	}
	
	public static void d(int i){
		Log.d(Global.Constant.TAG,String.valueOf(i));
	}
	
	public static void d(boolean b){
		Log.d(Global.Constant.TAG,String.valueOf(b));
	}
	
	public static void e(Exception e){
		Log.e(Global.Constant.TAG, (e != null) ? e.toString():"null");
	}
	
	
	public static void e(String  e){
		Log.e(Global.Constant.TAG, e);
	}
}
