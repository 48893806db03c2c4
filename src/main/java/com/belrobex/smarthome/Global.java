/*
 * Process-wide singleton holding shared app state: the application context set by Initialization,
 * credential byte arrays, the token, gateway id and MAC, the Wi-Fi flag, the connection type and
 * the cloud address. loadSettings replaces the default cloud address with one stored in the
 * CloudHelper database. Both loadSettings and WifiMgr depend on setContext having run first.
 * Constant groups timeout and SQLite settings.
 */
package com.belrobex.smarthome;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.belrobex.smarthome.db.CloudHelper;

import java.util.Locale;

/**
 * 全局变量类
 */
public class Global {
	
	public byte []UserName;
	public byte []Credential;
	public byte []Password;
	/**
	 * Static, so the token is held at class level rather than on the instance.
	 */
	private static String token;
	private static Global instance = null;
	String gateway_mac_;
	private String gatewayID;
	Context context_ = null;
	public boolean IsNormalStart = false;
	public boolean IsFirstStartup = false;
	boolean is_wifi_connected_ = false;
	ConnectionType conn_type_ = ConnectionType.GATEWAY;
	String _cloud_ip = "cloud.example";
	
	protected Global(){}
	
	/**
	 * Lazy creation is synchronized so concurrent first callers get the same instance.
	 */
	public synchronized static Global getInstance(){
		if(instance == null){
			instance = new Global();
		}
		return instance;
	}
	
	public void setContext(Context context){
		this.context_ = context;
	}
	
	public Context getContext(){
		return context_;
	}
	
	public void setGatewayId(String id){
		this.gatewayID = id;
	}
	
	public String getGatewayId(){
		return this.gatewayID;
	}
	
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		Global.token = token;
	}
	
	public String getCloudIP(){
		return _cloud_ip;
	}
	
	public void setIsWifiConnected(boolean isWifiConn){
		is_wifi_connected_ = isWifiConn;
	}
	public boolean getIsWifiConnected(){
		return is_wifi_connected_;
	}
	
	public void loadSettings(){
		// Uses the stored context, so setContext must have been called before this.
		CloudHelper db = new CloudHelper(getContext());
		String ip = db.getIpAddress();
		// An empty stored address keeps whatever address is current, either the default or one set
		// earlier.
		if(!ip.isEmpty())
			_cloud_ip = ip;
		db.Close();
	}
	
	public void setCloudIp(String ip){
		_cloud_ip = ip;

	}
	
	public void setConnectionType(ConnectionType type){
		conn_type_ = type;
	}
	
	public ConnectionType getConnectionType(){
		return conn_type_;
	}
	
	// 1 = English, 2 = Chinese
	public byte getLanguage(){
		// Any locale other than en or zh, for example "fr", falls back to 1.
		byte lang = 1;
		String strLang = Locale.getDefault().getLanguage();
		if(strLang.equalsIgnoreCase("en")){
			lang = 1;
		}else if(strLang.equalsIgnoreCase("zh")){
			lang = 2;
		}
		return lang;
	}
	
	public class Constant{
		public static final String TAG = "com.belrobex.smarthome";
		public static final boolean DEBUGABLE = true;
		/**
		 * One second, in milliseconds; the socket read timeout reuses the same value.
		 */
		public static final int SOCKET_TIMEOUT = 1*1000;
		public static final int SO_TIMEOUT = SOCKET_TIMEOUT;
		public class SQLite{
			public static final String NAME = "smarthome.db";
			public static final int VERSION = 2;
			public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
		}
	}
	
	public void setGatewayMac(String mac){
		gateway_mac_ = mac;
	}
	
	public String getGatewayMac(){
		return gateway_mac_;
	}
	
	public static class WifiMgr{
		public static String getWifiBSSID(){
			// Reads the BSSID of the current Wi-Fi connection through the context stored in the
			// singleton.
			WifiManager wifi = (WifiManager)Global.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			return info.getBSSID();
		} 
	}
}
