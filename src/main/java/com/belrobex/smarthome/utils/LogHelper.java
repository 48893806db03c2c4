package com.belrobex.smarthome.utils;

import android.util.Log;

/**
 * Every overload logs under the same fixed tag.
 */
public class LogHelper {
	public static void d(String str){
		Log.d("com.belrobex.smarthome", str);
	}
	
	public static void d(Exception e){
		// A null exception is logged as the text "null" instead of being dereferenced.
		Log.d("com.belrobex.smarthome", (e != null) ? e.toString():"null");
	}
	
	public static void d(float f){
		Log.d("com.belrobex.smarthome",String.valueOf(f));
	}
	
	public static void d(int i){
		Log.d("com.belrobex.smarthome",String.valueOf(i));
	}
	
	public static void d(boolean b){
		Log.d("com.belrobex.smarthome",String.valueOf(b));
	}
	
	public static void e(Exception e){
		Log.e("com.belrobex.smarthome", (e != null) ? e.toString():"null");
	}
	
	
	public static void e(String  e){
		Log.e("com.belrobex.smarthome", e);
	}
}
