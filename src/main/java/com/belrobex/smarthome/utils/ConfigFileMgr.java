/*
 * Reports whether this is the first startup; the answer is always true.
 */
package com.belrobex.smarthome.utils;

public class ConfigFileMgr {	
	
	
	
	public static boolean isFirstStartup(){	
		
		return true; 
    }
}
