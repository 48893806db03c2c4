/*
 * An Android service that owns one UDP discovery subject and one TCP worker subject, both built in
 * the constructor and exposed through getters. Clients bind to it, take the service from
 * TcpBinder, and call startup() to choose a path from the current network. On Wi-Fi, startup()
 * starts UDP discovery; otherwise it records a StartupStates value and calls post() on the
 * discovery subject. connectToCloud() first sets the cloud connection type, then configures the
 * worker with the cloud address and starts it.
 */
package com.belrobex.smarthome.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import com.belrobex.smarthome.ConnectionType;
import com.belrobex.smarthome.Global;
import com.belrobex.smarthome.db.SettingsHelper;
import com.belrobex.smarthome.observers.TcpWorkerThreadSubject;
import com.belrobex.smarthome.observers.UdpDiscoverySubject;
import com.belrobex.smarthome.utils.LogHelper;

public class TcpService extends Service {
	public enum StartupStates {
		STATE_STARTUP_SUCCESS,
		STATE_STARTUP_NETWORK_DISABLED,
		STATE_STARTUP_FIRST_NOT_WIFI,
		STATE_STARTUP_UDP_ERROR,
		STATE_STARTUP_CONN_CLOUD,
		STATE_STARTUP_NORMAL
	}
	
	/**
	 * Written by startup() only on its non-Wi-Fi paths and never reset, so after a Wi-Fi startup
	 * it keeps its earlier value.
	 */
	public StartupStates StartupState;
	
	UdpDiscoverySubject udp_discovery_subject_ = null;
	
	TcpWorkerThreadSubject tcp_worker_thread_subject_ = null;
	TcpBinder binder_ = new TcpBinder();
	
	/**
	 * The discovery subject receives this service instance, and both subjects live as long as the
	 * service object does.
	 */
	public TcpService(){
		super();
		udp_discovery_subject_ = new UdpDiscoverySubject(this);
		tcp_worker_thread_subject_ = new TcpWorkerThreadSubject();
	}
	
	/**
	 * Returned by onBind, so a client in the same process can call the service's public methods
	 * directly.
	 */
	public class TcpBinder extends Binder {
		public TcpService getService(){
			return TcpService.this;
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();		
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		LogHelper.d("onStartCommand, intent is null: " + (intent == null));		
		
        // Android passes a null intent when it restarts the service on its own; in that case the
        // service stops itself.
        if (intent == null)
        {
        	LogHelper.d("由系统自动启动服务");
        	
        	stopSelf();
        }else{
        	LogHelper.d("由应用程序启动服务");
        }
    	
		return super.onStartCommand(intent, flags, startId);
    }

	@Override
	public IBinder onBind(Intent intent) {
		return binder_;
	}
	
	@SuppressLint("NewApi") 
	public void startup(){  
		Global.getInstance().loadSettings();
			
		// The flag is cleared first, so every path that does not confirm Wi-Fi leaves it false.
		Global.getInstance().setIsWifiConnected(false);
		if(isNetworkConnected()){
		    if(isWifiConnected()){
		    	Global.getInstance().setIsWifiConnected(true);
		    	
		    	udp_discovery_subject_.startup();
		    }else{
		    	// Without Wi-Fi, fall back to the cloud only if a gateway is already known
		    	SettingsHelper db = new SettingsHelper();
		    	// A stored gateway (count above zero) selects the cloud state; with none it is a
		    	// first run without Wi-Fi.
		    	if(db.getGWCount()>0){
		    		StartupState = StartupStates.STATE_STARTUP_CONN_CLOUD;
		    		udp_discovery_subject_.post(); 
		    	}else{
		    		StartupState = StartupStates.STATE_STARTUP_FIRST_NOT_WIFI;
		    		udp_discovery_subject_.post(); 
		    	}
		    	db.close();
		    }
		}else{
			StartupState = StartupStates.STATE_STARTUP_NETWORK_DISABLED;
    		udp_discovery_subject_.post();    				
		}				
    }
	
	/**
	 * The connection type is set before the worker is configured, and initional() must run before
	 * startup() so the worker has its address.
	 */
	public void connectToCloud(){
		Global.getInstance().setConnectionType(ConnectionType.CLOUD);
		startTcpThread(Global.getInstance().getCloudIP(),(short)9250);
		tcp_worker_thread_subject_.startup();
	}
	
	/**
	 * This only passes the address and port to the worker without starting it, the same as
	 * start(ip, tcp_port).
	 */
	public void startTcpThread(String ip,short port){
		tcp_worker_thread_subject_.initional(ip, port);
	}
	
	public void reStartupUdp(){
		udp_discovery_subject_.startup();
	}
	
	/**
	 * Requires the active network to be available and of Wi-Fi type; a Wi-Fi link that is up but
	 * not the active network gives false.
	 */
	public boolean isWifiConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) Global.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
		    if (activeInfo != null&& activeInfo.isAvailable()&& activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
		        return true;
		    }
		return false;
	}
    
    @SuppressLint("NewApi") 
	public boolean isNetworkConnected() {  
        ConnectivityManager cm = (ConnectivityManager) Global.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo ni = cm.getActiveNetworkInfo();  
        return ni != null && ni.isAvailable();  
    }  
    
	/**
	 * The settings helper is opened only for this read and closed before returning.
	 */
	public boolean isFirstStartup(){
		SettingsHelper settings = new SettingsHelper();
		boolean ret = settings.getIsFirstStartup();
		settings.close();
		return ret;
	}

	public void start(String ip,short tcp_port){	
		tcp_worker_thread_subject_.initional(ip, tcp_port);
	}
	
	public void start(){
	}
	
	public TcpWorkerThreadSubject getTcpWorkerThreadSubject(){
		return tcp_worker_thread_subject_;
	}
	
	public UdpDiscoverySubject getUdpDiscoverySubject(){
		return udp_discovery_subject_;
	}
}
