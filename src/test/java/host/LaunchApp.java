package host;

import android.app.Activity;
import android.content.Intent;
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
		String[] server = System.getProperty("app.server", "127.0.0.1:8099").split(":");
		AppHost.route(server[0], Integer.parseInt(server[1]));
		AppHost.device();
		List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("app.taps", "").split(",")));
		taps.remove("");
		long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("app.seconds", "20"));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity screen = Robolectric.buildActivity(Splash.class, launcher).setup().get();
		int shown = 0;
		String last = null;
		Activity next = screen;
		while (System.currentTimeMillis() < end) {
			if (next != null) {
				screen = next;
			}
			String text = AppHost.text(screen);
			if (next != null || !text.equals(last)) {
				shown++;
				File png = new File("target/screens/" + shown + "-" + screen.getClass().getSimpleName() + ".png");
				AppHost.screenshot(screen, png);
				System.out.println("=== screen " + shown + ": " + screen.getClass().getName() + " (" + png + ")\n" + text);
				last = text;
			}
			if (!taps.isEmpty() && taps.get(0).equals("screen")) {
				System.out.println("--- tap " + taps.remove(0));
				View root = screen.getWindow().getDecorView();
				long t = android.os.SystemClock.uptimeMillis();
				float x = root.getWidth() / 2f, y = root.getHeight() / 2f;
				screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
				screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
			} else if (!taps.isEmpty()) {
				int id = screen.getResources().getIdentifier(taps.get(0), "id", screen.getPackageName());
				View v = id == 0 ? null : screen.getWindow().getDecorView().findViewById(id);
				if (v != null && v.isShown()) {
					System.out.println("--- tap " + taps.remove(0));
					v.performClick();
				}
			}
			AppHost.idle(1500);
			next = AppHost.startNext();
		}
	}
}
