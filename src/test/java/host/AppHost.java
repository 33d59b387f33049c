/*
 * Plays the device and network around the app in Robolectric tests. device() grants permissions
 * and fakes a location fix. server(), route() and offline() point the JVM's HTTP proxy properties
 * at a local port. idle() and waitFor() advance the main looper in small steps while real time
 * passes, so replies from background threads can be posted and run. startNext() turns a queued
 * start request into a live activity, and text() and screenshot() read what that activity shows.
 * The proxy properties are process-wide, so whichever of server(), route() or offline() ran last
 * decides where all later requests go.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import appservice.AppService;

/**
 * The host's part under Robolectric: the device (permissions granted at install, a GPS fix), the network route to the
 * stand-in server (the JVM proxy setting), time passing on the main looper, and starting the activities the app asks for.
 */
public class AppHost {
	/**
	 * The position that both providers report in device(), so tests can compare against it.
	 */
	public static final double LAT = 39.9042, LNG = 116.4074;
	/**
	 * Shared by every test in the JVM. It is created on the first server() call and reused
	 * afterwards, so its port stays the same between calls.
	 */
	private static AppService server;

	/** The stand-in server in this process (started once, its state put back to the seed on each call); the app's HTTP goes through it. */
	public static synchronized AppService server() throws Exception {
		if (server == null) {
			// Port 0 lets the OS pick a free port; port() then gives the one actually bound.
			server = AppService.start(0);
		} else {
			server.reset();
		}
		// Routing again on every call undoes an earlier offline() or a route() to another port.
		route("127.0.0.1", server.port());
		return server;
	}

	public static void route(String host, int port) {
		// An empty http.nonProxyHosts matters here: the JDK's default list bypasses the proxy for
		// localhost and 127.*, and the proxy is itself on 127.0.0.1.
		System.setProperty("http.proxyHost", host);
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("http.nonProxyHosts", "");
	}

	/** The network fails: the app's HTTP goes to a local port where nothing listens (route back with {@link #server()}'s port). */
	public static void offline() throws IOException {
		int port;
		// The socket is closed when the try block ends, so nothing listens on that port and
		// connections are refused, unless something else takes the port in the meantime.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		route("127.0.0.1", port);
	}

	/** What the device gives the app: the manifest's permissions and a position fix. */
	public static Application device() {
		Application app = RuntimeEnvironment.getApplication();
		// Granted up front so the app's permission checks pass without any prompt.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Both providers get the same fix, so the app finds a position from either one, whether it
		// reads the last known location or listens for updates.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location l = new Location(provider);
			l.setLatitude(LAT);
			l.setLongitude(LNG);
			// The current time makes the fix look fresh to code that rejects old locations.
			l.setTime(System.currentTimeMillis());
			shadowOf(lm).setProviderEnabled(provider, true);
			shadowOf(lm).setLastKnownLocation(provider, l);
			shadowOf(lm).simulateLocation(l);
		}
		return app;
	}

	/** Lets the main looper run, with its clock following real time, for ms milliseconds. */
	public static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		// The do-while always runs at least one step, even for ms of 0 or less. The loop is
		// bounded by wall time, not looper time. Each step moves the looper clock 50 ms and sleeps
		// 20 ms, so idle(1500) makes at most 75 steps (3.75 s of looper time), and fewer when
		// tasks are slow.
		do {
			step();
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the main looper until cond holds; false when ms pass first. */
	public static boolean waitFor(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		// cond is checked before the first step, so a condition that is already true returns at
		// once without running the looper. The deadline is only checked between steps, so the wait
		// can overrun ms by one step.
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			step();
		}
		return true;
	}

	private static void step() {
		// Runs the looper tasks due within the next 50 ms of its clock. The real sleep then gives
		// background threads time to post their results before the next step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller; the wait itself goes on.
			Thread.currentThread().interrupt();
		}
	}

	/** Starts the next activity the app asked for, as the system would; null when none was asked for. */
	@SuppressWarnings("unchecked")
	public static Activity startNext() throws ClassNotFoundException {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// getNextStartedActivity removes the intent from the queue. An intent without a component
		// is therefore dropped here and cannot be started later.
		if (next == null || next.getComponent() == null) {
			return null;
		}
		// The class must be on the test class path. The intent is passed along so the activity
		// sees its action and extras, and setup() takes it through create, start and resume.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** The texts a user sees on the screen, one line per view. */
	public static String text(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A view that is not VISIBLE (INVISIBLE or GONE) hides its whole subtree, so its children
		// are skipped too.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and EditTexts are TextViews, so their text is collected too. Empty ones add no
		// line. Lines come out depth-first in child order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** Draws the activity's window into a PNG file (needs the native graphics mode). */
	public static void screenshot(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		// Before layout the decor view measures 0 by 0, and createBitmap rejects zero sizes, so at
		// least a 1x1 image is drawn.
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bm));
		// The path must name a parent directory, since getParentFile() is null for a bare file
		// name. For PNG the quality argument of 100 has no effect, because the format is lossless.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
