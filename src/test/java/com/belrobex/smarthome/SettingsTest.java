/*
 * Robolectric tests drive the settings tab of tab_activity against a GatewayStandIn that AppRun
 * runs. start() waits until the gateway's credential reaches Global, then switches to tab 3. Each
 * test then taps rows on the settings pager's pages, answers dialogs and checks the screen, the
 * app's database helpers, its "smarthome" preferences and what the gateway received. Dialogs are
 * found through ShadowDialog's list of shown dialogs, newest first, keeping only those whose
 * context unwraps to this run's main screen and that still show. The nested shadow classes make
 * Robolectric run the real TabHost code, so the tab indicators exist as views.
 */
package com.belrobex.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.belrobex.smarthome.adapter.GatewayListAdapter;
import com.belrobex.smarthome.adapter.ViewPageAdapater;
import com.belrobex.smarthome.controls.RoundProgressBar;
import com.belrobex.smarthome.db.CloudHelper;
import com.belrobex.smarthome.db.SMDBOpenHelper;
import com.belrobex.smarthome.db.UserHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Predicate;

import standin.GatewayStandIn;

/**
 * Both nested shadows are installed for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SettingsTest.RealTabHost.class, SettingsTest.RealTabSpec.class})
public class SettingsTest {
	/** Android's own TabHost: the tab indicators (the settings tab's "new" mark) are real views. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// An empty shadow, so TabSpec's real code runs alongside RealTabHost.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	static final String GW = "0aa89f74724a993c3833d63d";	// the stand-in's credential
	// A second credential, stored only by the pairing test as another gateway's row.
	static final String OTHER = "111111111111111111111111";
	// Page indexes of the settings pager, as page() looks them up.
	static final int MAIN = 0, USER = 1, APP = 2, DEVICE = 3, GATEWAY = 4, CLOUD = 5;
	AppRun run;
	tab_activity main;

	/** Lets this run's version check (5 s after the gateway's version) end here, not in the next run. */
	@After
	public void stop() {
		// Waits at most 150 × 100 ms, i.e. 15 s, and only when a screen was built and the cloud
		// port is 9250; a test with another port skips the wait.
		for (int i = 0; main != null && run.standIn.cloudPort == 9250 && i < 150 && pref("cloudversion") == null; i++)
			AppRun.idleFor(100);
		// run is null when the test failed before AppRun was built.
		if (run != null)
			run.stop();
	}

	String pref(String key) {
		return main.getSharedPreferences("smarthome", 0).getString(key, null);
	}

	/** The main screen on the settings tab, once the gateway's credential arrived. */
	void start(GatewayStandIn standIn, boolean newerFirmware) throws Exception {
		// Equal versions mean no update is offered; with newerFirmware the GatewayStandIn's own
		// cloud version stays, and the update tests expect "2.1" from it.
		if (!newerFirmware)
			standIn.cloudVersion = standIn.gwVersion;
		standIn.pauseMs = 250;	// one reply a read, also on a busy machine
		run = new AppRun(standIn);
		main = run.mainScreen();
		// Dialogs and pages below depend on this credential; tab index 3 is the settings tab.
		AppRun.until("the gateway credential", 10000, () -> GW.equals(Global.getInstance().getGatewayId()));
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
	}

	View page(int i) {
		return ((ViewPageAdapater) ((ViewPager) main.findViewById(R.id.setting_viewPager)).getAdapter()).getView(i);
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		// Runs what the click posted to the main looper, so dialogs and page changes are in place
		// on return.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The newest dialog of this run's main screen on screen that holds the view, or null. */
	Dialog showing(int id) {
		return shown(d -> d.findViewById(id) != null);
	}

	/** The newest such dialog showing this text, or null. */
	Dialog showingText(int res) {
		return shown(d -> holds(decor(d), main.getString(res)));
	}

	// Walks the shown dialogs from newest to oldest and returns the first match, or null.
	Dialog shown(Predicate<Dialog> which) {
		List<Dialog> all = ShadowDialog.getShownDialogs();
		for (int i = all.size() - 1; i >= 0; i--) {
			Context c = all.get(i).getContext();
			// Unwraps ContextWrapper layers until the main screen or a plain context is reached,
			// so dialogs of other activities are skipped.
			while (c instanceof ContextWrapper && c != main)
				c = ((ContextWrapper) c).getBaseContext();
			if (c == main && all.get(i).isShowing() && which.test(all.get(i)))
				return all.get(i);
		}
		return null;
	}

	static View decor(Dialog d) {
		return d.getWindow().getDecorView();
	}

	// Depth-first search of the view tree for a TextView with exactly this text.
	static boolean holds(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (holds(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	static void press(Dialog d, int button) {
		click(decor(d), button);
	}

	/** Types into the input dialog on screen and presses OK. */
	void enter(String value) {
		// Fails with a NullPointerException if no dialog with an edit field is showing.
		Dialog input = showing(R.id.editText);
		((EditText) input.findViewById(R.id.editText)).setText(value);
		press(input, R.id.positiveButton);
		assertFalse(input.isShowing());
	}

	@Test
	public void userPageShowsAndChangesUserName() throws Exception {
		start(new GatewayStandIn(), false);
		click(page(MAIN), R.id.setting_user_pre);
		assertEquals(AppRun.USER, text(page(USER), R.id.setting_user_input_email));
		// An empty name and a non-address both raise the invalid-input prompt and leave the stored
		// user name as it was.
		for (String wrong : new String[] {"", "not an address"}) {
			click(page(USER), R.id.setting_modify_username_layout);
			enter(wrong);
			press(showingText(R.string.dialog_input_invalid_prmpt), R.id.propmt_dialog_btnCancel);
			assertEquals(AppRun.USER, new UserHelper(run.app).getUserName(GW));
		}
		click(page(USER), R.id.setting_modify_username_layout);
		// A valid address updates both the page and the user row stored under the gateway's
		// credential.
		enter("new@example.com");
		assertEquals("new@example.com", text(page(USER), R.id.setting_user_input_email));
		assertEquals("new@example.com", new UserHelper(run.app).getUserName(GW));
	}

	@Test
	public void gatewayPageShowsAndRenamesGateway() throws Exception {
		start(new GatewayStandIn(), false);
		click(page(MAIN), R.id.setting_gate_setting);
		// "gateway" is the name shown before any rename.
		assertEquals("gateway", text(page(GATEWAY), R.id.setting_input_gw_rename));
		click(page(GATEWAY), R.id.lay_setting_gw_rename);
		enter("Hall");
		assertEquals("Hall", text(page(GATEWAY), R.id.setting_input_gw_rename));
		assertEquals("Hall", new UserHelper(run.app).getGatewayName(GW));
	}

	@Test
	public void rebootAndResetAskFirst() throws Exception {
		start(new GatewayStandIn(), false);
		click(page(MAIN), R.id.setting_gate_setting);
		click(page(GATEWAY), R.id.btn_setting_gw_reboot_gw);
		Dialog ask = showingText(R.string.dialog_propmt_gw_reboot_gw_msg);
		press(ask, R.id.propmt_dialog_btnCancel);
		// Gives a queued command time to reach the gateway, so the missing command 21 shows that
		// Cancel sent nothing.
		AppRun.idleFor(600);
		assertFalse(ask.isShowing());
		assertFalse(run.standIn.commandsReceived().contains(21));

		click(page(GATEWAY), R.id.btn_setting_gw_reboot_gw);
		press(showingText(R.string.dialog_propmt_gw_reboot_gw_msg), R.id.propmt_dialog_btnOk);
		AppRun.until("the reboot", 5000, () -> run.standIn.commandsReceived().contains(21));
		// A reboot keeps the user at the gateway; the reset below removes it.
		assertTrue(run.standIn.hasUser(AppRun.USER));

		click(page(GATEWAY), R.id.btn_setting_gw_reset_gw);
		press(showingText(R.string.dialog_propmt_gw_reset_gw_msg), R.id.propmt_dialog_btnOk);
		AppRun.until("the reset", 5000, () -> !run.standIn.hasUser(AppRun.USER));
	}

	@Test
	public void alarmSoundSwitchTurnsSoundOffAndOn() throws Exception {
		start(new GatewayStandIn(), false);
		click(page(MAIN), R.id.setting_gate_setting);
		View sound = page(GATEWAY).findViewById(R.id.alarm_disable_switch);
		// The switch starts on: the first tap must turn the sound off at the gateway and the
		// second back on.
		for (boolean on : new boolean[] {false, true}) {
			long t = SystemClock.uptimeMillis();
			// A tap from a down and an up at the same point, 50 ms apart, timed from the current
			// uptime.
			sound.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
			sound.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
			AppRun.until("alarm sound " + on, 5000, () -> run.standIn.alarmSound() == on);
		}
	}

	/** The stored gateways' list; picks the one with this credential. */
	void deletePairing(String credential, int stored) {
		click(page(GATEWAY), R.id.btn_setting_gw_del_token_mobile);
		// The gateway picker is the shown AlertDialog that has a list view.
		AlertDialog list = (AlertDialog) shown(d -> d instanceof AlertDialog && ((AlertDialog) d).getListView() != null);
		GatewayListAdapter gateways = (GatewayListAdapter) list.getListView().getAdapter();
		// The list holds one entry per stored gateway.
		assertEquals(stored, gateways.getCount());
		int i = 0;
		// If the credential is absent, i runs past the end and getItem throws.
		while (!gateways.getItem(i).getGatewayid().equals(credential))
			i++;
		shadowOf(list).clickOnItem(i);
		// Picking a gateway shows the waiting dialog while the deletion runs.
		assertNotNull(showingText(R.string.txt_setting_gw_del_token_dg_waiting));
	}

	boolean stored(String credential) {
		// A credential with no stored user row gives an empty name.
		return !new UserHelper(run.app).getUserName(credential).isEmpty();
	}

	@Test
	public void deletePairingWithoutCloudShowsFailure() throws Exception {
		GatewayStandIn standIn = new GatewayStandIn();
		// With this port the deletion is expected to fail; stop() also skips its version-check
		// wait for it.
		standIn.cloudPort = 9251;
		start(standIn, false);
		click(page(MAIN), R.id.setting_gate_setting);
		deletePairing(GW, 1);
		AppRun.until("the failure dialog", 10000, () -> showingText(R.string.del_token_failed) != null);
		// The failure replaces the waiting dialog, and the pairing stays stored.
		assertNull(showingText(R.string.txt_setting_gw_del_token_dg_waiting));
		assertTrue(stored(GW));
	}

	/** Two stored gateways; deleting the other's pairing keeps the current credential (mended). */
	@Test
	public void deletePairingListsGatewaysAndDeletesThePickedOne() throws Exception {
		start(new GatewayStandIn(), false);
		// Adds a second user row straight into the app's database, so the picker lists two
		// gateways.
		SQLiteDatabase db = new SMDBOpenHelper(run.app, "smarthome.db", null, 2).getWritableDatabase();
		db.execSQL("insert into tbl_users(username,password,credential) values(?,?,?)",
				new Object[] {"other@example.com", "0a0b0c0d0e0f", OTHER});
		db.close();
		// The version check pairs the app with the cloud; waiting for its preference makes
		// pairingCount 1 before any deletion.
		AppRun.until("the version check's cloud pairing", 20000, () -> pref("cloudversion") != null);
		assertEquals(1, run.standIn.pairingCount());
		click(page(MAIN), R.id.setting_gate_setting);
		for (String gw : new String[] {OTHER, GW}) {
			// OTHER goes first with two gateways stored, then GW with one; == compares the same
			// constants, so it tells the two rounds apart.
			deletePairing(gw, gw == OTHER ? 2 : 1);
			AppRun.until("the pairing deleted", 10000, () -> !stored(gw)
					&& showingText(R.string.txt_setting_gw_del_token_dg_waiting) == null);
			// Deleting the other gateway keeps the current credential in Global; deleting the
			// current one clears it.
			assertEquals(gw == OTHER, Global.getInstance().Credential != null);
		}
		assertNull(showingText(R.string.del_token_failed));
		// Both deletions reached the cloud, which ends with no pairing.
		assertEquals(0, run.standIn.pairingCount());
	}

	/** The ring's progress (it has no getter). */
	static int progress(View bar) {
		try {
			// Reads the private field by reflection; a renamed field fails the test with an
			// AssertionError.
			Field f = RoundProgressBar.class.getDeclaredField("progress");
			f.setAccessible(true);
			return f.getInt(bar);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void newerFirmwareIsOfferedIgnoredAndUpdatedToTheEnd() throws Exception {
		start(new GatewayStandIn(), true);
		// The offer comes from the version check after start, so it may take up to 30 s.
		AppRun.until("the update dialog", 30000, () -> showing(R.id.umeng_update_id_ok) != null);
		Dialog offer = showing(R.id.umeng_update_id_ok);
		assertEquals(main.getString(R.string.dialog_propmt_gw_update_version) + "2.1",
				text(decor(offer), R.id.umeng_update_content));
		assertEquals("V:2.1", text(page(GATEWAY), R.id.tv_setting_gw_update_value));
		// A newer version also shows the settings tab's count badge and the gateway row's "new"
		// mark.
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab_setting_count).getVisibility());
		assertEquals(View.VISIBLE, page(MAIN).findViewById(R.id.setting_gate_setting_new).getVisibility());

		// Checking the box and then cancelling stores "0" under the ignore key.
		press(offer, R.id.umeng_update_id_check);
		press(offer, R.id.umeng_update_id_cancel);
		assertFalse(offer.isShowing());
		assertEquals("0", pref("igonreupdate"));

		click(page(MAIN), R.id.setting_gate_setting);
		// The gateway page's update row reopens the same offer dialog even after the ignore.
		click(page(GATEWAY), R.id.lay_setting_gw_update);
		assertTrue(offer.isShowing());
		press(offer, R.id.umeng_update_id_ok);
		AppRun.until("the progress dialog", 5000, () -> showing(R.id.roundProgressBar) != null);
		Dialog update = showing(R.id.roundProgressBar);
		View bar = update.findViewById(R.id.roundProgressBar);
		boolean restart = false;
		try {
			// The ring counts pages sent: above 0 after the first page, below 16 while sending, 16
			// at the end.
			AppRun.until("the first pages", 10000, () -> progress(bar) > 0);
			assertTrue(progress(bar) < 16);
			AppRun.until("the success text", 10000, () -> main.getString(R.string.dialog_propmt_gw_update_success)
					.equals(text(decor(update), R.id.txtUpdateMsg)));
			assertEquals(16, progress(bar));
			assertTrue(restart = takeRestart(bar));
			assertTrue(update.isShowing());
			// The gateway reports the new version once the last page is in.
			assertEquals("2.1", run.standIn.gatewayVersion());
		} finally {
			// Stops the run and, if takeRestart has not yet done so, removes the pending restart
			// message so System.exit is never reached.
			run.stop();
			if (!restart)
				takeRestart(bar);
		}
	}

	/**
	 * After the last page the app posts 0x1238 (success text) and, ten seconds on, 0x1237, which
	 * restarts it with System.exit: the looper is not idled meanwhile, and 0x1237 is taken out unrun.
	 */
	boolean takeRestart(View bar) throws InterruptedException {
		// Polls at most 400 × 50 ms, i.e. 20 s, while the ring stays at 16 and the message is not
		// yet posted; sleeping does not idle the looper.
		for (int i = 0; i < 400 && progress(bar) == 16 && !main.myHandler.hasMessages(0x1237); i++)
			Thread.sleep(50);
		boolean posted = main.myHandler.hasMessages(0x1237);
		main.myHandler.removeMessages(0x1237);
		return posted;
	}

	@Test
	public void noNewerFirmwareShowsNoUpdateDialog() throws Exception {
		start(new GatewayStandIn(), false);
		// "2.0" stored as the cloud version means the check ended with nothing newer.
		AppRun.until("the version check", 20000, () -> "2.0".equals(pref("cloudversion")));
		AppRun.idleFor(300);
		assertNull(showing(R.id.umeng_update_id_ok));
		// With nothing newer, the badge stays gone and the update row shows the no-update prompt.
		assertEquals(View.GONE, main.findViewById(R.id.tab_setting_count).getVisibility());
		click(page(MAIN), R.id.setting_gate_setting);
		click(page(GATEWAY), R.id.lay_setting_gw_update);
		Dialog none = showingText(R.string.dialog_propmt_app_no_update_msg);
		press(none, R.id.propmt_dialog_btnOk);
		assertFalse(none.isShowing());
	}

	@Test
	public void cloudPageShowsAndChangesAddress() throws Exception {
		start(new GatewayStandIn(), false);
		click(page(MAIN), R.id.setting_cloud_setting);
		assertEquals("127.0.0.1", text(page(CLOUD), R.id.tv_setting_gw_update_value));
		click(page(CLOUD), R.id.lay_setting_cloud_address);
		// A host name is not accepted: only an IP address passes, and the stored address stays
		// 127.0.0.1.
		enter("cloud.example");
		press(showingText(R.string.dialog_input_invalid_ip_prmpt), R.id.propmt_dialog_btnCancel);
		assertEquals("127.0.0.1", new CloudHelper(run.app).getIpAddress());
		click(page(CLOUD), R.id.lay_setting_cloud_address);
		enter("127.0.0.7");
		assertEquals("127.0.0.7", text(page(CLOUD), R.id.tv_setting_gw_update_value));
		assertEquals("127.0.0.7", new CloudHelper(run.app).getIpAddress());
		// Reset asks first; the test only checks that OK closes the prompt.
		click(page(CLOUD), R.id.btn_setting_cloud_reset);
		Dialog ask = showingText(R.string.dialog_propmt_cloud_reset_title);
		press(ask, R.id.propmt_dialog_btnOk);
		assertFalse(ask.isShowing());
	}

	@Test
	public void appPageShowsAboutUninstallAndNotifyDialogs() throws Exception {
		start(new GatewayStandIn(), false);
		click(page(MAIN), R.id.setting_app_setting);
		click(page(APP), R.id.btn_setting_app_abort);
		Dialog about = showing(R.id.btn_dlg_build);
		assertEquals("Build r0+564M d4ca861", text(decor(about), R.id.btn_dlg_build));
		assertEquals("Date 09/28/2015", text(decor(about), R.id.btn_dlg_date));
		press(about, R.id.propmt_dialog_btnOk);
		assertFalse(about.isShowing());

		click(page(APP), R.id.btn_setting_app_uninstall);
		Dialog uninstall = showingText(R.string.dialog_propmt_uninstall_msg);
		press(uninstall, R.id.propmt_dialog_btnOk);
		assertFalse(uninstall.isShowing());

		click(page(APP), R.id.btn_setting_app_notify);
		Dialog notify = showing(R.id.btn_dialog_mobile_nofity);
		press(notify, R.id.propmt_dialog_btnCancel);
		assertFalse(notify.isShowing());
	}

	@Test
	public void searchNewDeviceShowsProgressThenNoDevice() throws Exception {
		start(new GatewayStandIn(), false);
		click(page(MAIN), R.id.setting_dev_setting);
		click(page(DEVICE), R.id.btn_setting_gw_search_new_dev);
		Dialog search = showingText(R.string.progressBar_search_new_device);
		// The progress dialog closes when the search ends and the no-device dialog replaces it.
		AppRun.until("the no-device dialog", 10000, () -> showingText(R.string.dialog_propmt_search_no_device) != null);
		assertFalse(search.isShowing());
		Dialog none = showingText(R.string.dialog_propmt_search_no_device);
		press(none, R.id.propmt_dialog_btnOk);
		assertFalse(none.isShowing());
	}

	@Test
	public void faqOpensFromButtonAndSettingAndUpClosesIt() throws Exception {
		start(new GatewayStandIn(), false);
		main.findViewById(R.id.faq_quick_button).performClick();
		// startNext returns the activity the click started, or null if none was started.
		FaqListActivity faq = run.startNext(FaqListActivity.class);
		assertNotNull(faq);
		// The action bar shows the up arrow used at the end of the test.
		assertTrue((faq.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// Every question is listed; a tap on the second shows its answer under it, a second tap hides it.
		String[] questions = faq.getResources().getStringArray(R.array.faq_questions);
		String[] answers = faq.getResources().getStringArray(R.array.faq_answers);
		// The list is the only child of the content view.
		ExpandableListView list = (ExpandableListView) ((ViewGroup) faq.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(questions.length, list.getExpandableListAdapter().getGroupCount());
		for (int i = 0; i < questions.length; i++)
			assertEquals(questions[i], ((TextView) list.getExpandableListAdapter().getGroupView(i, false, null, list)).getText().toString());
		for (String shown : new String[] { answers[1], questions[2] }) {
			shadowOf(Looper.getMainLooper()).idle();
			// Flat position 1 is the second question; the first click puts its answer at position
			// 2, the second collapses it so question 3 is back there.
			list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(shown, ((TextView) list.getChildAt(2)).getText().toString());
		}
		ViewGroup bar = (ViewGroup) faq.findViewById(android.support.v7.appcompat.R.id.action_bar);
		View up = null;
		// The up arrow is taken to be the ImageButton among the action bar's children; the last
		// one found is used.
		for (int i = 0; i < bar.getChildCount(); i++)
			if (bar.getChildAt(i) instanceof ImageButton)
				up = bar.getChildAt(i);
		up.performClick();
		assertTrue(faq.isFinishing());

		click(page(MAIN), R.id.setting_faq_setting);
		// The settings page's FAQ row opens the same activity as the quick button.
		assertNotNull(run.startNext(FaqListActivity.class));
	}
}
