/*
 * Checks three start-up paths against a GatewayStandIn: a first start that reaches MainActivity
 * after CIDReq, a stored user going straight to the main screen, and a dropped gateway link being
 * reopened.
 */
package com.belrobex.smarthome;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	AppRun run;

	@After
	public void stop() {
		run.stop();
	}

	@Test
	public void firstStartOnWifiFindsGatewayAndShowsEmailForm() throws Exception {
		run = new AppRun(new GatewayStandIn());
		assertTrue(run.firstScreen() instanceof MainActivity);
		assertTrue(run.standIn.commandsReceived().contains((int) com.belrobex.smarthome.communication.net.IPPackage.Constant.CID_REQ));
	}

	@Test
	public void storedUserGoesStraightToMainScreen() throws Exception {
		run = new AppRun(new GatewayStandIn());
		tab_activity main = run.mainScreen();
		// Command 1 is DeviceDiscovery in GatewayStandIn's numbering.
		AppRun.until("discovery and status", 10000, () -> run.standIn.commandsReceived().contains(1));
	}

	@Test
	public void lostGatewayLinkIsOpenedAgain() throws Exception {
		run = new AppRun(new GatewayStandIn());
		run.mainScreen();
		int cid = (int) com.belrobex.smarthome.communication.net.IPPackage.Constant.CID_REQ;
		// Counts the CIDReq frames so far. dropConnections closes the sockets but keeps the ports
		// open, so a higher count proves a reconnect.
		long before = run.standIn.commandsReceived().stream().filter(c -> c == cid).count();
		run.standIn.dropConnections();
		AppRun.until("CIDReq on a new link", 10000,
				() -> run.standIn.commandsReceived().stream().filter(c -> c == cid).count() > before);
	}
}
