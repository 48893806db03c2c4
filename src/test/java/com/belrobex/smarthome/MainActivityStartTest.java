/*
 * Launches MainActivity through Robolectric's full create, start and resume cycle, with no gateway
 * running. It then checks that the e-mail send view exists and that the latest dialog is showing
 * and contains the progress image.
 */
package com.belrobex.smarthome;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
	@Test
	public void startShowsStartupLayoutAndWaitDialog() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.gateway_email_send));
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		assertNotNull(wait.findViewById(R.id.progress_img));
	}
}
