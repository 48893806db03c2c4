/*
 * Static helpers: null-safe e-mail and IP address checks through Android's Patterns, n bytes from
 * SecureRandom, and the current time in the app's SQLite date pattern. The US locale keeps the
 * formatted date the same whatever the device locale is.
 */
package com.belrobex.smarthome.utils;

import android.util.Patterns;

import com.belrobex.smarthome.Global;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
	public static boolean isEmail(String str){
		return str != null && Patterns.EMAIL_ADDRESS.matcher(str).matches();
	}
	
	public static boolean isIpAddress(String str){
		return str != null && Patterns.IP_ADDRESS.matcher(str).matches();
	}
	
	/**
	 * n random bytes.
	 */
	public static byte[] genPassword(int n){
		byte[] pwd = new byte[n];
		new SecureRandom().nextBytes(pwd);
		return pwd;
	}
	
	/**
	 * Now, in Global.Constant.SQLite.DATE_FORMAT.
	 */
	public static String getLongDateTimeString(){
		return new SimpleDateFormat(Global.Constant.SQLite.DATE_FORMAT, Locale.US).format(new Date());
	}
}
