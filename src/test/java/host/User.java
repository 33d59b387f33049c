/*
 * Test helpers that act through the UI as a user would. logIn fills and submits the login form,
 * waits on the looper for the app to request an activity, and starts it. dialogWith polls for a
 * showing dialog, and the text helpers read TextViews by id. They need a server already routed,
 * for example by AppHost.server().
 */
package host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.bradaza.LoginCar;
import com.example.bradaza.MainTabActivity;
import com.example.bradaza.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What a user does and reads in the tests: logs in on the login screen, finds a dialog, reads the text of a view. */
public final class User {
	private User() {
	}

	/** Logs in on LoginCar with a phone number or plate and a password; returns the main tabs the app then opens. */
	public static MainTabActivity logIn(String name, String password) throws Exception {
		LoginCar login = Robolectric.buildActivity(LoginCar.class).setup().get();
		((EditText) login.findViewById(R.id.et_number)).setText(name);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// Fails the test if nothing is requested within 15 s. Peeking leaves the intent queued, so
		// startNext can still take it.
		assertTrue(AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 15000));
		// Throws ClassCastException if the activity started first is not MainTabActivity.
		return (MainTabActivity) AppHost.startNext();
	}

	/** The latest dialog, once it shows a view with this id. */
	public static Dialog dialogWith(int id) {
		// A lambda cannot assign a local variable, so the found dialog is kept in this one-element
		// array for the return.
		Dialog[] d = new Dialog[1];
		assertTrue(AppHost.waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing() && d[0].findViewById(id) != null,
				15000));
		return d[0];
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
