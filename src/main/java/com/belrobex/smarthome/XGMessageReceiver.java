/*
 * Turns push messages from the Tencent XG service into local database updates and a system
 * notification; of the callbacks only onTextMessage does any work. It first notes whether
 * tab_activity is the root of a running task, then parses the message's custom JSON and, by hex
 * device type, updates the light, sensor history or settings tables. After that it builds a
 * notification whose tap target depends on whether a task of this package is running.
 * isRunningForeground then decides if that notification is posted. Every post uses id 0, so a new
 * alert replaces the one before it.
 */
package com.belrobex.smarthome;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.belrobex.smarthome.db.LightHelper;
import com.belrobex.smarthome.db.SensorTriggersHelper;
import com.belrobex.smarthome.db.SensorsHelper;
import com.belrobex.smarthome.db.SettingsHelper;
import com.belrobex.smarthome.utils.Convert;
import com.belrobex.smarthome.utils.LogHelper;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义的消息处理Receiver
 */
public class XGMessageReceiver extends XGPushBaseReceiver {

    /**
     * Registration and tag results are ignored; the receiver keeps no state from them.
     */
    @Override
    public void onRegisterResult(Context context, int statusCode,
                                 XGPushRegisterResult registerResult) {
    }

    @Override
    public void onUnregisterResult(Context context, int statusCode) {
    }

    @Override
    public void onSetTagResult(Context context, int statusCode, String tagName) {
    }

    @Override
    public void onDeleteTagResult(Context context, int statusCode, String tagName) {
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // Without a context or a message nothing is stored and no notification is shown.
        if (context == null || message == null) {
            return;
        }
        // devType starts as null and stays null when the custom content is empty or parsing fails
        // before DeviceType is read; the notification step then takes the non-system branch.
        String customContent, devId, devType = null, alarmTime, alertType, mac, devState;
        int currentSystemStatus;
        //获取是否已打开程序
        boolean activity_isOpen = isTabActivityTaskRoot(context);
        LogHelper.d("收到退送消息");
        customContent = message.getCustomContent();
        // Empty custom content skips every table update but still falls through to the
        // notification.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                // A missing or JSON-null DeviceID returns at once, so such a message produces no
                // notification at all.
                if (obj.isNull("DeviceID")) {
                    return;
                }
                devId = obj.getString("DeviceID");
                devType = obj.getString("DeviceType");
                // getString throws JSONException for a missing key, and parseInt throws on
                // non-numeric text; both are caught below. devType is already set by then, so the
                // sound choice later still uses it.
                currentSystemStatus = Integer.parseInt(obj.getString("CurrentSystemStatus"));
                devState = obj.getString("DeviceState");
                alertType = obj.getString("AlertType");
                alarmTime = obj.getString("AlarmTime");

                mac = "";
                // MAC is optional; when it is left empty, light messages update nothing.
                if (!obj.isNull("MAC"))
                    mac = obj.getString("MAC");

                System.out.println("DeviceID:" + devId + ";DeviceType:" + devType + ";" + "AlertType" + alertType + "MAC:" + mac);
                if (devType != null && devType.length() > 0) {
                    // DeviceType is hex text, as the notification step below reads it ("0f" is the
                    // system device). Text that does not parse throws and skips every table update.
                    switch (Convert.toByte(Integer.parseInt(devType, 16))) {
                        // Case labels are hex values of DeviceType: the text "0b" is 11 and goes
                        // to the sensor cases, "0f" is 15.
                        case 1:
                            if (!mac.isEmpty()) {
                                LightHelper dbLight = new LightHelper();
                                try {
                                    // DeviceState must be numeric; a parse failure escapes to the
                                    // outer catch, and finally still closes the helper.
                                    dbLight.update_light_state(Integer.parseInt(devState), mac);
                                } finally {
                                    dbLight.close();
                                }
                            }
                            break;
                        case 3:
                        case 4:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                            // Sensors fill two models: a summary row keyed by MAC and a history
                            // row for this single trigger.
                            SensorsHelper dbSensor = new SensorsHelper();
                            SensorsHelper.Model Sensormodel = Objects.requireNonNull(dbSensor).new Model();
                            Sensormodel.mac = mac;
                            Sensormodel.lastTriggerDate = alarmTime;
                            // Each new trigger is stored with isRead 0.
                            Sensormodel.isRead = 0;
                            // The summary keeps the byte-converted type, while the history row
                            // below keeps the plain parsed int.
                            Sensormodel.type = Convert.toByte(Integer.parseInt(devType, 16));

                            SensorTriggersHelper dbHistory = new SensorTriggersHelper();
                            SensorTriggersHelper.Model model = dbHistory.new Model();
                            // A bad AlertType or DeviceState is logged here and neither table is
                            // written; both helpers are closed in finally either way.
                            try {
                                model.alertType = Integer.parseInt(alertType);
                                model.deviceState = Integer.parseInt(devState);
                                model.type = Integer.parseInt(devType, 16);
                                model.triggerDate = alarmTime;
                                model.mac = mac;
                                // Writes are skipped only when the connection is GATEWAY and
                                // tab_activity roots a running task. In every other combination
                                // the history row is inserted first and then the sensor summary is
                                // updated.
                                if (!(Global.getInstance().conn_type_ == ConnectionType.GATEWAY && activity_isOpen)) {
                                    dbHistory.insert(model);
                                    dbSensor.updateHistory(Sensormodel);
                                }
                            } catch (Exception ex) {
                                LogHelper.e("接收消息异常1");
                                LogHelper.e(ex);
                            } finally {
                                dbHistory.close();
                                dbSensor.close();
                            }
                            break;
                        case 15:
                            SettingsHelper dbSetting = new SettingsHelper();
                            int pos = 0;
                            // Statuses 1 and 4 give position 0, and 2, 3, 5 and 6 give position 2;
                            // any other value keeps 0. For example, status 3 stores position 2.
                            switch (currentSystemStatus) {
                                case 1:
                                case 4:
                                    pos = 0;
                                    break;
                                case 2:
                                case 3:
                                case 5:
                                case 6:
                                    pos = 2;
                                    break;
                            }
                            dbSetting.setRadBtnPos(pos);
                            dbSetting.close();
                            break;
                    }
                }

            } catch (JSONException e) {
                // Parse errors end the table updates but not the method; the notification step
                // still runs.
                e.getStackTrace();
            } catch (Exception ex) {
            }
        }

        try {
            NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            //创建大文本Style，设置标题和内容
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            // The big-text style shows the whole content when the notification is expanded.
            bigTextStyle.bigText(message.getContent());

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.pushicon)
                    .setLargeIcon(BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.icon))
                            .setTicker(message.getTitle() + message.getContent())
                            .setContentTitle(message.getTitle())
                            .setContentText(message.getContent())
                    .setStyle(bigTextStyle)
                            .setAutoCancel(true);
            System.out.println(message.getTitle());
            // trim accepts padded text such as " 0f". The system device gets every default,
            // including the system sound; all other types, and a null type, get lights and
            // vibration plus the bundled alarm tone.
            if (devType != null && devType.trim().equals("0f")) {
                builder.setDefaults(Notification.DEFAULT_ALL);
            } else {
                builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
                // The sound is named by the alarm tone's resource id.
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alarm));
            }
            // Up to 80 running tasks are scanned; a task counts as ours if its top or base
            // activity belongs to the package named below.
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(80);
            boolean isRunning = false;
            String packageName = "com.belrobex.smarthome";
            for (ActivityManager.RunningTaskInfo info : list) {
                if (info.topActivity.getPackageName().equals(packageName)
                        || info.baseActivity.getPackageName().equals(packageName)
                        || info.getClass().equals("tab_activity")) {
                    isRunning = true;
                    break;
                }
            }
            // While the app has a task, a tap opens tab_activity and the notification is posted
            // only if the app is not in front. Otherwise a tap starts MainActivity and the
            // notification is always posted.
            if (isRunning) {
                Log.d("xgMessage", "当前类名为：tab_activity");
                Intent intent = new Intent(context, tab_activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 0 with flags 0 returns any existing PendingIntent for an equal
                // intent unchanged, so repeated alerts share one tap target.
                PendingIntent resultPending = PendingIntent.getActivity(context, 0, intent, 0);
                builder.setContentIntent(resultPending);
                if (!isRunningForeground(context))
                    notifyManager.notify(0, builder.build());
            } else {
                Intent intent2 = new Intent(context, MainActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent resultPending2 = PendingIntent.getActivity(context, 0, intent2, 0);
                builder.setContentIntent(resultPending2);
                notifyManager.notify(0, builder.build());
            }
            LogHelper.d(isRunning + "");
        } catch (Exception ex) {
        }
    }

    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {
    }

    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult message) {
    }

    /**
     * Resolves tab_activity to a component and looks through at most the 10 most recent tasks for
     * one whose base activity is that component. It returns false when the activity cannot be
     * resolved or no such task is found.
     */
    protected boolean isTabActivityTaskRoot(Context context) {
        boolean bIsExist = false;

        Intent testintent = new Intent(context, tab_activity.class);
        ComponentName cmpName = testintent.resolveActivity(context.getPackageManager());

        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10); //获得当前运行的task(任务)
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                //找到以该activity为根的task
                if (taskInfo.baseActivity.equals(cmpName)) {
                    bIsExist = true;
                    break;
                }
            }
        }
        return bIsExist;
    }

    // 判断本应用是否在前台
    private boolean isRunningForeground(Context context) {
        // Only the most recent task is checked. An empty task list throws here, and the caller's
        // catch swallows it, so no notification is posted.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName)
                && currentPackageName.equals(context.getPackageName())) {
            return true;
        }

        return false;
    }
}
