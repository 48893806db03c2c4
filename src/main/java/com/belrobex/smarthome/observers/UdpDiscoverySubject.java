/*
 * Connects a UDP discovery worker to a TcpService. startup runs a UdpWorkerRunnable on its own
 * thread, passing it this subject. setIP, setPort and setState store the discovered address and
 * the startup state: the state goes on the service, and the address feeds startTcpThread and post.
 * Observers are notified with the service's StartupState on the Handler's thread.
 */
package com.belrobex.smarthome.observers;

import android.os.Handler;

import com.belrobex.smarthome.communication.UdpWorkerRunnable;
import com.belrobex.smarthome.observers.interfaces.IUdpObserver;
import com.belrobex.smarthome.services.TcpService;

public class UdpDiscoverySubject extends Subject<IUdpObserver>
{
	public UdpDiscoverySubject(TcpService parent)
	{
		parent_ = parent;
	}
	
	Thread thread_ = null;
	UdpWorkerRunnable worker_ = null;
	/**
	 * Created at construction, so observer notifications run on the constructing thread's Looper.
	 */
	Handler handler_ = new Handler();
	TcpService parent_ = null;
	public void startup()
	{
		worker_ = new UdpWorkerRunnable(this);
		thread_ = new Thread(worker_);
		thread_.start();
	}
	
	private Runnable doNotify = new Runnable() 
	{
		@Override
		public void run()
		{
			notifyObservers();
		}
	};
	
	public void setState(TcpService.StartupStates state)
	{
		parent_.StartupState = state;
	}
	String ip_ = "";
	String port_ = "";
	public void setIP(String ip)
	{
		ip_ = ip;
	}
	public void setPort(String port)
	{
		port_ = port;
	}
	
	public boolean isFirstStartup()
	{
		return parent_.isFirstStartup();
	}
	
	public void startTcpThread()
	{
		//启动通信线程
		parent_.startTcpThread(ip_, (short)Integer.parseInt(port_));
		parent_.getTcpWorkerThreadSubject().startup();
	}
	
	public void post()
	{
		// Observers read StartupState when doNotify runs, not at posting time. Unlike
		// startTcpThread, this does not call startup on the TCP subject.
		handler_.post(doNotify);
		if(parent_.StartupState == TcpService.StartupStates.STATE_STARTUP_SUCCESS)
		{
			parent_.startTcpThread(ip_, (short)Integer.parseInt(port_));
		}
	}
	
	@Override
	public void notifyObservers()
	{
		synchronized(observers_)
		{
			for(IUdpObserver observer : observers_)
			{
				observer.onChanged(parent_.StartupState);
			}
		}
	}
}
