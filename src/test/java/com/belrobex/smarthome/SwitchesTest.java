/*
 * Opens the switch tab against a GatewayStandIn holding two switches, 0x0401 on and 0x0402 off,
 * and checks listing, toggling, status changed by another client, and renaming. openSwitchTab
 * starts each test. The row helpers read views by list position, so both rows must be laid out.
 * Names are checked both in the list and through SensorsHelper.
 */
package com.belrobex.smarthome;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belrobex.smarthome.communication.net.DeviceSwitch;
import com.belrobex.smarthome.controls.SlideSwitch;
import com.belrobex.smarthome.db.SensorsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.Socket;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class SwitchesTest {
	/**
	 * GatewayStandIn builds each MAC from 000d6f000000 followed by the address, so 0x0401 gives
	 * 000d6f0000000401.
	 */
	static final String MAC1 = "000d6f0000000401", MAC2 = "000d6f0000000402";
	AppRun run;

	@After
	public void stop() {
		if (run != null)
			run.stop();
	}

	/** Starts on the main screen, waits for discovery, opens the switch tab and its status reply. */
	ListView openSwitchTab() throws Exception {
		run = new AppRun(new GatewayStandIn());
		tab_activity main = run.mainScreen();
		TextView count = main.findViewById(R.id.tab_switch_count);
		// The count reads 2 once discovery has listed the two switches among the eleven devices.
		AppRun.until("discovery", 10000, () -> count.getText().toString().equals("2"));
		// The snapshot is taken before the tab change, so only a CheckDeviceStatus sent for the
		// switch tab ends the wait. The idle lets the reply reach the list.
		int asked = statusRequests();
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
		AppRun.until("switch status asked", 5000, () -> statusRequests() > asked);
		AppRun.idleFor(500);
		return main.findViewById(R.id.switchs_lstview);
	}

	int statusRequests() {
		int n = 0;
		for (int c : run.standIn.commandsReceived())
			if (c == 2)
				n++;
		return n;
	}

	static String name(ListView list, int i) {
		return ((TextView) list.getChildAt(i).findViewById(R.id.sensor_name)).getText().toString();
	}

	static SlideSwitch slide(ListView list, int i) {
		return list.getChildAt(i).findViewById(R.id.sensor_list_item_switch);
	}

	static String storedName(String mac) {
		SensorsHelper db = new SensorsHelper();
		String name = db.getName(mac);
		db.close();
		return name;
	}

	/** Taps the row, types the name into the app's rename dialog and presses the given button. */
	static void rename(ListView list, int row, String name, int button) {
		// performClick returns true only when a click listener ran.
		assertTrue(list.getChildAt(row).performClick());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.editText)).setText(name);
		assertTrue(dialog.findViewById(button).performClick());
		AppRun.idleFor(100);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void openingTabListsSwitchesWithCountAndStatus() throws Exception {
		ListView list = openSwitchTab();
		assertEquals("2", ((TextView) list.getRootView().findViewById(R.id.tab_switch_count)).getText().toString());
		assertEquals(2, list.getChildCount());
		assertEquals("switch0", name(list, 0));
		assertEquals("switch1", name(list, 1));
		assertEquals("switch0", storedName(MAC1));
		assertTrue(slide(list, 0).getStatus());
		assertFalse(slide(list, 1).getStatus());
	}

	@Test
	public void togglingSwitchSendsDeviceSwitchAndStandInApplies() throws Exception {
		ListView list = openSwitchTab();
		SlideSwitch off = slide(list, 1);
		assertFalse(run.standIn.isOn(0x0402));
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart.
		off.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		off.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		assertTrue(off.getStatus());
		AppRun.until("switch 0x0402 on", 5000, () -> run.standIn.isOn(0x0402));
		// The other switch must keep its state.
		assertTrue(run.standIn.isOn(0x0401));
	}

	@Test
	public void statusReplySetsSwitchStateInList() throws Exception {
		ListView list = openSwitchTab();
		assertTrue(slide(list, 0).getStatus());
		// another phone turns 0x0401 off through the gateway
		DeviceSwitch req = new DeviceSwitch();
		DeviceSwitch.Parameter para = req.new Parameter();
		// Flag 0 turns the addressed devices off in GatewayStandIn's DeviceSwitch handling, and
		// the device type selects switches rather than lights.
		para.Flag = 0;
		para.DeviceType = DeviceSwitch.Parameter.DeviceTypes.SWITCH;
		para.AddrList.add(new byte[] {0x04, 0x01});
		req.setData(para.toBytes());
		// Port 1234 is the GatewayStandIn gateway port. DeviceSwitch sends no reply or notice, so
		// the app learns of the change only by asking for status.
		try (Socket other = new Socket("127.0.0.1", 1234)) {
			OutputStream out = other.getOutputStream();
			out.write(req.getData());
			out.flush();
			AppRun.until("0x0401 off at the gateway", 5000, () -> !run.standIn.isOn(0x0401));
		}
		TabHost tab = (TabHost) list.getRootView().findViewById(R.id.tabhost);
		tab.setCurrentTab(3);
		// Leaving to tab 3 and taking the snapshot before returning means only the request made on
		// re-entry ends the wait.
		int asked = statusRequests();
		tab.setCurrentTab(2);
		AppRun.until("switch 0x0401 off in the list", 5000, () -> statusRequests() > asked && !slide(list, 0).getStatus());
		assertFalse(slide(list, 1).getStatus());
	}

	@Test
	public void renamedSwitchIsStoredAndComesBackOnNextStart() throws Exception {
		ListView list = openSwitchTab();
		rename(list, 1, "Kettle", R.id.positiveButton);
		assertEquals("Kettle", name(list, 1));
		assertEquals("Kettle", storedName(MAC2));
		// A new AppRun and a new GatewayStandIn follow, so on the next start the name can only
		// come from what was stored.
		run.stop();

		ListView again = openSwitchTab();
		assertEquals("Kettle", name(again, 1));
		assertEquals("switch0", name(again, 0));
	}

	@Test
	public void emptyNameOrCancelLeavesSwitchName() throws Exception {
		ListView list = openSwitchTab();
		// An empty name that is confirmed and a name that is cancelled must both leave the
		// default.
		rename(list, 0, "", R.id.positiveButton);
		rename(list, 0, "Lamp", R.id.negativeButton);
		assertEquals("switch0", name(list, 0));
		assertEquals("switch0", storedName(MAC1));
		((TabHost) list.getRootView().findViewById(R.id.tabhost)).setCurrentTab(3);
		((TabHost) list.getRootView().findViewById(R.id.tabhost)).setCurrentTab(2);
		// Switching away and back asks for status again, and the name must survive that refresh.
		AppRun.idleFor(300);
		assertEquals("switch0", name(list, 0));
	}
}
