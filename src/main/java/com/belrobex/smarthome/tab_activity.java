/*
 * Runs the app's main four-tab screen (lights, security, switches, settings) on top of the
 * application's TCP worker. onCreate inflates the tabs and their view pagers, registers this
 * activity as an observer of the worker subject, and sends the startup requests. Replies come back
 * through onMessage, which dispatches on the command id to refresh lights, sensors, switches, the
 * security mode and the gateway version. User actions such as toggles, colour and dim changes,
 * radio buttons and settings buttons build request packets and send them through the application
 * object. Version checks, firmware updates and pairing removal run on background threads with
 * their own sockets and report back by posting numbered messages to myHandler, while the shared
 * state lives in instance fields and the Global singleton.
 */
package com.belrobex.smarthome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.belrobex.smarthome.adapter.BeconListAdapter;
import com.belrobex.smarthome.adapter.DoorOpenListAdapter;
import com.belrobex.smarthome.adapter.GatewayListAdapter;
import com.belrobex.smarthome.adapter.SensorDeviceListAdapter;
import com.belrobex.smarthome.adapter.SwitchDeviceListAdapter;
import com.belrobex.smarthome.adapter.ViewPageAdapater;
import com.belrobex.smarthome.communication.net.AlarmSoundSwitch;
import com.belrobex.smarthome.communication.net.CIDReq;
import com.belrobex.smarthome.communication.net.CheckDeviceStatus;
import com.belrobex.smarthome.communication.net.CheckUserName;
import com.belrobex.smarthome.communication.net.ConcatenatedPacket;
import com.belrobex.smarthome.communication.net.DelTokenMobileBind;
import com.belrobex.smarthome.communication.net.DeviceDiscovery;
import com.belrobex.smarthome.communication.net.DeviceNotify;
import com.belrobex.smarthome.communication.net.DeviceSwitch;
import com.belrobex.smarthome.communication.net.DeviceTokenSend;
import com.belrobex.smarthome.communication.net.GatewayCredentialReq;
import com.belrobex.smarthome.communication.net.GetGwCurrentVersion;
import com.belrobex.smarthome.communication.net.GetLatestVersion;
import com.belrobex.smarthome.communication.net.IPPackage;
import com.belrobex.smarthome.communication.net.LightsColor;
import com.belrobex.smarthome.communication.net.LightsDim;
import com.belrobex.smarthome.communication.net.MobileDeviceInfo;
import com.belrobex.smarthome.communication.net.ResetOrReboot;
import com.belrobex.smarthome.communication.net.SecurityStateReq;
import com.belrobex.smarthome.communication.net.SecurityStateSelect;
import com.belrobex.smarthome.communication.net.StartUpdate;
import com.belrobex.smarthome.communication.net.UserCredentialGm;
import com.belrobex.smarthome.communication.net.UserCredentialMc;
import com.belrobex.smarthome.controls.ColorPickerViewPanel;
import com.belrobex.smarthome.controls.LightControl;
import com.belrobex.smarthome.controls.LightControl.LightStatus;
import com.belrobex.smarthome.controls.LightsListStruct;
import com.belrobex.smarthome.controls.PropmtDialog;
import com.belrobex.smarthome.controls.PropmtDialog.Builder;
import com.belrobex.smarthome.controls.RoundProgressBar;
import com.belrobex.smarthome.controls.SensorControl;
import com.belrobex.smarthome.controls.SensorControl.SecurityState;
import com.belrobex.smarthome.controls.SensorControlHost;
import com.belrobex.smarthome.controls.SlideSwitch;
import com.belrobex.smarthome.controls.SwitchControl;
import com.belrobex.smarthome.controls.SwitchControlHost;
import com.belrobex.smarthome.controls.UpdateDialog;
import com.belrobex.smarthome.db.CloudHelper;
import com.belrobex.smarthome.db.LightHelper;
import com.belrobex.smarthome.db.SensorTriggersHelper;
import com.belrobex.smarthome.db.SensorsHelper;
import com.belrobex.smarthome.db.SettingsHelper;
import com.belrobex.smarthome.db.UserHelper;
import com.belrobex.smarthome.expand.SHViewPager;
import com.belrobex.smarthome.model.GatewayInfoModel;
import com.belrobex.smarthome.model.SensorDeviceModel;
import com.belrobex.smarthome.model.SwitchDeviceModel;
import com.belrobex.smarthome.observers.interfaces.ICheckDeviceStatus;
import com.belrobex.smarthome.observers.interfaces.ITcpObserver;
import com.belrobex.smarthome.observers.interfaces.OnColorChangedListener;
import com.belrobex.smarthome.observers.interfaces.OnSwitchChangedListener;
import com.belrobex.smarthome.observers.interfaces.OnUpdateUIStatusListener;
import com.belrobex.smarthome.utils.Convert;
import com.belrobex.smarthome.utils.LogHelper;
import com.belrobex.smarthome.utils.ProgressDialogHelper;
import com.belrobex.smarthome.utils.Utils;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity implements every listener it needs itself, so one instance receives TCP callbacks,
 * colour, switch, seek bar, click, long click, check, list item, device-status polling and pager
 * scroll events. onClick and onSwitchChanged tell their sources apart by view id, so a new control
 * wired to "this" also needs a case there.
 */
public class tab_activity extends BaseActivity implements ITcpObserver,OnColorChangedListener,
		OnSwitchChangedListener,SeekBar.OnSeekBarChangeListener,OnUpdateUIStatusListener,View.OnClickListener,
		View.OnLongClickListener,CompoundButton.OnCheckedChangeListener,AdapterView.OnItemClickListener,
		ICheckDeviceStatus,ViewPager.OnPageChangeListener
{
	
	/**
	 * Progress dialog shown while a light or switch status query is outstanding. Status replies
	 * and the 0x1244 message, posted two seconds after a SYN query, close it; ShowProgressDialog
	 * replaces it with a new one on each call.
	 */
	private ProgressDialogHelper progressDialogHelper = null;
	TabHost tab;
	//light
	Initialization app_ = null;
	ColorPickerViewPanel color_panel_ = null;
	SlideSwitch singleSwitch = null;
	SlideSwitch masterSwitch = null;
	SeekBar seekbar;
	RadioButton rad_btn_away;
	RadioButton rad_btn_home;
	RadioButton rad_btn_dis;
	Button rad_btn_history;
	//sensor
	private SHViewPager sensorAlarmViewPager;
	private ViewPageAdapater sensorAlarmViewPageAdater;
	private ListView alarmListView;
	private ListView sensorDevLst;
	private ListView sensorHistoryList;
	private ListView switchListView;
	private SwitchDeviceListAdapter switchDeviceLstAdapater;
	/**
	 * Hold the sensor and switch controls built from discovery replies; list builders, status
	 * updates and the setup and history pages all read from these two hosts.
	 */
	SensorControlHost sensorCtlHost_ = new SensorControlHost();
	SwitchControlHost  switchCtlHost_ = new SwitchControlHost();
	/**
	 * Page indexes of the security view pager. setShowView passes them straight to setCurrentItem,
	 * so they must match the order in which the views are added to sensor_list_view in onCreate.
	 */
	private	static final int SENSOR_MAIN_LAYOUT = 0;
	private static final int SENSOR_ALARM_LIST = 1;
	private static final int SENSOR_ALARM_SETUP = 2;
	private static final int SENSOR_ALARM_HISTORY = 3;
	//alarmlist
	private ImageButton btnGoBackOnAlarmList;
	
	//alarmsetup
	private ImageButton btnGoBackOnSensorList;
	
	//alarmhistory
	private ImageButton btnAlarmHistoryGoback;
	private SlideSwitch sensor_alert_enabled;
	TextView sensor_current_sensor_state_;
	SlideSwitch alrm_sound_switch = null;
	
	private ImageButton btnAwayAlarm;
	private ImageButton btnHomeALarm;
	private TextView tab_light_count;
	private TextView tab_switch_count;
	private TextView tab_security_count;
	private TextView tab_setting_count;
	
	
	
	//setting
	private SHViewPager settingViewPager;
	private ViewPageAdapater settingViewPageAdater;
	private Button btnUserInfoSetting;
	private Button btnAppSetting;
	private ImageButton btnUserInfoSettingGoback;
	private ImageButton btnAppSettingGoback;
	/**
	 * Page indexes of the settings view pager. They match the order of setting_viewpages in
	 * onCreate, and settingViewPageAdater.getView is also called with them to find a page's text
	 * views.
	 */
	private static final int SETTING_MAIN_PAGE = 0;
	private static final int SETTING_USER_PRE_PAGE = 1;
	private static final int SETTING_APP_SETTING_PAGE = 2;
	private static final int SETTING_DEV_SETTING_PAGE = 3;
	private static final int SETTING_GW_SETTING_PAGE = 4;
	private static final int SETTING_CLOUD_SETTING_PAGE = 5;
	private ImageButton faq_quick_button;
	
	private GatewayListAdapter gatewayListAdaper;
	
	private BeconListAdapter beconDeviceLstAdapater;
	private DoorOpenListAdapter doorOpenLstAdapater;
	private SensorDeviceListAdapter sensorDeviceLstAdapater;
	
	private ListView sensor_becon_state;
	private ListView sensor_door_state;

	
	/**
	 * Hex MAC of the sensor whose history page is open. It is set on an alarm-list click and read
	 * by the history page, the enable switch, the scroll refresh and the history back button.
	 */
	String currentAlertsHistoryItemMac_;

	int currentAlertsHistoryItemType_;
	/**
	 * Set when a sensor notification arrives that could not be shown in place. While it is set,
	 * the checked security radio button carries a coloured prompt icon in place of its plain
	 * background.
	 */
	boolean hasSensorAlarmMessage_ = false;
	Handler myHandler;
	//update
	SharedPreferences sharedpreferences;
	SharedPreferences.Editor sharedpreferenceseditor;
	private String gatewayLocalVersion;
	private String gatewayCloudVersion;
	private String gatewayAppVersion;
	private String updateTotalPage;
	private RoundProgressBar mRoundProgressBar;
	private TextView txtUpdateMsg;
	/**
	 * Doors currently reported open, keyed by hex MAC. The map lives across status replies, so
	 * readDoorOpenList can rebuild the whole open list from a single device's update.
	 */
	Map<String, SensorDeviceModel>door_open_deviceMap = new HashMap<>();
	/**
	 * True while a cloud-path firmware update is running. START_UPDATE replies move the progress
	 * bar only while it is set, and the 0x1235 and 0x1239 handler cases clear it.
	 */
	private boolean is_read_page = false;
	/**
	 * Becomes true once one update page has been parsed. Errors then choose the "interrupted"
	 * dialog (0x1239) instead of the "failed" dialog (0x1235).
	 */
	private boolean isRead_ = false;
	/**
	 * The first page-parse error only sets wrong_page or wrong_update. A second error of the same
	 * kind posts the dialog.
	 */
	private boolean wrong_page = false;
	private boolean wrong_update = false;
	/**
	 * Set by upDateFail. After that, START_UPDATE replies are ignored entirely.
	 */
	private boolean update_is_wrong = false;
	CurrentViewPage currentViewPage_ = CurrentViewPage.Security;
	//dialog
	private AlertDialog userPropmtDialog;
	private PropmtDialog emailInValidDialog;
	private PropmtDialog ipAddressInvalidDialog;
	private PropmtDialog unistallPropmtDialog;
	private PropmtDialog abortDialog;
	private PropmtDialog UpdateGWPropmtProgressBreakDialog;
	private PropmtDialog resetGWDialog;
	private PropmtDialog SearchNoDevPropmtDialog;
	private PropmtDialog DelTokenFailDialog;
	private PropmtDialog UpdateGWPropmtFailDialog;
	private AlertDialog DelTokenDialog;
	private AlertDialog updateCloudServerDialog;
	private PropmtDialog resetCloudDialog;
	private AlertDialog gatewaynamePropmtDialog;
	private PropmtDialog selectedTypeOfNofityDialog;
	private PropmtDialog noUpdateGWPropmtDialog;
	private UpdateDialog updateGWPropmtDialog;
	private PropmtDialog UpdateGWPropmtProgressDialog;
	private PropmtDialog rebootGWDialog;
	private TextView userNameView;
	private TextView gatewayNameView;
	private ProgressDialogHelper WaitingServerDelDialog = null;
	/**
	 * 0 when the "ignore" checkbox in the update dialog is ticked, 1 otherwise. Cancelling the
	 * dialog writes it as the "igonreupdate" preference.
	 */
	private int update_check_or_not = 1;
	/**
	 * Polling gates: checkLightStatus and checkSwitchStatus send only while their counter is 0 and
	 * then increment it, so each reset to 0 allows exactly one poll. Starting at 1 means no poll
	 * until something resets the counter, as the CHECK_DEVICE_STATUS error path does for lights.
	 */
	int checkLightStatusCounter = 1;
	int checkSwitchStatusCounter = 1;
	boolean _needCheckSensorStatus = true;
	/**
	 * Counts back presses within the 1.5 s exit window; see onBackPressed.
	 */
	private int pressBackKeyCount = 0;
	private Timer exitTimer = new Timer();
	int exitcnt_ = 0;
	//progress
	private ProgressDialogHelper searchNewDeviceProgressbar = null;
	/**
	 * Timer for the three-second search timeout in SearchNewDevice. handler posts that timeout's
	 * dialog back to the UI thread.
	 */
	private Timer closeProgressbar = new Timer();
	private Handler handler = new Handler();
	private ProgressDialogHelper searchNewGateway = null;
	private TextView setting_gate_setting_new;




	/**
	 * Sets up the whole screen. The startup requests are sent only after the observer
	 * registration, so the replies reach onMessage.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A start that did not come through the normal launch path relaunches the app's launcher
		// activity with CLEAR_TOP and ends the process. In that case none of the views or fields
		// below are set up.
		if(!Global.getInstance().IsNormalStart){
			Intent i =getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			System.exit(0);
		}else{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.main_activity);

			// Background threads and timers must not touch views, so they post one of these codes
			// and the work runs here on the UI thread. 0x1233 shows the cloud version, 0x1234 the
			// update prompt, 0x1235 the failed dialog, 0x1236 the progress dialog, 0x1237
			// restarts, 0x1238 shows the success text, 0x1239 the interrupted dialog, 0x1240 and
			// 0x1241 show or hide the settings badges, 0x1242 and 0x1243 end the pairing-removal
			// wait, and 0x1244 closes the status progress.
			myHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch(msg.what){
						case 0x1233:
							tv_setting_cloud_update_version.setText("V:"+gatewayCloudVersion);
							break;
						case 0x1234:
							CreateUpdateGWPropmtDialog();
							updateGWPropmtDialog.show();
							break;
						case 0x1235:
							UpdateGWPropmtProgressDialog.dismiss();
							CreateUpdateGWPropmtFailDialog();
							UpdateGWPropmtFailDialog.show();
							// Clearing both flags stops later START_UPDATE replies from moving the
							// progress bar and turns off upDateFail until a new update starts.
							is_read_page = false;
							is_update_connect = false;
							break;
						case 0x1236:
							CreateUpdateGWPropmtProgressDialog();
							UpdateGWPropmtProgressDialog.show();
							break;
						case 0x1237:
							UpdateGWPropmtProgressDialog.dismiss();
							// Restarts the app the same way as an abnormal start: it relaunches
							// with CLEAR_TOP and then ends the process.
							Intent i =getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
							System.exit(0);
							break;
						case 0x1238:
							txtUpdateMsg.setText(R.string.dialog_propmt_gw_update_success);
							break;
						case 0x1239:
							UpdateGWPropmtProgressDialog.dismiss();
							CreateUpdateGWPropmtProgressBreakDialog();
							UpdateGWPropmtProgressBreakDialog.show();
							is_read_page = false;
							is_update_connect = false;
							break;
						case 0x1240:
							// Shows the "new version" badges on the settings tab and on the
							// gateway-settings entry. 0x1241 hides both again.
							tab_setting_count.setVisibility(View.VISIBLE);
							setting_gate_setting_new.setVisibility(View.VISIBLE);
							break;
						case 0x1241:
							tab_setting_count.setVisibility(View.GONE);
							setting_gate_setting_new.setVisibility(View.GONE);
							break;
						case 0x1242:
							if(WaitingServerDelDialog != null)
									{
										WaitingServerDelDialog.dismiss();
									}
							break;
						case 0x1243:
							if(WaitingServerDelDialog != null){
								WaitingServerDelDialog.dismiss();
							}
							CreateDelTokenFailDialog();
							DelTokenFailDialog.show();
							break;
						case 0x1244:
							if(progressDialogHelper != null)
							{
								progressDialogHelper.dismiss();
							}
							break;
					}
				}
			};
			LogHelper.d("我启动了");
			// Holds the editor for the whole activity; writers call commit right after putString,
			// so each preference change is written at once.
			sharedpreferences =this.getSharedPreferences("smarthome", MODE_PRIVATE);
			sharedpreferenceseditor=sharedpreferences.edit();
			try
			{
				tab = (TabHost) findViewById(R.id.tabhost);
				
				View light = LayoutInflater.from(this).inflate(R.layout.tab_lighting, null);
				View security = LayoutInflater.from(this).inflate(R.layout.tab_security, null);
				View switchBoard = LayoutInflater.from(this).inflate(R.layout.tab_switch_device, null);
				View setting = LayoutInflater.from(this).inflate(R.layout.tab_setting, null);

				tab.setup();
				// The order in which tabs are added fixes their indexes: 0 light, 1 security, 2
				// switch, 3 setting. DEVICE_NOTIFY tests getCurrentTab() == 1 to mean the security
				// tab.
				tab.addTab(tab.newTabSpec("light")
						.setIndicator(light)
						.setContent(R.id.light));
				tab.addTab(tab.newTabSpec("security")
						.setIndicator(security)
						.setContent(R.id.sensor_alarm_viewPager));
				tab.addTab(tab.newTabSpec("switch")
						.setIndicator(switchBoard)
						.setContent(R.id.tab_switchs));
				tab.addTab(tab.newTabSpec("setting")
						.setIndicator(setting)
						.setContent(R.id.setting_viewPager));
				// The change listener is attached only after the security tab is selected, so this
				// first selection does not start a status query.
				tab.setCurrentTab(1);
				tab.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
					@Override
					public void onTabChanged(String tabId) {
						// Entering the switch tab rebuilds the list from the host and queries
						// every switch. The progress dialog is shown only when there is at least
						// one switch, because SYNcheckSwitchStatus sends nothing for an empty
						// list.
						if(tabId.equals("switch")){
							SetSwitchSource();
							if(switchCtlHost_.getSwitchList().size() > 0)
							{
								ShowProgressDialog();
							}
							SYNcheckSwitchStatus();
							LogHelper.d("设置数据源了");
						}
						if(tabId.equals("light")){
							// The light count is read from the badge text that updateLight writes
							// from the last discovery reply. Text that is not a number makes
							// parseInt throw.
							if(Integer.parseInt(tab_light_count.getText().toString()) > 0)
							{
								ShowProgressDialog();
							}
							SYNcheckLightStatus();
						}
					}
				});

				LayoutInflater layoutInflater=LayoutInflater.from(this);
				//list
				sensorAlarmViewPager = (SHViewPager) findViewById(R.id.sensor_alarm_viewPager);
				sensorAlarmViewPager.setOnPageChangeListener(this);
				View sensor_main = layoutInflater.inflate(R.layout.sensor_main_layout, null);
				View sensor_alarm_list = layoutInflater.inflate(R.layout.sensor_alarm_list, null);
				View sensor_device_lst = layoutInflater.inflate(R.layout.sensor_alarm_setup, null);
				View sensor_alarm_history = layoutInflater.inflate(R.layout.sensor_device_setting, null);

				//attach to viewpager
				alarmListView = (ListView) sensor_alarm_list.findViewById(R.id.alert_info_list);
				sensorDevLst = (ListView) sensor_device_lst.findViewById(R.id.alarm_sensor_list);
				sensorHistoryList = (ListView) sensor_alarm_history.findViewById(R.id.sensor_alarm_history);
				sensor_alert_enabled = (SlideSwitch) sensor_alarm_history.findViewById(R.id.sensor_alert_enabled_switch);
				sensor_current_sensor_state_ = (TextView) sensor_alarm_history.findViewById(R.id.current_sensor_state);
				sensor_becon_state = (ListView) sensor_main.findViewById(R.id.sensor_becon_state);
				sensor_door_state = (ListView) sensor_main.findViewById(R.id.sensor_door_state);
				beconDeviceLstAdapater = new BeconListAdapter(this);
				doorOpenLstAdapater = new DoorOpenListAdapter(this);
				sensor_door_state.setAdapter(doorOpenLstAdapater);
				sensor_becon_state.setAdapter(beconDeviceLstAdapater);
				sensorHistoryList.setOnItemClickListener(this);
				alarmListView.setOnItemClickListener(this);

				//USING CUSTOM ADAPTER
				sensorDeviceLstAdapater = new SensorDeviceListAdapter(this);
				sensorDevLst.setAdapter(sensorDeviceLstAdapater);

				// Added in the SENSOR_* index order: main, alarm list, setup, history. Reordering
				// these requires changing the constants.
				List<View> sensor_list_view = new ArrayList<View>();
				sensor_list_view.add(sensor_main);
				sensor_list_view.add(sensor_alarm_list);
				sensor_list_view.add(sensor_device_lst);
				sensor_list_view.add(sensor_alarm_history);
				sensorAlarmViewPageAdater = new ViewPageAdapater(sensor_list_view);
				sensorAlarmViewPager.setAdapter(sensorAlarmViewPageAdater);
				//switch

				RelativeLayout swithclay = (RelativeLayout) this.findViewById(R.id.tab_switchs);
				switchListView = (ListView) swithclay.findViewById(R.id.switchs_lstview);
				switchDeviceLstAdapater = new SwitchDeviceListAdapter(this);
				switchListView.setAdapter(switchDeviceLstAdapater);

				//setting
				settingViewPager = (SHViewPager) findViewById(R.id.setting_viewPager);
				View setting_main = layoutInflater.inflate(R.layout.setting_layout, null);
				View setting_user_pre_lay = layoutInflater.inflate(R.layout.setting_user_pre,null);
				View setting_application_lay = layoutInflater.inflate(R.layout.setting_app,null);
				View setting_dev_lay = layoutInflater.inflate(R.layout.application_dev_setting, null);
				View setting_gateway_lay = layoutInflater.inflate(R.layout.application_gateway_setting, null);
				View setting_cloud_lay = layoutInflater.inflate(R.layout.cloud_setting, null);
				// Added in the SETTING_* index order, from main through cloud settings.
				List<View> setting_viewpages = new ArrayList<View>();
				setting_viewpages.add(setting_main);
				setting_viewpages.add(setting_user_pre_lay);
				setting_viewpages.add(setting_application_lay);
				setting_viewpages.add(setting_dev_lay);
				setting_viewpages.add(setting_gateway_lay);
				setting_viewpages.add(setting_cloud_lay);
				settingViewPageAdater = new ViewPageAdapater(setting_viewpages);
				settingViewPager.setAdapter(settingViewPageAdater);

				btnUserInfoSetting = (Button) setting_main.findViewById(R.id.setting_user_pre);
				btnAppSetting = (Button) setting_main.findViewById(R.id.setting_app_setting);
				Button btnDevSetting = (Button) setting_main.findViewById(R.id.setting_dev_setting);
				Button btnGateway = (Button) setting_main.findViewById(R.id.setting_gate_setting);
				Button btnCloudSetting = (Button) setting_main.findViewById(R.id.setting_cloud_setting);
				Button btnFaqSetting = (Button) setting_main.findViewById(R.id.setting_faq_setting);
				setting_gate_setting_new = (TextView) setting_main.findViewById(R.id.setting_gate_setting_new);
				btnUserInfoSettingGoback = (ImageButton) setting_user_pre_lay.findViewById(R.id.imgBtn_setting_user_goback);
				btnAppSettingGoback = (ImageButton) setting_application_lay.findViewById(R.id.imgBtn_setting_app_goback);

				//用户信息
				userNameView = (TextView) setting_user_pre_lay.findViewById(R.id.setting_user_input_email);
				//网关信息
				gatewayNameView = (TextView) setting_gateway_lay.findViewById(R.id.setting_input_gw_rename);

				faq_quick_button = (ImageButton) findViewById(R.id.faq_quick_button);
				faq_quick_button.setOnClickListener(this);

				tab_light_count = (TextView) findViewById(R.id.tab_light_count);
				tab_switch_count = (TextView)findViewById(R.id.tab_switch_count);
				tab_security_count = (TextView)findViewById(R.id.tab_security_count);
				tab_setting_count = (TextView)findViewById(R.id.tab_setting_count);

				btnUserInfoSetting.setOnClickListener(this);
				btnAppSetting.setOnClickListener(this);
				btnDevSetting.setOnClickListener(this);
				btnGateway.setOnClickListener(this);
				btnCloudSetting.setOnClickListener(this);
				btnFaqSetting.setOnClickListener(this);

				btnUserInfoSettingGoback.setOnClickListener(this);
				btnAppSettingGoback.setOnClickListener(this);

				((ImageButton)setting_dev_lay.findViewById(R.id.imgBtn_setting_dev_goback)).setOnClickListener(this);
				((ImageButton)setting_gateway_lay.findViewById(R.id.imgBtn_setting_gateway_goback)).setOnClickListener(this);
				((ImageButton)setting_cloud_lay.findViewById(R.id.imgBtn_setting_cloud_goback)).setOnClickListener(this);

				((RelativeLayout)setting_user_pre_lay.findViewById(R.id.setting_modify_username_layout)).setOnClickListener(this);

				((Button)setting_application_lay.findViewById(R.id.btn_setting_app_notify)).setOnClickListener(this);
				((Button)setting_application_lay.findViewById(R.id.btn_setting_app_uninstall)).setOnClickListener(this);
				((Button)setting_application_lay.findViewById(R.id.btn_setting_app_abort)).setOnClickListener(this);

				((Button)setting_dev_lay.findViewById(R.id.btn_setting_gw_search_new_dev)).setOnClickListener(this);
				((Button)setting_dev_lay.findViewById(R.id.btn_setting_gw_conf)).setOnClickListener(this);

				((Button)setting_gateway_lay.findViewById(R.id.btn_setting_gw_search_new_gw)).setOnClickListener(this);
				((Button)setting_gateway_lay.findViewById(R.id.btn_setting_gw_select_gw)).setOnClickListener(this);
				((Button)setting_gateway_lay.findViewById(R.id.btn_setting_gw_reboot_gw)).setOnClickListener(this);
				((Button)setting_gateway_lay.findViewById(R.id.btn_setting_gw_del_token_mobile)).setOnClickListener(this);
				((Button)setting_gateway_lay.findViewById(R.id.btn_setting_gw_reset_gw)).setOnClickListener(this);
				((RelativeLayout)setting_gateway_lay.findViewById(R.id.lay_setting_gw_update)).setOnClickListener(this);
				((RelativeLayout)setting_gateway_lay.findViewById(R.id.lay_setting_gw_rename)).setOnClickListener(this);
				// Text view for the cloud gateway version, filled by handler message 0x1233. It
				// sits on the gateway settings page.
				tv_setting_cloud_update_version = (TextView)setting_gateway_lay.findViewById(R.id.tv_setting_gw_update_value);
				((Button)setting_cloud_lay.findViewById(R.id.btn_setting_cloud_reset)).setOnClickListener(this);
				((RelativeLayout)setting_cloud_lay.findViewById(R.id.lay_setting_cloud_address)).setOnClickListener(this);
				
				rad_btn_away = (RadioButton) sensor_main.findViewById(R.id.rad_alarm_away);
				rad_btn_away.setOnClickListener(this);
				rad_btn_away.setOnLongClickListener(this);
				rad_btn_away.setOnCheckedChangeListener(this);
				
				rad_btn_home = (RadioButton) sensor_main.findViewById(R.id.rad_alarm_home);
				rad_btn_home.setOnClickListener(this);
				rad_btn_home.setOnLongClickListener(this);
				rad_btn_home.setOnCheckedChangeListener(this);
				
				rad_btn_dis = (RadioButton) sensor_main.findViewById(R.id.rad_alarm_disarm);
				rad_btn_dis.setOnClickListener(this);
				rad_btn_dis.setOnLongClickListener(this);
				rad_btn_dis.setOnCheckedChangeListener(this);
				
				rad_btn_history = (Button) sensor_main.findViewById(R.id.rad_alarm_history);
				rad_btn_history.setOnClickListener(this);
				
				btnAwayAlarm = (ImageButton) sensor_main.findViewById(R.id.btn_alarm_away);
				btnHomeALarm = (ImageButton) sensor_main.findViewById(R.id.btn_alarm_home);
				
				btnGoBackOnAlarmList = (ImageButton) sensor_alarm_list.findViewById(R.id.btn_alarm_list_goback);
				btnGoBackOnSensorList = (ImageButton) sensor_device_lst.findViewById(R.id.btn_sensor_setup_goback);;
				btnAlarmHistoryGoback = (ImageButton) sensor_alarm_history.findViewById(R.id.btn_alarm_history_goback);
				btnAlarmHistoryGoback.setOnClickListener(this);;

				btnAwayAlarm.setOnClickListener(this);
				btnHomeALarm.setOnClickListener(this);
				btnGoBackOnAlarmList.setOnClickListener(this);
				btnGoBackOnSensorList.setOnClickListener(this);

				app_ = (Initialization) getApplication();
				color_panel_ = (ColorPickerViewPanel) findViewById(R.id.color_picker_panel);
				singleSwitch = (SlideSwitch) findViewById(R.id.single_swicth);
				masterSwitch = (SlideSwitch) findViewById(R.id.master_swicth);
				seekbar = (SeekBar) findViewById(R.id.seekbar_brightness);
				seekbar.setOnSeekBarChangeListener(this);

				// This registration is what makes onMessage, upDateFail and the check*Status
				// callbacks fire for this activity. onDestroy removes the observer.
				app_.getTcpWorkerThreadSubject().registerObserver(this);
				app_.getTcpWorkerThreadSubject().registerCheckDeviceStatusListener(this);
				singleSwitch.registerOnSwitchChangedListener(this);
				masterSwitch.registerOnSwitchChangedListener(this);
				color_panel_.registerOnColorListenerEvent(this);
				color_panel_.setOnUpdateUIStatus(this);
				alrm_sound_switch = (SlideSwitch) setting_gateway_lay.findViewById(R.id.alarm_disable_switch);
				// Sends an AlarmSoundSwitch packet with flag 1 when switched on and 0 when off. No
				// local state changes, so the switch shows only what the user last set.
				alrm_sound_switch.registerOnSwitchChangedListener(new OnSwitchChangedListener() {
					@Override
					public void onSwitchChanged(View v, Boolean status) {
						AlarmSoundSwitch req = new AlarmSoundSwitch();
						AlarmSoundSwitch.Parameter para = req.new Parameter();
						para.Flag = (byte) (status ? 0x01 : 0x00);
						req.setData(para.toBytes());
						app_.send(req);
					}
				});
				sensor_alert_enabled.registerOnSwitchChangedListener(this);
				// On a first startup the user credential is also sent to the gateway; otherwise
				// only version or credential queries go out (see the two methods).
				if (Global.getInstance().IsFirstStartup) {
					sendFirstCommands();
				}
				else {
					sendCommanCommands();
				}
				// Both pagers start on their main pages after setup.
				setShowView(SENSOR_MAIN_LAYOUT);
				setShowSettingPage(SETTING_MAIN_PAGE);
			}
			catch (Exception ex)
			{
				LogHelper.e("ex1");
				LogHelper.e(ex);
			}
			DeviceDiscovery req = new DeviceDiscovery();
			try
			{
				LogHelper.e("ex2");
				// The discovery reply feeds updateLight, updateSensor and updateSwitch through
				// onMessage.
				app_.send(req, true);
			}
			catch (Exception ex)
			{
				LogHelper.e("ex3");
				LogHelper.e(ex);
			}

			try
			{//初始化Security
				// The reply, SECURITY_STATE_REQ in onMessage, sets the radio buttons and the
				// per-sensor enable flags for the reported mode.
				app_.send(new SecurityStateReq(), true);
				LogHelper.d("查询传感器状态");
			}
			catch (Exception ex)
			{
				LogHelper.e("ex4");
				LogHelper.e(ex);
			}
			try
			{
				if(app_==null){
					LogHelper.d("你妈的");
				}
				app_.send(req);
				// Restores the last saved mode right away. When the security-state reply arrives
				// it sets the radios again from the gateway's value.
				loadRadChkStatus();
			}
			catch (Exception ex)
			{
				LogHelper.e("ex5");
				LogHelper.e(ex);
			}
		}

	}
	//加载RADBUTTON
	void loadRadChkStatus()
	{
		// Restores the security radio buttons from the position saveStatus stored: 0 away, 1 home,
		// 2 disarm, and -1 for nothing stored, which leaves everything untouched. Away is checked
		// first as the default, so any value other than 1 or 2 ends on away. The setup buttons are
		// then enabled to match: away enables only the away button, home only the home button, and
		// disarm neither.
		SettingsHelper db = new SettingsHelper();
		int pos = db.getRadBtnPos();
		if(pos != -1)
		{
			rad_btn_away.setChecked(true);
			rad_btn_home.setChecked(false);
			rad_btn_dis.setChecked(false);;
			if(pos == 1)
			{
				rad_btn_home.setChecked(true);
				rad_btn_away.setChecked(false);
				rad_btn_dis.setChecked(false);
			}
			else if(pos == 2)
			{
				rad_btn_dis.setChecked(true);
				rad_btn_home.setChecked(false);
				rad_btn_away.setChecked(false);
			}
			if(rad_btn_away.isChecked()){
				btnAwayAlarm.setEnabled(true);
				btnHomeALarm.setEnabled(false);
			}

			if(rad_btn_dis.isChecked()){

				btnAwayAlarm.setEnabled(false);
				btnHomeALarm.setEnabled(false);
			}

			if(rad_btn_home.isChecked()){
				btnAwayAlarm.setEnabled(false);
				btnHomeALarm.setEnabled(true);
			}
		}
	}
	/**
	 * With a cloud connection only the gateway version is requested. Otherwise the CID and gateway
	 * credential are requested, and the credential reply in onMessage then asks for the version.
	 */
	void sendCommanCommands()
	{
		if(Global.getInstance().getConnectionType() == ConnectionType.CLOUD)
		{
			GetGwCurrentVersion getGwCurrentVersion = new GetGwCurrentVersion((short) 0);
			try
			{
				LogHelper.d("查询本地的网关版本");
				app_.send(getGwCurrentVersion);
			}
			catch (Exception ex)
			{
				LogHelper.e("ex6");
				LogHelper.e(ex);
			}
		}
		else
		{
			app.send(new CIDReq());

			app.send(new GatewayCredentialReq());
		}
	}
	/**
	 * First-startup variant: besides the CID and credential requests, it sends the user name and
	 * password held in Global, followed by the mobile device information.
	 */
	void sendFirstCommands()
	{
		app.send(new CIDReq());

		app.send(new GatewayCredentialReq());

		UserCredentialGm req2 = new UserCredentialGm();
		UserCredentialGm.Parameter para = req2.new Parameter();

		para.setUserName(Global.getInstance().UserName);
		para.setPassword(Global.getInstance().Password);
		req2.setData(para.toBytes());
		app.send(req2);

		app.send(new MobileDeviceInfo());
	}
	@Override
	public void onOpen()
	{
	}
	@Override
	public void onConnectFail() {
		
	}
	/**
	 * Set by the first START_UPDATE reply that passes the update_is_wrong check; upDateFail acts
	 * only after it is set. update_ConnectFail allows one failure report per update.
	 */
	boolean is_update_connect = false;
	int update_ConnectFail = 0;
	/**
	 * Reports a lost connection during an update at most once. It acts only after a progress reply
	 * has arrived and while the failure count is 0, then increments the count so repeated calls do
	 * nothing. It blocks further progress handling, then posts the interrupted dialog if a page
	 * was already read or the failed dialog if not.
	 */
	@Override
	public void upDateFail() {
		if(is_update_connect && update_ConnectFail <= 0){
			LogHelper.d("弹出对话框啦。。。。。。");
			update_is_wrong = true;
			is_read_page = false;
			if(isRead_){
				if(!wrong_page){
					wrong_page = true;
				}
				myHandler.sendEmptyMessage(0x1239);
			}else{
				if(!wrong_update){
					wrong_update = true;
				}
				myHandler.sendEmptyMessage(0x1235);
			}
			update_ConnectFail++;
		}
	}
	@Override
	public void onClose()
	{

	}

	@Override
	public void onRecive() {

	}
	@Override
	public void onFinishRecive()
	{
	}

	/**
	 * Handles each decoded packet from the worker. The cast in each case assumes the packet's
	 * class matches its command id. An exception escaping a case is logged by the outer catch and
	 * the packet is dropped, while command ids with no case are ignored.
	 */
	@Override
	public void onMessage(IPPackage data) {
		try{	
			short cmd = data.getCommandId();
			switch(cmd)
			{
				case IPPackage.Constant.DEVICE_DISCOVERY://device discovery
				{
					DeviceDiscovery dd = (DeviceDiscovery)data;
					// One discovery reply refreshes all three device kinds, in the order lights,
					// sensors, switches.
					updateLight(dd);
					updateSensor(dd);
					updateSwitch(dd);
					dd.dump();
					break;
				}
				case IPPackage.Constant.CHECK_DEVICE_STATUS://device status
				{
					try{
						CheckDeviceStatus cds = (CheckDeviceStatus) data;
						cds.dump();
						updateDeviceStatus(cds.getDeviceStatus());
						LogHelper.d("--update device status--");
					}catch(Exception e){
						LogHelper.e("更新设备状态失败");
						// A failed status parse resets the light poll counter to 0, which lets the
						// next checkLightStatus callback send one fresh query.
						checkLightStatusCounter = 0;
					}
					break;
				}
				case IPPackage.Constant.DEVICE_NOTIFY://sensor triggered
				{
					DeviceNotify dn = (DeviceNotify) data;
					SensorsHelper sensorsDb = new SensorsHelper();
					SensorsHelper.Model model = sensorsDb.new Model();
					model.mac = Convert.byteToHexString(dn.getMac());
					model.name = sensorCtlHost_.getSensorName(dn.getMac());
					model.lastTriggerDate = Utils.getLongDateTimeString();
					model.isRead = 0;
					model.type = dn.getDeviceType();

					// A notification whose MAC resolves to the name "UnknowSensor" is dropped
					// without storing anything.
					if (model.name.equals("UnknowSensor")){
						sensorsDb.close();
						break;
					}
					// The sensor table keeps one row per hex MAC with the last trigger time and an
					// unread flag (isRead 0). Every notification also appends a row to the trigger
					// history table.
					if (sensorsDb.contains(Convert.byteToHexString(dn.getMac()))) {
						sensorsDb.update(model);
						LogHelper.d("update sensor tables.");
					} else {

						sensorsDb.insert(model);
						LogHelper.d("insert sensor tables.");
					}
					sensorCtlHost_.getSensor(model.mac).setTriggler(true);
					SensorTriggersHelper sensorTrigger = new SensorTriggersHelper();
					SensorTriggersHelper.Model modelTrigger = sensorTrigger.new Model();
					modelTrigger.mac = model.mac;
					modelTrigger.triggerDate = model.lastTriggerDate;
					modelTrigger.type = model.type;
					sensorTrigger.insert(modelTrigger);
					LogHelper.d("insert sensor trigger to histroy.");
					sensorsDb.close();
					sensorTrigger.close();
					hasSensorAlarmMessage_ = true;
					// When the security tab shows the alarm list or the history page, the alarm is
					// shown in place and the flag is cleared. On the main security page, or on any
					// other tab, the flag stays set so the prompt icon is drawn below.
					if (tab.getCurrentTab() == 1) {
						int page = sensorAlarmViewPager.getCurrentItem();
						if (page != SENSOR_MAIN_LAYOUT) {
							if (page == SENSOR_ALARM_LIST) {
								updateSensorList(model);
								hasSensorAlarmMessage_ = false;
							}
							if (page == SENSOR_ALARM_HISTORY) {
								// Refreshes whichever history is open, not only the notifying
								// sensor's, and shows it as triggered if that sensor is known.
								readSensorHistory(currentAlertsHistoryItemMac_);
								hasSensorAlarmMessage_ = false;
								if (sensorCtlHost_.getSensor(currentAlertsHistoryItemMac_) != null) {
									sensor_current_sensor_state_.setText(R.string.sensor_current_state_trigger);
								}
							}
						}
					}

					if (hasSensorAlarmMessage_) {
						Drawable draw;
						Drawable olds[];
						if (rad_btn_away.isChecked()) {
							// Compound drawables come in the order left, top, right, bottom. Only
							// the top one is replaced, sized to the old one's bounds, with a
							// prompt image whose colour matches the checked mode.
							olds = rad_btn_away.getCompoundDrawables();
							draw = this.getResources().getDrawable(R.drawable.alarm_blue_propmt);
							draw.setBounds(olds[1].getBounds());
							rad_btn_away.setCompoundDrawables(olds[0], draw, olds[2], olds[3]);
						} else if (rad_btn_home.isChecked()) {
							olds = rad_btn_home.getCompoundDrawables();
							draw = this.getResources().getDrawable(R.drawable.alarm_green_propmt);
							draw.setBounds(olds[1].getBounds());
							rad_btn_home.setCompoundDrawables(olds[0], draw, olds[2], olds[3]);
						} else if (rad_btn_dis.isChecked()) {
							olds = rad_btn_dis.getCompoundDrawables();
							draw = this.getResources().getDrawable(R.drawable.alarm_yellow_propmt);
							draw.setBounds(olds[1].getBounds());
							rad_btn_dis.setCompoundDrawables(olds[0], draw, olds[2], olds[3]);
						}
					}
					break;
				}
				case IPPackage.Constant.GATEWAY_CREDENTIAL_REQ://gateway credential
				{
					try{	
						// The credential's hex string becomes the gateway id and the key for the
						// stored user row.
						String creid = Convert.byteToHexString(((GatewayCredentialReq) data).getCredential());
						//网关凭证
						Global.getInstance().setGatewayId(creid);
						Global.getInstance().Credential = ((GatewayCredentialReq) data).getCredential();
						UserHelper db = new UserHelper(this);
						// On a first startup the user typed in is stored under this gateway and
						// the first-startup setting is cleared. Later startups instead load the
						// stored name and password into Global.
						if(Global.getInstance().IsFirstStartup)
						{
							db.InsertUserInfo(Convert.byteToString(Global.getInstance().UserName), Convert.byteToHexString(Global.getInstance().Password), creid);
							SettingsHelper settings = new SettingsHelper();
							settings.setIsFirstStartup(false);;
							settings.close();
						}else
						{
							// If reading the stored row fails, the current Global name and
							// password are inserted and read back, so Global ends up holding the
							// stored form either way.
							try{
								GatewayInfoModel model =db.getUserInfo(creid);
								Global.getInstance().UserName = Convert.stringToAscii(model.getUserName());
								Global.getInstance().Password = Convert.hexStringToByte(model.getPwd());
							}catch(Exception e){
								LogHelper.e("读取数据库时user和password为空，重新插入数据库！");
								db.InsertUserInfo(Convert.byteToString(Global.getInstance().UserName), Convert.byteToHexString(Global.getInstance().Password), creid);
								LogHelper.d("从数据库中获取username和password！");
								GatewayInfoModel model =db.getUserInfo(creid);
								Global.getInstance().UserName = Convert.stringToAscii(model.getUserName());
								Global.getInstance().Password = Convert.hexStringToByte(model.getPwd());
							}
						}
						db.Close();
						// The version is requested only once the credential is known, because the
						// version reply may start cloud threads that send Global.Credential.
						GetGwCurrentVersion getGwCurrentVersion = new GetGwCurrentVersion((short)0);

						try
						{
							LogHelper.d("查询本地的网关版本");
							app_.send(getGwCurrentVersion);
						}
						catch (Exception ex)
						{
							LogHelper.e("ex6");
							LogHelper.e(ex);
						}
					}catch(Exception e){
						LogHelper.e("解析0x0010故障");
						e.printStackTrace();
					}
					break;
				}
				case IPPackage.Constant.SECURITY_STATE_REQ://security state
				{
					SecurityStateReq ssreq = (SecurityStateReq) data;
					// Any state byte other than AWAY or DISARM is treated as Home.
					SecurityState ss = SecurityState.Home;
					byte state = ssreq.getSecurityState();
					if (state == SecurityStateSelect.Parameter.State.AWAY)
					{
						rad_btn_away.setChecked(true);
						rad_btn_dis.setChecked(false);
						rad_btn_home.setChecked(false);
			        	ss = SecurityState.Away;
			        	btnAwayAlarm.setEnabled(true);
			        	btnHomeALarm.setEnabled(false);
			        }else if (state == SecurityStateSelect.Parameter.State.DISARM)
			        {
			        	rad_btn_dis.setChecked(true);
			        	rad_btn_away.setChecked(false);
						rad_btn_home.setChecked(false);
						btnAwayAlarm.setEnabled(false);
			        	btnHomeALarm.setEnabled(false);
			        	ss = SecurityState.Disarm;
		        	}else
		        	{
		        		rad_btn_home.setChecked(true);
			        	rad_btn_dis.setChecked(false);
						rad_btn_away.setChecked(false);
			        	ss = SecurityState.Home;
			        	btnAwayAlarm.setEnabled(false);
			        	btnHomeALarm.setEnabled(true);

			        }
			        // Applies the per-sensor address and the enable flag for the reported mode.
			        // Entries whose MAC is not in the host are skipped.
			        List<SecurityStateReq.Parameter> list = ssreq.getSensorSecurityStateList();
			        for (int i = 0; i < list.size(); ++i)
			        {
			        	SecurityStateReq.Parameter para = list.get(i);
			        	SensorControl sensor = sensorCtlHost_.getSensor(Convert.byteToHexString(para.mac));
			        	if (sensor != null)
			        	{
			        		sensor.setAddress(para.shortAddr);
			        		sensor.setEnable(ss, para.isOn);
			        		sensor.setState(ss);
			        	}
			        }
			        break;
			    }
		        // Progress reply for a cloud-path update. It is ignored after upDateFail and,
		        // apart from refreshing the live tick, also while no update is running
		        // (is_read_page false).
		        case IPPackage.Constant.START_UPDATE://gateway update progress
		        	if(!update_is_wrong){
		        		app_.getTcpService().getTcpWorkerThreadSubject().setLastLiveTicks();
		        		is_update_connect = true;
		        		if(is_read_page){
		        			try {
		        				StartUpdate su = (StartUpdate)data;
		        				LogHelper.d(su.getCurrentPage());
		        				// Pages are hex strings: a current page of "1A" sets progress 26
		        				// against a maximum parsed the same way from updateTotalPage. The
		        				// update counts as finished only when the page string equals
		        				// updateTotalPage exactly, so both must use the same hex
		        				// formatting.
		        				mRoundProgressBar.setProgress(Integer.parseInt(su.getCurrentPage(), 16));
		        				isRead_ = true;
		        				if(su.getCurrentPage().equals(updateTotalPage))
			        			{
									LogHelper.d("升级成功，退出线程！");
									myHandler.sendEmptyMessage(0x1238);
			        				myHandler.sendEmptyMessage(0x1237);
			        			}
		        			} catch (Exception e) {
		        				LogHelper.e("读取网关升级PAGE错误");
		        				LogHelper.e(e);
		        				// The first parse error only sets wrong_page or wrong_update; the
		        				// second of the same kind posts the interrupted dialog (a page was
		        				// read) or the failed dialog.
		        				if(isRead_){
		        					if(!wrong_page){
		        						wrong_page = true;
		        					}else{
		        						myHandler.sendEmptyMessage(0x1239);
		        					}
		        				}else{
		        					if(!wrong_update){
		        						wrong_update = true;
		        					}else{
		        						myHandler.sendEmptyMessage(0x1235);
		        					}
		        				}
							}
		        			
	        		    }
		        	}
		        	break;
		        case IPPackage.Constant.GET_GW_CURRENT_VERSION://gateway version
		        	try{
			        	GetGwCurrentVersion ggcv = (GetGwCurrentVersion) data;
			            // The major and minor parts are joined with a dot, so parts "1" and "30"
			            // give "1.30".
			            List<String>	LocalVersion = ggcv.getVersion(true);
			            gatewayLocalVersion = LocalVersion.get(0)+"."+LocalVersion.get(1);
			            LogHelper.d("本地网关版本:"+gatewayLocalVersion);
			            // For the versions listed here, a direct gateway connection after first
			            // startup only registers the push token with the cloud. With a cloud
			            // connection, or on a first startup, these versions start no thread. Any
			            // other version runs the cloud version check, which registers the token
			            // too.
			            if(gatewayLocalVersion.trim().equals("0.1") || gatewayLocalVersion.trim().equals("1.9") || gatewayLocalVersion.trim().equals("0.18") || gatewayLocalVersion.trim().equals("1.30") ||gatewayLocalVersion.trim().equals("1.31") )
			            {
			            	if(Global.getInstance().getConnectionType() == ConnectionType.GATEWAY)
			            	{
			            		if(!Global.getInstance().IsFirstStartup)
			            		{
			            			SendTokenThread();
			            		}
			            	}
			            }else{
			            	GetCloudGateWayVerson();
			            }
		        	}catch(Exception e){
		        		LogHelper.d("获取本地网关版本故障！");
		        		e.printStackTrace();
		        	}
		        	break;
			}
		}catch(Exception ex)
		{
			LogHelper.e("解析命令故障");
			LogHelper.e(ex);
		}
	}
	private TextView tv_setting_cloud_update_version;

	/**
	 * Marks one row of the alarm list as unread and updates its time without rebuilding the
	 * adapter. Only rows currently on screen are checked, and a sensor scrolled out of view is
	 * left for the next readSensorList.
	 */
	private void updateSensorList(SensorsHelper.Model model) {
	  if (alarmListView != null)
	  {
		  HashMap<String, Object> item;
		  RelativeLayout layout;
		  int count = alarmListView.getChildCount();
	      if ( count > 0 ) 
		  {
			   for(int i = 0; i < count; ++i) 
		       {
			   		// Child i of the ListView is list position getFirstVisiblePosition() + i. The
			   		// row layout holds the unread marker at child 0 and the time text at child 2.
			   		item = (HashMap<String, Object>)alarmListView.getItemAtPosition(alarmListView.getFirstVisiblePosition() + i);
			   		if(model.mac.equalsIgnoreCase((String)item.get("mac"))) 
			   		{
			   			layout = (RelativeLayout)alarmListView.getChildAt(i);
			   			layout.getChildAt(0).setVisibility(View.VISIBLE);
			   			((TextView)layout.getChildAt(2)).setText(model.lastTriggerDate);
			   			break;
			   		}
		       }
		   }
	     }
	}

	/**
	 * Dispatches each status entry by device type. Lights update the colour panel and the master
	 * switch, door sensors update the open-door list, and switches update the switch list. The
	 * panel is redrawn once after all entries.
	 */
	void updateDeviceStatus(List<CheckDeviceStatus.DeviceStatus> deviceStatus)
	{
		for(CheckDeviceStatus.DeviceStatus dt : deviceStatus)
		{
			if(dt.getType() == DeviceDiscovery.DeviceTypes.LIGHT)
			{
				color_panel_.updateLightStatus(dt);
				masterSwitch.setStatus(color_panel_.getMasterSwtichStatus());
				// When a progress dialog exists, each light status entry dismisses it.
				if(progressDialogHelper == null && Integer.parseInt(tab_light_count.getText().toString()) >= 1)
				{

				}else
				{
					progressDialogHelper.dismiss();
				}
			}

			if(dt.getType() == DeviceDiscovery.DeviceTypes.SENSOR_DOOR){
				readDoorOpenList(dt);
			}
			if(dt.getType() == DeviceDiscovery.DeviceTypes.SWITCH)
			{
				updateSwtichStatus(dt);
			}
		}
		color_panel_.postInvalidate();
	}
	
	/**
	 * Syncs the sensor host with a discovery reply and sets the security badge to the reported
	 * count, including 0.
	 */
	private void updateSensor(DeviceDiscovery dd) {
		//sensor
		List<DeviceDiscovery.DeviceType> sensors = dd.getSensorList();
		boolean remove = false;
		LogHelper.d("sensor count, gw: " + sensors.size() + ", local: " + sensorCtlHost_.size());
		if(sensors.size() > 0){
			tab_security_count.setText(sensors.size()+"");
			tab_security_count.setVisibility(View.VISIBLE);
			// If any reported sensor is a beacon, the beacon list is rebuilt from the host;
			// clearing on earlier non-beacon entries is then overwritten. With no beacons the list
			// ends up empty.
			for(DeviceDiscovery.DeviceType sensor : sensors){
				if(sensor.Type == DeviceDiscovery.DeviceTypes.BECON){
					readBeconList();
					break;
				}else{
					beconDeviceLstAdapater.clearDataAndUpdateUI();;
				}
			}
		}

		if(sensors.size() == 0){
			tab_security_count.setText(sensors.size()+"");
			tab_security_count.setVisibility(View.VISIBLE);
			beconDeviceLstAdapater.clearDataAndUpdateUI();
		}

		
		// Removal runs only when the gateway reports fewer sensors than are held locally.
		// setRemoveable is called before the contains/update/add pass and remove after it, so this
		// order must be kept.
		if(sensors.size() < sensorCtlHost_.size())
		{
			sensorCtlHost_.setRemoveable();
			remove = true;
		}
		for(DeviceDiscovery.DeviceType dt : sensors)
		{
			if(sensorCtlHost_.contains(dt))
			{
				sensorCtlHost_.update(dt);
			}
			else
			{
				sensorCtlHost_.add(new SensorControl(dt));
			}
		}
		if(remove)
		{
			sensorCtlHost_.remove();
		}
		tab_security_count.invalidate();
	}

	/**
	 * Same sync as updateSensor for switches: it sets the switch badge, updates or adds each
	 * reported switch, and removes through the host only when the gateway reports fewer switches
	 * than are held locally.
	 */
	private void updateSwitch(DeviceDiscovery dd) {
		//insert switch
		List<DeviceDiscovery.DeviceType> switches = dd.getSwitchList();
		boolean remove = false;
		LogHelper.d("switch count, gw: " + switches.size() + ", local: " + switchCtlHost_.size());
		if(switches.size() > 0){
			tab_switch_count.setText(switches.size()+"");
			tab_switch_count.setVisibility(View.VISIBLE);
		}
		if(switches.size() == 0){
			tab_switch_count.setText(switches.size()+"");
			tab_switch_count.setVisibility(View.VISIBLE);
		}
		if(switches.size() < switchCtlHost_.size())
		{
			switchCtlHost_.setRemoveable();
			remove = true;
		}
		for(DeviceDiscovery.DeviceType dt :switches)
		{
			if(switchCtlHost_.contains(dt))
			{
				switchCtlHost_.update(dt);
			}
			else
			{
				switchCtlHost_.add(new SwitchControl(dt));
			}
		}
		if(remove)
		{
			switchCtlHost_.remove();
		}
		tab_switch_count.invalidate();
	}

	/**
	 * Syncs the colour panel with the discovery reply, updating lights it already shows and adding
	 * the rest. Removal follows the same before-and-after pattern as updateSensor, keyed on the
	 * panel's light count.
	 */
	private void updateLight(DeviceDiscovery dd) {
		//insert light
		LightHelper db = new LightHelper();
		long number = db.getCount();
		LogHelper.d("recoder count: " + number);
		List<DeviceDiscovery.DeviceType> lights = dd.getLightList();
		boolean removeLight = false;
		LogHelper.d("light count, gw: " + lights.size() + ", local: " + color_panel_.getLightCount());

		if(lights.size() > 0){
			tab_light_count.setText(lights.size()+"");
			tab_light_count.setVisibility(View.VISIBLE);
		}

		if(lights.size() == 0){
			tab_light_count.setText(lights.size()+"");
			tab_light_count.setVisibility(View.VISIBLE);
		}
		if(lights.size() < color_panel_.getLightCount())
		{
			color_panel_.setLightRemoveable();
			removeLight = true;
		}
		for(DeviceDiscovery.DeviceType dt : lights)
		{
			if(dt.Type == DeviceDiscovery.DeviceTypes.LIGHT)
			{
				if(color_panel_.hasLight(dt.Mac))
				{
					color_panel_.updateLight(dt);
				}
				else
				{
					// New lights are numbered after the rows already in the light table. With 3
					// stored rows, two new lights get numbers 4 and 5.
					number++;
					addLight(dt,db,number);
				}
			}
		}
		// addLight uses this helper, so the close must stay after the loop.
		db.close();
		if(removeLight)
		{
			color_panel_.removeLights();
		}
		tab_light_count.invalidate();
		color_panel_.postInvalidate();
	}



	/**
	 * Builds a light control from the six icon bitmaps and adds it to the panel. A light already
	 * in the table gets its stored label, colour, position, level and on state back, and its
	 * colour is resent to the gateway. A new light is labelled with the given number and inserted.
	 */
	void addLight(DeviceDiscovery.DeviceType dt,LightHelper db,long number)
	{
		Resources res = getResources();
		Bitmap small_light_selected = BitmapFactory.decodeResource(res, R.drawable.small_light_selected);
		Bitmap small_light_unselected = BitmapFactory.decodeResource(res, R.drawable.small_light_unselected);
		Bitmap small_light_off = BitmapFactory.decodeResource(res, R.drawable.small_light_off);
		Bitmap big_light_selected = BitmapFactory.decodeResource(res, R.drawable.big_light_selected);
		Bitmap big_light_unselected = BitmapFactory.decodeResource(res, R.drawable.big_light_unselected);
		Bitmap big_light_off = BitmapFactory.decodeResource(res, R.drawable.big_light_off);
		
		LightControl light = new LightControl(dt,small_light_selected,small_light_unselected,small_light_off,
				big_light_selected,big_light_unselected,big_light_off,
				this.getResources().getDimension(R.dimen.font_light_size));
		color_panel_.addLight(light);
		if(db.contains(light))
		{
			LightHelper.Model model = db.get(light.getMacString());
			light.setText(model.Number);
			light.setColor(model.Color);
			light.setX(model.X);
			light.setY(model.Y);
			light.setLevel(model.Level);
			light.setSwitchStatus(model.isOn);
			sendChangeColor(light);
		}
		else
		{
			
			light.setText(number);
			db.insert(light);
		}
	}
	/**
	 * Sends one light's colour directly through the worker subject, using its short address as the
	 * only target.
	 */
	void sendChangeColor(LightControl lc){
		LightsColor req = new LightsColor();
		LightsColor.Parameters para = req.new Parameters();
		para.setColor(lc.getColor());
		para.AddrList.add(lc.getShortAddr());
		req.setData(para.toBytes());
		app_.getTcpService().getTcpWorkerThreadSubject().send(req);
	}
	
	@Override
	public void onError() {
		
	}
	@Override
	public void onAvaliable() {
		
	}
	/**
	 * Sends one colour request addressed to every light in the selection, then applies the colour
	 * on the panel.
	 */
	@Override
	public void onColorChanged(int color,LightsListStruct lights)
	{
		Log.d("MyColor",Integer.toString(color));
		LightsColor req = new LightsColor();
		LightsColor.Parameters para = req.new Parameters();
		para.setColor(color);
		for(LightControl lc : lights.lightLst){
			para.AddrList.add(lc.getShortAddr());
		}
		req.setData(para.toBytes());
		app_.getTcpService().getTcpWorkerThreadSubject().send(req);	
		color_panel_.setColor(lights, color);
	}
	/**
	 * Status true maps to 1 and false to 0. Both light switches share LightSwitchControl, and the
	 * history page's alert switch goes to setSensorEabledAlert.
	 */
	@Override
	public void onSwitchChanged(View obj, Boolean status) 
	{
		byte tempStatus =(byte) (status ? 1 : 0);
		switch(obj.getId())
		{
			case R.id.single_swicth:
			case R.id.master_swicth:
				LightSwitchControl((SlideSwitch)obj,tempStatus);
				break;
			case R.id.sensor_alert_enabled_switch:
				setSensorEabledAlert(tempStatus);
				break;			
		}
	}
	
	PropmtDialog promptDialog = null;
	
	/**
	 * Built once and reused; it tells the user to select a light first.
	 */
	void makePromptDlg()
	{
		if(promptDialog == null)
		{
	    	Builder builder = new Builder(this);
    	 	builder.setTitle(R.string.dialog_bold_title);
    	 	builder.setMessage(R.string.color_panel_tips_select_light);
    	 	builder.setOkButton(R.string.global_ok, 
    		    new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface arg0, int arg1) {
    				promptDialog.dismiss();
    			}
    		});
    	 	builder.setCustomGravity(PropmtDialog.CUSTOM_GRAVITY.TOP);
    	 	promptDialog= builder.Create();
    	 	promptDialog.setCanceledOnTouchOutside(false);
		}
		promptDialog.show();
	}
	
	/**
	 * Handles a light switch change. The single switch acts on the selected lights, and the master
	 * switch sends one request with two 0xFF address bytes in place of the per-light addresses.
	 * Afterwards the panel status is set and the two switches are kept consistent.
	 */
	private void LightSwitchControl(SlideSwitch obj,
			int status) {
	    LightsListStruct lls;
		if(obj.equals(singleSwitch))
		{
			// select
			lls = color_panel_.getSelectedLight();
			if(lls == null)
			{
				// No light is selected: the toggle is flipped back, the prompt is shown and
				// nothing is sent.
				obj.setStatus(!obj.getStatus()? true:false);
				makePromptDlg();
				return;
			}
			LightControl lc = lls.getLight();
			// When the light returned by getLight() is at level 0, the toggle is flipped back and
			// nothing is sent.
			if(lc.getLevel()==0)
			{
				obj.setStatus(!obj.getStatus()? true:false);
				return;
			}
			
			//switch
			DeviceSwitch req = new DeviceSwitch();
			DeviceSwitch.Parameter para = req.new Parameter();
			para.Flag = (byte) (status == 0 ? 0x00 : 0x01);
			para.DeviceType=DeviceSwitch.Parameter.DeviceTypes.LIGHT;
			for(LightControl ll : lls.lightLst){
				para.AddrList.add(ll.getShortAddr());
			}
			req.setData(para.toBytes());
			app_.getTcpWorkerThreadSubject().send(req);
		}
		else
		{
			DeviceSwitch req = new DeviceSwitch();
			DeviceSwitch.Parameter para = req.new Parameter();
			para.Flag = (byte) (status == 0 ? 0x00 : 0x01);
			para.AddrList.add(new byte[]{(byte)0xFF,(byte)0xFF});
            para.DeviceType=DeviceSwitch.Parameter.DeviceTypes.LIGHT;
			req.setData(para.toBytes());
			app_.getTcpWorkerThreadSubject().send(req);
			// The single switch follows the master only while some light is selected.
			if(color_panel_.getSelectedLight()!=null)
			{
				singleSwitch.setStatus(status != 0);
			}
		}
		LightStatus ls;
		if(status == 0)
		{
			ls = LightStatus.Off;
		}else
		{
			ls = LightStatus.UnSelected;
		}
		color_panel_.setLightStatus(ls,obj.equals(singleSwitch) ? 1 : 2);
		if(obj.equals(singleSwitch))
		{
			boolean isOn;
			if(status == 0)
			{
				isOn = false;
			}else
			{
				isOn = true;
			}
			// Turning the selected light on always turns the master on. Turning it off turns the
			// master off only when no light on the panel is still on; with three lights, two of
			// them on, switching one off leaves the master on.
			if(!isOn)
			{
				boolean isNeedChange = true;
				for(LightControl lc: color_panel_.getLightList())
				{
					if(lc.isOn()!=isOn)
					{
						isNeedChange = false;
						break;
					}
				}
				if(isNeedChange)
				{
					masterSwitch.setStatus(isOn);
				}
			}else
			{
				masterSwitch.setStatus(true);
			}
		}	
		
	}

	/**
	 * Handles the alert switch on the history page for the sensor in currentAlertsHistoryItemMac_.
	 * The request is sent first, then the local enable flag is set for the mode of the last
	 * clicked radio button. current_chk_idx is 0 until a radio button is clicked, and in that case
	 * no local flag changes.
	 */
	private void setSensorEabledAlert(int status){
		if(currentAlertsHistoryItemMac_ == null || currentAlertsHistoryItemMac_.isEmpty())
		{
			return;
		}
		SensorControl sc = sensorCtlHost_.getSensor(currentAlertsHistoryItemMac_);
		if(sc != null)
		{
			LogHelper.d("改变传感器状态[history]");
			sendChangeSensor(sc,(byte)status);
			
			if(current_chk_idx == R.id.rad_alarm_home)
				sc.setEnable(SecurityState.Home, (status == 0) ? false : true);
			
			if(current_chk_idx == R.id.rad_alarm_away)
				sc.setEnable(SecurityState.Away, (status == 0) ? false : true);
			
			if(current_chk_idx == R.id.rad_alarm_disarm)
				sc.setEnable(SecurityState.Disarm, (status == 0) ? false : true);
		}
	}	
	
	
	/**
	 * Called from the setup list. It sends the per-sensor request and mirrors it into the away or
	 * home enable flag, chosen by the last setup button pressed. There is no disarm slot here.
	 */
	public void setSensorEabledAlert(String mac,int status){
		if(sensorDevLst!=null){
			SensorControl sc = sensorCtlHost_.getSensor(mac);
			if(sc != null)
			{
				LogHelper.d("改变传感器状态[setup]-->"+status);
				sendChangeSensor(sc,(byte)status);
				
				if(current_btn_idx == R.id.btn_alarm_home) {
					sc.setEnable(SecurityState.Home, (status == 0) ? false : true);
				}
				
				if(current_btn_idx == R.id.btn_alarm_away) {
					sc.setEnable(SecurityState.Away, (status == 0) ? false : true);
				}
			}
		}
			
	}
	@Override
	public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
	}
	/**
	 * Progress at the start of a drag, restored when the drag ends with no light selected.
	 */
	byte oldValue_ = 0;
	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
		oldValue_ = (byte)arg0.getProgress();
		if(color_panel_.getSelectedLight() == null)
			makePromptDlg();
	}
	/**
	 * Sends one dim request for all selected lights with the bar's progress as the level. Level 0
	 * switches the lights off and the single switch with them, while any other level switches them
	 * on. The master switch follows getLevels().
	 */
	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
		LightsListStruct lls = color_panel_.getSelectedLight();
		if(lls!= null)
		{
			LightsDim req = new LightsDim();
			LightsDim.Parameter para = req.new Parameter();
			para.Level=((byte)arg0.getProgress());
			for(LightControl lc: lls.lightLst){
				para.AddrList.add(lc.getShortAddr());
				lc.setLevel(para.Level);
				if(para.Level==0)
				{
					lc.setSwitchStatus(false);
					singleSwitch.setStatus(false);
					masterSwitch.setStatus(color_panel_.getLevels());
					color_panel_.setCurrentLightStatus(LightStatus.Off);
					color_panel_.postInvalidate();
				}
				else
				{
					lc.setSwitchStatus(true);
					singleSwitch.setStatus(true);
					masterSwitch.setStatus(color_panel_.getLevels());
					color_panel_.setCurrentLightStatus(LightStatus.Selected);
					color_panel_.postInvalidate();
				}
			}
			
			req.setData(para.toBytes());
			app_.getTcpWorkerThreadSubject().send(req);
		}else {
			arg0.setProgress(oldValue_);
		}
	}
	/**
	 * Syncs the single switch, the master switch and the brightness bar to the light the panel
	 * reports; a null light leaves them untouched.
	 */
	@Override
	public void onUpdateUIStatus(LightControl lc) {
		if(lc!=null)
		{
			singleSwitch.setStatus(lc.isOn());
			masterSwitch.setStatus(color_panel_.getMasterSwtichStatus());
			seekbar.setProgress(lc.getLevel());
		}
	}
	
	/**
	 * Dispatches by view id. The security radio buttons record current_chk_idx, send the new mode
	 * and enable only the matching setup button. The setup buttons record current_btn_idx before
	 * opening the setup list, since that list reads it.
	 */
	@Override
	public void onClick(View v) {
		switch( v.getId())
		{
			case R.id.btn_setting_gw_search_new_dev://寻找新设备
				SearchNewDevice();
				break;
			case R.id.btn_setting_gw_search_new_gw://寻找网关
				SearchNewGateway();
				break;
			case R.id.lay_setting_gw_update://更新网关
				updateGateway();
				break;
			case R.id.lay_setting_gw_rename://重命名网关
				CreaterenameGatewayDialog();
				gatewaynamePropmtDialog.show();
				break;
			case R.id.btn_setting_gw_del_token_mobile://清除配对
				DelToken();
				break;
			case R.id.btn_setting_gw_reboot_gw://重启网关
				RebootGateway();
				break;
			case R.id.btn_setting_gw_reset_gw://重置网关
				ResetGateway();
				break;
			case R.id.lay_setting_cloud_address://修改云端地址
				UpdateCloudAddress();
				break;
			case R.id.btn_setting_cloud_reset://重置云端地址
				ResetCloud();
				break;
			case R.id.imgBtn_setting_dev_goback:
			case R.id.imgBtn_setting_gateway_goback:
			case R.id.imgBtn_setting_cloud_goback:
			case R.id.imgBtn_setting_app_goback:
			case R.id.imgBtn_setting_user_goback:
				GobackSettingMainPage();
				break;
			case R.id.faq_quick_button:
                try {
                    Intent intent = new Intent(
                            tab_activity.this,
                            FaqListActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
				break;
			case R.id.btn_alarm_list_goback:
			case R.id.btn_sensor_setup_goback:
				//回到传感器列表
				goback_sensor_state();
				break;
			// Returning from history reloads the alarm list so its read flags are current, and
			// clears the sensor's triggered mark.
			case R.id.btn_alarm_history_goback:
				//回到告警列表
				readSensorList();
				setShowView(SENSOR_ALARM_LIST);
				SensorControl sc = sensorCtlHost_.getSensor(currentAlertsHistoryItemMac_);
				if(sc!=null)
					sc.setTriggler(false);
				break;
			case R.id.btn_alarm_away:
				current_btn_idx = R.id.btn_alarm_away;
           	    RequestSensorList();
           	   
				break;
			case R.id.rad_alarm_away:
				current_chk_idx = R.id.rad_alarm_away;
				radSetBackgroundForAwayAlarm(v);
				rad_btn_away.setChecked(true);
				rad_btn_home.setChecked(false);
				rad_btn_dis.setChecked(false);
				btnAwayAlarm.setEnabled(true);
				btnHomeALarm.setEnabled(false);
				break;
			case R.id.btn_alarm_home:
				current_btn_idx = R.id.btn_alarm_home;
				RequestSensorList();
				break;
			case R.id.rad_alarm_home:
				current_chk_idx = R.id.rad_alarm_home;
				radSetBackgroundForHomeAlarm(v);
				rad_btn_away.setChecked(false);
				rad_btn_home.setChecked(true);
				rad_btn_dis.setChecked(false);
				btnAwayAlarm.setEnabled(false);
				btnHomeALarm.setEnabled(true);
				break;
			case R.id.rad_alarm_disarm:
				current_chk_idx = R.id.rad_alarm_disarm;
				radSetBackgroundForDisableAlarm(v);
				rad_btn_away.setChecked(false);
				rad_btn_home.setChecked(false);
				rad_btn_dis.setChecked(true);
				btnAwayAlarm.setEnabled(false);
				btnHomeALarm.setEnabled(false);
				break;
			case R.id.rad_alarm_history:
				setShowView(SENSOR_ALARM_LIST);
				readSensorList();
				break;
			case R.id.btn_setting_app_notify:
				CreateSelectAlarmTypeOfNotify();
				selectedTypeOfNofityDialog.show();
				break;
			case R.id.btn_setting_app_uninstall:
				CreateUninstallPropmtDialog();
				unistallPropmtDialog.show();
				break;
			case R.id.btn_setting_app_abort:
				CreateAbortDialog();
				abortDialog.show();
				break;
			case R.id.setting_user_pre:
				EnterUserSettingView();
				break;
			case R.id.setting_app_setting:
				EnterAppSettingView();
				break;
			case R.id.setting_dev_setting:
				EnterDeviceSetting();
				break;
			case R.id.setting_gate_setting:
				EnterGatewaySetting();
				break;
			case R.id.setting_cloud_setting:
				EnterCloudSetting();
				break;
			case R.id.setting_faq_setting:
                try {
                    Intent intent = new Intent(
                            tab_activity.this,
                            FaqListActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
				break;
			case R.id.setting_modify_username_layout:
				CreateInputUserNameDialog();
				userPropmtDialog.show();
				break;
		default:
			break;
		}		
	}
	
	public void SearchNewGateway() {
		
	}

	/**
	 * Each of these maps one settings entry to its pager page; setShowSettingPage also refreshes
	 * the user, gateway and cloud pages' text.
	 */
	private void GobackSettingMainPage()
	{
		setShowSettingPage(SETTING_MAIN_PAGE);
	}
	
	private void EnterUserSettingView()
	{
		setShowSettingPage(SETTING_USER_PRE_PAGE);
	}
	private void EnterAppSettingView()
	{
		setShowSettingPage(SETTING_APP_SETTING_PAGE);
	}
	private void EnterDeviceSetting() 
	{
		setShowSettingPage(SETTING_DEV_SETTING_PAGE);
	}
	private void EnterGatewaySetting() 
	{
		setShowSettingPage(SETTING_GW_SETTING_PAGE);
	}
	private void EnterCloudSetting() 
	{
		setShowSettingPage(SETTING_CLOUD_SETTING_PAGE);
	}
	
	/**
	 * Shows a search progress dialog; three seconds later, on the timer thread, it closes that
	 * dialog and posts the "no device found" prompt to the UI thread. The progress helper is
	 * assigned right after scheduling, well before the task runs.
	 */
	private void SearchNewDevice()
	{
		closeProgressbar.schedule(new TimerTask() {
			
			@Override
			public void run() {
				searchNewDeviceProgressbar.dismiss();
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						CreateSearchNoDevPropmtDialog();
						SearchNoDevPropmtDialog.show();
					}
				});
			}
		}, 3000);
		searchNewDeviceProgressbar = ProgressDialogHelper.Show(tab_activity.this, getResources().getString(R.string.progressBar_search_new_device));
	}
	
	/**
	 * Id of the last setup button pressed (away or home), 0 before any press. It chooses which
	 * enable slot the setup, beacon and door lists show and edit.
	 */
	int current_btn_idx = 0;
	
	/**
	 * Clears the pending-alarm flag first, so the plain away background replaces any prompt icon,
	 * then sends the away mode to the gateway.
	 */
	private void radSetBackgroundForAwayAlarm(View v)
	{
		RadioButton radBtn = (RadioButton) v;
		hasSensorAlarmMessage_ = false;
		if(hasSensorAlarmMessage_)
		{
			Drawable[] olds = radBtn.getCompoundDrawables();
			Drawable draw =this.getResources().getDrawable(R.drawable.alarm_blue_propmt);
			draw.setBounds(olds[1].getBounds());
			radBtn.setCompoundDrawables(olds[0],draw,olds[2],olds[3]);
		}else
		{
			Drawable[] olds = radBtn.getCompoundDrawables();
			Drawable draw =this.getResources().getDrawable(R.drawable.alarm_away_bg);
			draw.setBounds(olds[1].getBounds());
			radBtn.setCompoundDrawables(olds[0],draw,olds[2],olds[3]);
		}
		sendChangeSensor(SecurityStateSelect.Parameter.State.AWAY);
	}
	
	private void radSetBackgroundForHomeAlarm(View v)
	{
		RadioButton radBtn = (RadioButton) v;
		hasSensorAlarmMessage_ = false;
		if(hasSensorAlarmMessage_)
		{
			Drawable[] olds = radBtn.getCompoundDrawables();
			Drawable draw =this.getResources().getDrawable(R.drawable.alarm_green_propmt);
			draw.setBounds(olds[1].getBounds());
			radBtn.setCompoundDrawables(olds[0],draw,olds[2],olds[3]);
		}else
		{
			Drawable[] olds = radBtn.getCompoundDrawables();
			Drawable draw =this.getResources().getDrawable(R.drawable.alarm_home_bg);
			draw.setBounds(olds[1].getBounds());
			radBtn.setCompoundDrawables(olds[0],draw,olds[2],olds[3]);
		}
		sendChangeSensor(SecurityStateSelect.Parameter.State.HOME);
	}
	
	/**
	 * Restores the plain disarm background and sends the disarm mode.
	 */
	private void radSetBackgroundForDisableAlarm(View v)
	{
		RadioButton radBtn = (RadioButton) v;;
		Drawable[] olds = radBtn.getCompoundDrawables();
		Drawable draw =this.getResources().getDrawable(R.drawable.alarm_disarm_bg);
		draw.setBounds(olds[1].getBounds());
		radBtn.setCompoundDrawables(olds[0],draw,olds[2],olds[3]);
		sendChangeSensor(SecurityStateSelect.Parameter.State.DISARM);
	}

	/**
	 * Rebuilds the alarm list from up to 100 stored sensor rows. Only the time and name are bound
	 * to views, since the id array has two entries; mac, is_read and type stay in each row map for
	 * the click and scroll handlers.
	 */
	void readSensorList() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();  
		SensorsHelper db = new SensorsHelper();
		List<SensorsHelper.Model> sensors = db.getSensorList(100);
		for (SensorsHelper.Model model : sensors) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("alert_txt_time", model.lastTriggerDate); 
			map.put("alert_txt", model.name);  
			map.put("mac", model.mac);
			map.put("is_read", String.valueOf( model.isRead));
			map.put("type", model.type);
			listItem.add(map);
		}  		
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, 
				listItem,//数据源   
				R.layout.sensor_alarm_list_item,
				new String[] {"alert_txt_time", "alert_txt", "mac", "is_read"},
				new int[] {R.id.alert_txt_time,R.id.alert_txt}  
		);  
		db.close();
		alarmListView.setAdapter(listItemAdapter); 
	}
	
	/**
	 * Id of the last clicked security radio button, 0 before any click. It chooses which mode
	 * setSensorEabledAlert(int) updates.
	 */
	int current_chk_idx = 0;
	
    /**
     * Sends a whole-system mode change and sets the host's state to match. HOME maps to Home,
     * DISARM to Disarm, and any other byte to Away.
     */
    void sendChangeSensor(byte state)
    {
    	SecurityStateSelect req = new SecurityStateSelect();
    	SecurityStateSelect.Parameter para = req.new Parameter();
    	para.SenorState = state;
    	req.setData(para.toBytes());
    	app_.send(req);
    	SecurityState ss = SecurityState.Away;
    	if(state == SecurityStateSelect.Parameter.State.HOME)
    		ss = SecurityState.Home;
    	if(state == SecurityStateSelect.Parameter.State.DISARM)
    		ss = SecurityState.Disarm;
    	sensorCtlHost_.setState(ss);
    }
    /**
     * Sends one sensor's enable flag: the state byte is fixed at 1 and the sensor's address is
     * added with 0x00 for off or 0x01 for any non-zero state.
     */
    void sendChangeSensor(SensorControl sc,byte state)
    {
    	SecurityStateSelect req = new SecurityStateSelect();
    	SecurityStateSelect.Parameter para = req.new Parameter();
    	para.SenorState = 1;
    	if(state == 0)
    		para.addAddr(sc.getAddress(), (byte)0x00);
    	else
    		para.addAddr(sc.getAddress(),(byte)0x01);
    	req.setData(para.toBytes());
    	app_.send(req);
    	LogHelper.d("send single sensor change state");
    }
	/**
	 * Updates the switch's local Away slot first, then sends a switch-type DeviceSwitch with flag
	 * 1 or 0 to its address. The switch list reads that same slot.
	 */
	public void sendChangeSwitchStatus(String mac,boolean enable)
	{
		SwitchControl sc = switchCtlHost_.getSwitch(mac);
		sc.setEnable(SwitchControl.SecurityState.Away,enable);
		DeviceSwitch req = new DeviceSwitch();
		DeviceSwitch.Parameter para = req.new Parameter();
		para.Flag = (byte) (enable == true ? 0x01 : 0x00);
		para.DeviceType=DeviceSwitch.Parameter.DeviceTypes.SWITCH;
		para.AddrList.add(sc.getAddress());
		req.setData(para.toBytes());
		app_.send(req);
		LogHelper.d("发送开关状态改变");
	}
	/**
	 * Rebuilds the setup list from every sensor in the host. The switch state comes from the away
	 * or home slot according to current_btn_idx, and stays at the model default when neither setup
	 * button has been pressed.
	 */
	void readSensorSetupList()
    {
    	List<SensorDeviceModel> deviceLst = new ArrayList<SensorDeviceModel>();
    	for ( SensorControl sc : sensorCtlHost_.getSensorList())
        {
    		SensorDeviceModel device = new SensorDeviceModel();
    		device.setSensorName(sc.getName());
    		device.setSensorControl(sc.isControlOrNot());
    		if(current_btn_idx == R.id.btn_alarm_away)
    			device.setSwitchState(sc.getEnable(SecurityState.Away));    			
    		if(current_btn_idx ==R.id.btn_alarm_home)
    			device.setSwitchState(sc.getEnable(SecurityState.Home));
    		device.setUuid(Convert.byteToHexString(sc.getMac()));
    		deviceLst.add(device);
        }
    	sensorDeviceLstAdapater.clearDataAndUpdateUI();
    	sensorDeviceLstAdapater.addDataAndUpdateUI(deviceLst);
    }
	/**
	 * Same row building as readSensorSetupList, limited to beacon sensors.
	 */
	void readBeconList()
	{
		List<SensorDeviceModel> deviceLst = new ArrayList<SensorDeviceModel>();
		for(SensorControl sc : sensorCtlHost_.getSensorList())
		{
			if(sc.getType() == DeviceDiscovery.DeviceTypes.BECON) {
				SensorDeviceModel device = new SensorDeviceModel();
				device.setSensorName(sc.getName());
				device.setSensorControl(sc.isControlOrNot());
				if (current_btn_idx == R.id.btn_alarm_away)
					device.setSwitchState(sc.getEnable(SecurityState.Away));
				if (current_btn_idx == R.id.btn_alarm_home)
					device.setSwitchState(sc.getEnable(SecurityState.Home));
				device.setUuid(Convert.byteToHexString(sc.getMac()));
				deviceLst.add(device);
			}
		}
		beconDeviceLstAdapater.clearDataAndUpdateUI();
		beconDeviceLstAdapater.addDataAndUpdateUI(deviceLst);
	}

	/**
	 * MACs are compared as hex strings because the byte arrays are different objects. The matched
	 * switch's Away slot takes the reported on/off value, and then the list is rebuilt.
	 */
	public void updateSwtichStatus(CheckDeviceStatus.DeviceStatus dt)
	{
		for(SwitchControl sc : switchCtlHost_.getSwitchList())
		{
			if(Convert.byteToHexString(sc.getMac()).equals(Convert.byteToHexString(dt.getMac())))
			{
				System.out.println(Convert.byteToHexString(dt.getSensorStatus()));
				sc.setEnable(SwitchControl.SecurityState.Away,dt.getOnOrOFF());
			}
		}
		SetSwitchSource();
		if(progressDialogHelper == null && switchCtlHost_.getSwitchList().size() >= 1){

		}else
		{
			progressDialogHelper.dismiss();
		}
	}
	/**
	 * Updates the open-door map from one door's status and shows the whole map. A status whose hex
	 * is "0100" adds the door; any other status removes it. For example, map {A} plus "0100" for B
	 * gives [A, B], and then a close for A gives [B]. A status for a MAC that matches no door
	 * sensor clears the shown list while keeping the map.
	 */
	void readDoorOpenList(CheckDeviceStatus.DeviceStatus dt)
	{
		List<SensorDeviceModel> door_open_deviceLst = new ArrayList<SensorDeviceModel>();
		for(SensorControl sc : sensorCtlHost_.getSensorList())
		{
			if(sc.getType() == DeviceDiscovery.DeviceTypes.SENSOR_DOOR){
				if(Convert.byteToHexString(dt.getSensorStatus()).equals("0100")){
					if(Convert.byteToHexString(sc.getMac()).equals(Convert.byteToHexString(dt.getMac()))){
						SensorDeviceModel device = new SensorDeviceModel();
						device.setSensorName(sc.getName());
						device.setSensorControl(sc.isControlOrNot());
						if (current_btn_idx == R.id.btn_alarm_away)
							device.setSwitchState(sc.getEnable(SecurityState.Away));
						if (current_btn_idx == R.id.btn_alarm_home)
							device.setSwitchState(sc.getEnable(SecurityState.Home));
						device.setUuid(Convert.byteToHexString(sc.getMac()));
						door_open_deviceMap.put(Convert.byteToHexString(sc.getMac()), device);
						for(String key : door_open_deviceMap.keySet()){
							door_open_deviceLst.add(door_open_deviceMap.get(key));
						}
					}
				}else {
					if(Convert.byteToHexString(sc.getMac()).equals(Convert.byteToHexString(dt.getMac()))){//关门情况
						if(door_open_deviceMap.size() > 0){
							door_open_deviceMap.remove(Convert.byteToHexString(sc.getMac()));
							if (door_open_deviceMap.size() > 0) {
								for(String key : door_open_deviceMap.keySet()) {
									door_open_deviceLst.add(door_open_deviceMap.get(key));
								}
							}
						}
					}
				}
			}
		}
		doorOpenLstAdapater.clearDataAndUpdateUI();
		doorOpenLstAdapater.addDataAndUpdateUI(door_open_deviceLst);
	}

	/**
	 * Registers the push token with the cloud on its own socket. It waits until Global holds a
	 * token, sends the user credential, pauses 500 ms, sends the token, then holds the connection
	 * for 5 s before closing.
	 */
	private void SendTokenThread()
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() 
			{
				boolean token_null = true;
				// This loop ends only when getToken returns non-null.
				while (token_null)
				{
					String token = Global.getInstance().getToken();
					if(token!=null)
					{
						token_null = false;
					}
				}
				try{
					// The socket read timeout is 15 s; no read happens on this path.
					Socket client = new Socket(Global.getInstance().getCloudIP(), 9250);
					client.setSoTimeout(15000);
					OutputStream writer = client.getOutputStream();
					
					try {
						UserCredentialMc req = new UserCredentialMc();
				    	UserCredentialMc.Parameter para = req.new Parameter();
				    	// Without a gateway credential nothing is sent, the socket is closed and
				    	// the exception is logged.
				    	if(Global.getInstance().Credential == null)
				    	{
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
						LogHelper.d("发送token");
						try
						{
							Thread.sleep(500);
						}
						catch(InterruptedException e)
						{

						}
						
						DeviceTokenSend req1 = new DeviceTokenSend();
						String token = Global.getInstance().getToken();
						req1.setToken(Convert.hexStringToByte(token));
						LogHelper.d("注册时发送推送token");
						writer.write(req1.getData());
						writer.flush();
					} catch (Exception e) {
						LogHelper.e("注册线程异常");
						e.printStackTrace();
					}
					try
					{
						Thread.sleep(5000);
					}
					catch(InterruptedException e)
					{
					}
					writer.close();
					client.close();
					LogHelper.d("退出注册线程");
				}
				catch(Exception e){
					LogHelper.e("注册线程异常");
				}
			} 
		}).start();
	}

	/**
	 * Fetches the latest gateway version from the cloud, registering the push token on the way. It
	 * sleeps 5 s, waits for a token, authenticates, sends the token and a GetLatestVersion
	 * request, then reads replies until the version reply is handled or the 15 s read timeout ends
	 * the loop. Results reach the UI through handler messages.
	 */
	private void GetCloudGateWayVerson() 
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() 
			{
				try
				{
					Thread.sleep(5000);
				}
				catch(InterruptedException e)
				{
					LogHelper.e("线程休息5S错误");
				}
				boolean token_null = true;
				while (token_null)
				{
					String token = Global.getInstance().getToken();
					if(token!=null)
					{
						token_null = false;
					}
				}
				try{
					Socket client = new Socket(Global.getInstance().getCloudIP(), 9250);
					client.setSoTimeout(15000);
					OutputStream writer = client.getOutputStream();
					
					boolean bExit = false;
					try {
						UserCredentialMc req = new UserCredentialMc();
				    	UserCredentialMc.Parameter para = req.new Parameter();
				    	if(Global.getInstance().Credential == null)
				    	{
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
						LogHelper.d("发送token");
						try
						{
							Thread.sleep(50);
						}
						catch(InterruptedException e)
						{

						}
						
						DeviceTokenSend req1 = new DeviceTokenSend();
						String token = Global.getInstance().getToken();
						req1.setToken(Convert.hexStringToByte(token));
						LogHelper.d("注册时发送推送token");
						writer.write(req1.getData());
						writer.flush();
						try
						{
							Thread.sleep(50);
						}
						catch(InterruptedException e)
						{
							LogHelper.e("获取服务器网关版本线程错误");
						}
						bExit = true;
						if(bExit)
						{
							LogHelper.d("注册线程退出");
						}else
						{
							try
							{
								Thread.sleep(1000);
							}
							catch(InterruptedException e)
							{
							}
						}
					} catch (Exception e) {
						LogHelper.e("注册线程异常");
						e.printStackTrace();
						bExit = false;
					}
					InputStream input = client.getInputStream();
					byte[] bbuf = new byte[1024];
					if(bExit)
					{
						GetLatestVersion glv = new GetLatestVersion();
						GetLatestVersion.Parameter para = glv.new Parameter();
						glv.setData(para.toBytes());
						writer.write(glv.getData());
						writer.flush();
						try{
							// Each read is treated as one packet, and the command id is the short
							// at byte offset 2 of the buffer.
							while(input.read(bbuf) > 0)
					    	{
								short cmd = Convert.toShort(bbuf, 2);
								if(cmd == IPPackage.Constant.GET_LAST_VERSION)
					        	{
									IPPackage pack = handleResponse(cmd);
									pack.setData(bbuf);
									GetLatestVersion glv1 = (GetLatestVersion)pack;
									List<String>	CloudVersion = glv1.getVersion(true);
						            gatewayCloudVersion = CloudVersion.get(0)+"."+CloudVersion.get(1);
						            gatewayAppVersion = sharedpreferences.getString("cloudversion", "-1");
						            updateTotalPage = glv1.getTotalPage();
						            LogHelper.d(updateTotalPage);
						            // A new or changed cloud version is stored and resets
						            // "igonreupdate" to "1". A user's earlier "ignore" therefore
						            // covers only the version it was given for.
						            if(gatewayAppVersion.equals("-1"))
						            {
						            	sharedpreferenceseditor.putString("cloudversion", gatewayCloudVersion);
						    			sharedpreferenceseditor.putString("igonreupdate", "1");
						    			sharedpreferenceseditor.commit();
						            	gatewayAppVersion = gatewayCloudVersion;
						            }else
						            {
						            	if(!gatewayAppVersion.equals(gatewayCloudVersion))
						            	{
						            		sharedpreferenceseditor.putString("igonreupdate", "1");
						            		sharedpreferenceseditor.putString("cloudversion", gatewayCloudVersion);
								    		sharedpreferenceseditor.commit();
						            		gatewayAppVersion = gatewayCloudVersion;
								    	}
						            	
						            }
						            // The version text on the gateway page is shown only when the
						            // gateway's version differs from the cloud's.
						            if(gatewayLocalVersion != null && gatewayCloudVersion != null)
						            {
						            	if(!gatewayLocalVersion.equals(gatewayCloudVersion))
						            	{
						            		myHandler.sendEmptyMessage(0x1233);
						            	}
						            }
						            String igonreupdate = sharedpreferences.getString("igonreupdate", "0");
						            LogHelper.d("服务器网关版本："+gatewayCloudVersion);
						            LogHelper.d("App网关版本："+gatewayAppVersion);
						            if(gatewayCloudVersion != null && gatewayLocalVersion != null)
						            {
						            	LogHelper.d("忽略标识符"+igonreupdate);
				            			// gatewayAppVersion now equals the cloud version. Example:
				            			// local "1.30", cloud "1.32", ignore "1" shows the prompt
				            			// and badges; ignore "0" hides the badges.
				            			if(!gatewayAppVersion.equals(gatewayLocalVersion) && !igonreupdate.equals("0"))
						            	{
						            		myHandler.sendEmptyMessage(0x1234);
						            		myHandler.sendEmptyMessage(0x1240);
						            	}else
						            	{
						            		myHandler.sendEmptyMessage(0x1241);
						            	}
						            	// Stops reading once the version reply has been handled.
						            	break;
						            }
					        	}
					    	}
						}catch(Exception e){
							LogHelper.e("解析服务器网关版本错误或超时");
							LogHelper.e(e);
						} 
					}
					input.close();
					writer.close();
					client.close();
					LogHelper.d("读取网关版本完毕，即将退出线程");
				}
				catch(Exception e){
					LogHelper.e("读取服务器网关线程异常");
				}
			} 
		}).start();
	}
	/**
	 * 远程升级
	 */
	private void updategatewayfromcloud() 
	{
		// Starts a gateway firmware update. Over a cloud connection the request goes through the
		// app's worker, progress arrives in onMessage, and the worker's timer is started.
		// Otherwise a thread opens its own cloud socket for progress replies. Both paths open the
		// progress dialog through 0x1236, which needs updateTotalPage from the version check.
		if(Global.getInstance().getConnectionType() == ConnectionType.CLOUD )
		{
			is_read_page = true;
			StartUpdate su = new StartUpdate();
			StartUpdate.Parameter para = su.new Parameter();
			para.Flag = StartUpdate.Parameter.Flags.UPDATE;
			su.setData(para.toBytes());
			app_.send(su);
			myHandler.sendEmptyMessage(0x1236);
			app_.getTcpService().getTcpWorkerThreadSubject().timerBegin();
		}
		else
		{
			new Thread(new Runnable() 
			{	
				@Override
				public void run() 
				{
					try
					{
						// The read timeout here is 20 s; a silent gap that long ends the update
						// through the catch below.
						Socket client = new Socket(Global.getInstance().getCloudIP(), 9250);
						client.setSoTimeout(20000);
						OutputStream writer = client.getOutputStream();
						try {
							UserCredentialMc req = new UserCredentialMc();
					    	UserCredentialMc.Parameter para = req.new Parameter();
					    	if(Global.getInstance().Credential == null)
					    	{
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
							try
							{
								Thread.sleep(50);
							}
							catch(InterruptedException e)
							{

							}
							
							DeviceTokenSend req1 = new DeviceTokenSend();
							String token = Global.getInstance().getToken();
							req1.setToken(Convert.hexStringToByte(token));
							writer.write(req1.getData());
							LogHelper.d("注册时发送推送token");
							writer.flush();
							try
							{
								Thread.sleep(50);
							}
							catch(InterruptedException e)
							{
								LogHelper.e("获取服务器网关版本线程错误");
							}
							boolean bExit = true;
							if(bExit)
							{
								LogHelper.d("注册线程退出");
							}else
							{
								try
								{
									Thread.sleep(1000);
								}
								catch(InterruptedException e)
								{
								}
							}
						} catch (Exception e) {
							LogHelper.e("注册线程异常");
						}
				    	InputStream input = client.getInputStream();
				    	StartUpdate su = new StartUpdate();
				    	StartUpdate.Parameter para = su.new Parameter();
						para.Flag = StartUpdate.Parameter.Flags.UPDATE;
						su.setData(para.toBytes());
						// The update request still goes through the app's worker, while the
						// progress replies are read from the socket opened here.
						app_.send(su);
						try
						{
							Thread.sleep(20);
						}
						catch(InterruptedException e)
						{
							LogHelper.e("线程等待升级过程错误");
						}
				    	myHandler.sendEmptyMessage(0x1236);
				    	boolean pageReceived = false;
						try{
							byte[] bbuf = new byte[256];
							while(input.read(bbuf) > 0)
					    	{
								short cmd = Convert.toShort(bbuf, 2);
					        	if(cmd == IPPackage.Constant.START_UPDATE)
					        	{
					        		IPPackage pack = handleResponse(cmd);
					        		pack.setData(bbuf);
					        		StartUpdate su1 = (StartUpdate)pack;
					        		LogHelper.d(su1.getCurrentPage());
					        		mRoundProgressBar.setProgress(Integer.parseInt(su1.getCurrentPage(), 16));
					        		pageReceived = true;
					        		// On the last page it shows the success text, waits 10 s, then
					        		// restarts the app.
					        		if(su1.getCurrentPage().equals(updateTotalPage)){
					        			LogHelper.d("升级成功，退出线程！");
					        			myHandler.sendEmptyMessage(0x1238);
					        			Thread.sleep(10000);
					        			myHandler.sendEmptyMessage(0x1237);
					        			break;
					        		}
					        	}
					    	}
						}catch(Exception e){
							LogHelper.e("读取网关升级PAGE错误");
							LogHelper.e(e);
							// Any failure, timeout included, shows the interrupted dialog once a
							// page has arrived, and the failed dialog otherwise.
							if(pageReceived){
								myHandler.sendEmptyMessage(0x1239);
							}else{
								myHandler.sendEmptyMessage(0x1235);
							}
						} 
						input.close();
						writer.close();
						client.close();
						LogHelper.d("升级线程完毕，即将退出线程");
					}
					catch(Exception e){
						LogHelper.e("读取服务器网关线程异常");
					}
				}
			}).start();
		}
	}
	
	/**
	 * Maps a command id to an empty packet of the matching type for the caller to fill with
	 * setData. Unknown ids yield a plain IPPackage.
	 */
	private IPPackage handleResponse( short cmd )
    {
    	IPPackage pack = null;
    	switch(cmd)
    	{
		case IPPackage.Constant.GET_LAST_VERSION:
			pack = new GetLatestVersion();
			break;
		case IPPackage.Constant.START_UPDATE:
			pack = new StartUpdate();
			break;
		case IPPackage.Constant.GET_GW_CURRENT_VERSION:
			pack = new GetGwCurrentVersion();
			break;
		case IPPackage.Constant.DEVICE_DISCOVERY:
			pack = new DeviceDiscovery();
			break;
		case IPPackage.Constant.CHECK_DEVICE_STATUS:
			pack = new CheckDeviceStatus();
			break;
		case IPPackage.Constant.GATEWAY_CREDENTIAL_REQ:
			pack = new GatewayCredentialReq();
			break;
		case IPPackage.Constant.CID_REQ:
			pack = new CIDReq();
			break;
		case IPPackage.Constant.SECURITY_STATE_REQ:
			pack = new SecurityStateReq();
			break;
		case IPPackage.Constant.CHECK_USERNAME:
			pack = new CheckUserName();
			break;
		case IPPackage.Constant.DEVICE_NOTIFY:
			pack = new DeviceNotify();
			break;
		case IPPackage.Constant.SECURITY_STATE_SELECT:
			pack = new SecurityStateSelect();
			break;
		default:
			pack = new IPPackage();
    	}
    	return pack;
    }
	/**
	 * Wraps raw packet bytes with the user name, password and credential held in Global.
	 */
	byte[] concatenatedIPPackage( byte[] data ) 
    {
		ConcatenatedPacket req = new ConcatenatedPacket();
    	req.setUserName(Global.getInstance().UserName);
		req.setPassword(Global.getInstance().Password);
    	req.setCredential(Global.getInstance().Credential);
    	req.appendData(data);
		return req.getData();
    }
    /**
     * Lower-case hex, two characters per byte: {0x0A, (byte)0xFF} gives "0aff". Masking with 0xff
     * keeps negative bytes from turning into "ffffffff".
     */
    public String toHexString(byte[] a) {
       StringBuffer sb = new StringBuffer();
       for (byte b : a) {
          String stmp = Integer.toHexString(0xff & b);
          if (stmp.length() == 1) {
             sb.append("0" + stmp);
          } else {
             sb.append(stmp);
          }
       }
       return sb.toString();
    }
	/**
	 * The page is shown before the list is filled. Callers set current_btn_idx first, since
	 * readSensorSetupList reads it.
	 */
	private void RequestSensorList()
	{
		setShowView(SENSOR_ALARM_SETUP);
		readSensorSetupList();
	}
	
	private void goback_sensor_state()
	{
		setShowView(SENSOR_MAIN_LAYOUT);
	}
	
	/**
	 * Scrolls the security pager to the page with animation; unknown indexes are ignored.
	 */
	private void setShowView(int index)
	{
		switch(index)
		{
			case SENSOR_MAIN_LAYOUT:
				sensorAlarmViewPager.setCurrentItem(SENSOR_MAIN_LAYOUT,true);
				break;
			case SENSOR_ALARM_LIST:
				sensorAlarmViewPager.setCurrentItem(SENSOR_ALARM_LIST,true);
				break;
			case SENSOR_ALARM_SETUP:
				sensorAlarmViewPager.setCurrentItem(SENSOR_ALARM_SETUP, true);
				break;
			case SENSOR_ALARM_HISTORY:
				sensorAlarmViewPager.setCurrentItem(SENSOR_ALARM_HISTORY,true);
				break;
		default:
			break;
		}
	}
	
	/**
	 * The user, gateway and cloud pages reload their text from storage each time they are entered.
	 */
	private void setShowSettingPage(int index)
	{
		switch(index)
		{
			case SETTING_MAIN_PAGE:
				settingViewPager.setCurrentItem(SETTING_MAIN_PAGE,true);
				break;
			case SETTING_USER_PRE_PAGE:
				settingViewPager.setCurrentItem(SETTING_USER_PRE_PAGE,true);
				ReadUserInfo();
				break;
			case SETTING_APP_SETTING_PAGE:
				settingViewPager.setCurrentItem(SETTING_APP_SETTING_PAGE,true);
				break;
			case SETTING_DEV_SETTING_PAGE:
				settingViewPager.setCurrentItem(SETTING_DEV_SETTING_PAGE,true);
				break;
			case SETTING_GW_SETTING_PAGE:
				settingViewPager.setCurrentItem(SETTING_GW_SETTING_PAGE,true);
				ReadGatewayInfo();
				break;
			case SETTING_CLOUD_SETTING_PAGE:
				settingViewPager.setCurrentItem(SETTING_CLOUD_SETTING_PAGE,true);
				ReadCloudAddress();
				break;
			default:break;
		}
	}
	
	
	/**
	 * Returning false leaves the long press unconsumed.
	 */
	@Override
	public boolean onLongClick(View arg0) {
		return false;
	}
	/**
	 * Keeps the selected state equal to the checked state. An unchecked mode button gets its plain
	 * background back, which also clears any alarm prompt icon on it.
	 */
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		arg0.setSelected(arg1);
		if(!arg1){
			if(arg0.getId() == R.id.rad_alarm_away)
			{
				Drawable[] olds = arg0.getCompoundDrawables();
				Drawable draw =this.getResources().getDrawable(R.drawable.alarm_away_bg);
				draw.setBounds(olds[1].getBounds());
				arg0.setCompoundDrawables(olds[0],draw,olds[2],olds[3]);
			}
			if(arg0.getId() == R.id.rad_alarm_home)
			{
				Drawable[] olds = arg0.getCompoundDrawables();
				Drawable draw =this.getResources().getDrawable(R.drawable.alarm_home_bg);
				draw.setBounds(olds[1].getBounds());
				arg0.setCompoundDrawables(olds[0],draw,olds[2],olds[3]);
			}
			
			if(arg0.getId() == R.id.rad_alarm_disarm)
			{
				Drawable[] olds = arg0.getCompoundDrawables();
				Drawable draw =this.getResources().getDrawable(R.drawable.alarm_disarm_bg);
				draw.setBounds(olds[1].getBounds());
				arg0.setCompoundDrawables(olds[0],draw,olds[2],olds[3]);
			}	
		}
	}
	/**
	 * Only alarm-list clicks are handled. They record the sensor's MAC and type, load its history,
	 * hide the row's unread marker and open the history page. The type is stored as a Byte in the
	 * row map, which the cast relies on.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View arg1, int pos, long id) {
		try
		{
			if(adapter == alarmListView)
			{
				HashMap<String, Object> item = (HashMap<String, Object>)adapter.getItemAtPosition(pos);
		        if(item != null)
		        {
		        	String mac = (String)item.get("mac");
				   	currentAlertsHistoryItemMac_ = mac;
				   	currentAlertsHistoryItemType_ = (Byte) item.get("type");
				   	readSensorHistory(mac);
				   	RelativeLayout layout = (RelativeLayout) arg1;
				   	layout.getChildAt(0).setVisibility(View.INVISIBLE);
				}
				setShowView(SENSOR_ALARM_HISTORY);
			}
		}
		catch(Exception ex)
		{
			LogHelper.d(ex.getMessage());
		}
	}
	/**
	 * Builds a new dialog on each call; callers create it only when the field is null. OK closes
	 * it and reopens the user-name input so the user can retry.
	 */
	private void CreatePropmtDialog()
	{
		Builder builder = new Builder(tab_activity.this);
	    builder.setTitle(R.string.dialog_bold_title);
	    builder.setMessage(R.string.dialog_input_invalid_prmpt);
	    builder.setOkButton(R.string.global_ok,
	        new android.content.DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	try
	            	{
		            	emailInValidDialog.dismiss();
		            	if(userPropmtDialog != null)
		            	{
		            		userPropmtDialog.show();
		            	}
	            	}catch(Exception e)
	            	{
	            		e.setStackTrace(null);
	            	}
	            }
	        });
	    
	    builder.setCancelButton(R.string.global_cancel,
	    		new android.content.DialogInterface.OnClickListener() {
	    	
	    	public void onClick(DialogInterface dialog, int arg1) {
	    		emailInValidDialog.dismiss();
	    	}
	    	
	    });
	    
	    emailInValidDialog = builder.Create();
	    emailInValidDialog.setCanceledOnTouchOutside(false);
	}
	/**
	 * Built once. OK closes it and reopens the cloud address input.
	 */
	private void CreateInputCloudIpInvaildDialog()
	{
		if(ipAddressInvalidDialog == null)
		{
		Builder builder = new Builder(tab_activity.this);
	    builder.setTitle(R.string.dialog_bold_title);
	    builder.setMessage(R.string.dialog_input_invalid_ip_prmpt);
	    builder.setOkButton(R.string.global_ok,
	        new android.content.DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	try
	            	{
	            		ipAddressInvalidDialog.dismiss();
		            	if(updateCloudServerDialog != null)
		            	{
		            		updateCloudServerDialog.show();
		            	}
	            	}catch(Exception e)
	            	{
	            		e.setStackTrace(null);
	            	}
	            }
	        });
	    
	    builder.setCancelButton(R.string.global_cancel,
	    		new android.content.DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int arg1) {
	    		ipAddressInvalidDialog.dismiss();
	    	}	    	
	    });
	    
	    ipAddressInvalidDialog = builder.Create();
	    ipAddressInvalidDialog.setCanceledOnTouchOutside(false);
		}
	}
	private void CreateSelectAlarmTypeOfNotify() 
	{
    	if(selectedTypeOfNofityDialog == null)
    	{
    	   	Builder builder = 
    	   			new Builder(tab_activity.this);
     	 	builder.setTitle(R.string.dialog_title_select_notify);
    	 	builder.setIsChangeTitleColor(true);
    	 	builder.setTitleColor( this.getResources().getColor(R.color.skyBlue));
    	 	builder.setIsShowTitleLine(false);
    	 	//layout
    	 	LinearLayout lay = (LinearLayout)this.getLayoutInflater().inflate(R.layout.dialog_notify_select, null);
    	 	Button phoneNotify = (Button)lay.findViewById(R.id.btn_dialog_mobile_nofity);
    	 	Button emailNotify = (Button)lay.findViewById(R.id.btn_dialog_email_nofity);
    	 	builder.setCancelButton(R.string.global_cancel,
             new android.content.DialogInterface.OnClickListener() {
    	 		public void onClick(DialogInterface arg0, int arg1) {
    	 			selectedTypeOfNofityDialog.dismiss();
    	 		}
    	 	});
    	 	builder.setContentView(lay);
    	 	phoneNotify.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
				}
			});
    	 	
    	 	emailNotify.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
				}
			});
    	 	selectedTypeOfNofityDialog = builder.Create();
    	 	selectedTypeOfNofityDialog.setCanceledOnTouchOutside(false);	   	 
    	}
	} 
	private void CreateUninstallPropmtDialog()
	{
    	if(unistallPropmtDialog == null) {
        	Builder builder = new Builder(tab_activity.this);
     	 	builder.setTitle(R.string.dialog_propmt_uninstall_title);
     	 	builder.setMessage(R.string.dialog_propmt_uninstall_msg);
     	 	builder.setOkButton(R.string.global_ok, 
        		new DialogInterface.OnClickListener() {
        		
	    			public void onClick(DialogInterface arg0, int arg1) {
	    				unistallPropmtDialog.dismiss();
	    			}
	    	});
     	 	unistallPropmtDialog = builder.Create();
     	 	unistallPropmtDialog.setCanceledOnTouchOutside(false);
    	}
	}
	
	/**
	 * Built once, showing the build version and build date from Build.
	 */
	private void CreateAbortDialog() 
	{
    	if(abortDialog == null)
    	{
    	   	Builder builder = 
    	   			new Builder(tab_activity.this);
     	 	builder.setTitle(R.string.setting_app_abort_title);
     	 	builder.setIsChangeTitleColor(true);
     	 	builder.setTitleColor( this.getResources().getColor(R.color.skyBlue));
     	 	builder.setOkButton(R.string.global_ok, 
        		new android.content.DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface arg0, int arg1) {
    				abortDialog.dismiss();
    			}
    	});
     	 	//layout
    	 	LinearLayout lay = (LinearLayout)this.getLayoutInflater().inflate(R.layout.dialog_abort, null);
    	 	Button buildVersion = (Button)lay.findViewById(R.id.btn_dlg_build);
    	 	buildVersion.setText(new StringBuilder().append(this.getString(R.string.dialog_abort_build)).append(" ").append(Build.VERSION).toString());
    	 	Button buildDate = (Button)lay.findViewById(R.id.btn_dlg_date);
    	 	buildDate.setText(new StringBuilder().append(this.getString(R.string.dialog_abort_date)).append(" ").append(Build.BUILD_DATE).toString());
    	 	builder.setContentView(lay);
     	 	abortDialog = builder.Create();
     	 	abortDialog.setCanceledOnTouchOutside(false);
    	}
	} 

	private void CreateNoUpdateGWPropmtDialog()
	{
    	if(noUpdateGWPropmtDialog == null) {
        	Builder builder = new Builder(tab_activity.this);
     	 	builder.setMessage(R.string.dialog_propmt_app_no_update_msg);
     	 	builder.setOkButton(R.string.global_ok, 
        		new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface arg0, int arg1) {
        			noUpdateGWPropmtDialog.dismiss();
    			}
    		});
     	 	noUpdateGWPropmtDialog = builder.Create();
     	 	noUpdateGWPropmtDialog.setCanceledOnTouchOutside(false);
    	}
	}
	
	/**
	 * Built once and shown by handler message 0x1243 when removing a pairing fails.
	 */
	private void CreateDelTokenFailDialog()
	{
    	if(DelTokenFailDialog== null) {
        	Builder builder = new Builder(tab_activity.this);
			RelativeLayout lay = (RelativeLayout)getLayoutInflater().inflate(R.layout.umeng_del_token_dialog, null);
			builder.setContentView(lay);
     	 	builder.setOkButton(R.string.global_ok, 
        		new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface arg0, int arg1) {
        			DelTokenFailDialog.dismiss();
    			}
    		});
     	 	DelTokenFailDialog = builder.Create();
     	 	DelTokenFailDialog.setCanceledOnTouchOutside(false);
    	}
	}
	
	private void CreateUpdateGWPropmtFailDialog(){
    	if(UpdateGWPropmtFailDialog== null) {
        	Builder builder = new Builder(tab_activity.this);
			RelativeLayout lay = (RelativeLayout)getLayoutInflater().inflate(R.layout.umeng_update_wrong_dialog, null);
			builder.setContentView(lay);
     	 	builder.setOkButton(R.string.global_ok, 
        		new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface arg0, int arg1) {
        			UpdateGWPropmtFailDialog.dismiss();
    			}
    		});
     	 	UpdateGWPropmtFailDialog = builder.Create();
     	 	UpdateGWPropmtFailDialog.setCanceledOnTouchOutside(false);
    	}
	}
	
	private void CreateUpdateGWPropmtProgressBreakDialog(){
    	if(UpdateGWPropmtProgressBreakDialog== null) {
        	Builder builder = new Builder(tab_activity.this);
			RelativeLayout lay = (RelativeLayout)getLayoutInflater().inflate(R.layout.umeng_update_break_dialog, null);
			builder.setContentView(lay);
     	 	builder.setOkButton(R.string.global_ok, 
        		new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface arg0, int arg1) {
        			UpdateGWPropmtProgressBreakDialog.dismiss();
    			}
    		});
     	 	UpdateGWPropmtProgressBreakDialog = builder.Create();
     	 	UpdateGWPropmtProgressBreakDialog.setCanceledOnTouchOutside(false);
    	}
	}
	
	/**
	 * Built once, and the progress maximum is fixed at that time from updateTotalPage parsed as
	 * hex. updateTotalPage must already hold the page count from the latest-version reply, because
	 * parseInt throws on null.
	 */
	private void CreateUpdateGWPropmtProgressDialog(){
    	if(UpdateGWPropmtProgressDialog== null) {
        	Builder builder = new Builder(tab_activity.this);
			RelativeLayout lay = (RelativeLayout)getLayoutInflater().inflate(R.layout.progress_update_dialog_, null);
			builder.setContentView(lay);
			mRoundProgressBar = (RoundProgressBar)lay.findViewById(R.id.roundProgressBar);
			txtUpdateMsg = (TextView)lay.findViewById(R.id.txtUpdateMsg);
			mRoundProgressBar.setMax(Integer.parseInt(updateTotalPage, 16));
     	 	UpdateGWPropmtProgressDialog = builder.Create();
     	 	UpdateGWPropmtProgressDialog.setCanceledOnTouchOutside(false);
    	}
	}
	/**
	 * Rebuilt on each call with a fresh adapter over every stored gateway row. With no stored rows
	 * the dialog has only the cancel button.
	 */
	private void CreateDelTokenPromptDialog()
	{
		gatewayListAdaper = new GatewayListAdapter(this);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	LinearLayout title = (LinearLayout)this.getLayoutInflater().inflate(R.layout.deltoken_title, null);
    	builder.setCustomTitle(title);
    	builder.setNegativeButton(R.string.global_cancel,new DialogInterface.OnClickListener() {  
               public void onClick(DialogInterface dialog, int which) {  
            	   DelTokenDialog.dismiss();
               }  
         });  
        UserHelper userHelper = new UserHelper(this);
        List<GatewayInfoModel> gatewayList = userHelper.getAllUserInfo();
        userHelper.Close();
        if(gatewayList != null && gatewayList.size() > 0)
        {
        	gatewayListAdaper.clearDataAndUpdateUI();
        	gatewayListAdaper.addDataAndUpdateUI(gatewayList);
        	builder.setAdapter(gatewayListAdaper, new DialogInterface.OnClickListener() {  
                  
                    // The stored name is turned back into ASCII bytes, while the password and
                    // gateway id are decoded from hex and used as the credential. A waiting dialog
                    // stays open until handler message 0x1242 or 0x1243.
                    public void onClick(DialogInterface dialog, int which) {  
                        UserHelper userHelper = new UserHelper(tab_activity.this);
                        userHelper.getAllUserInfo();
                        GatewayInfoModel model = gatewayListAdaper.getItem(which);
                		byte[] uname = Convert.stringToAscii(model.getUserName());
                		byte[] pwd = Convert.hexStringToByte(model.getPwd());
                		byte[] credential = Convert.hexStringToByte(model.getGatewayid());
                		userHelper.Close();
            			WaitingServerDelDialog = ProgressDialogHelper.Show(tab_activity.this, getResources().getString(R.string.txt_setting_gw_del_token_dg_waiting));
                		DelMobileToken(uname,pwd,credential);
                    }  
                });  
        }
        DelTokenDialog = builder.create();
	}
	
	/**
	 * The dialog object is created once with the cloud version in its text, but its layout and
	 * listeners are rebuilt on each call.
	 */
	private void CreateUpdateGWPropmtDialog()
	{
    	if(updateGWPropmtDialog == null) {
    		updateGWPropmtDialog = new UpdateDialog(this,R.style.updateDialog,getResources().getString(R.string.dialog_propmt_gw_update_version)+gatewayCloudVersion);
    	}
     	 	View	updateDialogView = LayoutInflater.from(tab_activity.this).inflate(
					R.layout.umeng_update_dialog, null);
    		updateGWPropmtDialog.setLayoutRes(updateDialogView);
    		CheckBox igoner_check = (CheckBox)updateDialogView.findViewById(R.id.umeng_update_id_check);
    		igoner_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Ticking means "ignore this version"; the value is written only when the
					// dialog is cancelled.
					if(isChecked)
					{
						update_check_or_not = 0x00;
					}
					else
					{
						update_check_or_not = 0x01;
					}
				}
			});
    		Button umeng_update_id_cancel = (Button)updateDialogView.findViewById(R.id.umeng_update_id_cancel);
    		umeng_update_id_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					sharedpreferenceseditor.putString("igonreupdate", Integer.toString(update_check_or_not));
					sharedpreferenceseditor.commit();
					updateGWPropmtDialog.dismiss();
				}
			});
    		Button umeng_update_id_ok = (Button)updateDialogView.findViewById(R.id.umeng_update_id_ok);
    		umeng_update_id_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LogHelper.d("gateway update");
					// Starts the update and closes the prompt; progress is shown by a separate
					// dialog.
					updategatewayfromcloud();
					updateGWPropmtDialog.dismiss();
				}
			});
    		updateGWPropmtDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Built once; yes sends a gateway reboot request.
	 */
	private void CreateRebootGWDialog()
	{
    	if(rebootGWDialog == null) {
        	Builder builder = new Builder(tab_activity.this);
     	 	builder.setMessage(R.string.dialog_propmt_gw_reboot_gw_msg);
     	 	builder.setCancelButton(R.string.no, 
        		new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface arg0, int arg1) {
        			rebootGWDialog.dismiss();
    			}
    		});
     	 	builder.setOkButton(R.string.yes, 
        		new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface arg0, int arg1) {
        			ResetOrReboot req = new ResetOrReboot();
        			ResetOrReboot.Parameter para = req.new Parameter();
        			para.OP = ResetOrReboot.Parameter.OpCode.REBOOT_GATEWAY;
        			req.setData(para.toBytes());
        			app_.send(req);
        			rebootGWDialog.dismiss();
    			}
    		});
     	 	rebootGWDialog = builder.Create();
     	 	rebootGWDialog.setCanceledOnTouchOutside(false);
    	}
	}

	
	/**
	 * Built once; yes sends a gateway reset request.
	 */
	private void CreateResetGWDialog()
	{
    	if(resetGWDialog == null) {
        	Builder builder = new Builder(tab_activity.this);
        	builder.setTitle(R.string.dialog_propmt_gw_reset_gw_title);
     	 	builder.setMessage(R.string.dialog_propmt_gw_reset_gw_msg);
     	 	builder.setCancelButton(R.string.no, 
        		new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface arg0, int arg1) {
        			resetGWDialog.dismiss();
    			}
    		});
     	 	builder.setOkButton(R.string.yes, 
        		new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface arg0, int arg1) {
        			ResetOrReboot req = new ResetOrReboot();
        			ResetOrReboot.Parameter para = req.new Parameter();
        			para.OP = ResetOrReboot.Parameter.OpCode.RESET_GATEWAY;
        			req.setData(para.toBytes());
        			app.send(req);
        			resetGWDialog.dismiss();
    			}
    		});
     	 	resetGWDialog = builder.Create();
     	 	resetGWDialog.setCanceledOnTouchOutside(false);
    	}
	}
	/**
	 * Built once. A valid IP is stored and shown on the cloud page; an invalid one opens a prompt
	 * whose OK reopens this input. The input is closed in both cases.
	 */
	private void CreateUpdateCloudServerDialog()
	{
    	if(updateCloudServerDialog == null)
    	{
    		LinearLayout inputDialog = (LinearLayout)getLayoutInflater().inflate(R.layout.dialog_input, null);
    		final EditText editText = (EditText)inputDialog.findViewById(R.id.editText);
    		editText.setHint(getResources().getText(R.string.dailog_propmt_input_hit_txt));
    		TextView title = (TextView)inputDialog.findViewById(R.id.dialog_title);
    		title.setText(R.string.dialog_propmt_cloud_address_msg);
    		updateCloudServerDialog = new AlertDialog.Builder(this)
			.setIcon(null)
			.setView(inputDialog)
			.create();
    		updateCloudServerDialog.setCanceledOnTouchOutside(false);
    		
    		Button okButton = (Button)inputDialog.findViewById(R.id.positiveButton);
    		Button cancelButton = (Button)inputDialog.findViewById(R.id.negativeButton);
    		okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					String ip = editText.getText().toString();
					if(Utils.isIpAddress(ip))
					{
						CloudHelper helper = new CloudHelper(tab_activity.this);
						helper.updateData(ip);
						View view = settingViewPageAdater.getView(SETTING_CLOUD_SETTING_PAGE);
						if(view != null)
						{
							TextView tv = (TextView) view.findViewById(R.id.tv_setting_gw_update_value);
							tv.setText(ip);
						}
						editText.setText("");
						helper.Close();
					}else
					{
						editText.setText("");
						if(ipAddressInvalidDialog == null)
							CreateInputCloudIpInvaildDialog();
						ipAddressInvalidDialog.show();
					}
					updateCloudServerDialog.dismiss();
				}
			});
    		cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editText.setText("");
					updateCloudServerDialog.dismiss();
				}
			});
    	}
	}
	private void CreateResetCloudDialog()
	{
    	if(resetCloudDialog == null) {
        	Builder builder = new Builder(tab_activity.this);
        	builder.setTitle(R.string.dialog_propmt_cloud_reset_title);
     	 	builder.setMessage(R.string.dialog_propmt_gw_reset_gw_msg);
     	 	builder.setCancelButton(R.string.no, 
        		new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface arg0, int arg1) {
        			resetCloudDialog.dismiss();
    			}
    		});
     	 	builder.setOkButton(R.string.yes, 
        		new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface arg0, int arg1) {
        			resetCloudDialog.dismiss();
    			}
    		});
     	 	resetCloudDialog = builder.Create();
     	 	resetCloudDialog.setCanceledOnTouchOutside(false);
    	}
	}
	
	/**
	 * Built once. The typed name is stored for the gateway and shown on the gateway page; no check
	 * is made on it.
	 */
	private void CreaterenameGatewayDialog()
	{
    	if(gatewaynamePropmtDialog == null)
    	{
        	
    		LinearLayout gateway_name_dialog_lay = (LinearLayout)getLayoutInflater().inflate(R.layout.gatewayname_dialog_input, null);
    		gatewaynamePropmtDialog = new AlertDialog.Builder(this)
			.setIcon(null)
			.setView(gateway_name_dialog_lay)
			.create();
    		gatewaynamePropmtDialog.setCanceledOnTouchOutside(false);
    		
    		final EditText editTxt = (EditText)gateway_name_dialog_lay.findViewById(R.id.editText);
    		Button okButton = (Button)gateway_name_dialog_lay.findViewById(R.id.positiveButton);
    		Button cancelButton = (Button)gateway_name_dialog_lay.findViewById(R.id.negativeButton);
    		okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) 
				{
					//更新xml界面
					String name = editTxt.getText().toString();
					UserHelper userHelper = new UserHelper(tab_activity.this);
					userHelper.UpdateGatewayNameInfo(name);
					userHelper.Close();
					gatewayNameView.setText(name);
					editTxt.setText("");
					gatewaynamePropmtDialog.dismiss();
				}
			});
    		cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					editTxt.setText("");
					gatewaynamePropmtDialog.dismiss();
				}
			});
    	}
	}
	/**
	 * Built once. An empty or non-email entry opens the invalid-email prompt, whose OK reopens
	 * this dialog; a valid email is stored and shown.
	 */
	private void CreateInputUserNameDialog() 
	{
    	if(userPropmtDialog == null)
    	{
    		LinearLayout user_setting_dialog_lay = (LinearLayout)getLayoutInflater().inflate(R.layout.dialog_input, null);
    		userPropmtDialog = new AlertDialog.Builder(this)
			.setIcon(null)
			.setView(user_setting_dialog_lay)
			.create();
    		userPropmtDialog.setCanceledOnTouchOutside(false);
    		
    		final EditText editTxt = (EditText)user_setting_dialog_lay.findViewById(R.id.editText);
    		Button okButton = (Button)user_setting_dialog_lay.findViewById(R.id.positiveButton);
    		Button cancelButton = (Button)user_setting_dialog_lay.findViewById(R.id.negativeButton);
    		okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) 
				{
					String name = editTxt.getText().toString();
					if(name.isEmpty() || !Utils.isEmail(name))
					{
						if(emailInValidDialog == null)
							CreatePropmtDialog();
						editTxt.setText("");
						emailInValidDialog.show();
						
					}else
					{
						//更新xml界面
						UserHelper userHelper = new UserHelper(tab_activity.this);
						userHelper.UpdateUserInfo(name);
						userHelper.Close();
						userNameView.setText(name);
						editTxt.setText("");
					}
					userPropmtDialog.dismiss();
				}
			});
    		cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					editTxt.setText("");
					userPropmtDialog.dismiss();
				}
			});
    	}
	}
	//sensor state method
	void readSensorHistory(String mac)
	{
        // Shows up to 100 history rows for the sensor, filtered by the type recorded on the
        // alarm-list click. Only the time is bound to a view.
        int type = currentAlertsHistoryItemType_;
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();  
		SensorTriggersHelper db = new SensorTriggersHelper();
		List<SensorTriggersHelper.Model> triggers = db.getTriggersList(type, mac, 100);
		for (SensorTriggersHelper.Model model : triggers) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("time", model.triggerDate);
			map.put("mac", model.mac);  
			listItem.add(map);
		}  
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, 
				listItem,//数据源   
				R.layout.sensor_alarm_history_layout,
				new String[] {"time", "mac"},
				new int[] {R.id.alert_txt_time}  
		);  
		db.close();
		sensorHistoryList.setAdapter(listItemAdapter);
		
		// Restores the plain background of the checked mode button, removing any prompt icon.
		Drawable draw;
		Drawable[] olds;
		if(rad_btn_away.isChecked())
		{
			olds = rad_btn_away.getCompoundDrawables();
			draw =this.getResources().getDrawable(R.drawable.alarm_away_bg);
			draw.setBounds(olds[1].getBounds());
			rad_btn_away.setCompoundDrawables(olds[0],draw,olds[2],olds[3]);
		}else if(rad_btn_dis.isChecked())
		{
			olds = rad_btn_dis.getCompoundDrawables();
			draw =this.getResources().getDrawable(R.drawable.alarm_disarm_bg);
			draw.setBounds(olds[1].getBounds());
			rad_btn_dis.setCompoundDrawables(olds[0],draw,olds[2],olds[3]);
		}else if(rad_btn_home.isChecked())
		{
			olds = rad_btn_home.getCompoundDrawables();
			draw =this.getResources().getDrawable(R.drawable.alarm_home_bg);
			draw.setBounds(olds[1].getBounds());
			rad_btn_home.setCompoundDrawables(olds[0],draw,olds[2],olds[3]);
		}
		// Marks the sensor's row as read, so the next scroll or list load hides its unread marker.
		SensorsHelper db2 = new SensorsHelper();
		db2.setIsRead(mac, true);
		db2.close();
	}
	private void DelToken(){
		CreateDelTokenPromptDialog();
		DelTokenDialog.show();
	}

	/**
	 * Polls the status of every light, gated by checkLightStatusCounter, so each reset of the
	 * counter to 0 allows one poll.
	 */
	@Override
	public void checkLightStatus() {
		if(checkLightStatusCounter == 0)
		{
			List<LightControl> lights = color_panel_.getLightList();
			if(lights.size() > 0)
			{
				CheckDeviceStatus req = new CheckDeviceStatus();
		    	CheckDeviceStatus.Parameter para = req.new Parameter();
		    	for(LightControl lc : lights)
		    	{
		    		para.add(lc.getType(), lc.getShortAddr());
		    	}
		    	req.setData(para.toBytes());
		    	app_.send(req);
		    	checkLightStatusCounter++;
			}
		}
	}
	/**
	 * Polls every switch under the same one-shot gate, using checkSwitchStatusCounter.
	 */
	@Override
	public void checkSwitchStatus() {
		if(checkSwitchStatusCounter == 0)
		{
			List<SwitchControl> switches = switchCtlHost_.getSwitchList();
			if(switches.size() > 0)
			{
				CheckDeviceStatus req = new CheckDeviceStatus();
		    	CheckDeviceStatus.Parameter para = req.new Parameter();
		    	for(SwitchControl sc : switches)
		    	{
		    		para.add(sc.getType(), sc.getAddress());
		    	}
		    	req.setData(para.toBytes());
		    	app_.send(req);
		    	checkSwitchStatusCounter++;
			}
		}
	}
	//主动查询
	public void SYNcheckLightStatus() {
		// Queries every light's status right away and, two seconds later, closes the progress
		// dialog through 0x1244 even if no reply came. The timer cancels itself after firing.
		if (color_panel_!=null) {
			List<LightControl> lights = color_panel_.getLightList();
			if (lights.size() > 0) {
				CheckDeviceStatus req = new CheckDeviceStatus();
				CheckDeviceStatus.Parameter para = req.new Parameter();
				for (LightControl lc : lights) {
					para.add(lc.getType(), lc.getShortAddr());
				}
				req.setData(para.toBytes());
				app_.send(req);
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
								   @Override
								   public void run() {
									   myHandler.sendEmptyMessage(0x1244);
									   timer.cancel();
								   }
							   }
						, 2000
				);
			}
		}
	}

    //主动查询
	public void SYNcheckSwitchStatus() {
		// Switch counterpart of SYNcheckLightStatus, with the same two-second close of the
		// progress dialog.
		List<SwitchControl> switches = switchCtlHost_.getSwitchList();
		if (switches.size() > 0) {
			CheckDeviceStatus req = new CheckDeviceStatus();
			CheckDeviceStatus.Parameter para = req.new Parameter();
			for (SwitchControl sc : switches) {
				para.add(sc.getType(), sc.getAddress());
			}
			req.setData(para.toBytes());
			app_.send(req);
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
							   @Override
							   public void run() {
								   myHandler.sendEmptyMessage(0x1244);
								   timer.cancel();
							   }
						   }
				, 2000
			);
		}
	}

	/**
	 * Queries every sensor's status while _needCheckSensorStatus is set; door replies update the
	 * open-door list.
	 */
	@Override
	public void checkSensorStatus() {
		if(_needCheckSensorStatus )
		{
			List<SensorControl> sensors = sensorCtlHost_.getSensorList();
			if(sensors.size()>0)
			{
				CheckDeviceStatus req = new CheckDeviceStatus();
		    	CheckDeviceStatus.Parameter para = req.new Parameter();
		    	for(SensorControl sensor : sensors)
		    	{
		    		para.add(sensor.getType(), sensor.getAddress());
		    	}
		    	req.setData(para.toBytes());
		    	app_.send(req);
			}
		}
	}
	
	enum CurrentViewPage
	{
		Alarm,
		Setup,
		History,
		Security
	}
	/**
	 * A first press shows the exit tip and starts a 1.5 s window; a second press inside it saves
	 * state and finishes. The timer task resets the count and then cancels itself.
	 */
	@Override
	public void onBackPressed() {
		if (pressBackKeyCount==0)
		{
			CustomToast.makeText(this,R.string.app_exit_tip, Toast.LENGTH_SHORT).show();
			pressBackKeyCount ++;
			exitTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					pressBackKeyCount = 0;
					cancel();
				}
			}, 1500);
		}
		else
		{
			saveStatus();
			finish();
		}
	}
	/**
	 * Saves each light's state and the security mode as 0 away, 1 home or 2 disarm, the values
	 * loadRadChkStatus reads back.
	 */
	void saveStatus()
	{
		LightHelper db = new LightHelper();
		for(LightControl lc : color_panel_.getLightList())
		{
			db.update(lc);
		}
		db.close();
		int pos = 0;
		
		if(rad_btn_home.isChecked())
		{
			pos = 1;
		}else if(rad_btn_dis.isChecked())
		{
			pos = 2;
		}
		SettingsHelper setting = new SettingsHelper();
		setting.setRadBtnPos(pos);
		setting.close();
	}
	/**
	 * A non-null push click result means the screen was opened from a notification, so the prompt
	 * flag is set and the saved mode reloaded.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		XGPushClickedResult click = XGPushManager.onActivityStarted(tab_activity.this);
		if(click != null)
		{
			hasSensorAlarmMessage_ = true;
			loadRadChkStatus();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		XGPushManager.onActivityStoped(tab_activity.this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {}
	/**
	 * Runs on each scroll step of the security pager to refresh state the other pages may have
	 * changed. It hides unread markers of visible rows already read, updates the setup buttons,
	 * sets the history switch and trigger text for the open sensor, and pushes the mode's enable
	 * flags into visible setup rows.
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) 
	{
		if(alarmListView != null)
		{
			HashMap<String, Object> item;
			RelativeLayout layout;
			int count = alarmListView.getChildCount();
		    if ( count > 0 )
			{
		        for(int i = 0; i < count; ++i)
			    {
				   item = (HashMap<String, Object>)alarmListView.getItemAtPosition(alarmListView.getFirstVisiblePosition() + i);
				   if(1 == Integer.parseInt((String)item.get("is_read")))
				   {
				   		layout = (RelativeLayout)alarmListView.getChildAt(i);
				   		layout.getChildAt(0).setVisibility(View.INVISIBLE);
				   }
			    }
		    }
		}
	        
		if(btnHomeALarm != null)
		{
			if(rad_btn_away.isChecked()){
				btnAwayAlarm.setEnabled(true);
				btnHomeALarm.setEnabled(false);
			}
			
			if(rad_btn_dis.isChecked()){
				btnAwayAlarm.setEnabled(false);
				btnHomeALarm.setEnabled(false);
			}
			
			if(rad_btn_home.isChecked()){
				btnAwayAlarm.setEnabled(false);
				btnHomeALarm.setEnabled(true);
			}
		}
		if(sensorHistoryList != null)
		{
			SensorControl sc = sensorCtlHost_.getSensor(currentAlertsHistoryItemMac_);
			if(sc != null)
			{
				if(rad_btn_away.isChecked())
					sensor_alert_enabled.setStatus( sc.getEnable(SecurityState.Away));
			
				if(rad_btn_home.isChecked())
					sensor_alert_enabled.setStatus(sc.getEnable(SecurityState.Home));
				
				if(rad_btn_dis.isChecked())
					sensor_alert_enabled.setStatus(sc.getEnable(SecurityState.Disarm));
				if(sc.getTriggler())
				{
					sensor_current_sensor_state_.setText(R.string.sensor_current_state_trigger);
				}
				else
				{
					sensor_current_sensor_state_.setText(R.string.sensor_current_state_untriggered);
				}
			}
		}
		if(sensorDevLst != null)
		{
			int cnt = sensorDevLst.getChildCount();
			if ( cnt > 0 )
			{
			     for ( int i=0; i < cnt; i++)
			     {
				     try
				     {
				    	 // Adapter item i is matched to visible child i, which assumes the setup
				    	 // list is scrolled to the top. A row whose lookup fails is logged and
				    	 // skipped.
				    	 SensorDeviceModel sdm = sensorDeviceLstAdapater.getItem(i);
				    	 SensorControl sc = sensorCtlHost_.getSensor(sdm.getUuid());
				    	 SecurityState state = SecurityState.Away;
					     if(rad_btn_away.isChecked()){
					     	state = SecurityState.Away;
					     	sdm.setSwitchState(sc.getEnable(state));
					     }
					     else if(rad_btn_dis.isChecked()){
					     	state = SecurityState.Disarm;
					     	sdm.setSwitchState(sc.getEnable(state));
					     }
					     else{
					     	state = SecurityState.Home;
					     	sdm.setSwitchState(sc.getEnable(state));
					     }
		            }
		            catch(Exception e)
		            {
		            	LogHelper.e("更新setup传感器状态失败: "+e.getMessage());
		            }
			     }
			     sensorDeviceLstAdapater.notifyDataSetChanged();
			}
		}
	}
	@Override
	public void onPageSelected(int arg0) {}
    private void CreateSearchNoDevPropmtDialog()
	{
		if(SearchNoDevPropmtDialog == null) 
		{
		   	Builder builder = new Builder(tab_activity.this);
		 	builder.setTitle(R.string.dialog_bold_title);
		 	builder.setMessage(R.string.dialog_propmt_search_no_device);
		 	builder.setOkButton(R.string.global_ok, 
		   		new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						SearchNoDevPropmtDialog.dismiss();
					}
			});
		 	SearchNoDevPropmtDialog = builder.Create();
		 	SearchNoDevPropmtDialog.setCanceledOnTouchOutside(false);
		}
	}

    /**
     * Replaces the field with a new dialog, so only the newest one is closed by later dismiss
     * calls.
     */
    private void ShowProgressDialog() 
    {
		progressDialogHelper = ProgressDialogHelper.Show(this, getString(R.string.progress_wait));
	}	
	private void ConfigDevice() {
		
		
	}
	
	/**
	 * The update prompt appears only when both versions are known and differ; otherwise the "no
	 * update" dialog is shown.
	 */
	private void updateGateway() {
		
		if(gatewayLocalVersion != null  && gatewayCloudVersion != null && !gatewayLocalVersion.equals(gatewayCloudVersion))
		{
			CreateUpdateGWPropmtDialog();
			updateGWPropmtDialog.show();
		}else
		{
			CreateNoUpdateGWPropmtDialog();
			noUpdateGWPropmtDialog.show();
		}
	}
	private void RebootGateway() {
		CreateRebootGWDialog();
		rebootGWDialog.show();
	}

	/**
	 * Removes the phone's pairing with the chosen gateway on the cloud, using that gateway's
	 * stored credentials. On a DEL_TOKEN_MOBILEBIND reply it deletes the stored row, clears
	 * Global's credential if it is the same gateway, and posts 0x1242. Any exception, the 15 s
	 * read timeout included, posts 0x1243.
	 */
	private void DelMobileToken(final byte[] username,final byte[] password,final byte[] credential) 
	{
		new Thread(new Runnable() 
		{
			
			@Override
			public void run() {
				Socket client = null;
				try
				{
					client = new Socket(Global.getInstance().getCloudIP(), 9250);
					client.setSoTimeout(15000);
					OutputStream writer = client.getOutputStream();
					InputStream input = client.getInputStream();
					byte[] bbuf = new byte[1024];
					UserCredentialMc req = new UserCredentialMc();
			    	UserCredentialMc.Parameter para = req.new Parameter();
			    	// Requires Global's credential to be set even though the packet uses the
			    	// chosen one; otherwise the failure path runs.
			    	if(Global.getInstance().Credential == null)
			    	{
			    		client.close();
			    		throw new Exception();
			    	}

					para.setUsername(username);
					para.setPassword(password);
			    	para.setCredential(credential);
					req.setData(para.toBytes());
					writer.write(req.getData());
					LogHelper.d("注册时发送云认证指令: " + Convert.byteToString(Global.getInstance().UserName));
					writer.flush();
					LogHelper.d("发送0209清除token");
					try
					{
						Thread.sleep(50);
					}
					catch(InterruptedException e)
					{

					}
					
					DelTokenMobileBind req1 = new DelTokenMobileBind();
					writer.write(req1.getData());
					writer.flush();
					while(input.read(bbuf) > 0){
						short cmd = Convert.toShort(bbuf, 2);
						if(cmd == IPPackage.Constant.DEL_TOKEN_MOBILEBIND)
				        {
							UserHelper userHelper = new UserHelper(tab_activity.this);
							userHelper.deleteUserInfo(Convert.byteToHexString(credential));
							userHelper.Close();
							if(Arrays.equals(Global.getInstance().Credential, credential))
							{
								Global.getInstance().Credential = null;
							}
							myHandler.sendEmptyMessage(0x1242);
							break;
				        }
					}
					input.close();
					writer.close();
					client.close();
				}
				catch(Exception e){
					LogHelper.e("删除配对信息异常");
					myHandler.sendEmptyMessage(0x1243);
					e.printStackTrace();
					if(client != null)
						try { client.close(); } catch (IOException e1) {}
				}
				
			}
		}).start();
	}
	
	private void ResetGateway() {
		CreateResetGWDialog();
		resetGWDialog.show();
	}
	
	private void UpdateCloudAddress() {
		CreateUpdateCloudServerDialog();
		updateCloudServerDialog.show();
	}
	
	private void ResetCloud() {
		CreateResetCloudDialog();
		resetCloudDialog.show();
	}
	private void RenameGateway() {
		CreateDelTokenPromptDialog();
		DelTokenDialog.show();
	}

	/**
	 * Shows the stored cloud address, or Global's cloud IP when none is stored.
	 */
	private void ReadCloudAddress(){
		CloudHelper helper = new CloudHelper(this);
		String ip = helper.getIpAddress();
		View view = settingViewPageAdater.getView(SETTING_CLOUD_SETTING_PAGE);
		if(!ip.isEmpty())
		{
			if(view != null)
			{
				TextView tv = (TextView) view.findViewById(R.id.tv_setting_gw_update_value);
				tv.setText(ip);
			}
		}else
		{
			((TextView) view.findViewById(R.id.tv_setting_gw_update_value)).setText(Global.getInstance().getCloudIP());
		}
		helper.Close();
	}
	/**
	 * Shows the stored name of the current gateway; an empty name leaves the field unchanged.
	 */
	private void ReadGatewayInfo()
	{
		try{
			UserHelper userHelper = new UserHelper(this);
			String gatewayName = userHelper.getGatewayName(Global.getInstance().getGatewayId());
			if(!gatewayName.isEmpty())
			{
				View view = settingViewPageAdater.getView(SETTING_GW_SETTING_PAGE);
				if(view != null)
				{
					TextView tv = (TextView) view.findViewById(R.id.setting_input_gw_rename);
					tv.setText(gatewayName);
				}
			}
			userHelper.Close();
		}catch(Exception e)
		{
			LogHelper.e("读取网关名错误");
			LogHelper.e(e);
		}
	}
	private void ReadUserInfo()
	{
		try{
		UserHelper userHelper = new UserHelper(this);
		String userName = userHelper.getUserName(Global.getInstance().getGatewayId());
		if(!userName.isEmpty())
		{
			View view = settingViewPageAdater.getView(SETTING_USER_PRE_PAGE);
			if(view != null)
			{
				TextView tv = (TextView) view.findViewById(R.id.setting_user_input_email);
				tv.setText(userName);
			}
		}
		userHelper.Close();
		}catch(Exception e)
		{
			LogHelper.e("读取用户错误");
			LogHelper.e(e);
		}
	}
	
	/**
	 * Unregisters every listener and saves state, then ends the whole process.
	 */
	@Override
	protected void onDestroy() {
		app_.getTcpWorkerThreadSubject().unregisterObserver(this);
		color_panel_.unregisterOnColorListenerEvent();
		singleSwitch.unregisterOnSwitchChangedListener();
		masterSwitch.unregisterOnSwitchChangedListener();
		color_panel_.unregisterOnUpdateUIStatus();
		sensor_alert_enabled.unregisterOnSwitchChangedListener();
		saveStatus();
		System.exit(0);
	}

	/**
	 * Rebuilds the switch list from the host; a switch's open state is its Away enable slot.
	 */
	private void SetSwitchSource() {
		List<SwitchDeviceModel> datas = new ArrayList<SwitchDeviceModel>();
		for(SwitchControl sc:switchCtlHost_.getSwitchList())
		{
			SwitchDeviceModel model = new SwitchDeviceModel();
			model.setDeviceId(Convert.byteToHexString(sc.getMac()));
			model.setDeviceName(sc.getName());
			model.setOpen(sc.getEnable(SwitchControl.SecurityState.Away));
			datas.add(model);
		}
		switchDeviceLstAdapater.clearDataAndUpdateUI();
		switchDeviceLstAdapater.addDataAndUpdateUI(datas);
	}

	public void setSwitchName(String name,String mac)
	{
		switchCtlHost_.setName(name,mac);
	}
	
	public void setSensorName(String name,String mac)
	{
		sensorCtlHost_.setName(name, mac);
	}
}
