/*
 * Application subclass that stores itself as a static instance, passes its application context to
 * Global and creates the TCP service manager subject. The helper methods reach the TcpService
 * through the manager's binder and forward packets to the service's worker-thread subject. They
 * dereference each step without checks, so the service must be bound before any of them is called.
 */
package com.belrobex.smarthome;

import android.app.Activity;
import android.app.Application;

import com.belrobex.smarthome.communication.net.IPPackage;
import com.belrobex.smarthome.observers.TcpServiceManagerSubject;
import com.belrobex.smarthome.observers.TcpWorkerThreadSubject;
import com.belrobex.smarthome.services.TcpService;

import java.util.ArrayList;
import java.util.List;

public class Initialization extends Application {
	
	
	static Initialization _instance;
	public static Initialization getInstance(){
		return _instance;
	}

	TcpServiceManagerSubject tcp_service_manager_ = null;
	
	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		
		super.onCreate();
		
		// Set first, so getInstance returns this object; before onCreate it returns null.
		_instance = this;
		// Must happen before any CustomToast or Global.loadSettings call, since both read this
		// context.
		Global.getInstance().setContext(this.getApplicationContext());
		tcp_service_manager_ = new TcpServiceManagerSubject();
	}
	
	public void addActivity(Activity activity) {
	}
	
	public TcpServiceManagerSubject getTcpServiceManager(){
		return tcp_service_manager_;
	}
	
	public TcpService getTcpService(){
		return tcp_service_manager_.getTcpBinder().getService();
	}
	
	public TcpWorkerThreadSubject getTcpWorkerThreadSubject(){
		return getTcpService().getTcpWorkerThreadSubject();
	}
	
	public void send(IPPackage pack){
		getTcpWorkerThreadSubject().send(pack);
	}
	
	/**
	 * The persistence flag is passed through unchanged to the worker-thread subject.
	 */
	public void send(IPPackage pack, boolean persistence){
		getTcpWorkerThreadSubject().send(pack, persistence);
	}
	
	/**
	 * Delegates to the bound TcpService's own first-startup flag, not Global's IsFirstStartup
	 * field.
	 */
	public boolean isFirstStartup(){
		return getTcpService().isFirstStartup();
	}
}
