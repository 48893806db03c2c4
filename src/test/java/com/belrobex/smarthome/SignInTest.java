/*
 * Drives MainActivity under Robolectric through registration, start-up without a gateway or
 * network, and sign-in through the cloud, with a GatewayStandIn answering on the loopback address.
 * Each test builds its own AppRun around a new GatewayStandIn and keeps it in run so stop can end
 * it. It then acts on views by id and checks three things: the command ids the GatewayStandIn
 * recorded, the rows the app wrote through its database helpers, and the fields it set on Global.
 */
package com.belrobex.smarthome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import com.belrobex.smarthome.db.CloudHelper;
import com.belrobex.smarthome.db.SettingsHelper;
import com.belrobex.smarthome.db.UserHelper;
import com.belrobex.smarthome.model.GatewayInfoModel;
import com.belrobex.smarthome.utils.Convert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.List;

import standin.GatewayStandIn;

/** Start and sign-in (MainActivity) against the gateway and cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	/**
	 * Command ids as GatewayStandIn records them in commandsReceived. CONCATENATED is recorded for
	 * a wrapping frame before the wrapped command itself is recorded.
	 */
	static final int CHECK_USER = 20, CID = 17, CREDENTIAL = 16, USER_GM = 18, DEVICE_INFO = 0x18,
			USER_MC = 0x203, TOKEN = 0x204, CONCATENATED = 0xe000;
	/**
	 * CRED is the hex of the 12 credential bytes GatewayStandIn sends in reply to
	 * GatewayCredentialReq, so a registered user's gatewayid must equal it. CRED2 differs only in
	 * its last digit and names a second gateway.
	 */
	static final String CRED = "0a1b2c3d4e5f60718293a4b5", CRED2 = "0a1b2c3d4e5f60718293a4b6";
	AppRun run;

	/** A discovery round left running by an earlier test still holds the UDP port for a while. */
	@Before
	public void udpPortFree() throws Exception {
		// Up to 200 tries 100 ms apart, about 20 seconds. The first bind that succeeds returns at
		// once, and try-with-resources closes the probe so the port is free again. If every try
		// fails, the loop ends and the test runs anyway.
		for (int i = 0; i < 200; i++)
			try (DatagramSocket s = new DatagramSocket(4156)) {
				return;
			} catch (SocketException e) {
				Thread.sleep(100);
			}
	}

	/**
	 * run is still null when the test failed before AppRun was built, hence the check.
	 */
	@After
	public void stop() {
		if (run != null)
			run.stop();
	}

	// ---- helpers ----

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static Dialog showing() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed dialog stays the latest dialog, so only one that is still showing counts;
		// null means none is up.
		return d != null && d.isShowing() ? d : null;
	}

	List<Integer> received() {
		return run.standIn.commandsReceived();
	}

	/**
	 * Each call opens and closes its own UserHelper, so every assertion reads the table afresh.
	 */
	List<GatewayInfoModel> users() {
		UserHelper users = new UserHelper(run.app);
		List<GatewayInfoModel> all = users.getAllUserInfo();
		users.Close();
		return all;
	}

	String cloudIp() {
		CloudHelper cloud = new CloudHelper(run.app);
		String ip = cloud.getIpAddress();
		cloud.Close();
		return ip;
	}

	/** The stand-in strips the token's 0xff padding, and with it a last 0xff byte of the token. */
	boolean cloudHasToken() {
		String token = Global.getInstance().getToken();
		// Example: if GatewayStandIn stored "…a0" for a token ending in an ff byte, the regex
		// turns the app's "…a0ff" into the same string before the lookup. A null token counts as
		// absent.
		return token != null && run.standIn.pushTokens().contains(token.replaceAll("(ff)+$", ""));
	}

	/** A stand-in that does not announce: the app's discovery round finds no gateway. */
	static GatewayStandIn silent() {
		GatewayStandIn s = new GatewayStandIn();
		// announceLoop checks this flag on every round, so while it is off no announce frame is
		// sent.
		s.setAnnouncing(false);
		return s;
	}

	/**
	 * A gateway stored as a registration on this Wi-Fi stores it: its tbl_users row and the
	 * firstStartup setting, kept per access point.
	 */
	void storeGateway(String user, String pwd, String cred) {
		UserHelper users = new UserHelper(run.app);
		users.InsertUserInfo(user, pwd, cred);
		users.Close();
		SettingsHelper settings = new SettingsHelper();
		settings.setIsFirstStartup(false);
		settings.close();
	}

	MainActivity emailForm() {
		Activity first = run.firstScreen();
		// The instanceof assertion guards the cast, so a wrong first screen fails as an assertion
		// instead of a ClassCastException.
		assertTrue(first instanceof MainActivity);
		return (MainActivity) first;
	}

	// ---- register ----

	@Test
	public void newUserRegistersOpensMainScreenStoresUserAndSendsPushTokenToCloud() throws Exception {
		// With no users stored, GatewayStandIn answers CheckUserName with seven zero bytes, its
		// reply for an unknown name.
		run = new AppRun(new GatewayStandIn());
		MainActivity main = emailForm();
		type(main, R.id.user_email_address, "new@example.com");
		click(main, R.id.btn_send_email);
		// The 6-byte password is read right after the click, before the main screen opens, and is
		// later compared as 12 hex digits with the stored row.
		byte[] pwd = Global.getInstance().Password;
		assertEquals(6, pwd.length);
		run.awaitStart(tab_activity.class, 10000);
		assertTrue(main.isFinishing());
		// containsAll ignores order and repeats, so the five ids may arrive in any order and more
		// than once.
		AppRun.until("first-start commands and the stored user", 15000, () -> received().containsAll(
				Arrays.asList(CHECK_USER, CID, CREDENTIAL, USER_GM, DEVICE_INFO)) && users() != null);
		assertEquals(1, users().size());
		assertEquals("new@example.com", users().get(0).getUserName());
		assertEquals(Convert.byteToHexString(pwd), users().get(0).getPwd());
		assertEquals(CRED, users().get(0).getGatewayid());
		assertTrue(run.standIn.hasUser("new@example.com"));
		// push: after a first registration, credential and token on a connection of its own to the cloud
		AppRun.until("credential and push token at the cloud", 15000, this::cloudHasToken);
		// UserCredentialMc adds a pairing only for a new user/credential key, so a count of one
		// means a single distinct pair reached the cloud.
		assertEquals(1, run.standIn.pairingCount());
		assertTrue(received().contains(USER_MC));
	}

	@Test
	public void existingUserContinueTakesReturnedPassword() throws Exception {
		run = new AppRun(new GatewayStandIn());
		// Preloading the user makes CheckUserName reply with flag 1 followed by these six bytes,
		// which is what brings up the dialog the test waits for.
		run.standIn.addUser(AppRun.USER, new byte[] {1, 2, 3, 4, 5, 6});
		MainActivity main = emailForm();
		type(main, R.id.user_email_address, AppRun.USER);
		click(main, R.id.btn_send_email);
		AppRun.until("the continue/disable dialog", 10000, () -> showing() != null);
		showing().findViewById(R.id.btn_dialog_continue).performClick();
		// Continue adopts the password GatewayStandIn returned; as hex it becomes "010203040506".
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, Global.getInstance().Password);
		run.awaitStart(tab_activity.class, 10000);
		AppRun.until("the stored user", 15000, () -> users() != null);
		assertEquals("010203040506", users().get(0).getPwd());
	}

	@Test
	public void existingUserDisableKeepsNewPassword() throws Exception {
		run = new AppRun(new GatewayStandIn());
		run.standIn.addUser(AppRun.USER, new byte[] {1, 2, 3, 4, 5, 6});
		MainActivity main = emailForm();
		type(main, R.id.user_email_address, AppRun.USER);
		click(main, R.id.btn_send_email);
		// Captured right after the click, so it is the password the app made for this attempt.
		byte[] pwd = Global.getInstance().Password;
		AppRun.until("the continue/disable dialog", 10000, () -> showing() != null);
		showing().findViewById(R.id.btn_dialog_disable).performClick();
		run.awaitStart(tab_activity.class, 10000);
		AppRun.until("the stored user", 15000, () -> users() != null);
		assertEquals(Convert.byteToHexString(pwd), users().get(0).getPwd());
		// The stored value must be this install's password, not the one the gateway returned for
		// the user.
		assertNotEquals("010203040506", users().get(0).getPwd());
	}

	@Test
	public void emptyOrMalformedEmailShowsWrongDialogAndSendsNothing() throws Exception {
		run = new AppRun(new GatewayStandIn());
		MainActivity main = emailForm();
		// An empty address, one with nothing after the at sign and one with no at sign must each
		// be refused. Each dialog is dismissed so the next click starts clean.
		for (String address : new String[] {"", "user@", "no address"}) {
			type(main, R.id.user_email_address, address);
			click(main, R.id.btn_send_email);
			Dialog wrong = showing();
			// There is no wait here: the refusal dialog must already be up when performClick
			// returns. The address names the failing case in the message.
			assertTrue(address, wrong != null && wrong.findViewById(R.id.propmt_dialog_btnOk) != null);
			wrong.findViewById(R.id.propmt_dialog_btnOk).performClick();
			assertNull(showing());
		}
		// Idling first gives any stray request time to reach GatewayStandIn before checking that
		// CheckUserName never arrived. A null startNext shows the main screen was never opened.
		AppRun.idleFor(500);
		assertFalse(received().contains(CHECK_USER));
		assertNull(run.startNext(tab_activity.class));
	}

	// ---- start without a gateway or network ----

	@Test
	public void gatewayRefusesUntilConnectButtonThenOkConnects() throws Exception {
		// true keeps the gateway port closed. pressConnectButton opens it only while running and
		// not yet listening, so it is pressed before conn_ok to let the retry find the port.
		run = new AppRun(new GatewayStandIn(true));
		MainActivity main = run.launch();
		AppRun.until("the connect-button prompt", 20000, () -> shown(main, R.id.gateway_conn_prompt));
		run.standIn.pressConnectButton();
		click(main, R.id.conn_ok);
		AppRun.until("the e-mail form", 20000, () -> shown(main, R.id.gateway_email_send));
		assertFalse(shown(main, R.id.gateway_conn_prompt));
	}

	@Test
	public void noBroadcastSearchAgainFindsGatewayAndTalksToItAsGateway() throws Exception {
		run = new AppRun(silent());
		MainActivity main = run.launch();
		AppRun.until("the search-again prompt", 30000, () -> shown(main, R.id.gateway_again_search_info));
		// setAnnouncing wakes announceLoop through announceLock, so an announce goes out at once
		// instead of after the one-second wait.
		run.standIn.setAnnouncing(true);
		click(main, R.id.btn_again_search_yes);
		AppRun.until("the e-mail form", 30000, () -> shown(main, R.id.gateway_email_send));
		// A gateway found by discovery must give a direct gateway link, not the cloud, and CIDReq
		// must then arrive on that link.
		assertEquals(ConnectionType.GATEWAY, Global.getInstance().getConnectionType());
		AppRun.until("CIDReq on the gateway link", 5000, () -> received().contains(CID));
	}

	@Test
	public void discoveryPortTakenShowsSearchAgain() throws Exception {
		run = new AppRun(new GatewayStandIn());
		// The test holds UDP port 4156 for the whole launch and releases it when the try ends, so
		// the next test's udpPortFree does not wait on it.
		try (DatagramSocket taken = new DatagramSocket(4156)) {
			MainActivity main = run.launch();
			AppRun.until("the search-again prompt", 10000, () -> shown(main, R.id.gateway_again_search_info));
		}
	}

	/** What exit does before the process ends: the gateway link closes and the service is unbound. */
	@Test
	public void exitClosesTheGatewayLinkAndUnbindsTheService() throws Exception {
		run = new AppRun(new GatewayStandIn());
		emailForm();
		((Initialization) run.app).getTcpServiceManager().stop();
		// A link leaves connections() only when its serve loop ends on the closed socket, so zero
		// shows the app closed its side.
		AppRun.until("the link closed at the gateway", 5000, () -> run.standIn.connections() == 0);
		assertEquals(1, shadowOf(run.app).getUnboundServiceConnections().size());
	}

	@Test
	public void noNetworkTryAgainStartsOver() throws Exception {
		run = new AppRun(new GatewayStandIn());
		// The network type is set to -1 before launch. TYPE_WIFI is restored before Try again,
		// which must then carry start-up through to the e-mail form.
		run.setNetwork(-1);
		MainActivity main = run.launch();
		AppRun.until("the try-again prompt", 10000, () -> shown(main, R.id.network_disable_propmt));
		run.setNetwork(ConnectivityManager.TYPE_WIFI);
		click(main, R.id.btn_net_conn_tryAgain_yes);
		AppRun.until("the e-mail form", 30000, () -> shown(main, R.id.gateway_email_send));
		assertFalse(shown(main, R.id.network_disable_propmt));
	}

	// ---- cloud ----

	@Test
	public void cloudOneStoredGatewayOpensMainScreenOnceAndSendsPushTokenOnTheLink() throws Exception {
		// With no announce, discovery finds no gateway, so the stored registration is what leads
		// to a cloud connection.
		run = new AppRun(silent());
		storeGateway(AppRun.USER, "010203040506", CRED);
		run.launch();
		run.awaitStart(tab_activity.class, 30000);
		assertEquals(ConnectionType.CLOUD, Global.getInstance().getConnectionType());
		AppRun.until("credential and push token at the cloud", 10000, this::cloudHasToken);
		// GatewayStandIn records 0xe000 only for a frame of at least 104 bytes: 8 header, 82 bytes
		// of user name, password and credential, and an inner frame.
		AppRun.until("commands wrapped for the cloud", 10000, () -> received().contains(CONCATENATED));
		assertEquals(1, run.standIn.pairingCount());
		// A null startNext means no second start of the main screen is queued, so it opened once.
		assertNull(run.startNext(tab_activity.class));
	}

	@Test
	public void cloudSeveralStoredGatewaysAreListedAndTapConnectsTheChosen() throws Exception {
		run = new AppRun(silent());
		storeGateway("first@example.com", "010203040506", CRED);
		storeGateway("second@example.com", "0a0b0c0d0e0f", CRED2);
		MainActivity main = run.launch();
		ListView list = main.findViewById(R.id.gateway_lst);
		AppRun.until("the gateway list", 30000, () -> shown(main, R.id.gateway_lst_lay) && list.getCount() == 2);
		// performItemClick needs a row view. getView builds one for position 1, the second stored
		// gateway, which is passed as both position and id.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		run.awaitStart(tab_activity.class, 10000);
		assertEquals(CRED2, Global.getInstance().getGatewayId());
		assertEquals("second@example.com", Convert.byteToString(Global.getInstance().UserName));
		// Bytes 10 to 15 give the hex "0a0b0c0d0e0f" that was stored for the second row.
		assertEquals("0a0b0c0d0e0f", Convert.byteToHexString(Global.getInstance().Password));
		AppRun.until("credential and push token at the cloud", 10000, this::cloudHasToken);
	}

	@Test
	public void cloudRefusedShowsAddressFormThatRefusesNonIpAndStoresAndUsesIp() throws Exception {
		run = new AppRun(silent());
		CloudHelper cloud = new CloudHelper(run.app);
		cloud.updateData("127.0.0.2");	// nothing listens there
		cloud.Close();
		storeGateway(AppRun.USER, "010203040506", CRED);
		MainActivity main = run.launch();
		AppRun.until("the cloud address form", 30000, () -> shown(main, R.id.cloud_conn));
		// A host name must be refused: the form stays up and the stored address keeps 127.0.0.2.
		type(main, R.id.mainpage_input_conn_ip_edit, "cloud.example");
		click(main, R.id.btn_conn_cloud_yes);
		assertTrue(shown(main, R.id.cloud_conn));
		assertEquals("127.0.0.2", cloudIp());
		type(main, R.id.mainpage_input_conn_ip_edit, "127.0.0.1");
		click(main, R.id.btn_conn_cloud_yes);
		assertEquals("127.0.0.1", cloudIp());
		run.awaitStart(tab_activity.class, 20000);
		AppRun.until("commands wrapped for the cloud", 10000, () -> received().contains(CONCATENATED));
	}
}
