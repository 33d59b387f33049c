/*
 * Tests the app's push handling end to end under Robolectric. Each test seeds a push record into
 * the in-process server store with Pushes.add, then hands it to the receiver through
 * JPushInterface.deliver or a direct broadcast. It then checks what follows: red-dot flags in the
 * "stateofpoint" preferences, broadcasts, started activities, toasts, and the IsRead flag kept in
 * the store. setUp fetches the server and the device from AppHost before every test, and most
 * tests log in first so the receiver and the list screens have a current user. Every test-side
 * store read or write holds the store's lock, because the app's requests reach the same store
 * while a test runs.
 */
package com.example.jpush;

import static host.User.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.bradaza.JisuanTalkingActivity;
import com.example.bradaza.LoginCar;
import com.example.bradaza.MainTabActivity;
import com.example.bradaza.R;
import com.example.bradaza.ShowPaihaoMsg;
import com.example.bradaza.VipMessage;
import com.welmerix.youhuiquan.MyYouhuiMessage;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import appservice.AppService;
import appservice.Pushes;
import appservice.Store;
import host.AppHost;
import host.User;

/** Pushes as the push service delivers them to MyReceiver, the red dots, the message list and detail, and the settlement bill. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Settlement bill JSON sent as the push's extra. It has one base item under jichu, empty parts
	 * and package lists, one count card, and totals under heji; the bill screen shows heji's
	 * sumcount 40 as the total and realcount 36 as the real amount.
	 */
	private static final String BILL = "{\"jichu\":[{\"WorksNum\":\"W0002\",\"CustomerName\":\"张三\",\"CardNum\":\"0001\",\"CarID\":\"京A12345\","
			+ "\"ItemName\":\"精致洗车\",\"HourPrice\":\"40\",\"SaleAmount\":\"40\",\"Address\":\"北京市东城区东直门南大街3号\",\"Phone\":\"01064174104\","
			+ "\"Position\":\"W0002\"}],\"peijian\":[],\"taocan\":[],\"jicika\":[{\"ComboName\":\"洗车10次卡\",\"ServiceTimes\":\"8\"}],"
			+ "\"heji\":{\"sumcount\":\"40\",\"realcount\":\"36\",\"position\":\"W0002\",\"kaquan\":\"0\",\"youhui\":\"4\"}}";
	/**
	 * Extra of a coupon push, with no Key field. Its CardStockId 5001 is what the receiver turns
	 * into the coupon code CS5001-000001 when the notification is opened.
	 */
	private static final String COUPON = "{\"CardStockName\":\"10元洗车券\",\"CardStockId\":\"5001\",\"Mobile\":\"13800000000\"}";
	/**
	 * Replaced in setUp before each test, so no test sees another's server or application.
	 */
	private AppService server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = AppHost.server();
		app = AppHost.device();
	}

	/**
	 * A received notification only lights dots and broadcasts; the final null check proves it
	 * never starts a screen.
	 */
	@Test
	public void settlementAndCouponPushesLightTheRedDots() throws Exception {
		VipMessage vip = (VipMessage) login().getCurrentActivity();
		assertEquals(View.INVISIBLE, vip.findViewById(R.id.vipred_point).getVisibility());
		// Pushes.add returns the stored row, whose Extra is the JSON the app is sent.
		deliver(JPushInterface.ACTION_NOTIFICATION_RECEIVED, settlement().get("Extra"));
		// A settlement sets only the jisuan flag, and youhui stays false until the coupon push
		// below.
		SharedPreferences dots = app.getSharedPreferences("stateofpoint", 0);
		assertTrue(dots.getBoolean("jisuan", false));
		assertFalse(dots.getBoolean("youhui", false));
		assertEquals(View.VISIBLE, vip.findViewById(R.id.vipred_point).getVisibility());
		// The broadcast names the app's own package, so it is addressed only to this app.
		assertEquals(app.getPackageName(), broadcast("cn.abel.action.broadcast").getPackage());
		deliver(JPushInterface.ACTION_NOTIFICATION_RECEIVED, COUPON);
		assertTrue(dots.getBoolean("youhui", false));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	/**
	 * An opened notification routes on the Key in its extra; each branch below is checked in turn
	 * against the started-activity queue.
	 */
	@Test
	public void openingANotificationOpensItsScreen() throws Exception {
		login();
		Map<String, String> bill = settlement();
		deliver(JPushInterface.ACTION_NOTIFICATION_OPENED, bill.get("Extra"));
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(TestActivity.class.getName(), opened.getComponent().getClassName());
		// The settlement extra reaches TestActivity unchanged, so the bill screen parses the same
		// JSON the push carried.
		assertEquals(bill.get("Extra"), opened.getStringExtra(JPushInterface.EXTRA_EXTRA));

		// Values "2,15" is split into the count of cars ahead (2) and the minutes (15), and both
		// appear in the queue screen's text.
		deliver(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"Key\":\"排号\",\"Values\":\"2,15\",\"Cn\":\"净车坊洗车(王府井店)\"}");
		Activity queue = AppHost.startNext();
		assertEquals(ShowPaihaoMsg.class, queue.getClass());
		assertTrue(AppHost.text(queue).contains("您前面还有2位等待洗车，预计15分钟"));

		deliver(JPushInterface.ACTION_NOTIFICATION_OPENED, COUPON);
		// The coupon screen starts only after an asynchronous step, so the test polls with peek,
		// which leaves the intent queued for the get below.
		assertTrue(AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 15000));
		Intent coupon = shadowOf(app).getNextStartedActivity();
		assertEquals(MyYouhuiMessage.class.getName(), coupon.getComponent().getClassName());
		assertEquals("CS5001-000001", coupon.getStringExtra("cardstockmake"));
		assertEquals("净车坊洗车(王府井店)", coupon.getStringExtra("companyname"));

		// Neither the Key 服务boss nor a registration-id action starts anything; one null check
		// after both covers them.
		deliver(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"Key\":\"服务boss\",\"ValuesID\":\"1\"}");
		deliver(JPushInterface.ACTION_REGISTRATION_ID, "{}");
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	/**
	 * MainTabActivity.isForeground is a static flag: setup sets it and pause clears it, and the
	 * receiver toasts only while it is true.
	 */
	@Test
	public void aCustomMessageReachesTheMainTabsOnlyInTheForeground() throws Exception {
		ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class, loginIntent()).setup();
		VipMessage vip = (VipMessage) tabs.get().getCurrentActivity();
		assertTrue(MainTabActivity.isForeground);
		message("您的爱车已施工完成……请到收银台结算", "{}");
		assertEquals("您的爱车已施工完成……请到收银台结算", ShadowToast.getTextOfLatestToast());
		assertEquals(app.getPackageName(), broadcast("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION").getPackage());
		// A null extra still toasts and still sets the xiaoxi dot, so the receiver copes with a
		// missing extra.
		message("您的车开始施工……", null);
		assertEquals("您的车开始施工……", ShadowToast.getTextOfLatestToast());
		assertTrue(app.getSharedPreferences("stateofpoint", 0).getBoolean("xiaoxi", false));
		assertEquals(View.VISIBLE, vip.findViewById(R.id.vipred_point).getVisibility());

		tabs.pause();
		assertFalse(MainTabActivity.isForeground);
		// Reset first, so a null latest toast proves the paused case showed none.
		ShadowToast.reset();
		message("排号通知", "{}");
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messageListPagesMarksReadAndClearsTheRedDot() throws Exception {
		login();
		// Nine plain notices are added to whatever the store already holds; the settlement below
		// is added last.
		for (int i = 1; i <= 9; i++) {
			synchronized (server.store) {
				Pushes.add(server.store, "1001", "104", "通知", "第" + i + "条通知", "第" + i + "条通知", Store.row("Key", "通知"));
			}
		}
		deliver(JPushInterface.ACTION_NOTIFICATION_RECEIVED, settlement().get("Extra"));
		assertTrue(app.getSharedPreferences("stateofpoint", 0).getBoolean("jisuan", false));
		Jupushmessage list = Robolectric.buildActivity(Jupushmessage.class,
				new Intent(app, Jupushmessage.class).putExtra("phonenumber", "13800000000")).setup().get();
		// Building the list screen clears the jisuan dot during setup, before any row is loaded.
		assertFalse(app.getSharedPreferences("stateofpoint", 0).getBoolean("jisuan", false));
		ListView rows = (ListView) list.findViewById(R.id.listViewjupush);
		// The adapter reports 11 positions for the first page and 13 after the next page is
		// appended, with row 1 holding the last notice added.
		assertTrue(AppHost.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 11, 15000));
		assertEquals("第9条通知", row(rows, 1));
		list.findViewById(R.id.nextpage).performClick();
		// the next page arrives while the list shows the first: the list lays out again meanwhile
		for (long end = System.currentTimeMillis() + 3000; rows.getAdapter().getCount() == 11 && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		// Moving the bottom by one pixel makes layout() run a full pass instead of skipping it as
		// unchanged, so the list takes in the appended rows.
		rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom() + 1);
		assertTrue(AppHost.waitFor(() -> rows.getAdapter().getCount() == 13, 15000));
		assertEquals("您的爱车已施工完成……请到收银台结算", row(rows, 11));

		// Tapping row 0 opens the detail with that row's pushid, which the test then uses to read
		// the store.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(JupushDetail.class.getName(), detail.getComponent().getClassName());
		String id = detail.getStringExtra("pushid");
		// Marking as read happens on the server after the detail loads, and IsRead is stored as
		// the string "true" or "false"; push 1 staying "false" shows only the opened push changes.
		assertTrue(AppHost.waitFor(() -> "true".equals(read(id)), 15000));
		assertEquals("false", read("1"));
	}

	@Test
	public void messageDetailShowsTextOrTheSettlementBill() throws Exception {
		JupushDetail text = detail("2");
		// The detail views exist only once the fetched push has been laid out, so the test waits
		// for a view to appear rather than for a fixed time.
		assertTrue(AppHost.waitFor(() -> text.findViewById(R.id.pushcontent) != null, 15000));
		assertEquals("您的爱车已施工完成……请到收银台结算", text(text, R.id.pushcontent));
		assertEquals("2015-03-01", text(text, R.id.pushtime));
		assertEquals("净车坊洗车(王府井店)", text(text, R.id.pushname));

		JupushDetail bill = detail("1");
		// Push 1 carries a bill, so the same screen lays out the totals, address and parts list
		// instead of plain text.
		assertTrue(AppHost.waitFor(() -> bill.findViewById(R.id.totalmony) != null, 15000));
		assertEquals("75", text(bill, R.id.totalmony));
		assertEquals("70", text(bill, R.id.realmoney));
		assertEquals("北京市东城区王府井大街88号", text(bill, R.id.companyaddre));
		assertEquals(1, ((ListView) bill.findViewById(R.id.peijianlistview)).getAdapter().getCount());
		bill.findViewById(R.id.saidsomething).performClick();
		assertEquals(JisuanTalkingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// A send time of only year and month must be shown as it is, not cut down as a longer
		// timestamp would be.
		synchronized (server.store) {
			server.store.find("pushes", "PushID", "2").put("PushSendTime", "2015-03");
		}
		JupushDetail shortTime = detail("2");
		assertTrue(AppHost.waitFor(() -> shortTime.findViewById(R.id.pushtime) != null, 15000));
		assertEquals("2015-03", text(shortTime, R.id.pushtime));
	}

	@Test
	public void aPushWhoseDetailCannotBeFetchedSaysSo() throws Exception {
		// The push is recorded before going offline, so only fetching its detail fails.
		Map<String, String> push = settlement();
		AppHost.offline();
		JupushDetail detail = detail(push.get("PushID"));
		assertTrue(AppHost.waitFor(detail::isFinishing, 15000));
		assertEquals("请检查网络连接...", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// The bill opened from the notification, and TestActivity opened with a notice extra, both
		// report the same network message as the detail screen.
		bill(push);
		assertTrue(AppHost.waitFor(() -> "请检查网络连接...".equals(ShadowToast.getTextOfLatestToast()), 15000));
		ShadowToast.reset();
		Intent notice = new Intent(app, TestActivity.class).putExtra(JPushInterface.EXTRA_EXTRA,
				"{\"Key\":\"通知\",\"Values\":\"\",\"ValuesID\":\"" + push.get("PushID") + "\"}");
		Robolectric.buildActivity(TestActivity.class, notice).setup();
		assertTrue(AppHost.waitFor(() -> "请检查网络连接...".equals(ShadowToast.getTextOfLatestToast()), 15000));
	}

	/**
	 * Closing the bill returns to the main tabs only when no tabs were running; once logged in,
	 * leaving the bill starts nothing beyond the review screen.
	 */
	@Test
	public void settlementBillLeadsToTheReviewAndBackToTheTabsOnlyWhenTheAppIsNotRunning() throws Exception {
		Map<String, String> push = settlement();
		ActivityController<TestActivity> alone = bill(push);
		TestActivity bill = alone.get();
		assertTrue(AppHost.waitFor(() -> "36".equals(text(bill, R.id.realmoney)), 15000));
		assertEquals("40", text(bill, R.id.totalmony));
		assertEquals("北京市东城区东直门南大街3号", text(bill, R.id.companyaddre));
		assertEquals("W0002", text(bill, R.id.dannumber));
		assertEquals(View.INVISIBLE, bill.findViewById(R.id.relativeLayout4).getVisibility());
		bill.findViewById(R.id.imagesss).performClick();
		// The queue is read after pause, so starts made while the screen leaves are counted too.
		alone.pause();
		assertEquals(MainTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		login();
		ActivityController<TestActivity> running = bill(push);
		running.get().findViewById(R.id.saidsomething).performClick();
		running.pause();
		assertEquals(JisuanTalkingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// A null here proves the review screen is the only start when the app was already running.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	/** User 1001 logs in on LoginCar: the main tabs it asks for. */
	private Intent loginIntent() {
		// Logs in as user 1001 through LoginCar's fields and button.
		LoginCar login = Robolectric.buildActivity(LoginCar.class).setup().get();
		((EditText) login.findViewById(R.id.et_number)).setText("13800000000");
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// Login answers asynchronously; Robolectric records the tabs intent without starting it,
		// and login() builds that intent into a real activity.
		assertTrue(AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 15000));
		return shadowOf(app).getNextStartedActivity();
	}

	private MainTabActivity login() {
		return Robolectric.buildActivity(MainTabActivity.class, loginIntent()).setup().get();
	}

	/** The shop 104 settles user 1001's bill: the stand-in records the push the app is then sent. */
	private Map<String, String> settlement() {
		// The lock is held while adding, and the returned row's Extra and PushID feed deliver and
		// the detail screen.
		synchronized (server.store) {
			return Pushes.add(server.store, "1001", "104", "结算提醒", "您的爱车已结算，实收36元", BILL,
					Store.row("Key", "结算提醒", "Values", "您的爱车已结算，实收36元", "ValuesID", ""));
		}
	}

	private void deliver(String action, String extra) {
		JPushInterface.deliver(app, action, extra, "您有一条新消息", "结算提醒", "1", 1);
		// Idles 300 ms so the receiver's posted work has run before the caller asserts.
		AppHost.idle(300);
	}

	/** The bill as MyReceiver opens it when the user taps the settlement notification. */
	private ActivityController<TestActivity> bill(Map<String, String> push) {
		deliver(JPushInterface.ACTION_NOTIFICATION_OPENED, push.get("Extra"));
		// Takes the next queued start, so earlier starts must already have been consumed or this
		// returns the wrong intent.
		Intent in = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(TestActivity.class, in).setup();
	}

	/** A custom message (not a notification) with its extra JSON (null: none), sent by the push service to MyReceiver as it sends every push. */
	private void message(String text, String extra) {
		// Naming MyReceiver's class makes the broadcast explicit, so only that receiver gets it.
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setClassName(app, MyReceiver.class.getName());
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, text).putExtra(JPushInterface.EXTRA_EXTRA, extra);
		app.sendBroadcast(intent);
		AppHost.idle(300);
	}

	/** The latest broadcast the app sent with this action. */
	private Intent broadcast(String action) {
		Intent last = null;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			// Keeps overwriting with each match, so the last broadcast with this action wins; the
			// assert fails the test when none matched.
			last = action.equals(sent.getAction()) ? sent : last;
		}
		assertNotNull(last);
		return last;
	}

	private String read(String pushId) {
		synchronized (server.store) {
			return server.store.find("pushes", "PushID", pushId).get("IsRead");
		}
	}

	private JupushDetail detail(String id) {
		return Robolectric.buildActivity(JupushDetail.class, new Intent(app, JupushDetail.class).putExtra("pushid", id)).setup().get();
	}

	private static String row(ListView rows, int position) {
		// Builds a fresh row view for the position and reads its stockcontent text.
		return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.stockcontent)).getText().toString();
	}
}
