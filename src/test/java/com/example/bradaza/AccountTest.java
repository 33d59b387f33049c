/*
 * Robolectric tests that drive the account screens through their real views against a local SOAP
 * service from AppHost, then check both the screens and the service's store. Each flow types into
 * fields and clicks buttons, waits up to a timeout for the asynchronous network result, and reads
 * toasts, started intents, shared preferences and stored rows. Helpers wrap the repeated steps:
 * logging in, consuming the started tabs intent, opening the next activity, and reading SMS codes,
 * users, sessions and push messages from the store. Reads of the store lock it because the service
 * writes from its own thread.
 */
package com.example.bradaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.welmerix.dataclass.NowCarID;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appservice.AppService;
import host.AppHost;

/** The account screens (log in, auto-login, register, forgotten password, log out, logged in elsewhere), as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private AppService server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Each test gets the service and device from AppHost; their state between tests is
		// whatever AppHost provides.
		server = AppHost.server();
		app = AppHost.device();
	}

	@Test
	public void phoneLoginLandsOnTheTabsLoggedIn() throws Exception {
		login("13800000000", "123456", false);
		MainTabActivity tabs = loggedIn();
		assertTrue(tabs.getCurrentActivity() instanceof VipMessage);
		SharedPreferences user = app.getSharedPreferences("touserid", 0);
		assertEquals("1001", user.getString("userid", ""));
		assertEquals("13800000000", user.getString("phonenumber", ""));
		assertEquals(NowCarID.getinstence().getUidata(), session("1001"));
	}

	@Test
	public void loginRefusesAWrongPasswordOrAnEmptyField() throws Exception {
		login("13800000000", "000000", false);
		assertTrue(AppHost.waitFor(() -> "手机号或密码不正确".equals(ShadowToast.getTextOfLatestToast()), 15000));
		login("京A12345", "000000", false);
		assertTrue(AppHost.waitFor(() -> "车牌号或密码不正确".equals(ShadowToast.getTextOfLatestToast()), 15000));
		LoginCar empty = login("", "123456", false);
		assertEquals("请输入车牌号/手机号登入", ((EditText) empty.findViewById(R.id.et_number)).getError().toString());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		assertEquals("", session("1001"));
	}

	@Test
	public void aFailedNetworkIsReportedAndLogsNoOneIn() throws Exception {
		AppHost.offline();
		login("13800000000", "123456", false);
		assertTrue(AppHost.waitFor(() -> "网络连接异常，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ForgetPassword forget = Robolectric.buildActivity(ForgetPassword.class).setup().get();
		((EditText) forget.findViewById(R.id.forget_phonenumber)).setText("13800000000");
		forget.findViewById(R.id.forget_commit).performClick();
		assertTrue(AppHost.waitFor(() -> "请检查网络连接...".equals(ShadowToast.getTextOfLatestToast()), 15000));

		// Routing back to the service port brings the network back, so a real login and a login on
		// another phone can set up the logged-in-elsewhere dialog. Cutting the network again then
		// checks that tapping log-in-again only shows the network toast.
		AppHost.route("127.0.0.1", server.port());
		login("13800000000", "123456", false);
		loggedIn();
		loginElsewhere("13800000000", "123456", "9999");
		AlertDialog again = elsewhere();
		AppHost.offline();
		ShadowToast.reset();
		again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(AppHost.waitFor(() -> "请检查网络连接...".equals(ShadowToast.getTextOfLatestToast()), 15000));
		// The idle gives any late activity start time to appear before the test asserts that none
		// did.
		AppHost.idle(300);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void plateLoginMatchesAnyOfTheUsersCars() throws Exception {
		login("京a67890", "123456", false);
		Intent in = started();
		assertEquals("1001", in.getStringExtra("userid"));
		assertEquals("GetInfoByCarID", in.getStringExtra("types"));
		assertEquals("13800000000", in.getStringExtra("phone"));
	}

	@Test
	public void rememberedLoginFillsThePasswordAndAutoLoginLogsInSilentlyNextTime() throws Exception {
		login("13900000000", "654321", false);
		started();
		LoginCar manual = Robolectric.buildActivity(LoginCar.class).setup().get();
		((EditText) manual.findViewById(R.id.et_number)).setText("13900000000");
		assertEquals("654321", ((EditText) manual.findViewById(R.id.et_password)).getText().toString());
		AppHost.idle(300);
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		LoginCar filled = Robolectric.buildActivity(LoginCar.class, new Intent(app, LoginCar.class).putExtra("number", "1")
				.putExtra("phonenumber", "13700000000").putExtra("pass", "abc123")).setup().get();
		assertEquals("13700000000", ((EditText) filled.findViewById(R.id.et_number)).getText().toString());
		assertEquals("abc123", ((EditText) filled.findViewById(R.id.et_password)).getText().toString());

		((CheckBox) manual.findViewById(R.id.cb_autoLogin)).setChecked(true);
		manual.findViewById(R.id.btn_login).performClick();
		loggedIn();
		Robolectric.buildActivity(LoginCar.class).setup();
		assertEquals("1002", started().getStringExtra("userid"));
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertEquals("1002", started().getStringExtra("userid"));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void registerThenLogInWithTheNewAccount() throws Exception {
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		((EditText) register.findViewById(R.id.autoCompleteTextView1)).setText("13700000000");
		((EditText) register.findViewById(R.id.carid)).setText("京c11111");
		register.findViewById(R.id.getphonecode).performClick();
		Activity phone = next(RegistPhone.class);
		((EditText) phone.findViewById(R.id.surecode)).setText(sms("13700000000", "11495"));
		phone.findViewById(R.id.nextbutton).performClick();
		Activity password = next(RegistPassword.class);
		((EditText) password.findViewById(R.id.password)).setText("abc123");
		((EditText) password.findViewById(R.id.surepassword)).setText("abc123");
		password.findViewById(R.id.submit).performClick();
		assertTrue(AppHost.waitFor(() -> user("13700000000") != null, 15000));
		Map<String, String> user = user("13700000000");
		assertEquals("京C11111", user.get("carid"));
		assertEquals(user.get("AppUnitInfID"), started().getStringExtra("userid"));
		AppHost.idle(500);
		assertNull(shadowOf(app).getNextStartedActivity());

		login("13700000000", "abc123", false);
		Intent in = started();
		assertEquals(user.get("AppUnitInfID"), in.getStringExtra("userid"));
	}

	@Test
	public void registrationRefusesTakenPhoneTakenPlateAndAWrongCode() throws Exception {
		assertEquals("该手机已被注册", registerRefused("13800000000", "京C22222"));
		assertEquals("该车牌已被注册", registerRefused("13700000000", "京A67890"));
		assertEquals("该手机和车牌已被注册", registerRefused("13800000000", "京B54321"));
		assertEquals("请输入车牌号码", registerRefused("13700000000", "京"));
		assertEquals("请输入正确的车牌号", registerRefused("13700000000", "wj1"));

		Register register = Robolectric.buildActivity(Register.class).setup().get();
		((EditText) register.findViewById(R.id.autoCompleteTextView1)).setText("13700000000");
		((EditText) register.findViewById(R.id.carid)).setText("京C22222");
		register.findViewById(R.id.getphonecode).performClick();
		Activity phone = next(RegistPhone.class);
		((EditText) phone.findViewById(R.id.surecode)).setText(sms("13700000000", "11495") + "0");
		phone.findViewById(R.id.nextbutton).performClick();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void forgottenPasswordIsResetAndOnlyTheNewOneLogsIn() throws Exception {
		ForgetPassword forget = Robolectric.buildActivity(ForgetPassword.class).setup().get();
		((EditText) forget.findViewById(R.id.forget_phonenumber)).setText("13600000000");
		forget.findViewById(R.id.forget_commit).performClick();
		assertTrue(AppHost.waitFor(() -> "该手机未注册，请先注册".equals(ShadowToast.getTextOfLatestToast()), 15000));

		((EditText) forget.findViewById(R.id.forget_phonenumber)).setText("13800000000");
		forget.findViewById(R.id.forget_commit).performClick();
		assertTrue(AppHost.waitFor(() -> "请接收短信".equals(ShadowToast.getTextOfLatestToast()), 15000));
		((EditText) forget.findViewById(R.id.forget_phonecode)).setText("x");
		forget.findViewById(R.id.forget_tonext).performClick();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		((EditText) forget.findViewById(R.id.forget_phonecode)).setText(sms("13800000000", "11482"));
		forget.findViewById(R.id.forget_tonext).performClick();

		Activity set = next(SetPassword.class);
		((EditText) set.findViewById(R.id.forget_firstpassword)).setText("new123");
		((EditText) set.findViewById(R.id.forget_surepassword)).setText("new124");
		set.findViewById(R.id.forget_suretocommit).performClick();
		assertEquals("确认密码不相同", ShadowToast.getTextOfLatestToast());
		((EditText) set.findViewById(R.id.forget_surepassword)).setText("new123");
		set.findViewById(R.id.forget_suretocommit).performClick();
		assertEquals("1001", started().getStringExtra("userid"));

		login("13800000000", "123456", false);
		assertTrue(AppHost.waitFor(() -> "手机号或密码不正确".equals(ShadowToast.getTextOfLatestToast()), 15000));
		login("13800000000", "new123", false);
		assertEquals("1001", started().getStringExtra("userid"));
	}

	@Test
	public void logOutClearsTheSavedLoginSoTheNextStartIsNotLoggedIn() throws Exception {
		login("13800000000", "123456", true);
		MainTabActivity tabs = loggedIn();
		tabs.getCurrentActivity().findViewById(R.id.changemenu).performClick();
		AppHost.idle(200);
		CustomOfmycar mine = (CustomOfmycar) tabs.getLocalActivityManager().getActivity("menu");
		mine.findViewById(R.id.gobacktheuser).performClick();
		Intent out = shadowOf(app).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), out.getComponent().getClassName());
		assertEquals("", app.getSharedPreferences("touserid", 0).getString("phonenumber", "x"));
		assertEquals(false, app.getSharedPreferences("saveNameAndPassword", 0).getBoolean("@AUTO_ISCHECK", true));

		Robolectric.buildActivity(Splash.class).setup();
		AppHost.idle(2500);
		Intent start = shadowOf(app).getNextStartedActivity();
		assertNotNull(start);
		assertEquals(null, start.getStringExtra("userid"));
		Robolectric.buildActivity(LoginCar.class).setup();
		AppHost.idle(300);
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aLoginElsewhereAsksToLogInAgainOrLogsOut() throws Exception {
		login("京A67890", "123456", false);
		VipMessage vip = (VipMessage) loggedIn().getCurrentActivity();
		loginElsewhere("13800000000", "123456", "9999");
		assertEquals("9999", session("1001"));
		AlertDialog dialog = elsewhere();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Intent again = started();
		assertEquals("1001", again.getStringExtra("userid"));
		assertEquals(NowCarID.getinstence().getUidata(), session("1001"));

		Robolectric.buildActivity(MainTabActivity.class, again).setup();
		loginElsewhere("13800000000", "123456", "8888");
		elsewhere().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(null, started().getStringExtra("userid"));
		assertEquals("", app.getSharedPreferences("touserid", 0).getString("userid", ""));
	}

	/** Starts LoginCar, types the name and password, ticks auto-login when asked and taps 登录. */
	private LoginCar login(String name, String password, boolean auto) {
		// Each call builds a new LoginCar, so several logins in one test do not share screen
		// state.
		LoginCar login = Robolectric.buildActivity(LoginCar.class).setup().get();
		((EditText) login.findViewById(R.id.et_number)).setText(name);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		((CheckBox) login.findViewById(R.id.cb_autoLogin)).setChecked(auto);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/** The main tabs that the screen asked the system to start once the login succeeded (the intent it sent). */
	private Intent started() {
		// The one-element array lets the lambda keep the intent it peeked at. peek only waits
		// without consuming, and the final get removes the intent so the next call sees the next
		// start.
		Intent[] in = new Intent[1];
		// The wait passes only when the next start is MainTabActivity; any other start leaves it
		// waiting until the 15 s timeout fails the assert.
		assertTrue(AppHost.waitFor(() -> (in[0] = shadowOf(app).peekNextStartedActivity()) != null
				&& MainTabActivity.class.getName().equals(in[0].getComponent().getClassName()), 15000));
		return shadowOf(app).getNextStartedActivity();
	}

	private MainTabActivity loggedIn() {
		// Builds the tabs from the exact intent the login sent, so the extras seen by
		// MainTabActivity are the ones the app produced.
		return Robolectric.buildActivity(MainTabActivity.class, started()).setup().get();
	}

	private Activity next(Class<? extends Activity> cls) throws Exception {
		assertTrue(AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 15000));
		// startNext opens whatever was started next, and the class check makes a wrong screen fail
		// right here.
		Activity a = AppHost.startNext();
		assertEquals(cls, a.getClass());
		return a;
	}

	private String registerRefused(String phone, String plate) {
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		((EditText) register.findViewById(R.id.autoCompleteTextView1)).setText(phone);
		((EditText) register.findViewById(R.id.carid)).setText(plate);
		// Clearing toasts first means the wait below sees only the toast from this attempt.
		ShadowToast.reset();
		register.findViewById(R.id.getphonecode).performClick();
		assertTrue(AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 15000));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		return ShadowToast.getTextOfLatestToast();
	}

	/** The last code the stand-in's SMS gateway delivered to the phone with this template. */
	private String sms(String mobile, String type) {
		String code = null;
		synchronized (server.store) {
			// Every matching row is scanned and the last one is kept, so the newest code of that
			// type is returned when several were sent.
			for (Map<String, String> m : server.store.where("sms", "Mobile", mobile)) {
				if (type.equals(m.get("type"))) {
					code = m.get("SendContent");
				}
			}
		}
		// A missing code fails the test here instead of typing null into a field.
		assertNotNull(code);
		return code;
	}

	private Map<String, String> user(String mobile) {
		synchronized (server.store) {
			return server.store.find("users", "Mobile", mobile);
		}
	}

	private String session(String userId) {
		synchronized (server.store) {
			Map<String, String> s = server.store.find("logins", "UserID", userId);
			// No login row gives "", which tests compare with to show that no session was created.
			return s == null ? "" : s.get("Uid");
		}
	}

	/** The same user logs in on another phone: that phone's own client call, with its own session id. */
	private static void loginElsewhere(String phone, String password, String uid) throws Exception {
		SoapObject call = new SoapObject("http://zenvidor.com/", "AppUserLoginByMobile_2015_03_02");
		call.addProperty("Telphone", phone);
		call.addProperty("Pwd", password);
		call.addProperty("Uid", uid);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// dotNet makes ksoap2 build the envelope in the style that .NET web services expect; this
		// call does not go through the app at all.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(call);
		new AndroidHttpTransport("http://service.example:8006/AppService/AppService.asmx").call("http://zenvidor.com/AppUserLoginByMobile_2015_03_02",
				envelope);
	}

	/** Delivers the stand-in's newest "UserLogin" push to this phone and returns the dialog it raises. */
	private AlertDialog elsewhere() {
		String extra;
		synchronized (server.store) {
			List<Map<String, String>> pushes = server.store.where("pushes", "UserID", "1001");
			// Takes the newest push for user 1001, so each call sees the notice from the login
			// just made.
			extra = pushes.get(pushes.size() - 1).get("Extra");
		}
		assertTrue(extra.contains("UserLogin"));
		// Delivering the push as a received notification makes the app raise its
		// logged-in-elsewhere dialog.
		JPushInterface.deliver(app, JPushInterface.ACTION_NOTIFICATION_RECEIVED, extra, "", "", "1", 1);
		AlertDialog[] d = new AlertDialog[1];
		// The dialog is matched by its title among every shown dialog, because other dialogs may
		// also be open. The last match wins, and 5 s is allowed for it to appear.
		assertTrue(AppHost.waitFor(() -> {
			for (Dialog shown : ShadowDialog.getShownDialogs()) {
				if (shown.isShowing() && shown instanceof AlertDialog
						&& "您的账号在别处登录，是否重新登录？".equals(String.valueOf(shadowOf((AlertDialog) shown).getTitle()))) {
					d[0] = (AlertDialog) shown;
				}
			}
			return d[0] != null;
		}, 5000));
		return d[0];
	}
}
