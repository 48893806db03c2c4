package com.belrobex.smarthome;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.belrobex.smarthome.db.CloudHelper;
import com.belrobex.smarthome.db.UserHelper;
import com.belrobex.smarthome.observers.TcpServiceManagerSubject;
import com.belrobex.smarthome.services.TcpService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.GatewayStandIn;

/**
 * Runs the app the way Android would, against the gateway and cloud stand-in: only the host's
 * part is done here (Wi-Fi as the active network, TcpService bound, the main looper idled).
 */
public class AppRun {
	public final GatewayStandIn standIn;
	public final Application app;
	public final TcpService service;
	public ActivityController<MainActivity> main;
	public static final String USER = "user@example.com";

	public AppRun(GatewayStandIn standIn) throws Exception {
		this.standIn = standIn;
		app = RuntimeEnvironment.getApplication();
		resetGlobal();
		Global.getInstance().setContext(app);
		((Initialization) app).tcp_service_manager_ = new TcpServiceManagerSubject();
		service = Robolectric.setupService(TcpService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TcpService.class),
				service.onBind(null));
		setNetwork(ConnectivityManager.TYPE_WIFI);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setBSSID("02:11:22:33:44:55");
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		CloudHelper cloud = new CloudHelper(app);
		cloud.updateData("127.0.0.1");
		cloud.Close();
		if (standIn != null)
			standIn.start();
	}

	/** Each run is a new process: the app's static state does not survive it. */
	static void resetGlobal() throws Exception {
		Field instance = Global.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Global.getInstance().setToken(null);
	}

	/** The active network: a ConnectivityManager type, or -1 for none. */
	public void setNetwork(int type) {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Launches MainActivity as Android launches the launcher activity. */
	public MainActivity launch() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		return main.get();
	}

	/**
	 * Launches the app and lets it run until its first real screen: the e-mail form on a first
	 * start, the main tabs when a user is stored.
	 */
	public Activity firstScreen() {
		MainActivity activity = launch();
		final Activity[] shown = new Activity[1];
		until("the first screen", 20000, () -> {
			if (activity.findViewById(R.id.gateway_email_send).isShown())
				shown[0] = activity;
			else
				shown[0] = startNext(tab_activity.class);
			return shown[0] != null;
		});
		return shown[0];
	}

	/** A user stored by an earlier registration, known to the stand-in too. */
	public void storeUser() {
		UserHelper users = new UserHelper(app);
		users.InsertUserInfo(USER, "010203040506", "0a1b2c3d4e5f60718293a4b5");
		users.Close();
		standIn.addUser(USER, new byte[] {1, 2, 3, 4, 5, 6});
	}

	/** With a stored user, the start goes straight to the main screen. */
	public tab_activity mainScreen() {
		storeUser();
		return (tab_activity) firstScreen();
	}

	/** Idles the main looper until the condition holds. */
	public static void until(String what, long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Idles the main looper for a while. */
	public static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that the app asked for last, as Android would; null when none. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T startNext(Class<T> type) {
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName()))
				return Robolectric.buildActivity(type, next).setup().get();
		}
		return null;
	}

	/** Waits until the app asks for the activity, then starts it. */
	public <T extends Activity> T awaitStart(Class<T> type, long millis) {
		final Object[] found = new Object[1];
		until(type.getSimpleName() + " to start", millis, () -> (found[0] = startNext(type)) != null);
		return type.cast(found[0]);
	}

	/** Stops the app's connection first, then the stand-in (else the app connects to it again). */
	public void stop() {
		try {
			service.getTcpWorkerThreadSubject().stop();
		} catch (Exception e) {
			// nothing was started
		}
		if (standIn != null)
			standIn.stop();
	}
}
