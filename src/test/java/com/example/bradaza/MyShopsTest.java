/*
 * Runs the My shops tab as a user who logs in through host.User, against the in-process AppService
 * whose store holds follows, queue tickets, pushes and chats. Each test waits for the tab's
 * background loads to fill its views, then acts through clicks, popups and dialogs, and checks
 * both the screen and the store rows. Server-side actions such as Queue.serveNext write a push
 * row; the tests read its Extra back and deliver it with JPushInterface.deliver, so the app's
 * receivers react in the same process. login must run before anything that reads tabs.
 */
package com.example.bradaza;

import static host.User.dialogWith;
import static host.User.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.welmerix.dataclass.NowCarID;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appservice.AppService;
import appservice.Needs;
import appservice.Queue;
import host.AppHost;
import host.User;

/** The My shops tab (VipMessage, tab 0 of the main tabs) and its queue screens, as a logged-in user runs them. */
@RunWith(RobolectricTestRunner.class)
public class MyShopsTest {
	private AppService server;
	private Application app;
	/**
	 * This is set by login, or built directly in the no-login test; helpers and several tests read
	 * it after that call.
	 */
	private MainTabActivity tabs;

	@Before
	public void setUp() throws Exception {
		server = AppHost.server();
		app = AppHost.device();
	}

	@Test
	public void followedShopsShowMemberInfoSwitchAndUnfollow() throws Exception {
		// This user follows two shops. Item 0 has id 101 and shows the member card with balance
		// 320.00. Item 1 has id 104 and a balance of 0.
		VipMessage vip = login("13800000000", "123456", "净车坊洗车");
		assertEquals("洗车年卡", text(vip, R.id.mycard));
		assertEquals("320.00", text(vip, R.id.mymoney));
		assertEquals("08:00-20:00", text(vip, R.id.companyworkingtimetwo));
		// A fresh TextView carries the default typeface, so a mismatch shows that the hours view
		// was given a custom font.
		assertNotEquals(new TextView(vip).getTypeface(), ((TextView) vip.findViewById(R.id.companyworkingtimetwo)).getTypeface());
		assertEquals(4.5f, ((RatingBar) vip.findViewById(R.id.ratringbarofcomtwo)).getRating(), 0.01f);
		// An "isrelate" of "true" in the nowcompany prefs marks the current shop as one the user
		// follows.
		assertEquals("true", vip.getSharedPreferences("nowcompany", 0).getString("isrelate", ""));

		vip.findViewById(R.id.turnthecompanytwo).performClick();
		ListView shops = popupList();
		assertEquals(2, shops.getAdapter().getCount());
		// Picking item 1 reloads the page asynchronously. The balance turns "0", the name changes,
		// and 104 is saved as companyid.
		shops.performItemClick(null, 1, 0);
		assertTrue(AppHost.waitFor(() -> "0".equals(text(vip, R.id.mymoney)) && text(vip, R.id.carcompanytwo).startsWith("车之家"), 15000));
		assertEquals("104", vip.getSharedPreferences("nowcompany", 0).getString("companyid", ""));

		vip.findViewById(R.id.turnthecompanytwo).performClick();
		ListView again = popupList();
		// The long-press listener is called directly for item 0, shop 101. Confirming deletes its
		// follow row, and after 500 ms the reopened popup lists only one shop.
		again.getOnItemLongClickListener().onItemLongClick(again, null, 0, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否取消对该商家的关注", shadowOf(confirm).getTitle().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> server.store.find("follows", "CompanyInfoID", "101") == null, 15000));
		AppHost.idle(500);
		vip.findViewById(R.id.turnthecompanytwo).performClick();
		assertEquals(1, popupList().getAdapter().getCount());
	}

	@Test
	public void withNoFollowedShopTheDialogOpensTheShopList() throws Exception {
		// This user follows nothing, so shop is null and login does not wait for a name.
		// Confirming the dialog that appears switches the tabs to tab 1, the shop list.
		VipMessage vip = login("13900000000", "654321", null);
		assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 15000));
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("目前没有关注的商家，是否到商家列表关注商家？", shadowOf(none).getTitle().toString());
		assertEquals("暂无商家", text(vip, R.id.carcompanytwo));
		none.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(300);
		assertEquals(1, tabs.getTabHost().getCurrentTab());
		assertTrue(tabs.getCurrentActivity() instanceof InsertFirstpage);
	}

	@Test
	public void withoutLoginMyShopsStillLoads() throws Exception {
		// No extras means no userid, yet VipMessage still finishes its load and shows the no-shop
		// placeholder.
		tabs = org.robolectric.Robolectric.buildActivity(MainTabActivity.class, new Intent(app, MainTabActivity.class)).setup().get();
		VipMessage vip = (VipMessage) tabs.getCurrentActivity();
		assertTrue(AppHost.waitFor(() -> "暂无商家".equals(text(vip, R.id.carcompanytwo)), 15000));
	}

	@Test
	public void chatWithTheNetworkDownSaysSo() throws Exception {
		VipMessage vip = login("13800000000", "123456", "净车坊洗车");
		// The boards and a 500 ms idle let the pending loads finish while online. Resetting the
		// toasts leaves only the chat click's toast to match, and going offline must start no
		// activity.
		waitForBoards(vip);
		AppHost.idle(500);
		ShadowToast.reset();
		AppHost.offline();
		vip.findViewById(R.id.unitmessage).performClick();
		assertTrue(AppHost.waitFor(() -> "请检查网络连接...".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aPushWithoutKeyDoesNotAskAgainToLogIn() throws Exception {
		login("13800000000", "123456", "净车坊洗车");
		// A push keyed UserLogin raises one "logged in elsewhere" dialog. The second push has no
		// Key, and after 500 ms the count must still be 1.
		JPushInterface.deliver(app, JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"Key\":\"UserLogin\",\"Values\":\"9999\"}", "", "", "1", 1);
		assertTrue(AppHost.waitFor(() -> asked() == 1, 5000));
		JPushInterface.deliver(app, JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"CardStockName\":\"10元洗车券\",\"CardStockId\":\"5001\"}", "恭喜您获得优惠券：10元洗车券", "", "2", 2);
		AppHost.idle(500);
		assertEquals(1, asked());
	}

	@Test
	public void closingTheTabsStopsMyShopsHearingPushes() throws Exception {
		VipMessage vip = login("13800000000", "123456", "净车坊洗车");
		// Destroying the tabs must also destroy the hosted VipMessage. getEnclosingClass then
		// proves that no inner receiver of VipMessage is still registered.
		new android.app.Instrumentation().callActivityOnDestroy(tabs);
		assertTrue(vip.isDestroyed());
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			assertNotEquals(VipMessage.class, w.getBroadcastReceiver().getClass().getEnclosingClass());
		}
	}

	@Test
	public void switchingCarShowsTheChosenPlate() throws Exception {
		VipMessage vip = login("13800000000", "123456", "净车坊洗车");
		// Car 88 carries the first plate. The cars popup fills asynchronously, so the test waits
		// for two entries; item 1 is car 89, which NowCarID and the nowmycarid prefs must both
		// hold afterwards.
		assertEquals("京A12345", text(vip, R.id.carnumbertwo));
		vip.findViewById(R.id.carnumbertwo).performClick();
		ListView cars = popupList();
		assertTrue(AppHost.waitFor(() -> cars.getAdapter().getCount() == 2, 5000));
		cars.performItemClick(null, 1, 0);
		assertEquals("京A67890", text(vip, R.id.carnumbertwo));
		assertEquals("89", NowCarID.getinstence().getCarinforid());
		assertEquals("京A67890", tabs.getSharedPreferences("nowmycarid", 0).getString("nowmycarid", ""));
	}

	@Test
	public void liveBoardsShowBaysQueueAndTodayAndRefresh() throws Exception {
		VipMessage vip = login("13800000000", "123456", "净车坊洗车");
		// Shop 101's board has 4 bays and 12 queue slots. Plates show with their last two
		// characters masked, bay 2 starts empty, and two tickets wait at slots 0 and 1.
		assertTrue(AppHost.waitFor(() -> "23辆".equals(text(vip, R.id.todaywashcarnum)), 15000));
		assertEquals("15分钟/辆", text(vip, R.id.minwashcarnum));
		GridView bays = (GridView) vip.findViewById(R.id.shigonggridview);
		GridView queue = (GridView) vip.findViewById(R.id.shigong_paihao);
		assertTrue(AppHost.waitFor(() -> bays.getAdapter() != null && queue.getAdapter() != null, 15000));
		assertEquals(4, bays.getAdapter().getCount());
		assertEquals(12, queue.getAdapter().getCount());
		assertEquals("京C888**", cell(bays, 0, R.id.shigong_carid));
		assertEquals("始: 09:12", cell(bays, 0, R.id.shigong_start));
		assertEquals("", cell(bays, 2, R.id.shigong_carid));
		assertEquals("京F111**", cell(queue, 0, R.id.shigong_carid));
		assertEquals("京B543**", cell(queue, 1, R.id.shigong_carid));

		synchronized (server.store) {
			// serveNext moves the head of the queue into the first free bay. Here the slot 0 car
			// goes to bay 2 and the slot 1 car moves up to slot 0; the PaiHao push is what makes
			// the screen reload.
			Queue.serveNext(server.store, "101");
		}
		JPushInterface.deliver(app, JPushInterface.ACTION_NOTIFICATION_RECEIVED, push("PaiHao"), "", "", "1", 1);
		assertTrue(AppHost.waitFor(() -> "京F111**".equals(cell(bays, 2, R.id.shigong_carid))
				&& "京B543**".equals(cell(queue, 0, R.id.shigong_carid)), 15000));

		synchronized (server.store) {
			// This second serve sends no push delivery, so only the pull on the scroll view
			// refreshes the board. The car moves to bay 3 and the queue empties.
			Queue.serveNext(server.store, "101");
		}
		View page = vip.findViewById(R.id.scrollViewtorefresh);
		pull(page);
		assertTrue(AppHost.waitFor(() -> "京B543**".equals(cell(bays, 3, R.id.shigong_carid))
				&& "".equals(cell(queue, 0, R.id.shigong_carid)), 15000));
	}

	@Test
	public void takingANumberJoinsTheQueueAndTheBoardShowsIt() throws Exception {
		VipMessage vip = login("13800000000", "123456", "净车坊洗车");
		waitForBoards(vip);
		GridView queue = (GridView) vip.findViewById(R.id.shigong_paihao);
		// Slot 5 is free, so clicking it opens the take-number dialog with the user's plate.
		// Confirming adds car 88's ticket at shop 101, behind the two already waiting, at slot 2.
		queue.performItemClick(null, 5, 0);
		Dialog info = dialogWith(R.id.gotodinner);
		assertEquals("京A12345", ((TextView) info.findViewById(R.id.usercarnum)).getText().toString());
		info.findViewById(R.id.gotodinner).performClick();
		Dialog taken = dialogWith(R.id.OK);
		assertTrue(((TextView) taken.findViewById(R.id.content)).getText().toString().contains("施工"));
		Map<String, String> ticket = server.store.find("queue", "CarInfoID", "88");
		assertEquals("101", ticket.get("UnitID"));
		assertTrue(AppHost.waitFor(() -> "京A12345".equals(cell(queue, 2, R.id.shigong_carid)), 15000));
		taken.findViewById(R.id.OK).performClick();

		// A second take on the same shop shows a new answer dialog, but the store still holds
		// three tickets, so no duplicate is added.
		vip.findViewById(R.id.wanttopaihao).performClick();
		Dialog again = dialogWith(R.id.OK);
		assertTrue(again != taken && ((TextView) again.findViewById(R.id.content)).getText().toString().contains("施工"));
		assertEquals(3, server.store.where("queue", "UnitID", "101").size());
	}

	@Test
	public void bookingFromTheShopDetailTakesANumber() throws Exception {
		VipMessage vip = login("13800000000", "123456", "净车坊洗车");
		waitForBoards(vip);
		// The shop name opens CompanyMessage, and its address loads asynchronously. Booking from
		// there creates the same shop 101 ticket for car 88.
		vip.findViewById(R.id.carcompanytwo).performClick();
		CompanyMessage shop = (CompanyMessage) AppHost.startNext();
		assertTrue(AppHost.waitFor(() -> AppHost.text(shop).contains("北京市东城区王府井大街88号"), 15000));
		shop.findViewById(R.id.wanttowashing).performClick();
		Dialog info = dialogWith(R.id.gotodinner);
		info.findViewById(R.id.gotodinner).performClick();
		dialogWith(R.id.OK);
		assertEquals("101", server.store.find("queue", "CarInfoID", "88").get("UnitID"));
	}

	@Test
	public void aFullQueueOffersToTellMeWhenANumberIsFree() throws Exception {
		VipMessage vip = login("13800000000", "123456", "净车坊洗车");
		// Shop 104's queue is full, so asking to be told leaves a queuenotify row for car 88 and
		// takes no ticket.
		Dialog told = askToBeTold(vip);
		assertEquals("操作成功，当有空号时系统会发送通知给您，请注意查收！", ((TextView) told.findViewById(R.id.success)).getText().toString());
		assertEquals("88", server.store.find("queuenotify", "UnitID", "104").get("CarInfoID"));
		assertNull(server.store.find("queue", "CarInfoID", "88"));
	}

	@Test
	public void myNumberShowsMyTicketAndCancelsIt() throws Exception {
		VipMessage vip = login("13800000000", "123456", "净车坊洗车");
		waitForBoards(vip);
		takeNumber(vip);
		GridView queue = (GridView) vip.findViewById(R.id.shigong_paihao);
		// Slot 2 holds the user's own ticket, so clicking it opens the own-ticket dialog, which
		// counts the 3 queued cars. Cancelling deletes the row, shows a toast and clears the slot.
		queue.performItemClick(null, 2, 0);
		Dialog mine = dialogWith(R.id.goonpaihao);
		assertEquals("京A12345", ((TextView) mine.findViewById(R.id.mycarnum)).getText().toString());
		assertTrue(((TextView) mine.findViewById(R.id.comingtime)).getText().toString().contains("当前排号车辆3辆"));
		mine.findViewById(R.id.cancle).performClick();
		assertTrue(AppHost.waitFor(() -> "排号已取消".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertNull(server.store.find("queue", "CarInfoID", "88"));
		assertTrue(AppHost.waitFor(() -> "".equals(cell(queue, 2, R.id.shigong_carid)), 15000));
	}

	@Test
	public void aNumberTheShopKeepsShowsItsMinutes() throws Exception {
		VipMessage vip = login("13800000000", "123456", "净车坊洗车");
		waitForBoards(vip);
		takeNumber(vip);
		synchronized (server.store) {
			// A timeout of 10 on the own ticket makes the board show the kept minutes after the
			// left refresh button reloads it; the ticket dialog repeats them.
			server.store.find("queue", "CarInfoID", "88").put("timeout", "10");
		}
		vip.findViewById(R.id.home_leftrefre).performClick();
		GridView queue = (GridView) vip.findViewById(R.id.shigong_paihao);
		assertTrue(AppHost.waitFor(() -> "保留10分钟".equals(cell(queue, 2, R.id.shigong_caoshi)), 15000));
		queue.performItemClick(null, 2, 0);
		Dialog kept = dialogWith(R.id.goonpaihao);
		assertTrue(((TextView) kept.findViewById(R.id.comingtime)).getText().toString().contains("保留10分钟"));
	}

	@Test
	public void queuePushesOpenTheNoticeThatTakesTheFreedNumber() throws Exception {
		VipMessage vip = login("13800000000", "123456", "净车坊洗车");
		ShowPaihaoMsg notice = freedNumberNotice(vip);
		assertTrue(AppHost.text(notice).contains("您预约的洗车已经有空号！是否排号？"));
		// Accepting the freed number adds a ticket for car 88 at shop 104. The board, now showing
		// 104, lists it at slot 2.
		notice.findViewById(R.id.wanttopaihao).performClick();
		assertTrue(AppHost.waitFor(() -> server.store.find("queue", "CarInfoID", "88") != null, 15000));
		GridView queue = (GridView) vip.findViewById(R.id.shigong_paihao);
		assertTrue(AppHost.waitFor(() -> "京A12345".equals(cell(queue, 2, R.id.shigong_carid)), 15000));
		AppHost.idle(1000);
		// The 1000 ms idle lets later reloads settle; the board's private list must then hold
		// exactly 3 tickets.
		assertEquals(3, tickets(vip));

		synchronized (server.store) {
			// Serving 104's head leaves one car ahead of the user, and the server pushes a "排号"
			// key whose notice says so.
			Queue.serveNext(server.store, "104");
		}
		ShowPaihaoMsg soon = (ShowPaihaoMsg) open(push("排号"));
		assertTrue(AppHost.text(soon).contains("您前面还有1位等待洗车"));
	}

	@Test
	public void aNumberTheShopCancelsIsNoticedAndLeavesTheBoard() throws Exception {
		VipMessage vip = login("13800000000", "123456", "净车坊洗车");
		waitForBoards(vip);
		takeNumber(vip);
		synchronized (server.store) {
			// The shop cancels car 88's ticket at 101. The server's PaiHaoCancel push opens the
			// notice, and the board slot clears.
			Queue.cancel(server.store, "101", "88");
		}
		ShowPaihaoMsg notice = (ShowPaihaoMsg) open(push("PaiHaoCancel"));
		assertTrue(AppHost.text(notice).contains("您的排号已取消"));
		GridView queue = (GridView) vip.findViewById(R.id.shigong_paihao);
		assertTrue(AppHost.waitFor(() -> "".equals(cell(queue, 2, R.id.shigong_carid)), 15000));
	}

	@Test
	public void decliningAFreedNumberDropsMyRequest() throws Exception {
		VipMessage vip = login("13800000000", "123456", "净车坊洗车");
		ShowPaihaoMsg notice = freedNumberNotice(vip);
		// Declining removes every queuenotify row for 104 and creates no ticket.
		notice.findViewById(R.id.nexttimetowash).performClick();
		assertTrue(AppHost.waitFor(() -> "排号已取消".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertTrue(server.store.where("queuenotify", "UnitID", "104").isEmpty());
		assertNull(server.store.find("queue", "CarInfoID", "88"));
	}

	@Test
	public void queueCallsThatFailSaySoAndCloseTheSpinner() throws Exception {
		VipMessage vip = login("13800000000", "123456", "净车坊洗车");
		ShowPaihaoMsg notice = freedNumberNotice(vip);
		// While offline, declining shows the network toast and keeps the one queuenotify row. The
		// take-number call shows a toast text ending in a period, and its progress dialog must be
		// closed.
		AppHost.offline();
		notice.findViewById(R.id.nexttimetowash).performClick();
		assertTrue(AppHost.waitFor(() -> "请检查网络连接".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertEquals(1, server.store.where("queuenotify", "UnitID", "104").size());

		vip.findViewById(R.id.wanttopaihao).performClick();
		assertTrue(AppHost.waitFor(() -> "请检查网络连接.".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void chatWithTheShopSendsAMessageTheStandInKeeps() throws Exception {
		VipMessage vip = login("13800000000", "123456", "净车坊洗车");
		// Chat starts asynchronously, so the test waits for the started intent before running it.
		vip.findViewById(R.id.unitmessage).performClick();
		assertTrue(AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 15000));
		TalkingMsgfromVip chat = (TalkingMsgfromVip) AppHost.startNext();
		assertTrue(AppHost.text(chat).contains("正与净车坊洗车(王府井店)商家聊天"));
		((EditText) chat.findViewById(R.id.content_edittext)).setText("明天上午能洗车吗");
		chat.findViewById(R.id.comit_message).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.text(chat).contains("明天上午能洗车吗"), 15000));
		// The sent line is stored with shop 101 and a need owned by user 1001.
		Map<String, String> line = server.store.find("chats", "ChatContent", "明天上午能洗车吗");
		assertEquals("101", line.get("Unitid"));
		assertEquals("1001", server.store.find("needs", "NeedID", line.get("NeedID")).get("UserID"));
		// Needs.reply returns the push Extra and PushID. Delivering them as a received
		// notification makes the open chat show the reply.
		Map<String, String> reply = Needs.reply(server, line.get("NeedID"), "101", "九点以后都可以", null);
		JPushInterface.deliver(app, JPushInterface.ACTION_NOTIFICATION_RECEIVED, reply.get("Extra"), "商家回复了您的需求", "服务", reply.get("PushID"), 1);
		assertTrue(AppHost.waitFor(() -> AppHost.text(chat).contains("九点以后都可以"), 15000));
	}

	@Test
	public void bannerCardShopNameAndShareOpenTheirScreens() throws Exception {
		VipMessage vip = login("13800000000", "123456", "净车坊洗车");
		ListView banner = (ListView) vip.findViewById(R.id.companylistview);
		assertTrue(AppHost.waitFor(() -> banner.getAdapter() != null, 15000));
		// Row 0's title must equal the first theme row stored for shop 101. The click passes the
		// full theme list for 101 as a serializable extra.
		View row = banner.getAdapter().getView(0, null, banner);
		String title = server.store.find("themes", "UnitID", "101").get("ThemeTitle");
		assertEquals(title, ((TextView) row.findViewById(R.id.combonametitle)).getText().toString());
		banner.performItemClick(row, 0, 0);
		Intent themes = shadowOf(app).getNextStartedActivity();
		assertEquals(Youhuimessage.class.getName(), themes.getComponent().getClassName());
		assertEquals(server.store.where("themes", "UnitID", "101").size(), ((java.util.List<?>) themes.getSerializableExtra("youhuinewlist")).size());

		// The card screen gets car and shop ids, the package screen gets the shop id, and the shop
		// name opens its detail.
		vip.findViewById(R.id.mycardmsg).performClick();
		Intent card = shadowOf(app).getNextStartedActivity();
		assertEquals(MycardMessage.class.getName(), card.getComponent().getClassName());
		assertEquals("京A12345", card.getStringExtra("carid"));
		assertEquals("101", card.getStringExtra("unitids"));

		vip.findViewById(R.id.youhuimore).performClick();
		Intent packages = shadowOf(app).getNextStartedActivity();
		assertEquals(ComboBuy.class.getName(), packages.getComponent().getClassName());
		assertEquals("101", packages.getStringExtra("unitid"));

		vip.findViewById(R.id.carcompanytwo).performClick();
		CompanyMessage shop = (CompanyMessage) AppHost.startNext();
		assertTrue(AppHost.waitFor(() -> AppHost.text(shop).contains("北京市东城区王府井大街88号"), 15000));

		vip.findViewById(R.id.sharetocompany).performClick();
		Intent share = shadowOf(app).getNextStartedActivity();
		// Sharing starts a chooser; its wrapped intent's text must end with the share page for id
		// 101, and a success toast follows within 5 s.
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("ShareCompany.aspx?id=101"));
		assertTrue(AppHost.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 5000));

		vip.findViewById(R.id.turnthecompanytwo).performClick();
		// Switching to shop 104 reloads the banner with that shop's theme title.
		popupList().performItemClick(null, 1, 0);
		assertTrue(AppHost.waitFor(() -> "养护月".equals(((TextView) banner.getAdapter().getView(0, null, banner).findViewById(R.id.combonametitle))
				.getText().toString()), 15000));
	}

	// --- helpers ---

	/** Logs in through LoginCar and returns My shops, tab 0 of the main tabs, once the current shop (if any) shows. */
	private VipMessage login(String phone, String password, String shop) throws Exception {
		// logIn returns the tabs with My shops current. The wait runs only when a shop is
		// expected, because without follows the name and balance never fill.
		tabs = User.logIn(phone, password);
		VipMessage vip = (VipMessage) tabs.getCurrentActivity();
		if (shop != null) {
			assertTrue(AppHost.waitFor(() -> text(vip, R.id.carcompanytwo).startsWith(shop) && !text(vip, R.id.mymoney).isEmpty(), 15000));
		}
		return vip;
	}

	/** Asks to be told, then the full shop (104) serves its next car: the 排号1 notice its push opens. */
	private ShowPaihaoMsg freedNumberNotice(VipMessage vip) throws Exception {
		// OK closes the answer dialog first. serveNext on 104 then frees a number, and the server
		// stores a "排号1" push for user 1001.
		askToBeTold(vip).findViewById(R.id.OK).performClick();
		synchronized (server.store) {
			Queue.serveNext(server.store, "104");
		}
		return (ShowPaihaoMsg) open(push("排号1"));
	}

	private void waitForBoards(VipMessage vip) {
		// The boards count as loaded once today's count is non-empty and the queue grid has an
		// adapter.
		assertTrue(AppHost.waitFor(() -> !text(vip, R.id.todaywashcarnum).isEmpty()
				&& ((GridView) vip.findViewById(R.id.shigong_paihao)).getAdapter() != null, 15000));
	}

	/** Picks the shop whose queue is full (104) and asks to be told when a number is free; returns the answer dialog. */
	private Dialog askToBeTold(VipMessage vip) {
		waitForBoards(vip);
		vip.findViewById(R.id.turnthecompanytwo).performClick();
		// Item 1 is shop 104. The 500 ms idle lets its board load, so the take-number click finds
		// the queue full and offers notifime, whose click brings up the answer dialog.
		popupList().performItemClick(null, 1, 0);
		assertTrue(AppHost.waitFor(() -> text(vip, R.id.carcompanytwo).startsWith("车之家"), 15000));
		AppHost.idle(500);
		vip.findViewById(R.id.wanttopaihao).performClick();
		dialogWith(R.id.notifime).findViewById(R.id.notifime).performClick();
		return dialogWith(R.id.OK);
	}

	private void takeNumber(VipMessage vip) throws Exception {
		// The ticket lands at slot 2 because shop 101 already has two cars waiting.
		vip.findViewById(R.id.wanttopaihao).performClick();
		dialogWith(R.id.gotodinner).findViewById(R.id.gotodinner).performClick();
		dialogWith(R.id.OK).findViewById(R.id.OK).performClick();
		GridView queue = (GridView) vip.findViewById(R.id.shigong_paihao);
		assertTrue(AppHost.waitFor(() -> "京A12345".equals(cell(queue, 2, R.id.shigong_carid)), 15000));
	}

	/** How many "logged in elsewhere" questions are showing. */
	private static int asked() {
		int n = 0;
		// Only dialogs still showing, with that exact alert title, are counted; String.valueOf
		// keeps a null title from throwing.
		for (Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (shown.isShowing() && shown instanceof AlertDialog
					&& "您的账号在别处登录，是否重新登录？".equals(String.valueOf(shadowOf((AlertDialog) shown).getTitle()))) {
				n++;
			}
		}
		return n;
	}

	/** The list of the popup that has just been shown. */
	private ListView popupList() {
		PopupWindow[] popup = new PopupWindow[1];
		// This keeps polling until the newest popup is showing and contains poplistview, so an
		// older popup without the list does not end the wait.
		assertTrue(AppHost.waitFor(() -> (popup[0] = shadowOf(app).getLatestPopupWindow()) != null && popup[0].isShowing()
				&& popup[0].getContentView().findViewById(R.id.poplistview) != null, 5000));
		return (ListView) popup[0].getContentView().findViewById(R.id.poplistview);
	}

	/** The newest push of this key that the stand-in sent to user 1001. */
	private String push(String key) {
		String extra = null;
		synchronized (server.store) {
			// Rows are scanned in store order and the last match is kept, so the newest push wins.
			// Matching the quoted key means "排号" does not match "排号1", because a quote must follow
			// the key.
			for (Map<String, String> p : server.store.where("pushes", "UserID", "1001")) {
				if (p.get("Extra").contains("\"Key\":\"" + key + "\"")) {
					extra = p.get("Extra");
				}
			}
		}
		// The test fails here if the server stored no push with that key.
		assertNotNull(extra);
		return extra;
	}

	/** Delivers the push as the push service does when the user opens its notification, and starts the screen it asks for. */
	private Activity open(String extra) throws Exception {
		// The opened action makes the app launch the screen the push names; 300 ms idle lets it
		// queue that start before startNext runs it.
		JPushInterface.deliver(app, JPushInterface.ACTION_NOTIFICATION_OPENED, extra, "", "", "1", 1);
		AppHost.idle(300);
		Activity a = AppHost.startNext();
		assertNotNull(a);
		return a;
	}

	private static void pull(View page) {
		long t = SystemClock.uptimeMillis();
		// A drag from y=10 down to y=500 over 150 ms, with a stop at 200, is meant to trigger the
		// scroll view's pull-to-refresh.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 500, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 500, 0));
	}

	/** The tickets the queue board holds. */
	private static int tickets(VipMessage vip) throws Exception {
		// This reads VipMessage's private list through reflection, so renaming the field fails
		// here with NoSuchFieldException.
		Field f = VipMessage.class.getDeclaredField("shigongpaihaolist");
		f.setAccessible(true);
		return ((List<?>) f.get(vip)).size();
	}

	private static String cell(GridView grid, int position, int id) {
		// It returns null until the adapter exists or the position fits, so the waitFor predicates
		// stay false instead of throwing.
		if (grid.getAdapter() == null || position >= grid.getAdapter().getCount()) {
			return null;
		}
		// Each call builds a fresh row with a null convertView, so it reflects the adapter's
		// current data.
		View v = grid.getAdapter().getView(position, null, grid);
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
