/*
 * Base class for FragmentActivity screens that take part in TCP messaging. onCreate caches the
 * Initialization application object. Subclasses call registerObserver and unregisterObserver to
 * attach to and detach from the TcpService's worker-thread subject, which then calls the
 * ITcpObserver callbacks below. Every callback is an empty default except onError, which logs.
 * Starting and finishing activities always applies the same slide animation pair.
 */
package com.belrobex.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.belrobex.smarthome.communication.net.IPPackage;
import com.belrobex.smarthome.observers.interfaces.ITcpObserver;
import com.belrobex.smarthome.observers.interfaces.OnExitListener;
import com.belrobex.smarthome.services.TcpService;
import com.belrobex.smarthome.utils.LogHelper;

/**
 * 需要TCP连接的页面可继承此类
 */
public abstract class BaseActivity extends FragmentActivity implements OnExitListener,ITcpObserver {
	/**
	 * Process-wide singleton shared with every other screen and helper.
	 */
	protected Global global = Global.getInstance();
	protected Initialization app = null;
	protected IPPackage ip_package_ = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast works only if the manifest declares Initialization as the application class.
		app = (Initialization)getApplication();
	}
	
	/**
	 * Falls back to fetching the application object in case this runs before onCreate has set app.
	 * The chain through the service manager's binder has no null checks, so the TCP service must
	 * already be bound.
	 */
	protected void registerObserver(){
		if(app == null)
			app = (Initialization)getApplication();
		TcpService tcp_service_ = app.getTcpServiceManager().getTcpBinder().getService();
		// From here on, the worker-thread subject calls this activity's onMessage, onError and
		// other callbacks. Each registration should be paired with unregisterObserver.
		tcp_service_.getTcpWorkerThreadSubject().registerObserver(this);
	}
	
	protected void unregisterObserver(){
		if(app == null)
			app = (Initialization)getApplication();
		TcpService tcp_service_ = app.getTcpServiceManager().getTcpBinder().getService();
		tcp_service_.getTcpWorkerThreadSubject().unregisterObserver(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	public void onOpen() {}
	@Override
	public void onConnectFail() {}


	@Override
	public void onClose() {}

	@Override
	public void onRecive() {}


	@Override
	public void onFinishRecive() {}


	@Override
	public void onMessage(IPPackage data) {}


	/**
	 * Logs "received a wrong packet"; this is the one callback whose default does something.
	 */
	@Override
	public void onError() {
		LogHelper.d("收到错误的包");
	}


	@Override
	public void onAvaliable() {}
	

	@Override
	public void OnExit() {}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// overridePendingTransition affects only the transition that was just requested, so it has
		// to come right after the start call.
		overridePendingTransition(R.anim.activity_slide_in_right_animation,
			R.anim.activity_slide_out_left_animation);
	}
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.activity_slide_in_right_animation,
				R.anim.activity_slide_out_left_animation);
	}
	
	@Override
	public void finish() {
		super.finish();
		
		// Closing uses the same right-in/left-out pair as opening, so both directions slide the
		// same way.
		overridePendingTransition(R.anim.activity_slide_in_right_animation, R.anim.activity_slide_out_left_animation);
	}
}
