/*
 * Runs a TCP client on two background threads that share one SocketChannel, one Selector and the
 * isRunning_ flag. startup starts the read thread. That thread resolves the host and port stored
 * by initional, connects, starts the write thread, then loops on select and turns each read into a
 * typed IPPackage. The write thread sends queued requests whenever send notifies lock_, and at
 * least every wait_time_; it also resends the persistence queue no more than once per 10 s.
 * Observer callbacks are posted through handler_, so they run on the constructing thread's Looper
 * rather than on the socket threads.
 */
package com.belrobex.smarthome.observers;

import android.os.Handler;

import com.belrobex.smarthome.ConnectionType;
import com.belrobex.smarthome.Global;
import com.belrobex.smarthome.communication.net.CIDReq;
import com.belrobex.smarthome.communication.net.CheckDeviceStatus;
import com.belrobex.smarthome.communication.net.CheckUserName;
import com.belrobex.smarthome.communication.net.ConcatenatedPacket;
import com.belrobex.smarthome.communication.net.DeviceDiscovery;
import com.belrobex.smarthome.communication.net.DeviceNotify;
import com.belrobex.smarthome.communication.net.GatewayCredentialReq;
import com.belrobex.smarthome.communication.net.GetGwCurrentVersion;
import com.belrobex.smarthome.communication.net.GetLatestVersion;
import com.belrobex.smarthome.communication.net.IPPackage;
import com.belrobex.smarthome.communication.net.SecurityStateReq;
import com.belrobex.smarthome.communication.net.SecurityStateSelect;
import com.belrobex.smarthome.communication.net.StartUpdate;
import com.belrobex.smarthome.observers.interfaces.ICheckDeviceStatus;
import com.belrobex.smarthome.observers.interfaces.ICheckLiveStatus;
import com.belrobex.smarthome.observers.interfaces.ITcpObserver;
import com.belrobex.smarthome.utils.Convert;
import com.belrobex.smarthome.utils.LogHelper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class TcpWorkerThreadSubject extends Subject<ITcpObserver>implements ICheckLiveStatus
{
	public TcpWorkerThreadSubject()
	{
		// Handler() binds to the calling thread's Looper, so the object must be built on a Looper
		// thread, and every doNotify* Runnable runs there.
		handler_ = new Handler();
		
		//init for write/read buffer
		write_buffer_ = ByteBuffer.allocate(buffer_size_);
		// Each read holds at most buffer_size_ (1024) bytes, so a longer response arrives over
		// several reads.
		read_buffer_  = ByteBuffer.allocate(buffer_size_);
	}
	
	Thread 				read_thread_ = null;
	Thread 				write_thread_ = null;
	boolean is_cloud_read_page = false;
	
	Selector 			selector_    = null;
	ByteBuffer 			write_buffer_ = null;
	ByteBuffer 			read_buffer_  = null;
	InetSocketAddress 	isa_ 		= null;
	SocketChannel 		client_ 	= null;
	Handler 			handler_ 	= null;
	Exception 			last_exception_ = null;
	int 				buffer_size_ = 1024;
	/**
	 * The write thread waits on lock_ for at most this many milliseconds between passes; send and
	 * stop wake it sooner.
	 */
	int  				wait_time_ = 10 * 1000;
	String 				_host;
	short 				_port;
	Object 				lock_ = new Object();
	
	//queue for request & response
	Queue<IPPackage> request_queue_ = new LinkedList<IPPackage>();
	/**
	 * Packages in this queue are never removed: every persistence pass resends all of them.
	 */
	Queue<IPPackage> request_queue_persistence_  = new LinkedList<IPPackage>();
	/**
	 * The read thread adds to this queue, and doNotifyMessage drains it on the handler thread.
	 */
	Queue<IPPackage> response_queue_= new LinkedList<IPPackage>();
	
	/**
	 * Starting at 0 makes the first idle write pass send the persistence queue at once.
	 */
	long last_persistence_send_time_ = 0;
	
	Runnable doNotifyError = new Runnable()
	{
		@Override
		public void run()
		{
			synchronized(observers_)
			{
				for(ITcpObserver obr : observers_)
					obr.onError();
			}
		}
	};
	
	Runnable doNotifyConnectFail = new Runnable()
	{
		@Override
		public void run()
		{
			synchronized(observers_)
			{
				for(ITcpObserver obr : observers_)
					obr.onConnectFail();
			}
		}
	};
	
	Runnable doNotifyRecive = new Runnable()
	{
		@Override
		public void run()
		{
			synchronized(observers_)
			{
				for(ITcpObserver obr : observers_)
					obr.onRecive();
			}
		}
	};
	
	Runnable doNotifyFinishRecive = new Runnable()
	{
		@Override
		public void run()
		{
			synchronized(observers_)
			{
				for(ITcpObserver obr : observers_)
					obr.onFinishRecive();
			}
		}
	};
	
	Runnable doUpdateFail=new Runnable() {
		
		@Override
		public void run() {
			synchronized(observers_)
			{
				for(ITcpObserver obr : observers_)
					obr.upDateFail();
			}
		}
	};
	
	Runnable doNotifyOpen = new Runnable()
	{
		@Override
		public void run()
		{
			synchronized(observers_)
			{
				// Iterating over a copy lets an onOpen callback add or remove observers on the
				// same thread without a ConcurrentModificationException.
				for(ITcpObserver obr : new ArrayList<ITcpObserver>(observers_))
					obr.onOpen();
			}
		}
	};
	
	Runnable doNotifyMessage = new Runnable()
	{
		@Override
		public void run()
		{
			// Locking response_queue_ before observers_ keeps the read thread from adding while
			// packages are delivered. Each observer gets every queued package in arrival order,
			// then the queue is cleared, so with no observers the packages are dropped.
			synchronized(response_queue_)
			{
				synchronized(observers_)
				{
					for(ITcpObserver obr : new ArrayList<ITcpObserver>(observers_))
					{
						for(Iterator<IPPackage> iter = response_queue_.iterator(); iter.hasNext();)
						{
							IPPackage pack = iter.next();
							obr.onMessage(pack);
						}
					}
					response_queue_.clear();
				}
			}
		}
	};
	
	/**
	 * Nothing is done here; the socket threads notify observers by posting the Runnables above.
	 */
	@Override
	public void notifyObservers()
	{
	}
	
	public Exception getLastException()
	{
		return last_exception_;
	}
	
	/**
	 * The values are read only when the next read thread builds isa_, so this must be called
	 * before startup.
	 */
	public void initional(String host, short port)
	{
		this._host = host;
		this._port = port;
	}
	
	boolean isRunning_ = true;
	public void startup()
	{
		// A new read thread is skipped only when one exists and the channel is connected;
		// otherwise a fresh thread connects and starts the write thread.
		if(read_thread_ != null && client_.isConnected())
		{
			LogHelper.d("连接线程已经启动");
			return;
		}

		read_thread_ = new Thread(read_);
		read_thread_.start();
	}
	
	public void reset()
	{
		try {
			client_.close();
			selector_.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Clearing the reference lets the next startup create a new read thread; isRunning_ is
		// left unchanged.
		read_thread_ = null;
	}
	
	public void stop()
	{
		try
		{
			// Observers are cleared first so no callback posted later reaches them. Then
			// isRunning_ is set false, lock_ is notified to end the write thread's wait, and the
			// selector is woken to end the read thread's select, so both loops see the flag and
			// exit.
			synchronized(observers_)
			{
				observers_.clear();
			}
			isRunning_ = false;
			synchronized(lock_)
			{
				lock_.notifyAll();
			}
			selector_.wakeup();
		}
		catch(Exception ex)
		{
			LogHelper.d(ex);
		}
	}
	
	void sendHelper(IPPackage data)
	{
		try
		{
			writePackage(data);
		}
		catch(IOException ex)
		{
			LogHelper.d("tcp send error:");
			LogHelper.e(ex);
			
			// On a write failure the channel and selector are rebuilt, and this package is not
			// sent again.
			reconnect();
		}

		try {
			// The 10 ms pause spaces consecutive packages on the wire.
			Thread.sleep(10);
		} catch (InterruptedException e) {
			// do nothing
		}
	}
	
	void writePackage(IPPackage data) throws IOException
	{
		byte[] send_buf = null;
		//是否需要数据打包
		if(isNeedConcatenated(data.getCommandId())) {
			send_buf = concatenatedIPPackage(data.getData());
		} else {
			send_buf = data.getData();
		}

		write_buffer_.clear();
		// wrap replaces the allocated buffer, so buffer_size_ does not limit outgoing packets.
		write_buffer_ = ByteBuffer.wrap(send_buf);
		int size = client_.write(write_buffer_);
		// A non-blocking write may take only part of the buffer, so this loops until everything is
		// written.
		while(write_buffer_.hasRemaining())
			size += client_.write(write_buffer_);

		write_buffer_.flip();
		write_buffer_.clear();
		LogHelper.d("socket send " + size + " bytes data.");
	}
	
	//数据封包处理
	byte[] concatenatedIPPackage(byte[] data) {
		ConcatenatedPacket req = new ConcatenatedPacket();
		req.setUserName(Global.getInstance().UserName);
		req.setPassword(Global.getInstance().Password);
		req.setCredential(Global.getInstance().Credential);
		req.appendData(data);
		
		return req.getData();
	}
	
	//当前连接类型-如果是云端，需要判断问题
	boolean isNeedConcatenated(short cmd) {
		// Packages are wrapped with the stored user name, password and credential only over a
		// CLOUD connection and for commands IPPackage.isCommonCmd accepts.
		return Global.getInstance().getConnectionType() == ConnectionType.CLOUD &&
				IPPackage.isCommonCmd(cmd);
	}
	
	public void send(IPPackage pack)
	{
		send(pack, false);
	}
	
	public void send(IPPackage pack, boolean persistence)
	{
		if(persistence == false)
		{
			synchronized (request_queue_)
			{
				request_queue_.add(pack);
			}
		}
		else
		{
			synchronized(request_queue_persistence_)
			{
				request_queue_persistence_.add(pack);
			}
		}
		synchronized(lock_)
		{
			// Only the write thread waits on lock_, so one notify is enough to wake it.
			lock_.notify();
		}
	}
	
	/**
	 * Synchronized on this, so reconnects from the read and write threads cannot interleave their
	 * close and open steps.
	 */
	private synchronized boolean reconnect()
	{
		LogHelper.d("链接已经断开,正在重连...");
		
		try
		{
			selector_.close();
			client_.close();
		}
		catch(IOException ex)
		{
			//do nothing
		}
		return connect();
	}

	private boolean connect()
	{
		try
		{
			selector_ = Selector.open();
			client_ = SocketChannel.open();

			client_.socket().setSoTimeout(Global.Constant.SO_TIMEOUT);
			// The connect happens while the channel is still blocking. The channel is then
			// switched to non-blocking and registered for reads, which the read loop's select
			// depends on.
			boolean is_connect = client_.connect(isa_);
			client_.configureBlocking(false);
			client_.register(selector_, SelectionKey.OP_READ);

			if(!is_connect) 
			{
				long ticks = 0;
				// This polls every 50 ms, giving up after 101 tries (about 5 s), and returns true
				// even if the connection never finished.
				while (!client_.finishConnect())
				{
					LogHelper.d("正在连接服务器...");
					Thread.sleep(50);
					if(ticks >= 100)
						break;
					++ticks;
				}
			}
		}
		catch (Exception e) 
		{
			LogHelper.d(e);
			last_exception_ = e;
			return false;
		}

		try
		{
			// After a 1 s pause, a GATEWAY connection sends CIDReq directly, outside the request
			// queue.
			Thread.sleep(1000);
			if(Global.getInstance().getConnectionType() == ConnectionType.GATEWAY) {
				CIDReq cid = new CIDReq();
				writePackage(cid);
			}
		}
		catch (Exception e)
		{
			LogHelper.d("连接失败: " + e.getMessage());
			return false;
		}
		return true;
	}

	Runnable write_ = new Runnable()
	{
		@Override
		public void run()
		{
			LogHelper.d("写线程启动");
			// Each turn runs one write pass, then waits on lock_. After stop, the thread closes
			// the selector and channel if they are still open.
			while (isRunning_) 
			{
				try
				{
					write();
				}
				catch(Exception ex)
				{
					LogHelper.d("发送数据异常");
					LogHelper.e(ex);
				}

				synchronized(lock_)
				{
					try
					{
						lock_.wait(wait_time_);
					}
					catch (InterruptedException e)
					{
						LogHelper.e(e);
					}
				}
			}
			LogHelper.d("写线程退出");
			if (!client_.isOpen()) 
				return;
			
			try 
			{
				selector_.close();
				client_.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		// Drains request_queue_ one package per loop. When the queue is empty, this pass may
		// resend the persistence queue, runs the three device-status checks if a listener is set,
		// and returns.
		void write()
		{
			IPPackage data = null;
			while(true)
			{
				synchronized (request_queue_)
				{
					data = request_queue_.poll();
				}

				if(null != data) 
				{
					sendHelper(data);
					LogHelper.d("发送命令: 0X" + Integer.toHexString(data.getCommandId()));
				}
				else
				{
					long now = System.currentTimeMillis();
					// Example: with the last persistence send at t=0, an idle pass at t=10,000 ms
					// skips it (not > 10 s), and a pass at t=10,001 ms sends it.
					if(now - last_persistence_send_time_ > 10 * 1000)
					{
						// The lock is held through every send, so send(pack, true) blocks for at
						// least 10 ms per stored package.
						synchronized(request_queue_persistence_)
						{
							LogHelper.d("发送持久化命令: " + request_queue_persistence_.size());
							for(Iterator<IPPackage> iter = request_queue_persistence_.iterator(); iter.hasNext();)
							{
								IPPackage pack = iter.next();
								sendHelper(pack);
								LogHelper.d("发送持久化命令: 0x" + Integer.toHexString(pack.getCommandId()));
							}
						}
						last_persistence_send_time_ = now;
					}

					if (checkDeviceStatusListenr != null) {
						checkDeviceStatusListenr.checkLightStatus();
						checkDeviceStatusListenr.checkSensorStatus();
						checkDeviceStatusListenr.checkSwitchStatus();
					}
					
					break;
				}
			}
		}
	};

	Runnable read_ = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				// The host name is resolved here, on the read thread.
				isa_ = new InetSocketAddress(_host, _port);
				LogHelper.d("host: " + _host + ", port: " + _port);
			}
			catch (Exception e)
			{
				LogHelper.e(e);
				handler_.post(doNotifyConnectFail);
			}

			if (!connect())
			{
				LogHelper.e("连接失败....");
				handler_.post(doNotifyConnectFail);
			} 
			else
			{
				LogHelper.d("连接成功...");

				// An already running write thread is reused, so a later startup does not start a
				// second one.
				if(write_thread_ == null || !write_thread_.isAlive())
				{
					write_thread_ = new Thread(write_);
					write_thread_.start();
				}

				handler_.post(doNotifyOpen);
				startListenter();
			}
			LogHelper.d("连接线程已经退出");
		}

		private void startListenter()
		{
			LogHelper.d("读线程启动");
			while (isRunning_)
			{
				try 
				{
					if(false == client_.isOpen()) {
						LogHelper.e("客户端失去连接...");
						reconnect();
					}

					// select blocks until data is readable or stop calls wakeup; after a wakeup it
					// returns 0, and the loop checks isRunning_ again.
					int evt_cnt = selector_.select();
					if(evt_cnt > 0)
					{
						// The loop walks every registered key (only the client channel) and
						// removes each from the selected set; isReadable skips a key that is not
						// ready.
						for (SelectionKey key : selector_.keys()) 
						{
							selector_.selectedKeys().remove(key);

							if (key.isValid() && key.isReadable())
							{
								if(isRunning_)
									handler_.post(doNotifyRecive);

								// doNotifyRecive and doNotifyFinishRecive bracket each read on the
								// handler thread.
								boolean ret = recive((SocketChannel) key.channel());

								if(isRunning_) 
									handler_.post(doNotifyFinishRecive);
								
								if(ret) 
								{
									// recive always returns false, so this line is never reached.
									key.interestOps(SelectionKey.OP_READ);
								}
							}
						}
						selector_.selectedKeys().clear();
					}
				} 
				catch (Exception e) 
				{
					last_exception_ = e;
					if(isRunning_)
						handler_.post(doNotifyError);

					LogHelper.e(e);
				}
			}

			LogHelper.d("读线程退出");
			if (!client_.isOpen()) 
				return;

			try
			{
				selector_.close();
				client_.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}

		// Does a single read. The command id is the short at byte offset 2, and handleResponse
		// chooses the package class. The package receives the whole 1024-byte backing array,
		// including bytes past size, and the next read reuses that same array.
		private boolean recive(SocketChannel chanel)
		{
			int size = 0;
			try
			{
				read_buffer_.clear();
				size = chanel.read(read_buffer_);
				if(size > 0)
				{
					LogHelper.d("socket read size: " + size);

					byte[] bytes = read_buffer_.array();
					String str = "";
					try
					{
						short cmd = Convert.toShort(bytes, 2);

						IPPackage pack = handleResponse(cmd);
						pack.setData(bytes);
						
						synchronized(response_queue_)
						{
							response_queue_.add(pack);
						}
						
						if(isRunning_)
							handler_.post(doNotifyMessage);
					}
					catch(Exception ex)
					{
						// On a parse failure, the first size bytes are logged as zero-padded hex,
						// e.g. 10 becomes "0x0a ".
						for(int i = 0; i < size;++i)
						{
							String temp = Integer.toHexString(bytes[i] & 0xFF);
							if(temp.length() < 2)
								str += "0x0"+temp + " ";
							else
								str += "0x"+temp + " ";
						}
						LogHelper.d("error pack: " + str);
						if(isRunning_)
							handler_.post(doNotifyError);
					}
					return true;
				}
				// A negative size means the peer closed the stream; closing here makes the next
				// loop turn see !isOpen and reconnect.
				if(size < 0)
					chanel.close();
			}
			catch(Exception ex)
			{
				last_exception_ = ex;
				if(isRunning_)
					handler_.post(doNotifyError);
				LogHelper.e(ex);
			}

			//if error, no need to reuse
			return size == 0 ? false : false;
		}

		private IPPackage handleResponse(short cmd)
		{
			IPPackage pack = null;
			// Unknown ids fall through to a plain IPPackage, so every command id yields a package.
			switch(cmd)
			{
				case IPPackage.Constant.DEVICE_DISCOVERY:
					pack = new DeviceDiscovery();
					break;
					
				case IPPackage.Constant.CHECK_DEVICE_STATUS:
					pack = new CheckDeviceStatus();
					break;
					
				case IPPackage.Constant.CID_REQ:
					pack = new CIDReq();
					break;
					
				case IPPackage.Constant.DEVICE_NOTIFY:
					pack = new DeviceNotify();
					break;

				case IPPackage.Constant.CHECK_USERNAME:
					pack = new CheckUserName();
					break;
					
				case IPPackage.Constant.GATEWAY_CREDENTIAL_REQ:
					pack = new GatewayCredentialReq();
					break;
					
				case IPPackage.Constant.SECURITY_STATE_REQ:
					pack = new SecurityStateReq();
					break;
					
				case IPPackage.Constant.SECURITY_STATE_SELECT:
					pack = new SecurityStateSelect();
					break;
					
				case IPPackage.Constant.GET_GW_CURRENT_VERSION:
					pack = new GetGwCurrentVersion();
					break;
					
				case IPPackage.Constant.GET_LAST_VERSION:
					pack = new GetLatestVersion();
					break;
				
				case IPPackage.Constant.START_UPDATE:
					pack = new StartUpdate();
					break;
					
				default:
					pack = new IPPackage();
					break;
			}
			return pack;
		}
	};
	
	ICheckDeviceStatus checkDeviceStatusListenr;
	long lastLiveTime=0;
	
	public void registerCheckDeviceStatusListener(ICheckDeviceStatus lister) {
		// A second listener is ignored until unregisterCheckDeviceStatusListener clears the first.
		if (checkDeviceStatusListenr==null) {
			checkDeviceStatusListenr=lister;
		}
	}
	
	public void unregisterCheckDeviceStatusListener() {
		if (checkDeviceStatusListenr!=null) {
			checkDeviceStatusListenr=null;
		}
	}
	
	/**
	 * Records the current time, then starts a thread that keeps checking it. Once more than 15 s
	 * pass without setLastLiveTicks being called, that thread posts doUpdateFail one time and
	 * ends.
	 */
	public void timerBegin(){	
		setLastLiveTicks();
		new Thread(new Runnable() {			
			@Override
			public void run() {
				while (true) {
					if (System.currentTimeMillis()-lastLiveTime>15*1000) {
						handler_.post(doUpdateFail);
						return;
					}
				}
			}
		}).start();
	}
	
	@Override
	public void setLastLiveTicks() {
		lastLiveTime=System.currentTimeMillis();
	}

}
