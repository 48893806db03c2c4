/*
 * A lazily created singleton that reads connectivity and Wi-Fi state through the context held by
 * Global and manages one Wi-Fi multicast lock. Most failures are swallowed and reported as null,
 * -1 or false instead of thrown.
 */
package com.belrobex.smarthome.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.belrobex.smarthome.Global;

public class WifiHelper {

	private static WifiHelper instance_ = null;
	
	private WifiManager.MulticastLock multicast_lock_ = null;
	/**
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public static synchronized WifiHelper getInstance() {
		if (instance_ == null) {
			instance_ = new WifiHelper();
		}
		return instance_;
	}
	
	public WifiManager getWifiManager(){		
		Context context = Global.getInstance().getContext();
		WifiManager wifimgr = null;
		try {
			// Any exception leaves the result null, so callers must check for null.
			wifimgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		} catch (Exception e) {}				
		return wifimgr;
	}
	
	public boolean openWifiMulticast(){
		Context context = Global.getInstance().getContext();
		try 
		{
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// The lock is created once; a later call releases it if still held and takes it again.
			if(multicast_lock_ == null)
				multicast_lock_ = wifi.createMulticastLock("pude.brodcast.lock");			
			if(multicast_lock_.isHeld()){
				multicast_lock_.release();		
			}			
			multicast_lock_.acquire();			
		} catch (Exception e) {					
		}
		// The result reflects whether the lock is actually held, so it is false if creating or
		// acquiring it threw.
		return (multicast_lock_ != null && multicast_lock_.isHeld()) ? true : false;			
	}
	
	public void releaseWifiMulticast(){
		// Safe to call without a prior acquire; nothing happens unless the lock is held.
		if(multicast_lock_ != null && multicast_lock_.isHeld()){
			multicast_lock_.release();
		}
	}
	
	public int getWifiState(){
		// Stays -1 if the manager is missing or the call throws; otherwise it holds one of the
		// WifiManager.WIFI_STATE_* values.
		int wifi_state = -1;
		Context context = Global.getInstance().getContext();
		try {
			WifiManager wifimgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(wifimgr != null){
				wifi_state = wifimgr.getWifiState();
			}
		} catch (Exception e) {}						
		return wifi_state;
	}
	
	public boolean isNetworkConnected() {  
        ConnectivityManager connmgr = (ConnectivityManager) Global.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo netinfo = connmgr.getActiveNetworkInfo(); 
        return (netinfo != null) ? netinfo.isAvailable() : false;
    } 
	
	public boolean isWifiConnected(){
		ConnectivityManager connmgr = (ConnectivityManager) Global.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);  
		// Unlike isNetworkConnected, this checks the Wi-Fi network directly, so it can be true
		// even when Wi-Fi is not the active network.
		NetworkInfo netinfo = connmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return (netinfo != null) ? netinfo.isConnected() : false;
	}
}
