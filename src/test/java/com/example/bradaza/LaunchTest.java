/*
 * Drives the app's launch path under Robolectric against the AppService and device that AppHost
 * supplies. Each test builds Splash or MainTabActivity, then follows whatever the app started
 * through AppHost.startNext. It reads the server's "installs" rows to see whether the launch
 * reported the device, keyed by the subscriber id that setUp gives the telephony shadow. One test
 * covers a first run through the guide pages. One presets the opened flag so Splash skips the
 * guide. One starts the tabs directly and checks tab switching and the side menu.
 */
package com.example.bradaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.welmerix.dataclass.MynowPoint;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appservice.AppService;
import host.AppHost;

/** Issue 2: the first launch, a later launch, and the main tabs with their side menu. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * install() matches the "installs" row's EqNo column against this same value, so the report
	 * can be found only if both agree.
	 */
	private static final String IMSI = "460001234567890";
	private AppService server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = AppHost.server();
		app = AppHost.device();
		// This is set before any test builds Splash, so the launch reads this subscriber id when
		// it reports the device.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(IMSI);
	}

	private Map<String, String> install() {
		// The store is read under its own monitor, as the other test code here does; the result
		// stays null until a report has arrived.
		synchronized (server.store) {
			return server.store.find("installs", "EqNo", IMSI);
		}
	}

	private Activity next() throws Exception {
		// A one-element array lets the lambda hand back the started activity, because locals
		// captured by a lambda must be effectively final.
		Activity[] next = new Activity[1];
		// Polls for up to 5000 ms until startNext yields an activity. A ClassNotFoundException is
		// wrapped as an AssertionError so it can fail the test from inside the lambda.
		AppHost.waitFor(() -> {
			try {
				return (next[0] = AppHost.startNext()) != null;
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}, 5000);
		return next[0];
	}

	private static void tap(Activity a) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point (100, 300), 50 ms apart, make one tap on the
		// activity's window.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	@Test
	public void firstLaunchReportsTheDeviceThenTheGuideEntersTheApp() throws Exception {
		Robolectric.buildActivity(Splash.class).setup();
		// Reporting runs in the background, so this waits up to 15 s; a first launch must then
		// record Count "1".
		assertTrue(AppHost.waitFor(() -> install() != null, 15000));
		assertEquals("1", install().get("Count"));
		Activity guide = next();
		assertTrue(guide instanceof UserguideActivity);
		View enter = guide.findViewById(R.id.turntoApp);
		assertFalse(enter.isShown());
		// The loop runs for pages 1, 2 and 3, giving three taps. Only after the last tap may the
		// enter view be shown.
		for (int page = 1; page < 4; page++) {
			tap(guide);
		}
		assertTrue(enter.isShown());
		enter.performClick();
		assertTrue(AppHost.startNext() instanceof MainTabActivity);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterLaunchWithoutLoginGoesStraightToTheTabs() throws Exception {
		// Presetting isopen marks the app as already opened. Splash then goes straight to the tabs
		// with no userid extra and sends no install report.
		app.getSharedPreferences("isfisttimeopen", 0).edit().putBoolean("isopen", true).commit();
		Robolectric.buildActivity(Splash.class).setup();
		Activity next = next();
		assertTrue(next instanceof MainTabActivity);
		assertNull(next.getIntent().getStringExtra("userid"));
		assertNull(install());
	}

	@Test
	public void mainTabsHostTheScreensTheMenuAndThePosition() throws Exception {
		// The empty userid stands for "not logged in". Tab 0 hosts VipMessage and receives the
		// phone as its "phonenumber" extra.
		Intent intent = new Intent(app, MainTabActivity.class).putExtra("phone", "13800000000").putExtra("userid", "");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
		assertTrue(main.getCurrentActivity() instanceof VipMessage);
		assertEquals("13800000000", main.getCurrentActivity().getIntent().getStringExtra("phonenumber"));
		// Setup of the tabs also raises the foreground flag, copies AppHost's position into
		// MynowPoint within 1e-6, and writes active=true.
		assertTrue(MainTabActivity.isForeground);
		assertEquals(AppHost.LAT, MynowPoint.getInstance().getLatitude(), 1e-6);
		assertEquals(AppHost.LNG, MynowPoint.getInstance().getLontitude(), 1e-6);
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("isactive", 0).getBoolean("active", false));

		main.setCurrentTab(2);
		assertTrue(main.getCurrentActivity() instanceof HomeTheseond);
		main.setCurrentTab(1);
		Activity shops = main.getCurrentActivity();
		assertTrue(shops instanceof InsertFirstpage);
		// setMenu returns "content" while the side menu is closed. Each click on iv_ortherinser
		// toggles it; after 200 ms the opened menu runs CustomOfmycar under the id "menu".
		assertEquals("content", main.setMenu());
		shops.findViewById(R.id.iv_ortherinser).performClick();
		AppHost.idle(200);
		assertNotEquals("content", main.setMenu());
		assertTrue(main.getLocalActivityManager().getActivity("menu") instanceof CustomOfmycar);
		assertTrue(main.findViewById(R.id.menu).isShown());
		shops.findViewById(R.id.iv_ortherinser).performClick();
		AppHost.idle(200);
		assertEquals("content", main.setMenu());

		// The plate is persisted under the key "nowmycarid" in the prefs file of the same name.
		main.SetMenuCardid("京A67890");
		assertEquals("京A67890", app.getSharedPreferences("nowmycarid", 0).getString("nowmycarid", ""));
	}
}
