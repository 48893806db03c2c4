/*
 * Startup screen that finds a way to reach a gateway or the cloud server, checks the user, and
 * then hands over to tab_activity. onCreate registers with the TCP service manager and starts it.
 * onConnected then adds this activity as a UDP discovery observer and starts the service.
 * onChanged reacts to each startup state: it starts the TCP worker, connects to the cloud with a
 * saved gateway, lets the user pick one from a list, or shows a retry or no-network panel. onOpen
 * and onMessage run the user check: a CHECK_USERNAME request is sent, and its reply either opens
 * the existing-user dialog or calls startTabActive. User name, password and credential are shared
 * through fields of Global that every one of these paths writes and startTabActive reads for the
 * cloud login.
 */
package com.belrobex.smarthome;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belrobex.smarthome.adapter.GatewayListAdapter;
import com.belrobex.smarthome.communication.net.CheckUserName;
import com.belrobex.smarthome.communication.net.DeviceTokenSend;
import com.belrobex.smarthome.communication.net.IPPackage;
import com.belrobex.smarthome.communication.net.UserCredentialMc;
import com.belrobex.smarthome.controls.PropmtDialog;
import com.belrobex.smarthome.db.CloudHelper;
import com.belrobex.smarthome.db.UserHelper;
import com.belrobex.smarthome.model.GatewayInfoModel;
import com.belrobex.smarthome.observers.interfaces.IBinderObserver;
import com.belrobex.smarthome.observers.interfaces.IUdpObserver;
import com.belrobex.smarthome.services.TcpService;
import com.belrobex.smarthome.services.TcpService.StartupStates;
import com.belrobex.smarthome.utils.Convert;
import com.belrobex.smarthome.utils.LogHelper;
import com.belrobex.smarthome.utils.ProgressDialogHelper;
import com.belrobex.smarthome.utils.Utils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

/**
 * Observes service startup states, UDP discovery and the binder connection, and handles its own
 * clicks; most buttons point back to this instance, so onClick dispatches by view id.
 */
public class MainActivity extends BaseActivity implements IUdpObserver,View.OnClickListener,IBinderObserver,
																AdapterView.OnItemClickListener
	{

	LinearLayout gatewayLstLay;
	EditText cloudServertxt;
	LinearLayout input_cloud_address;
	ListView gatewayLstView;
	private GatewayListAdapter  gatewayListAdaper;
	/**
	 * Holds the last dialog created by ShowProgressDialog; each call replaces the reference, so
	 * only the newest dialog can be dismissed through it.
	 */
	private ProgressDialogHelper progressDialogHelper=null;
	Initialization app = null;
	/**
	 * Set by PressOk and by onOpen when no user is saved; it makes startTabActive also start the
	 * thread that writes credentials and token straight to the cloud server.
	 */
	boolean isNeedSendMsgToCloud = false;
	private PropmtDialog found_exist_user_dialog;
	/**
	 * Last CHECK_USERNAME reply that reported an existing user; the continue button of the
	 * existing-user dialog reads its password, so this is set before that dialog is shown.
	 */
	CheckUserName chkUsrName = null;

	private PropmtDialog EmailWrongDialog;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.startup_activity);
	    app = (Initialization)getApplication();
	    // The observer is registered before startup is called, so this activity is already
	    // listening when the manager begins reporting.
	    LogHelper.d("我启动了");
	    //註冊觀察者
	    app.getTcpServiceManager().registerObserver(this);
	    //啟動服務
	    app.getTcpServiceManager().startup();
	    //控制對象
	    gatewayLstLay = (LinearLayout)findViewById(R.id.gateway_lst_lay);
	    gatewayLstView = (ListView)gatewayLstLay.findViewById(R.id.gateway_lst);

	    gatewayListAdaper = new GatewayListAdapter(this);
	    gatewayLstView.setAdapter(gatewayListAdaper);
	    gatewayLstView.setOnItemClickListener(MainActivity.this);

	    input_cloud_address = (LinearLayout)findViewById(R.id.cloud_conn);

		cloudServertxt = (EditText)input_cloud_address.findViewById(R.id.mainpage_input_conn_ip_edit);
		Button cloudServerYesbtn = (Button)input_cloud_address.findViewById(R.id.btn_conn_cloud_yes);
		cloudServerYesbtn.setOnClickListener(MainActivity.this);
		Button cloudServerNobtn = (Button)input_cloud_address.findViewById(R.id.btn_conn_cloud_no);
		cloudServerNobtn.setOnClickListener(MainActivity.this);
		// The existing-user dialog is built once here because onMessage may show it at any time.
		// The wait dialog stays up until a startup state, a connection failure or onOpen dismisses
		// it.
		CreateExistUserDialog();
		ShowProgressDialog();



	    
	}

	/**
	 * Creates a fresh wait dialog and keeps it; each retry path calls this so progress shows until
	 * the next callback dismisses it.
	 */
	private void ShowProgressDialog(){
		progressDialogHelper = ProgressDialogHelper.Show(MainActivity.this, getString(R.string.progress_wait));
	}
	/*********************************************************************************
	*描述： 用于觀察啟動的狀態
	**********************************************************************************/
	@Override
	public void onChanged(StartupStates state)
	{
		// Only a successful startup starts the TCP worker thread; the other states adjust the UI
		// or connect to the cloud.
		if(state == StartupStates.STATE_STARTUP_SUCCESS)
		{
			TcpService service = app.getTcpService();
			service.getTcpWorkerThreadSubject().startup();//啓動tcp
		}
		//發現了雲服務
		else if(state == StartupStates.STATE_STARTUP_CONN_CLOUD)
		{
			// Saved gateways choose the cloud path. With two saved entries, the wait dialog is
			// dismissed and the list is filled; the user then picks one through onItemClick. With
			// one entry, its values go straight into Global and connectToCloud is called without
			// showing the list.
			UserHelper userHelper = new UserHelper(this);
			List<GatewayInfoModel> gatewayList = userHelper.getAllUserInfo();
			// A null list leaves the screen unchanged, with the wait dialog still showing.
			if(gatewayList == null){

			}else if(gatewayList.size()>1){//已经绑定过用户但是超过一个
				if(progressDialogHelper != null){
					progressDialogHelper.dismiss();
				}
				gatewayLstView.setSelector(getResources().getDrawable(R.drawable.gateway_listview_bg));
				gatewayLstView.setBackgroundColor(getResources().getColor(R.color.white));
				gatewayLstLay.setVisibility(View.VISIBLE);
				gatewayListAdaper.clearDataAndUpdateUI();
				gatewayListAdaper.addDataAndUpdateUI(gatewayList);
			}else {//已绑定且只有一个网关
				// The hex gateway id also serves as the credential bytes; the user name is kept as
				// ASCII bytes and the password is decoded from hex, the same encoding onItemClick
				// uses.
				GatewayInfoModel gateway = gatewayList.get(0);
				Global.getInstance().Credential = Convert.hexStringToByte(gateway.getGatewayid());
				Global.getInstance().UserName = Convert.stringToAscii(gateway.getUserName());
				Global.getInstance().Password = Convert.hexStringToByte(gateway.getPwd());
				Global.getInstance().setGatewayId(gateway.getGatewayid());

				app.getTcpService().connectToCloud();
			}

			// The helper is closed after whichever branch ran.
			userHelper.Close();
		}
		else if(state == StartupStates.STATE_STARTUP_UDP_ERROR || state == StartupStates.STATE_STARTUP_FIRST_NOT_WIFI)
		{
			// A UDP error, or no Wi-Fi on first start, shows the search-again panel. Its buttons
			// go through onClick to AgainConnGateway or exit.
			if(progressDialogHelper != null){
				progressDialogHelper.dismiss();
			}
			//显示搜索按钮

			LinearLayout gateway_search_again = (LinearLayout)findViewById(R.id.gateway_again_search_info);
			gateway_search_again.setVisibility(View.VISIBLE);
			Button btn_again_ok = (Button)findViewById(R.id.btn_again_search_yes);
			btn_again_ok.setOnClickListener(MainActivity.this);
			Button btn_again_no = (Button)findViewById(R.id.btn_again_search_no);
			btn_again_no.setOnClickListener(MainActivity.this);
		}
		else if (state == StartupStates.STATE_STARTUP_NETWORK_DISABLED) {
			LogHelper.d("无网络连接");
			if(progressDialogHelper != null){
				progressDialogHelper.dismiss();
			}
			// No network: the retry button hides this panel, shows the wait dialog and calls
			// startup on the service taken from the binder; the other button ends the process.
			LinearLayout network_disable_prompt = (LinearLayout)findViewById(R.id.network_disable_propmt);
			network_disable_prompt.setVisibility(View.VISIBLE);
			Button btn_again_ok = (Button)findViewById(R.id.btn_net_conn_tryAgain_yes);
			btn_again_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					((LinearLayout)findViewById(R.id.network_disable_propmt)).setVisibility(View.GONE);
					ShowProgressDialog();
					TcpService service = app.getTcpServiceManager().getTcpBinder().getService();
					service.startup();
				}
			});
			Button btn_again_no = (Button)findViewById(R.id.btn_net_conn_tryAgain_no);
			btn_again_no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					exit();
				}
			});
		}
	}

	@Override
	public void onClick(View view)
	{
		// conn_ok is wired only in onConnectFail and btn_send_email only in onOpen, so those cases
		// fire only after those paths have run.
		switch(view.getId())
		{

			case R.id.btn_conn_cloud_yes:
				ConnectionCloudServer();
				break;
			case R.id.btn_conn_cloud_no:
				exit();
				break;
			case R.id.btn_again_search_yes://连接网关
				AgainConnGateway();
				break;
			case R.id.btn_again_search_no:
				exit();
				break;
			case R.id.conn_ok:
				PressOk();
				break;
			case R.id.btn_send_email:
				SendEmailAddress();
			default:
				;

		}
	}

	/**
	 * Restarts the TCP worker that onConnectFail reset, and marks that credentials must also go to
	 * the cloud directly after push registration. It then hides the connect prompt and waits.
	 */
	private void PressOk() {
		TcpService service = app.getTcpService();
		service.getTcpWorkerThreadSubject().startup();//启动tcp
		isNeedSendMsgToCloud = true;
		//隐藏连接....对话框
		LinearLayout connLayout = (LinearLayout)findViewById(R.id.gateway_conn_prompt);
		connLayout.setVisibility(View.GONE);
		ShowProgressDialog();
	}
	/**
	 * The address is used only when it is non-empty and Utils.isEmail accepts it; otherwise the
	 * error dialog is built on first use and shown.
	 */
	private void SendEmailAddress(){
		EditText et = (EditText)findViewById(R.id.user_email_address);
		String et_str = et.getText().toString();
		if(!et_str.isEmpty() && Utils.isEmail(et_str)){
			CheckUserName req = new CheckUserName();
			CheckUserName.Parameter para = req.new Parameter();
			byte[] uname = Convert.stringToAscii(et_str);
			para.setUserName(uname);
			byte[] pwd = Utils.genPassword(6);
			para.setPassword(pwd);
			req.setData(para.toBytes());
			app.send(req);
			// The ASCII user name and the generated 6-byte password are kept in Global, so the
			// later cloud login sends the same values as this request. The reply arrives in
			// onMessage.
			Global.getInstance().UserName = uname;
			Global.getInstance().Password = pwd;
		}else {
			CreateEmailWrongDialog();
			EmailWrongDialog.show();
		}

	}


	/**
	 * Hides the retry panel and restarts only UDP discovery on the running service; the outcome
	 * returns through onChanged.
	 */
	private void AgainConnGateway() {
		((LinearLayout)findViewById(R.id.gateway_again_search_info)).setVisibility(View.GONE);
		ShowProgressDialog();
		TcpService service = app.getTcpService();
		service.reStartupUdp();
	}
	/**
	 * Stops the service manager before System.exit(0) ends the process. Back and every "no" button
	 * use this.
	 */
	void exit()
	{
		app.getTcpServiceManager().stop();
		System.exit(0);
	}
	
	/**
	 * Sets IsNormalStart, stops observing and registers for push. It then finishes and opens
	 * tab_activity without waiting for the push callback, so the callback's sends may run after
	 * this activity has finished.
	 */
	void startTabActive()
	{
		Global.getInstance().IsNormalStart = true;
		//註銷觀察者
		unregisterObserver();
		// onSuccess stores the push token in Global first, because both the cloud send below and
		// the background thread read it from there.
		XGPushManager.registerPush(getApplicationContext(),new XGIOperateCallback()
		{ 
			@Override 
			public void onSuccess(Object data, int flag)
			{
				synchronized (this)
				{
					Global.getInstance().setToken(XGPushConfig.getToken(getApplicationContext()));
					Global.getInstance().getToken();
					LogHelper.d("信鸽服务注册成功");
				}


					//发送登录密令
					if(Global.getInstance().getConnectionType() == ConnectionType.CLOUD)
					{
						UserCredentialMc req = new UserCredentialMc();
						UserCredentialMc.Parameter para = req.new Parameter();
						para.setUsername(Global.getInstance().UserName);
						para.setPassword(Global.getInstance().Password);
						para.setCredential(Global.getInstance().Credential);
						req.setData(para.toBytes());
						app.send(req);
						LogHelper.d("发送云认证指令: " + Convert.byteToString(Global.getInstance().UserName));
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
						}
						//发送推送token
						DeviceTokenSend req1 = new DeviceTokenSend();
						req1.setToken(Convert.hexStringToByte(Global.getInstance().getToken()));
						app.send(req1);
						LogHelper.d("发送推送token.");
					}
					// The background thread waits for a token, then opens its own socket to the
					// cloud IP on port 9250. It writes the credential and token packets itself and
					// retries every second until one full attempt completes.
					if(isNeedSendMsgToCloud){
						new Thread(new Runnable() {
							@Override
							public void run() {
								boolean token_null = true;
								// Polls Global with no delay between checks until getToken returns
								// non-null.
								while (token_null) {
									String token = Global.getInstance().getToken();
									if (token != null) {
										token_null = false;
									}
								}
								boolean bExit = false;
								while (true) {
									Socket client = null;
									try {
										client = new Socket(Global.getInstance().getCloudIP(), 9250);
										OutputStream writer = client.getOutputStream();
										UserCredentialMc req = new UserCredentialMc();
										UserCredentialMc.Parameter para = req.new Parameter();
										// A null credential aborts this attempt through the catch
										// block, so the loop sleeps one second and tries again
										// until a credential is set.
										if (Global.getInstance().Credential == null) {
											client.close();
											throw new Exception();
										}
										para.setUsername(Global.getInstance().UserName);
										para.setPassword(Global.getInstance().Password);
										para.setCredential(Global.getInstance().Credential);
										req.setData(para.toBytes());
										writer.write(req.getData());
										LogHelper.d("注册时发送云认证指令: " + Convert.byteToString(Global.getInstance().UserName));
										writer.flush();
										try {
											Thread.sleep(20);
										} catch (InterruptedException e) {
										}
										DeviceTokenSend req1 = new DeviceTokenSend();
										String token = Global.getInstance().getToken();
										req1.setToken(Convert.hexStringToByte(token));
										// The token packet is sent twice: once through app.send
										// and once on this socket.
										app.send(req1);
										writer.write(req1.getData());

										LogHelper.d("注册时发送推送token:" + token);
										writer.flush();
										try {
											// The socket stays open five seconds after the token
											// is flushed, then closes. Setting bExit here is the
											// only way out of the loop.
											Thread.sleep(5000);
										} catch (InterruptedException e) {
										}
										client.close();
										bExit = true;
									} catch (Exception e) {
										LogHelper.d("注册时发送token异常");
										e.printStackTrace();
										// Any failure closes the socket if it was opened, ignores
										// errors on close, and falls through to the one-second
										// sleep before the next attempt.
										if (client != null)
											try { client.close(); } catch (IOException e1) {}
									}
									if (bExit == true) {
										LogHelper.d("发送线程退出");
										break;
									}
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
									}
								}
							}
						}).start();
					}
			}
			@Override 
			public void onFail(Object data, int errCode, String msg)
			{
				// Push registration failure is only logged; in that case no credentials or token
				// are sent.
				LogHelper.d("信鸽注册失败：Arg2:"+msg+"   code:"+errCode);
			}
		});


		finish();
		//跳转到主界面
		Intent intent = new Intent(this, tab_activity.class);
		startActivity(intent);
	}
	@Override
	public void upDateFail() {
	}
	
	@Override
	public void onOpen()
	{
		// After the base handler runs, the saved users decide the flow. With none saved, the email
		// panel is shown and IsFirstStartup and isNeedSendMsgToCloud are set, so registration
		// continues through SendEmailAddress and onMessage.
		super.onOpen();
		if(progressDialogHelper != null){
			progressDialogHelper.dismiss();
		}
		UserHelper userHelper = new UserHelper(this);
		List<GatewayInfoModel> gwLst = userHelper.getAllUserInfo();
		userHelper.Close();
		if(gwLst == null || gwLst.size() == 0){
			LinearLayout layout_conn_propmt = (LinearLayout)findViewById(R.id.gateway_conn_prompt);
			layout_conn_propmt.setVisibility(View.GONE);
			LinearLayout layout = (LinearLayout)findViewById(R.id.gateway_email_send);
			layout.setVisibility(View.VISIBLE);

			Button btn_send_email = (Button)findViewById(R.id.btn_send_email);
			btn_send_email.setOnClickListener(MainActivity.this);
			Global.getInstance().IsFirstStartup = true;
			isNeedSendMsgToCloud = true;
		}else {
			// With saved users on a cloud connection, the tab screen opens at once. Otherwise the
			// first user's name and hex password go into Global. On first startup they are also
			// sent in a CHECK_USERNAME request whose reply drives onMessage. On later starts the
			// tab screen opens directly.
			if (Global.getInstance().getConnectionType() == ConnectionType.CLOUD){
				startTabActive();
				return;
			}
			GatewayInfoModel model = gwLst.get(0);
			CheckUserName req = new CheckUserName();
			CheckUserName.Parameter para = req.new Parameter();
			byte[] uname = Convert.stringToAscii(model.getUserName());
			para.setUserName(uname);
			byte[] pwd = Convert.hexStringToByte(model.getPwd());
			para.setPassword(pwd);
			req.setData(para.toBytes());
			if(Global.getInstance().IsFirstStartup){
				app.send(req);
			}
			Global.getInstance().UserName = uname;
			Global.getInstance().Password = pwd;
			if(Global.getInstance().IsFirstStartup){
				LinearLayout layout = (LinearLayout)findViewById(R.id.gateway_conn_prompt);
				layout.setVisibility(View.GONE);
			}else {
				startTabActive();
			}
		}

	}
	
	@Override
	public void onMessage(IPPackage data)
	{
		super.onMessage(data);
		switch(data.getCommandId())
		{
			case IPPackage.Constant.CHECK_USERNAME:
			{
				// A reply marking the user as existing is kept in chkUsrName, and the choice
				// dialog is shown; otherwise the tab screen opens. Other command ids are ignored.
				CheckUserName cun = (CheckUserName)data;
				//存在相同的用的info
				if(cun.isUserAlready()){
					LogHelper.d("用户已经存在.");

					chkUsrName = cun;
					found_exist_user_dialog.show();
				}else {
					LogHelper.d("用户不存在.");
					startTabActive();
				}

				break;
			}
			default:
				break;
		}
	}


	@Override
	public void onConnectFail() {
		super.onConnectFail();
		//云服务连接被拒绝
			if(Global.getInstance().getConnectionType() == ConnectionType.CLOUD) {
				if(progressDialogHelper !=null){
					progressDialogHelper.dismiss();
				}
				gatewayLstLay.setVisibility(View.GONE);
				if(input_cloud_address != null){
					input_cloud_address.setVisibility(View.VISIBLE);
				}
			}
			else if (Global.getInstance().getConnectionType() == ConnectionType.GATEWAY) {//网关被拒绝连接
				LogHelper.d("gw拒绝连接，显示提示连接按钮");
				if(progressDialogHelper != null){
					progressDialogHelper.dismiss();
				}
				LinearLayout layout = (LinearLayout)findViewById(R.id.gateway_conn_prompt);
				layout.setVisibility(View.VISIBLE);
				Button btn = (Button)findViewById(R.id.conn_ok);
				btn.setOnClickListener(MainActivity.this);
				//暂停tcp工作线程
				TcpService service = app.getTcpService();
				service.getTcpWorkerThreadSubject().reset();
				Global.getInstance().IsFirstStartup = true;
			}else {
				LogHelper.d("没有按下网关的连接按钮");
			}


	}
	@Override
	public void onConnected()
	{
		//註冊觀察者
		TcpService service = app.getTcpServiceManager().getTcpBinder().getService();
		service.getUdpDiscoverySubject().registerObserver(this);
		//啟動服務
		service.startup();//啟動udp發現工作線程
		registerObserver();
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The picked row is encoded into Global the same way as the single-gateway branch of
		// onChanged before connecting.
		GatewayInfoModel gateway = gatewayListAdaper.getItem(position);
		//直接連接雲服務器

		Global.getInstance().Credential = Convert.hexStringToByte(gateway.getGatewayid());
		Global.getInstance().UserName = Convert.stringToAscii(gateway.getUserName());
		Global.getInstance().Password = Convert.hexStringToByte(gateway.getPwd());
		Global.getInstance().setGatewayId(gateway.getGatewayid());
		app.getTcpService().connectToCloud();
	}



	private void ConnectionCloudServer(){
		// Only text that Utils.isIpAddress accepts is used; anything else leaves the form visible
		// with no message. A valid IP is set in Global before connectToCloud and also saved
		// through CloudHelper.
		String ip = cloudServertxt.getText().toString();

		if (Utils.isIpAddress(ip)) {
			ShowProgressDialog();
			input_cloud_address.setVisibility(View.GONE);
			Global.getInstance().setCloudIp(ip);
			app.getTcpService().connectToCloud();
			CloudHelper cloudHelper = new CloudHelper(this);
			cloudHelper.updateData(ip);
			cloudHelper.Close();
		}
	}

	/**
	 * Built lazily once and reused. It cannot be cancelled by touching outside, so only its OK
	 * button closes it.
	 */
	private void CreateEmailWrongDialog(){
		if(EmailWrongDialog == null){
			PropmtDialog.Builder builder = new PropmtDialog.Builder(this);
			//设置内容
			RelativeLayout lay = (RelativeLayout)this.getLayoutInflater().inflate(R.layout.email_wrong_dialog, null);
			builder.setContentView(lay);
			//设置ok按钮
			builder.setOkButton(R.string.global_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					EmailWrongDialog.dismiss();
				}
			});
			EmailWrongDialog =  builder.Create();
			EmailWrongDialog.setCanceledOnTouchOutside(false);
		}
	}
	
	/**
	 * Continue copies the password from the chkUsrName reply into Global, so the cloud login uses
	 * that password instead of the generated one. The other button keeps the current password.
	 * Both close the dialog and call startTabActive, while cancel only closes it and stays on this
	 * screen.
	 */
	private void CreateExistUserDialog(){

		if(found_exist_user_dialog == null){
			PropmtDialog.Builder builder = new PropmtDialog.Builder(this);
			builder.setTitle(R.string.dialog_title_select_notify);
	    	builder.setIsChangeTitleColor(true);
	    	builder.setTitleColor(this.getResources().getColor(R.color.skyBlue));
	    	builder.setIsShowTitleLine(false);
	    	//设置cancel按钮
			builder.setCancelButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) 
				{
					found_exist_user_dialog.dismiss();
				}
			});
			//设置内容
			LinearLayout lay = (LinearLayout)this.getLayoutInflater().inflate(R.layout.select_user_page, null);
	    	
	    	Button selected_continue = (Button)lay.findViewById(R.id.btn_dialog_continue);//继续使用
	    	Button selected_disable = (Button)lay.findViewById(R.id.btn_dialog_disable);//返回
			builder.setContentView(lay);

			//添加监听
			selected_continue.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					found_exist_user_dialog.dismiss();
					Global.getInstance().Password = chkUsrName.getPwd();
					startTabActive();
				}
			});
			selected_disable.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					found_exist_user_dialog.dismiss();
					startTabActive();
				}
			});

			found_exist_user_dialog = builder.Create();
			found_exist_user_dialog.setCanceledOnTouchOutside(false);
		}
	}

	@Override
	public void onBackPressed() {
		exit();
	}
}
