package host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.bradaza.LoginCar;
import com.example.bradaza.MainTabActivity;
import com.example.bradaza.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What a user does and reads in the tests: logs in on the login screen, reads the text of a view. */
public final class User {
	private User() {
	}

	/** Logs in on LoginCar with a phone number or plate and a password; returns the main tabs the app then opens. */
	public static MainTabActivity logIn(String name, String password) throws Exception {
		LoginCar login = Robolectric.buildActivity(LoginCar.class).setup().get();
		((EditText) login.findViewById(R.id.et_number)).setText(name);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 15000));
		return (MainTabActivity) AppHost.startNext();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
