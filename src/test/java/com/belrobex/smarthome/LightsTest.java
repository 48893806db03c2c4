/*
 * Drives the lights tab against a GatewayStandIn on the local machine. Each test starts an AppRun
 * with a stored user, so the app opens tab_activity directly, and waits until the colour panel
 * holds three lights. It then renders the panel into a bitmap, because pixel checks need explicit
 * drawing. Touches, drags and back keys are synthesised and followed by main-looper idling.
 * Results are read from the panel's views, the app's tables and what the GatewayStandIn reports
 * per light address.
 */
package com.belrobex.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.belrobex.smarthome.communication.net.DeviceSwitch;
import com.belrobex.smarthome.communication.net.IPPackage;
import com.belrobex.smarthome.communication.net.LightsColor;
import com.belrobex.smarthome.controls.ColorPickerViewPanel;
import com.belrobex.smarthome.controls.LightControl;
import com.belrobex.smarthome.controls.LightView;
import com.belrobex.smarthome.controls.PropmtDialog;
import com.belrobex.smarthome.controls.SlideSwitch;
import com.belrobex.smarthome.db.LightHelper;
import com.belrobex.smarthome.db.SettingsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.Socket;
import java.time.Duration;

import standin.GatewayStandIn;

/** Lights tab against the stand-in: three lights 0x0101..0x0103 (numbers 1..3), all on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightsTest {
	/**
	 * One test replaces run to simulate a second start, so stop() always works on the current one.
	 */
	AppRun run;
	tab_activity main;
	ColorPickerViewPanel panel;
	Bitmap frame;
	int top, strip;		// the panel's two colours as the screen shows them

	@After
	public void stop() {
		// run stays null when start() failed before AppRun was built, and then there is nothing to
		// stop.
		if (run != null)
			run.stop();
	}

	/** Starts with a stored user, waits for the three lights and draws the panel. */
	void start() throws Exception {
		run = new AppRun(new GatewayStandIn());
		main = run.mainScreen();
		panel = main.findViewById(R.id.color_picker_panel);
		// Lights arrive asynchronously from discovery, so the main looper is idled until all three
		// are on the panel, for up to 10 s.
		AppRun.until("the lights", 10000, () -> panel.getLightCount() == 3);
		frame();
		// Both colours are sampled from the first frame: top at x 250, y 100, and strip 10 pixels
		// above the bottom edge. Later asserts expect lights dropped on those places to receive
		// exactly these values.
		top = pixel(250, 100);
		strip = pixel(250, panel.getHeight() - 10);
	}

	/** Draws the panel as the display would (Robolectric draws nothing by itself). */
	void frame() {
		// The bitmap takes the panel's laid-out size; a zero width or height would make
		// createBitmap throw.
		frame = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
		panel.draw(new Canvas(frame));
	}

	/** Colour on screen at a point of the panel. */
	int pixel(float x, float y) {
		// Dropping the alpha byte lets the result compare directly with 24-bit values such as
		// 0xffffff or those the GatewayStandIn reports.
		return frame.getPixel((int) x, (int) y) & 0xffffff;
	}

	static void idle(long ms) {
		// idleFor moves the looper's clock forward, so messages delayed by up to ms also run; this
		// is what lets a 1000 ms hold count as a long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void touch(View v, long down, int action, float x, float y) {
		// All events of one gesture share the down time. The event time is the current uptime,
		// which the idle after each event moves forward.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		// The short idle runs anything the view posted in response before the next event is sent.
		idle(10);
	}

	static void tap(View v, float x, float y) {
		long down = SystemClock.uptimeMillis();
		touch(v, down, MotionEvent.ACTION_DOWN, x, y);
		touch(v, down, MotionEvent.ACTION_UP, x, y);
	}

	static void tap(View v) {
		tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	/** A finger drag: there in 10 moves, then 10 more there (the panel samples every 20th). */
	static void drag(View v, float[] from, float x, float y) {
		long down = SystemClock.uptimeMillis();
		touch(v, down, MotionEvent.ACTION_DOWN, from[0], from[1]);
		for (int i = 1; i <= 20; i++) {
			// Steps i = 1..10 give f = 0.1..1.0, halfway at i = 5. Steps 11..20 keep f at 1, so
			// the last ten moves repeat the target point.
			float f = Math.min(1f, i / 10f);
			touch(v, down, MotionEvent.ACTION_MOVE, from[0] + (x - from[0]) * f, from[1] + (y - from[1]) * f);
		}
		touch(v, down, MotionEvent.ACTION_UP, x, y);
		// The half second lets the drop, and any command it causes, be handled before the caller
		// checks.
		idle(500);
	}

	LightControl light(int number) {
		for (LightControl lc : panel.getLightList())
			if (lc.getNumber() == number)
				return lc;
		// Throwing with the number, instead of returning null, makes a missing light fail the test
		// with a clear message.
		throw new AssertionError("no light " + number);
	}

	static float[] middle(LightControl lc) {
		// The centre of the light's view in panel coordinates (its position plus half its size),
		// used as a finger's start point.
		return new float[] {lc.getX() + lc.getWidth() / 2f, lc.getY() + lc.getHeight() / 2f};
	}

	static PropmtDialog prompt() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the latest dialog is checked, and it must be a PropmtDialog that is showing.
		assertTrue(d instanceof PropmtDialog && d.isShowing());
		return (PropmtDialog) d;
	}

	void assertSelectPrompt() {
		TextView msg = prompt().findViewById(R.id.propmt_dialog_msg);
		// Checks that the message asks the user to select a light, then presses OK to close the
		// prompt.
		assertEquals(main.getString(R.string.color_panel_tips_select_light), msg.getText().toString());
		prompt().findViewById(R.id.propmt_dialog_btnOk).performClick();
	}

	/** The back key, as the window hands it to the activity. */
	void back() {
		// The key goes through dispatchKeyEvent, so the activity's own key handling runs rather
		// than a direct onBackPressed call.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(10);
	}

	static DeviceSwitch switchReq(int flag, byte... addr) {
		// Builds a DeviceSwitch frame for one address. The inner Parameter needs an enclosing
		// request, hence req.new Parameter(). These tests use flag 0 to switch off, and address
		// 0xff 0xff for all lights.
		DeviceSwitch req = new DeviceSwitch();
		DeviceSwitch.Parameter p = req.new Parameter();
		p.Flag = (byte) flag;
		p.AddrList.add(addr);
		req.setData(p.toBytes());
		return req;
	}

	// ---- one test per job of issue 5 ----

	@Test
	public void discoveryPlacesNumberedLightsStoredForTheNextStart() throws Exception {
		start();
		// The tab's counter shows the number of lights found.
		assertEquals("3", ((TextView) main.findViewById(R.id.tab_light_count)).getText().toString());
		LightHelper db = new LightHelper();
		for (int n = 1; n <= 3; n++) {
			// Each light's number is stored in the lights table, and its icon corner, 2 pixels in,
			// is white on the rendered panel.
			assertEquals(n, db.getNumber(light(n)));
			assertEquals(0xffffff, pixel(light(n).getX() + 2, light(n).getY() + 2));	// drawn on the panel
		}
		db.close();
		// Light 3 is moved onto the strip, so there is a new place and a new colour to store.
		drag(panel, middle(light(3)), 160, panel.getHeight() - 20);
		LightControl moved = light(3);
		// Two back presses in a row exit the app, which saves the lights table.
		back();
		back();
		run.stop();

		run = new AppRun(new GatewayStandIn());		// next start, same phone
		main = run.mainScreen();
		panel = main.findViewById(R.id.color_picker_panel);
		// The same three lights come back, placed from the stored rows.
		AppRun.until("the stored lights", 10000, () -> panel.getLightCount() == 3);
		frame();		// a second panel in this process builds its background too
		LightControl again = light(3);
		// A delta of 0: the stored position must come back exactly.
		assertEquals(moved.getX(), again.getX(), 0);
		assertEquals(moved.getY(), again.getY(), 0);
		assertEquals(moved.getColor(), again.getColor());
		// On this start the app sends the stored colour to the light again, so the gateway gets
		// the strip colour without any touch.
		AppRun.until("the stored colour re-sent", 5000, () -> run.standIn.lightRgb(0x0103) == strip);
	}

	@Test
	public void draggingTheSelectedLightSendsTheColourUnderIt() throws Exception {
		start();
		// With no light selected, a tap on the panel only prompts; command 5 must not reach the
		// gateway.
		tap(panel, 250, 150);
		assertSelectPrompt();
		assertFalse(run.standIn.commandsReceived().contains(5));

		drag(panel, middle(light(3)), 160, 150);
		// The lights start red, green and blue, so light 3 leaving 0x0000ff means the drop sent a
		// colour.
		AppRun.until("the top colour", 5000, () -> run.standIn.lightRgb(0x0103) != 0x0000ff);
		int rgb = run.standIn.lightRgb(0x0103);
		// green below 127: green and blue are toned down, never up
		assertEquals(top >> 16, rgb >> 16);
		assertTrue((rgb >> 8 & 0xff) < (top >> 8 & 0xff) && (rgb & 0xff) < (top & 0xff));

		drag(panel, middle(light(3)), 160, panel.getHeight() - 20);
		// A light dropped on the strip gets the sampled colour unchanged, while lights 1 and 2
		// keep their starting colours.
		AppRun.until("the strip colour, unchanged", 5000, () -> run.standIn.lightRgb(0x0103) == strip);
		assertEquals(0xff0000, run.standIn.lightRgb(0x0101));
		assertEquals(0x00ff00, run.standIn.lightRgb(0x0102));
	}

	@Test
	public void lightsDroppedOnEachOtherMergeAndLongPressBreaksThemUp() throws Exception {
		start();
		drag(panel, middle(light(3)), 200, 150);		// off the stack of three
		// Light 2 is moved away as well, so the last drop lands on light 1 alone.
		drag(panel, middle(light(2)), 260, 200);
		drag(panel, middle(light(3)), middle(light(1))[0], middle(light(1))[1]);	// dropped on light 1
		// Merged lights share one list structure, which is checked by identity.
		assertSame(panel.getLightsListStruct(light(1)), panel.getLightsListStruct(light(3)));

		// Dragging one member recolours the whole group, but not light 2 outside it.
		drag(panel, middle(light(1)), 160, panel.getHeight() - 20);
		AppRun.until("the group's colour", 5000,
				() -> run.standIn.lightRgb(0x0101) == strip && run.standIn.lightRgb(0x0103) == strip);
		assertNotEquals(strip, run.standIn.lightRgb(0x0102));

		// a long press on the group, then the next touch elsewhere splits it
		long down = SystemClock.uptimeMillis();
		float[] at = middle(light(1));
		touch(panel, down, MotionEvent.ACTION_DOWN, at[0], at[1]);
		// The 1 s idle moves the clock past the long-press timeout while the finger is down.
		idle(1000);
		touch(panel, down, MotionEvent.ACTION_UP, at[0], at[1]);
		tap(panel, 250, 120);
		idle(500);
		// Once split, the two lights no longer share a structure: only the dragged light 1 moves
		// to the top colour, and light 3 keeps the strip.
		assertNotSame(panel.getLightsListStruct(light(1)), panel.getLightsListStruct(light(3)));
		AppRun.until("light 1 alone takes the top colour", 5000, () -> run.standIn.lightRgb(0x0101) != strip);
		assertEquals(strip, run.standIn.lightRgb(0x0103));
	}

	@Test
	public void singleAndMasterSwitchesSendDeviceSwitch() throws Exception {
		start();
		SlideSwitch single = main.findViewById(R.id.single_swicth);
		SlideSwitch master = main.findViewById(R.id.master_swicth);
		tap(single);
		assertFalse(single.getStatus());		// sprang back
		assertSelectPrompt();
		// Command 0 is absent, so the unselected tap switched nothing.
		assertFalse(run.standIn.commandsReceived().contains(0));

		// Tapping light 3 selects it, and the single switch then shows that light's on state.
		tap(panel, middle(light(3))[0], middle(light(3))[1]);
		assertTrue(single.getStatus());
		tap(single);
		AppRun.until("light 3 off", 5000, () -> !run.standIn.isOn(0x0103));
		assertTrue(run.standIn.isOn(0x0101) && run.standIn.isOn(0x0102));
		assertEquals(LightControl.LightStatus.Off, light(3).getLightStatus());
		// With lights 1 and 2 still on, the master switch stays on.
		assertTrue(master.getStatus());

		tap(master);
		AppRun.until("all off", 5000, () -> !run.standIn.isOn(0x0101) && !run.standIn.isOn(0x0102));
		// Master off switches every light off, the selected one too, so the single switch follows
		// it.
		assertFalse(single.getStatus());
		assertEquals(LightControl.LightStatus.Off, light(1).getLightStatus());
		tap(master);
		AppRun.until("all on", 5000, () -> run.standIn.isOn(0x0101) && run.standIn.isOn(0x0102) && run.standIn.isOn(0x0103));
		assertTrue(single.getStatus() && light(1).isOn());
	}

	@Test
	public void brightnessBarSendsLightsDim() throws Exception {
		start();
		SeekBar bar = main.findViewById(R.id.seekbar_brightness);
		tap(panel, middle(light(3))[0], middle(light(3))[1]);
		// Discovery gives each light level 13, which the bar shows once light 3 is selected.
		assertEquals(13, bar.getProgress());		// the selected light's level

		// A tap halfway along moves the bar above 13, and only light 3's level is sent; light 1
		// keeps 13.
		tap(bar, bar.getWidth() / 2f, bar.getHeight() / 2f);
		int level = bar.getProgress();
		assertTrue(level > 13);
		AppRun.until("the level", 5000, () -> run.standIn.lightDim(0x0103) == level);
		assertEquals(13, run.standIn.lightDim(0x0101));

		tap(bar, 0, bar.getHeight() / 2f);
		assertEquals(0, bar.getProgress());
		// Level 0 also switches the light off, at the gateway, in its view and on the single
		// switch.
		AppRun.until("level 0", 5000, () -> run.standIn.lightDim(0x0103) == 0 && !run.standIn.isOn(0x0103));
		assertFalse(light(3).isOn());
		assertEquals(LightControl.LightStatus.Off, light(3).getLightStatus());
		assertFalse(((SlideSwitch) main.findViewById(R.id.single_swicth)).getStatus());
	}

	@Test
	public void statusReplyMovesLightsToTheirColourAndSetsOnOff() throws Exception {
		start();
		// Another phone colours 0x0101 with the strip colour and switches 0x0102 off. It writes
		// straight to the gateway's port, so this app's UI plays no part.
		LightsColor colour = new LightsColor();
		LightsColor.Parameters p = colour.new Parameters();
		p.setColor(strip);
		p.AddrList.add(new byte[] {1, 1});
		colour.setData(p.toBytes());
		otherPhone(colour);
		otherPhone(switchReq(0, (byte) 1, (byte) 2));
		AppRun.until("the other phone's changes", 5000,
				() -> run.standIn.lightRgb(0x0101) == strip && !run.standIn.isOn(0x0102));
		float[] stays = light(3).getPosition();

		TabHost tabs = main.findViewById(R.id.tabhost);
		// Reselecting tab 0 is what leads to the status reply these checks wait for.
		tabs.setCurrentTab(0);
		AppRun.until("the status reply", 5000, () -> !light(2).isOn());
		LightControl one = light(1);
		// setPosition puts the place two thirds into the icon
		assertEquals(strip, pixel(one.getX() + one.getWidth() * 2 / 3, one.getY() + one.getHeight() * 2 / 3));
		assertEquals(stays[0], light(3).getX(), 0);		// blue is nowhere on the panel
		assertTrue(light(1).isOn() && light(3).isOn());
		SlideSwitch master = main.findViewById(R.id.master_swicth);
		assertTrue(master.getStatus());

		// Address 0xff 0xff switches every light off from the other phone.
		otherPhone(switchReq(0, (byte) 0xff, (byte) 0xff));
		AppRun.until("all off", 5000, () -> !run.standIn.isOn(0x0101) && !run.standIn.isOn(0x0103));
		// Leaving and re-entering tab 0 brings the next status reply.
		tabs.setCurrentTab(1);
		tabs.setCurrentTab(0);
		AppRun.until("the next status reply", 5000, () -> !light(1).isOn() && !light(3).isOn());
		// With all lights off, the master switch reads off.
		assertFalse(master.getStatus());
	}

	@Test
	public void backTwiceSavesLightsAndSecurityMode() throws Exception {
		start();
		// Selects the home security mode, which is expected back as radio position 1.
		main.findViewById(R.id.rad_alarm_home).performClick();
		drag(panel, middle(light(3)), 160, 150);
		LightHelper db = new LightHelper();
		String mac = light(3).getMacString();
		// The position stored before any back press, kept to show that the first press saves
		// nothing.
		float storedX = db.get(mac).X;

		back();
		// The first back press only shows the exit tip in a custom toast view.
		TextView tip = ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxv);
		assertEquals(main.getString(R.string.app_exit_tip), tip.getText().toString());
		assertEquals(storedX, db.get(mac).X, 0);		// nothing saved yet
		SettingsHelper settings = new SettingsHelper();
		// A value of -1 means no security mode has been stored yet.
		assertEquals(-1, settings.getRadBtnPos());

		back();		// within 1.5 s: saves, then finish (onDestroy, not run here, saves again and exits)
		assertTrue(main.isFinishing());
		LightHelper.Model saved = db.get(mac);
		assertEquals(light(3).getX(), saved.X, 0);
		assertEquals(light(3).getColor(), saved.Color);
		assertEquals(1, settings.getRadBtnPos());		// home
		db.close();
		settings.close();
	}

	// ---- the panel and light views ----

	@Test
	public void panelRebuildsItsBackgroundWhenResized() throws Exception {
		start();
		panel.getLayoutParams().height = panel.getHeight() - 40;		// e.g. a smaller window
		panel.requestLayout();
		// The new height takes effect only after a layout pass on the looper, so the test waits
		// for it.
		AppRun.until("the new size", 5000, () -> panel.getHeight() == panel.getLayoutParams().height);
		frame();
		// The strip is still found 10 pixels above the new bottom edge, so the background was
		// rebuilt at the new size.
		assertEquals(strip, pixel(250, panel.getHeight() - 10));
	}

	@Test
	public void lightViewDrawsItsOffImageWithTheNumberWhiteAndCentred() {
		Context app = RuntimeEnvironment.getApplication();
		LightView view = new LightView(app, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.light_icon, "@drawable/big_light_selected")
				.addAttribute(R.attr.light_icon_off, "@drawable/big_light_off")
				.addAttribute(R.attr.light_text, "8").build());
		view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
		Bitmap off = ((BitmapDrawable) app.getResources().getDrawable(R.drawable.big_light_off)).getBitmap();
		Bitmap shown = Bitmap.createBitmap(off.getWidth(), off.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shown));
		// The rendering is compared pixel by pixel with the plain off bitmap. Fewer than a tenth
		// of the pixels may differ, more than 10 of the changed ones must be near white, and their
		// mean row must lie within 4 of the middle row.
		int changed = 0, white = 0, rows = 0;
		for (int x = 0; x < off.getWidth(); x++)
			for (int y = 0; y < off.getHeight(); y++)
				if (shown.getPixel(x, y) != off.getPixel(x, y)) {
					changed++;
					if ((shown.getPixel(x, y) & 0xf0f0f0) == 0xf0f0f0) {		// white, give or take the edges
						white++;
						rows += y;
					}
				}
		assertTrue(changed < off.getWidth() * off.getHeight() / 10);		// the off image, only the number over it
		assertTrue(white > 10);
		assertEquals(off.getHeight() / 2f, (float) rows / white, 4);		// centred top to bottom
	}

	/** Another phone on the same gateway (the app's own frames). */
	static void otherPhone(IPPackage p) throws Exception {
		// Writes one raw frame to port 1234 on the local machine, where the gateway listens. The
		// 200 ms sleep gives the gateway time to read the frame before the socket closes.
		try (Socket s = new Socket("127.0.0.1", 1234)) {
			OutputStream out = s.getOutputStream();
			out.write(p.getData());
			out.flush();
			Thread.sleep(200);
		}
	}
}
