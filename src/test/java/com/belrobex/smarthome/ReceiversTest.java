/*
 * Tests the manifest's receivers by sending real broadcasts and idling the main looper so they
 * run. The tests seed one light and one door sensor in the app's tables, then send push broadcasts
 * with a JSON custom payload. They check the tables, notification id 0 and the activity its intent
 * opens. Boot broadcasts are checked through the next started activity. A faked ActivityManager
 * task list makes the app appear to run in the background.
 */
package com.belrobex.smarthome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.belrobex.smarthome.communication.net.DeviceDiscovery;
import com.belrobex.smarthome.controls.LightControl;
import com.belrobex.smarthome.db.LightHelper;
import com.belrobex.smarthome.db.SensorTriggersHelper;
import com.belrobex.smarthome.db.SensorsHelper;
import com.belrobex.smarthome.db.SettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Push messages and boot, delivered as Android delivers them: a broadcast to the manifest's receivers. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	/**
	 * The push receiver's action; push() fills the title, content and custom_content extras it
	 * reads.
	 */
	static final String PUSH = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	/**
	 * The 8-byte MACs as hex: the light is seeded from bytes 1..8, and the sensor row stores this
	 * string as is.
	 */
	static final String LIGHT_MAC = "0102030405060708";
	static final String SENSOR_MAC = "1112131415161718";
	final Application app = RuntimeEnvironment.getApplication();

	void push(String title, String content, String custom) {
		app.sendBroadcast(new Intent(PUSH).putExtra("title", title).putExtra("content", content)
				.putExtra("custom_content", custom));
		// sendBroadcast only queues the delivery; idling the main looper runs the receiver before
		// the test checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** DeviceType is hex text: "0f" is the system device. */
	static String json(int type, int status, int state, String mac) {
		// The type is written as two hex digits (15 gives "0f", 3 gives "03"), while status and
		// state stay decimal.
		return "{\"DeviceID\":\"7\",\"DeviceType\":\"" + String.format("%02x", type) + "\",\"CurrentSystemStatus\":\"" + status
				+ "\",\"DeviceState\":\"" + state + "\",\"AlertType\":\"2\",\"AlarmTime\":\"2015-06-01 10:20:30\",\"MAC\":\""
				+ mac + "\"}";
	}

	Notification notification() {
		// Only id 0 is looked up; the result is null when nothing was posted under it.
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
	}

	static String target(Notification n) {
		// Asserts the new-task flag on the content intent's saved Intent, then returns the class
		// name of its target.
		Intent intent = shadowOf(n.contentIntent).getSavedIntent();
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return intent.getComponent().getClassName();
	}

	/** Tasks as ActivityManager.getRunningTasks reports them: {top, base} per task. */
	void tasks(ComponentName... topAndBase) {
		List<ActivityManager.RunningTaskInfo> list = new ArrayList<>();
		// The arguments are read in pairs, so an odd count throws on the last one; tasks(other,
		// other, tabs, tabs) makes two tasks.
		for (int i = 0; i < topAndBase.length; i += 2) {
			ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
			info.topActivity = topAndBase[i];
			info.baseActivity = topAndBase[i + 1];
			list.add(info);
		}
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(list);
	}

	void seed() {
		LightHelper lights = new LightHelper();
		DeviceDiscovery.DeviceType dt = new DeviceDiscovery().new DeviceType();
		dt.Mac = new byte[] {1, 2, 3, 4, 5, 6, 7, 8};
		// Only the MAC and number 1 are given, with null for the other arguments, so the push
		// handler has a row to find by LIGHT_MAC.
		LightControl light = new LightControl(dt, null, null, null, null, null, null, 10f);
		light.setText(1);
		lights.insert(light);
		lights.close();
		SensorsHelper sensors = new SensorsHelper();
		SensorsHelper.Model sensor = sensors.new Model();
		sensor.name = "door";
		sensor.mac = SENSOR_MAC;
		sensor.lastTriggerDate = "2015-01-01 00:00:00";
		// isRead starts at 1, so the alarm push can be seen to reset it to 0.
		sensor.isRead = 1;
		sensor.type = 3;
		sensors.insert(sensor);
		sensors.close();
	}

	int triggers() {
		SensorTriggersHelper db = new SensorTriggersHelper();
		// Counts the trigger rows returned for the seeded sensor's MAC; these tests expect 0 or 1.
		int n = db.getTriggersList(3, SENSOR_MAC, 10).size();
		db.close();
		return n;
	}

	@Test
	public void pushMessagesUpdateTablesAndNotifyWithAlarmSound() throws Exception {
		seed();
		push("Light", "light off", json(1, 0, 0, LIGHT_MAC));
		LightHelper lights = new LightHelper();
		// DeviceState 0 for a type 1 device turns the stored light off.
		assertFalse(lights.get(LIGHT_MAC).isOn);
		lights.close();

		push("Alarm", "door opened", json(3, 0, 1, SENSOR_MAC));
		assertEquals(1, triggers());
		SensorsHelper sensors = new SensorsHelper();
		SensorsHelper.Model sensor = sensors.get(SENSOR_MAC);
		sensors.close();
		assertEquals("2015-06-01 10:20:30", sensor.lastTriggerDate);
		assertEquals(0, sensor.isRead);
		assertEquals("door", sensor.name);

		Notification n = notification();
		assertEquals("Alarm", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("door opened", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("android.resource://com.belrobex.smarthome/2131034112", n.sound.toString());
		// The sound is an app resource URI; reading it back must give exactly the bytes of
		// res/raw/alarm.wav.
		try (InputStream sound = app.getContentResolver().openInputStream(n.sound)) {
			assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/raw/alarm.wav")), sound.readAllBytes());
		}
		assertEquals(MainActivity.class.getName(), target(n));

		// A type 15 ("0f") push with status 3 stores radio position 2, and its notification uses
		// the default sound, vibration and lights.
		push("Security", "home", json(15, 3, 0, ""));
		SettingsHelper settings = new SettingsHelper();
		assertEquals(2, settings.getRadBtnPos());
		settings.close();
		assertEquals(Notification.DEFAULT_ALL, notification().defaults);
	}

	@Test
	public void pushWithoutDeviceIdPostsNothingAndMalformedJsonOnlyNotifies() {
		seed();
		push("None", "no id", "{\"DeviceType\":\"1\",\"DeviceState\":\"0\",\"MAC\":\"" + LIGHT_MAC + "\"}");
		assertNull(notification());

		// Truncated JSON still posts a notification with the push's own title. Neither that
		// payload nor the one without DeviceState adds a trigger or turns the light off.
		push("Broken", "bad json", "{\"DeviceID\":\"7\",\"DeviceType\":\"3\",\"MAC\":\"" + SENSOR_MAC);
		assertEquals("Broken", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		push("Partial", "no state", "{\"DeviceID\":\"7\",\"DeviceType\":\"1\",\"MAC\":\"" + LIGHT_MAC + "\"}");
		assertEquals("Partial", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(0, triggers());
		LightHelper lights = new LightHelper();
		assertTrue(lights.get(LIGHT_MAC).isOn);
		lights.close();
	}

	@Test
	public void bootOpensMainActivityInNewTask() {
		// With no running tasks set, boot opens MainActivity in a new task.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	/** The app runs in the background behind another app, its main screen open on the LAN. */
	@Test
	public void appRunningOpensMainScreenAndLanScreenKeepsSensorTables() {
		seed();
		Global.getInstance().setConnectionType(ConnectionType.GATEWAY);
		ComponentName other = new ComponentName("com.other.app", "com.other.app.Main");
		ComponentName tabs = new ComponentName(app, tab_activity.class);
		// Two tasks: another app's on top, with the app's tabs screen behind it.
		tasks(other, other, tabs, tabs);

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(tab_activity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		push("Alarm", "door opened", json(3, 0, 1, SENSOR_MAC));
		// With tab_activity open over a gateway connection, the alarm adds no trigger row, and its
		// notification opens tab_activity instead of MainActivity.
		assertEquals(0, triggers());
		assertEquals(tab_activity.class.getName(), target(notification()));
	}
}
