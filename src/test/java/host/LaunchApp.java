/*
 * Drives the app as a manual session rather than a check, and asserts nothing. Each round idles
 * 1.5 s, adopts any activity the app asked to start, and prints and screenshots the screen when it
 * changed. It then tries only the first pending tap, so taps happen in the given order and at most
 * one per round. The loop ends only when app.seconds have passed.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.example.bradaza.Splash;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from its launcher (Splash) as the device would, against the stand-in server named by -Dapp.server=host:port,
 * lets the screens run, prints what each screen that comes up shows and saves a screenshot of it in target/screens.
 * -Dapp.taps=id1,id2 are the user's taps: each is made once a view with that id shows ("screen": a tap in the middle of the
 * screen). -Dapp.seconds: how long it runs.
 * Not part of the test suite (the README's start command runs it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		// app.server must be host:port. A value without a colon makes server[1] throw.
		String[] server = System.getProperty("app.server", "127.0.0.1:8099").split(":");
		AppHost.route(server[0], Integer.parseInt(server[1]));
		AppHost.device();
		List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("app.taps", "").split(",")));
		// An unset app.taps splits into a single empty string; removing it leaves the list empty.
		taps.remove("");
		long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("app.seconds", "20"));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity screen = Robolectric.buildActivity(Splash.class, launcher).setup().get();
		String last = show(screen);
		while (System.currentTimeMillis() < end) {
			AppHost.idle(1500);
			Activity next = AppHost.startNext();
			if (next != null) {
				screen = next;
			}
			// A screen is shown again when a new activity started or when its visible text
			// changed, for example after a server reply fills a list.
			if (next != null || !AppHost.text(screen).equals(last)) {
				last = show(screen);
			}
			// A tap whose view is not shown yet is kept at the head and retried next round, so the
			// taps after it wait.
			if (!taps.isEmpty() && tap(screen, taps.get(0))) {
				System.out.println("--- tap " + taps.remove(0));
			}
		}
	}

	/**
	 * Numbers the screenshots so their files sort in the order the screens came up.
	 */
	private int shown;

	private String show(Activity screen) throws Exception {
		String text = AppHost.text(screen);
		File png = new File("target/screens/" + (++shown) + "-" + screen.getClass().getSimpleName() + ".png");
		AppHost.screenshot(screen, png);
		System.out.println("=== screen " + shown + ": " + screen.getClass().getName() + " (" + png + ")\n" + text);
		return text;
	}

	/** The user's tap: in the middle of the screen, or on the view with that id once it shows. */
	private static boolean tap(Activity screen, String what) {
		View root = screen.getWindow().getDecorView();
		// "screen" needs no view: a down and an up 50 ms apart at the centre of the decor view,
		// dispatched through the activity as one tap.
		if (what.equals("screen")) {
			long t = SystemClock.uptimeMillis();
			float x = root.getWidth() / 2f, y = root.getHeight() / 2f;
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
			return true;
		}
		// getIdentifier gives 0 for an unknown name, which is treated as not shown. A misspelt id
		// is therefore retried until the time runs out.
		int id = screen.getResources().getIdentifier(what, "id", screen.getPackageName());
		View v = id == 0 ? null : root.findViewById(id);
		if (v == null || !v.isShown()) {
			return false;
		}
		v.performClick();
		return true;
	}
}
