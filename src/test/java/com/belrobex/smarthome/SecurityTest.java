/*
 * Robolectric tests drive the security tab of tab_activity against a GatewayStandIn that AppRun
 * runs, and they check the screen, the gateway's own state and the rows that SensorsHelper and
 * SensorTriggersHelper keep. Each test goes through start(), which waits until six sensor controls
 * exist, and the @After method stops the run. Gateway replies arrive asynchronously, so each step
 * that depends on one polls with AppRun.until before it asserts. Sensors are named by 16-bit short
 * addresses, which mac() turns into the MAC strings the database is keyed by, and the pager
 * helpers step its scroller by hand because Robolectric draws nothing.
 */
package com.belrobex.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrobex.smarthome.adapter.ViewPageAdapater;
import com.belrobex.smarthome.communication.net.DeviceDiscovery;
import com.belrobex.smarthome.controls.SensorControl;
import com.belrobex.smarthome.controls.SlideSwitch;
import com.belrobex.smarthome.db.SensorTriggersHelper;
import com.belrobex.smarthome.db.SensorsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.GatewayStandIn;

/** The security tab against the stand-in: modes, sensors, alarms, history, open doors, beacons. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
	/**
	 * Short addresses of the sensors the tests touch; mac() pads each into a MAC, e.g. DOOR 0x0201
	 * gives "000d6f0000000201".
	 */
	static final int DOOR = 0x0201, DOOR2 = 0x0202, PIR = 0x0203, BEACON = 0x0301;
	AppRun run;
	tab_activity main;

	@After
	public void stop() {
		run.stop();
	}

	/**
	 * Keeps a run a test already built, so a test can seed the database before the main screen
	 * opens, then waits for all six discovered sensors.
	 */
	tab_activity start() throws Exception {
		if (run == null)
			run = new AppRun(new GatewayStandIn());
		main = run.mainScreen();
		AppRun.until("the sensors", 10000, () -> main.sensorCtlHost_.size() == 6);
		return main;
	}

	@Test
	public void modeButtonsSetTheGatewayModeAndTheLastModeComesBack() throws Exception {
		start();
		View away = main.findViewById(R.id.btn_alarm_away), home = main.findViewById(R.id.btn_alarm_home);
		assertFalse(main.isDestroyed());	// asking leaves the screen listening
		// The disarmed button becomes checked only once the gateway's state reply is applied, so
		// the button checks below see the mode the gateway reports.
		AppRun.until("the state reply", 15000, () -> main.rad_btn_dis.isChecked());
		// Disarmed enables neither the away nor the home setup button; each mode enables only its
		// own.
		assertFalse(away.isEnabled() || home.isEnabled());
		mode(main.rad_btn_away, 1);
		assertTrue(away.isEnabled() && !home.isEnabled());
		mode(main.rad_btn_dis, 3);
		mode(main.rad_btn_home, 2);
		assertTrue(home.isEnabled() && !away.isEnabled() && !main.rad_btn_away.isChecked());
		// Two back presses leave the screen; a freshly built activity then shows home checked and
		// its button enabled, so the last mode outlives the first screen.
		main.onBackPressed();
		main.onBackPressed();
		tab_activity next = Robolectric.buildActivity(tab_activity.class).setup().get();
		assertTrue(next.rad_btn_home.isChecked());
		assertTrue(next.findViewById(R.id.btn_alarm_home).isEnabled());
	}

	@Test
	public void discoveredSensorsAreNamedStoredAndCounted() throws Exception {
		// The run is built before start() so that a sensors row can be stored ahead of discovery;
		// start() then reuses this run.
		run = new AppRun(new GatewayStandIn());
		SensorsHelper db = new SensorsHelper();
		// Model is an inner class of SensorsHelper, so it needs an enclosing helper instance.
		SensorsHelper.Model hall = db.new Model();
		hall.name = "Hall";
		// Stored under the PIR's MAC, this row's name "Hall" must survive discovery in place of a
		// default name.
		hall.mac = mac(PIR);
		hall.lastTriggerDate = "2015-06-01 10:00:00";
		hall.type = 4;
		db.insert(hall);
		db.close();
		start();
		assertEquals("6", ((TextView) main.findViewById(R.id.tab_security_count)).getText().toString());
		List<String> names = new ArrayList<>();
		for (SensorControl sc : main.sensorCtlHost_.getSensorList())
			names.add(sc.getName());
		// Discovery order with default names, except the seeded sensor keeps its stored name.
		assertEquals(Arrays.asList("Door sensor 1", "Door sensor 2", "Hall", "Smoke detector 3", "Water sensor 4", "Beacon 5"), names);
		db = new SensorsHelper();
		// Six rows: the seeded PIR row is reused, not duplicated, and defaults are stored for the
		// others.
		assertEquals(6, db.getSensorCount());
		assertEquals("Door sensor 2", db.getName(mac(DOOR2)));
		db.close();
	}

	@Test
	public void setupListSwitchesOneSensorAndRenamesIt() throws Exception {
		start();
		// Only in home mode is the home setup button enabled, and it opens page 2 with the
		// per-sensor list.
		mode(main.rad_btn_home, 2);
		main.findViewById(R.id.btn_alarm_home).performClick();
		ListView list = page(2).findViewById(R.id.alarm_sensor_list);
		AppRun.until("the setup list", 5000, () -> list.getChildCount() == 6);
		// A smoke detector's row hides its switch, so it cannot be turned off from here.
		assertEquals(View.GONE, row(list, R.id.sensor_name, "Smoke detector 3").findViewById(R.id.sensor_list_item_switch).getVisibility());
		View door = row(list, R.id.sensor_name, "Door sensor 0");
		SlideSwitch doorSwitch = door.findViewById(R.id.sensor_list_item_switch);
		assertTrue(doorSwitch.isShown() && doorSwitch.getStatus());
		touch(doorSwitch);
		// Turning one switch off disables only that sensor at the gateway; the next line checks
		// that the second door is untouched.
		AppRun.until("the door off at the gateway", 5000, () -> !run.standIn.sensorEnabled(DOOR));
		assertTrue(run.standIn.sensorEnabled(DOOR2));
		// An empty name is ignored and the old name stays.
		rename(door, "");
		assertEquals("Door sensor 0", text(door, R.id.sensor_name));
		rename(door, "Front door");
		assertEquals("Front door", text(door, R.id.sensor_name));
		// A rename reaches the sensor control host and the sensors table as well as the row.
		assertEquals("Front door", main.sensorCtlHost_.getSensor(mac(DOOR)).getName());
		assertEquals("Front door", stored(DOOR).name);
	}

	@Test
	public void alarmIsStoredMarksTheModeAndUpdatesTheOpenList() throws Exception {
		start();
		mode(main.rad_btn_away, 1);
		// The away button's top image is the plain away drawable until an alarm arrives.
		assertEquals(R.drawable.alarm_away_bg, topImage(main.rad_btn_away));
		run.standIn.raiseAlarm(DOOR);
		AppRun.until("the alarm mark", 5000, () -> topImage(main.rad_btn_away) == R.drawable.alarm_blue_propmt);
		// The alarm is stored unread (isRead 0) with one trigger row.
		assertEquals(0, stored(DOOR).isRead);
		assertEquals(1, triggers(DOOR));
		main.rad_btn_history.performClick();
		ListView alarms = page(1).findViewById(R.id.alert_info_list);
		AppRun.until("the alarm list", 5000, () -> alarms.getChildCount() == 6);
		// Lets the pager's scroll to the history page finish so the list rows are laid out.
		frames();
		RelativeLayout pir = (RelativeLayout) row(alarms, R.id.alert_txt, "Motion sensor 2");
		// A row's first child is its alarm mark: hidden for a sensor with no alarm, shown for the
		// door that raised one.
		assertEquals(View.INVISIBLE, pir.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, ((RelativeLayout) row(alarms, R.id.alert_txt, "Door sensor 0")).getChildAt(0).getVisibility());
		run.standIn.raiseAlarm(PIR);
		AppRun.until("the alarm in the list", 5000, () -> pir.getChildAt(0).getVisibility() == View.VISIBLE);
		// The row's time is the trigger date stored for that sensor.
		assertEquals(stored(PIR).lastTriggerDate, text(pir, R.id.alert_txt_time));
		assertEquals(1, triggers(PIR));
		// a short list scrolled to its end: the alarm marks the row that shows the sensor
		alarms.getLayoutParams().height = 2 * pir.getHeight();
		alarms.requestLayout();
		frames();
		// With the list two rows high, this selection leaves only some rows laid out, so child
		// indexes differ from adapter positions.
		alarms.setSelection(4);
		frames();
		// row() searches only laid-out children, so it finds whichever child shows this sensor
		// after the scroll.
		RelativeLayout door2 = (RelativeLayout) row(alarms, R.id.alert_txt, "Door sensor 1");
		run.standIn.raiseAlarm(DOOR2);
		AppRun.until("the alarm in the scrolled list", 5000, () -> door2.getChildAt(0).getVisibility() == View.VISIBLE);
		assertEquals(stored(DOOR2).lastTriggerDate, text(door2, R.id.alert_txt_time));
	}

	@Test
	public void historyPageShowsTriggersStateAndSwitchOfTheCurrentMode() throws Exception {
		start();
		// No mode is tapped in this test; the mode comes only from the gateway's state reply.
		AppRun.until("the state reply", 15000, () -> main.rad_btn_dis.isChecked());
		run.standIn.raiseAlarm(DOOR);
		run.standIn.raiseAlarm(DOOR);
		// Each alarm adds its own trigger row, so two alarms give two.
		AppRun.until("two triggers", 5000, () -> triggers(DOOR) == 2);
		main.rad_btn_history.performClick();
		ListView alarms = page(1).findViewById(R.id.alert_info_list);
		AppRun.until("the alarm list", 5000, () -> alarms.getChildCount() == 6);
		open(alarms, "Door sensor 0");
		// Opening a row switches the pager to page 3, lists both triggers and marks the alarm
		// read.
		assertEquals(3, pager().getCurrentItem());
		assertEquals(2, ((ListView) page(3).findViewById(R.id.sensor_alarm_history)).getCount());
		assertEquals(1, stored(DOOR).isRead);
		assertEquals("Triggered", main.sensor_current_sensor_state_.getText().toString());
		SlideSwitch alert = page(3).findViewById(R.id.sensor_alert_enabled_switch);
		assertTrue(alert.getStatus());
		// The page-3 switch acts on the opened sensor only: DOOR goes off at the gateway, DOOR2
		// stays on.
		touch(alert);
		AppRun.until("the door off at the gateway", 5000, () -> !run.standIn.sensorEnabled(DOOR));
		assertTrue(run.standIn.sensorEnabled(DOOR2));
		main.findViewById(R.id.btn_alarm_history_goback).performClick();
		frames();
		assertEquals(1, pager().getCurrentItem());
		AppRun.until("the alarm list", 5000, () -> alarms.getChildCount() == 6);
		// another sensor: its own state and switch, in the mode the state reply set (no mode tapped)
		open(alarms, "Door sensor 1");
		assertEquals("Not triggered", main.sensor_current_sensor_state_.getText().toString());
		// The same switch view, refilled for the second door, shows it still enabled.
		assertTrue(alert.getStatus());
	}

	@Test
	public void openDoorsAndBeaconsAreListedAndBeaconRenamed() throws Exception {
		start();
		ListView doors = page(0).findViewById(R.id.sensor_door_state);
		ListView beacons = page(0).findViewById(R.id.sensor_becon_state);
		run.standIn.setDoor(DOOR2, true);
		// Opening a door at the gateway adds one row to the open-door list on page 0.
		AppRun.until("the open door", 25000, () -> doors.getChildCount() == 1);
		assertEquals("Door sensor 1", text(doors.getChildAt(0), R.id.door_open_name));
		run.standIn.setDoor(DOOR2, false);
		// getCount is used because an empty adapter leaves no child to count.
		AppRun.until("the door closed", 25000, () -> doors.getCount() == 0);
		AppRun.until("the beacon", 25000, () -> beacons.getChildCount() == 1);
		View beacon = beacons.getChildAt(0);
		assertEquals("Beacon 5", text(beacon, R.id.becon_state_name));
		rename(beacon, "Porch");
		assertEquals("Porch", text(beacon, R.id.becon_state_name));
		assertEquals("Porch", stored(BEACON).name);
	}

	/** A gateway lists its devices in its own order: a beacon before other sensors stays listed. */
	@Test
	public void beaconStaysListedWhereverDiscoveryPlacesIt() throws Exception {
		start();
		ListView beacons = page(0).findViewById(R.id.sensor_becon_state);
		AppRun.until("the beacon", 25000, () -> beacons.getCount() == 1);
		// Pairs of short address and device type, with the beacon first.
		int[][] devices = {{BEACON, 0x0f}, {0x0101, 1}, {0x0102, 1}, {0x0103, 1}, {DOOR, 3}, {DOOR2, 3}, {PIR, 4},
				{0x0204, 0x0b}, {0x0205, 9}, {0x0401, 0x10}, {0x0402, 0x10}};
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		// Header: its sixth byte is the entry size times the count, 11 × 11 = 121, and the last
		// byte is the count, 11.
		f.writeBytes(new byte[] {(byte) 0xfe, 1, 0, 1, 0, (byte) (11 * devices.length), 0, (byte) devices.length});
		for (int[] d : devices)
			f.writeBytes(new byte[] {(byte) (d[0] >> 8), (byte) d[0], (byte) d[1], 0, 0x0d, 0x6f, 0, 0, 0, (byte) (d[0] >> 8), (byte) d[0]});
		f.writeBytes(new byte[] {0, 0, (byte) 0xff});
		DeviceDiscovery dd = new DeviceDiscovery();
		dd.setData(f.toByteArray());
		// The message is handed straight to the screen, as if it had come from the gateway.
		main.onMessage(dd);
		AppRun.idleFor(100);
		// The beacon listed before this discovery is still the only beacon row.
		assertEquals(1, beacons.getCount());
	}

	// ---- helpers ----

	/** Taps a mode button; waits for the gateway to take the mode and for its state reply. */
	void mode(RadioButton b, int m) {
		b.performClick();
		AppRun.until("mode " + m + " at the gateway", 5000, () -> run.standIn.securityMode() == m);
		// Time for the state reply that follows the mode change to be applied on the main looper.
		AppRun.idleFor(600);
	}

	ViewPager pager() {
		return main.findViewById(R.id.sensor_alarm_viewPager);
	}

	View page(int i) {
		// Pages come from the adapter, so a page can be read even when it is not on screen.
		return ((ViewPageAdapater) pager().getAdapter()).getView(i);
	}

	/** What Android's next frames do: the pager's scroller runs to its page and reports it (Robolectric draws nothing). */
	void frames() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager().computeScroll();
		pager().computeScroll();
		AppRun.idleFor(50);
	}

	void open(ListView alarms, String name) {
		View r = row(alarms, R.id.alert_txt, name);
		// performItemClick needs the adapter position, which can differ from the child index.
		int pos = alarms.getPositionForView(r);
		alarms.performItemClick(r, pos, pos);
		frames();
	}

	/**
	 * Checks only laid-out children; fails the test with an AssertionError when no row shows the
	 * text.
	 */
	static View row(ListView list, int textId, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (text.equals(text(list.getChildAt(i), textId)))
				return list.getChildAt(i);
		throw new AssertionError("no row " + text);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void touch(View v) {
		// A down then an up at the same point, 10 ms apart, with no movement between them.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	static void rename(View row, String name) {
		row.performClick();
		// The row's click opens a name dialog; the newest dialog is taken to be that one.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editText)).setText(name);
		d.findViewById(R.id.positiveButton).performClick();
		// The dialog closes on OK, also for the empty name that is then ignored.
		assertFalse(d.isShowing());
	}

	static int topImage(RadioButton b) {
		// Index 1 of the compound drawables is the top one; the shadow reports the resource it was
		// created from.
		return shadowOf(b.getCompoundDrawables()[1]).getCreatedFromResId();
	}

	static String mac(int addr) {
		return String.format("000d6f000000%04x", addr);
	}

	/**
	 * Opens and closes its own helper, so each call reads what is stored at that moment.
	 */
	static SensorsHelper.Model stored(int addr) {
		SensorsHelper db = new SensorsHelper();
		SensorsHelper.Model m = db.get(mac(addr));
		db.close();
		return m;
	}

	static int triggers(int addr) {
		SensorTriggersHelper db = new SensorTriggersHelper();
		// The trigger query needs the sensor type as well as the MAC; at most 100 rows are read.
		int n = db.getTriggersList(stored(addr).type, mac(addr), 100).size();
		db.close();
		return n;
	}
}
