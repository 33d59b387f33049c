/*
 * Drives the card, package, consumption-record and review screens through Robolectric against the
 * in-process server that AppHost provides. Tests seed or edit the server's store under its lock
 * and later read back what the app saved. Each test either logs in and walks from the tab screen
 * and side menu (login, menu, records, card), or builds one screen directly with the extras it
 * reads. Network results arrive asynchronously, so each check that follows a tap waits with
 * AppHost.waitFor for up to 15 s. AppHost.startNext hands over the activity the last tap launched.
 * Rows are read through group, child and line, which join view texts with "|" so that one
 * assertEquals checks a whole row.
 */
package com.example.bradaza;

import static host.User.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.example.jpush.JupushDetail;
import com.zenvidor.combomessage.Companytalk;
import com.zenvidor.model.Combo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appservice.AppService;
import appservice.Store;
import host.AppHost;
import host.User;

/** Packages, member card, consumption records and reviews, as a logged-in user (13800000000, shop 净车坊洗车 current) runs them. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
	private AppService server;
	private Application app;
	/**
	 * Set only by login(), so menu() and any use of vip need login() to have run earlier in the
	 * same test.
	 */
	private MainTabActivity tabs;
	private VipMessage vip;

	@Before
	public void setUp() throws Exception {
		server = AppHost.server();
		app = AppHost.device();
	}

	@Test
	public void shopPackagesWithTheirItemsFromTheShopDetail() throws Exception {
		login();
		vip.findViewById(R.id.carcompanytwo).performClick();
		Activity shop = AppHost.startNext();
		assertEquals(CompanyMessage.class, shop.getClass());
		shop.findViewById(R.id.moreproduct).performClick();
		ComboBuy buy = (ComboBuy) AppHost.startNext();
		ExpandableListView list = (ExpandableListView) buy.findViewById(R.id.comboexpandableListView);
		ExpandableListAdapter packages = list.getExpandableListAdapter();
		// Waits until the adapter holds both packages with 3 and 2 items, because an earlier read
		// would see a list that is still filling.
		assertTrue(AppHost.waitFor(() -> packages.getGroupCount() == 2 && packages.getChildrenCount(0) == 3 && packages.getChildrenCount(1) == 2,
				15000));
		assertEquals("洗车年卡|2015-01-01|1200.00元", group(list, 0));
		assertEquals("精洗|24次", child(list, 0, 0));
		assertEquals("打蜡|12个月", child(list, 0, 1));
		assertEquals("精洗十次卡|2015-02-01|300.00元", group(list, 1));
		assertEquals("精洗|10次", child(list, 1, 0));
	}

	@Test
	public void myCardAndMyPackages() throws Exception {
		login();
		vip.findViewById(R.id.mycardmsg).performClick();
		MycardMessage card = (MycardMessage) AppHost.startNext();
		ListView combos = (ListView) card.findViewById(R.id.combolistview);
		// The adapter is attached only after the card request answers, so the balance is read only
		// after this wait.
		assertTrue(AppHost.waitFor(() -> combos.getAdapter() != null, 15000));
		assertEquals("320.00", text(card, R.id.nowmymoney));
		// Passing a null convertView builds a fresh row, so the row's nested item list can be read
		// without a layout pass.
		View row = combos.getAdapter().getView(0, null, combos);
		assertEquals("洗车年卡", text(row, R.id.comboname));
		assertEquals("1200.00", text(row, R.id.combocost));
		assertEquals("2016-01-01", text(row, R.id.combodate));
		ListView items = (ListView) row.findViewById(R.id.combocardlistview);
		assertEquals("精洗|22次", line(items, 0, R.id.buytypes, R.id.sumAmount));
		assertEquals("打蜡|至2016-01-01", line(items, 1, R.id.buytypes, R.id.sumAmount));
		// A package's usage list loads only after its showcombomessage button is tapped, so this
		// list has no adapter before then.
		row.findViewById(R.id.showcombomessage).performClick();
		ListView uses = (ListView) row.findViewById(R.id.comborecordmsg);
		assertTrue(AppHost.waitFor(() -> uses.getAdapter() != null, 15000));
		assertEquals(2, uses.getAdapter().getCount());
		assertEquals("精洗|1|2015-02-14 11:05:00", line(uses, 0, R.id.buytypes, R.id.decideAmount, R.id.sumAmount));
		// Tapping showmessage loads the card's own consumption log, which is expected to hold
		// three entries.
		card.findViewById(R.id.showmessage).performClick();
		ListView log = (ListView) card.findViewById(R.id.cardrecordlistview);
		assertTrue(AppHost.waitFor(() -> log.getAdapter() != null && log.getAdapter().getCount() == 3, 15000));
		assertEquals("洗车|30.00|2015-03-02 10:11:00", line(log, 0, R.id.buytypes, R.id.decideAmount, R.id.sumAmount));

		Activity menu = menu();
		// The tap sits inside the wait and repeats until a start is queued.
		// peekNextStartedActivity leaves that intent in place for AppHost.startNext to take.
		assertTrue(AppHost.waitFor(() -> {
			menu.findViewById(R.id.mycombomessage).performClick();
			return shadowOf(app).peekNextStartedActivity() != null;
		}, 15000));
		KanePackage mine = (KanePackage) AppHost.startNext();
		ExpandableListView owned = (ExpandableListView) mine.findViewById(R.id.mycomboexpandableListView);
		// Group 0 has three items even though only the first two are checked below.
		assertTrue(AppHost.waitFor(() -> owned.getExpandableListAdapter() != null && owned.getExpandableListAdapter().getChildrenCount(0) == 3,
				15000));
		View head = owned.getExpandableListAdapter().getGroupView(0, true, null, owned);
		assertEquals("洗车年卡", text(head, R.id.combogroup));
		assertEquals("1200.00", text(head, R.id.combomoney));
		assertEquals("精洗|22次", child(owned, 0, 0));
		assertEquals("打蜡|2016-01-01", child(owned, 0, 1));
	}

	@Test
	public void myPackageItemsWithoutAStopDateOrCountShowNoneOfTheItemBefore() throws Exception {
		// Adds two items to package 1: a 期限 item with no StopDt and a 次数 item with no count, both
		// written under the store lock.
		synchronized (server.store) {
			server.store.table("combocarditems").add(Store.row("ComboCardMID", "1", "ItemName", "内饰清洁", "BuyType", "期限"));
			server.store.table("combocarditems").add(Store.row("ComboCardMID", "1", "ItemName", "抛光", "BuyType", "次数"));
		}
		Combo mine = new Combo();
		mine.setComboMID("1");
		ArrayList<Combo> combos = new ArrayList<Combo>();
		combos.add(mine);
		// Builds the screen directly, with a list_combo extra holding one Combo that carries only
		// ComboMID "1".
		KanePackage items = Robolectric.buildActivity(KanePackage.class, new Intent(app, KanePackage.class).putExtra("list_combo", combos)).setup()
				.get();
		ExpandableListView owned = (ExpandableListView) items.findViewById(R.id.mycomboexpandableListView);
		// Five items means the three seeded items plus the two added above.
		assertTrue(AppHost.waitFor(() -> owned.getExpandableListAdapter() != null && owned.getExpandableListAdapter().getChildrenCount(0) == 5,
				15000));
		assertEquals("打蜡|2016-01-01", child(owned, 0, 1));
		// An item with no stop date shows a single space, and an item with no count shows only its
		// unit text.
		assertEquals("内饰清洁| ", child(owned, 0, 2));
		assertEquals("抛光|次", child(owned, 0, 3));
	}

	@Test
	public void aCarWithoutACardAtTheShopHasNoBalance() throws Exception {
		// This car holds no card at unit 101, so the balance falls to "0" and a no-records toast
		// appears.
		Intent in = new Intent(app, MycardMessage.class).putExtra("carid", "京A67890").putExtra("unitids", "101");
		MycardMessage card = Robolectric.buildActivity(MycardMessage.class, in).setup().get();
		assertTrue(AppHost.waitFor(() -> "0".equals(text(card, R.id.nowmymoney)), 15000));
		assertEquals("您无消费记录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myCardClosesItsWaitWhenThePackageRequestsFailOrFindNone() throws Exception {
		synchronized (server.store) {
			// A second package on the card, whose item list the server fails to give (its item has no stop date).
			server.store.table("combocards").add(Store.row("ComboCardMID", "2", "ComboMID", "2", "CustomerID", "1001", "UnitID", "101", "CardInfID",
					"1", "LimitData", "2016-02-01"));
			server.store.table("combocarditems").add(Store.row("ComboCardMID", "2", "ItemName", "精洗", "BuyType", "期限", "StopDt", ""));
		}
		// card() returns only once the wait dialog has closed. The failed item request leaves the
		// network toast, yet the balance from the card request still shows.
		MycardMessage card = card();
		assertEquals("请检查网络连接...", ShadowToast.getTextOfLatestToast());
		assertEquals("320.00", text(card, R.id.nowmymoney));

		synchronized (server.store) {
			// Now the card's package list itself fails (the package's template is gone).
			server.store.find("combocards", "ComboCardMID", "2").put("ComboMID", "9");
		}
		// Clears the earlier toast so that the next assertion sees only what this second load
		// produced.
		ShadowToast.reset();
		card = card();
		assertEquals("请检查网络连接...", ShadowToast.getTextOfLatestToast());
		// When the package list itself fails, no adapter is ever attached.
		assertNull(((ListView) card.findViewById(R.id.combolistview)).getAdapter());

		synchronized (server.store) {
			// With no packages at all, the wait dialog still closes (card() asserts this) and the
			// balance still shows.
			server.store.table("combocards").clear();
		}
		card = card();
		assertEquals("320.00", text(card, R.id.nowmymoney));
	}

	@Test
	public void consumptionRecordsPageRefreshAndShowTheirItems() throws Exception {
		// records() returns on the first page: 10 records, with record 0 showing its two child
		// rows.
		ConsRecords records = records();
		ExpandableListView list = (ExpandableListView) records.findViewById(R.id.recordexpandableListView1);
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		assertEquals("2015-03-02|净车坊洗车", line(groups.getGroupView(0, true, null, list), R.id.modifyDt1, R.id.combomoney));
		assertEquals("精洗|30.00|1", child(list, 0, 0));
		// Child 1 of a record is its summary row (total, payment type, plate), not an item row.
		View summary = groups.getChildView(0, 1, true, null, list);
		assertEquals("30.00|储值卡|京A12345", line(summary, R.id.allmoney, R.id.paytypes, R.id.carnumber));
		// A record's children load separately, so record 2's three rows need their own wait.
		assertTrue(AppHost.waitFor(() -> groups.getChildrenCount(2) == 3, 15000));
		assertEquals("2015-02-20|车之家养护", line(groups.getGroupView(2, true, null, list), R.id.modifyDt1, R.id.combomoney));
		assertEquals("小保养|150.00|1", child(list, 2, 0));

		// The footer is the last row of the flat adapter. Its selectmore button loads the next
		// page, taking the count from 10 to 12.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.findViewById(R.id.selectmore).performClick();
		assertTrue(AppHost.waitFor(() -> groups.getGroupCount() == 12, 15000));
		assertEquals("2015-01-03|蓝天洗车", line(groups.getGroupView(11, true, null, list), R.id.modifyDt1, R.id.combomoney));
		// Refresh goes back to the first page only: 10 groups, with record 0's two children loaded
		// again.
		records.findViewById(R.id.refresh_button).performClick();
		assertTrue(AppHost.waitFor(() -> groups.getGroupCount() == 10 && groups.getChildrenCount(0) == 2, 15000));
		// The same footer view, used after a refresh, again yields 12 groups, so paging starts
		// over from the first page instead of continuing.
		footer.findViewById(R.id.selectmore).performClick();
		assertTrue(AppHost.waitFor(() -> groups.getGroupCount() == 12, 15000));
		records.findViewById(R.id.refresh_button).performClick();
		assertTrue(AppHost.waitFor(() -> groups.getGroupCount() == 10, 15000));
	}

	@Test
	public void packagesAndRecordsChangeOnlyWhenTheirListIsTold() throws Exception {
		ComboBuy buy;
		synchronized (server.store) {
			// The server answers once the screen is up.
			buy = Robolectric.buildActivity(ComboBuy.class, new Intent(app, ComboBuy.class).putExtra("unitid", "101")).setup().get();
		}
		ExpandableListView packages = (ExpandableListView) buy.findViewById(R.id.comboexpandableListView);
		// The screen is up while the store lock still held off the server's answer. The list view
		// and its adapter must agree before the data arrives.
		assertToldWhileBusy(packages);
		assertTrue(AppHost.waitFor(() -> packages.getExpandableListAdapter().getGroupCount() == 2, 15000));

		synchronized (server.store) {
			// Removes SumAmount from W0001's work item. The record row below still reads the same.
			server.store.find("workitems", "WorksMID", "W0001").remove("SumAmount");
		}
		ConsRecords records = records();
		ExpandableListView list = (ExpandableListView) records.findViewById(R.id.recordexpandableListView1);
		assertEquals("精洗|30.00|1", child(list, 0, 0));
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.findViewById(R.id.selectmore).performClick();
		// The list view and adapter must also agree while the next page is pending.
		assertToldWhileBusy(list);
		assertTrue(AppHost.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 12, 15000));
	}

	@Test
	public void reviewARecordWithRatingTextAndPicturesThenTheShopShowsIt() throws Exception {
		ConsRecords records = records();
		ExpandableListView list = (ExpandableListView) records.findViewById(R.id.recordexpandableListView1);
		// The review button recordpingjia sits in child 1 of record 0, the summary row.
		list.getExpandableListAdapter().getChildView(0, 1, true, null, list).findViewById(R.id.recordpingjia).performClick();
		ConsRecordsPinglun review = (ConsRecordsPinglun) AppHost.startNext();
		assertEquals("2015-03-02 10:11:00", text(review, R.id.timeofrecord));
		assertEquals("30.00", text(review, R.id.recordallmoney));
		assertEquals(1, ((ListView) review.findViewById(R.id.recordlistview)).getAdapter().getCount());
		// Committing with no text only shows the content-required toast, and the screen stays
		// open.
		review.findViewById(R.id.recordcompanycommit).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

		((RatingBar) review.findViewById(R.id.recordratingBar)).setRating(4);
		((EditText) review.findViewById(R.id.recordcompanycontent)).setText("洗得很干净，下次还来");
		// A non-zero slot id makes pickPicture tap that slot itself, which starts the gallery
		// pick.
		pickPicture(review, R.id.get_picture2, 1);
		review.findViewById(R.id.recordcompanycommit).performClick();
		assertTrue(AppHost.waitFor(review::isFinishing, 15000));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The review is stored under the reviewed record's WorksMID, W0001.
		Map<String, String> saved = review("W0001");
		assertEquals("101", saved.get("UnitID"));
		// The star rating is stored as a JSON string under the key xingji.
		assertEquals("{\"xingji\":\"4\"}", saved.get("Xingji"));
		assertServed(saved.get("Picture"), 1);

		records.findViewById(R.id.refresh_button).performClick();
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		// After a refresh, the summary row's button shows the reviewed label and its talkcontent
		// shows the review text.
		assertTrue(AppHost.waitFor(() -> groups.getGroupCount() > 0 && groups.getChildrenCount(0) == 2
				&& "已评论".equals(text(groups.getChildView(0, 1, true, null, list), R.id.recordpingjia)), 15000));
		assertEquals("洗得很干净，下次还来", text(groups.getChildView(0, 1, true, null, list), R.id.talkcontent));

		// The shop's own review list for companyid 101 must include the new text.
		Companytalk talk = Robolectric.buildActivity(Companytalk.class, new Intent(app, Companytalk.class).putExtra("companyid", "101")).setup()
				.get();
		ListView talks = (ListView) talk.findViewById(R.id.talklistview);
		assertTrue(AppHost.waitFor(() -> talks.getAdapter() != null && rowsContain(talks, "洗得很干净，下次还来"), 15000));
	}

	@Test
	public void settlementReviewSendsRatingsTextAndThreePhotos() throws Exception {
		login();
		JupushDetail bill = Robolectric.buildActivity(JupushDetail.class, new Intent(app, JupushDetail.class).putExtra("pushid", "1")).setup()
				.get();
		// The bill's saidsomething button appears only after the bill loads, so the test waits for
		// the view to exist.
		assertTrue(AppHost.waitFor(() -> bill.findViewById(R.id.saidsomething) != null, 15000));
		bill.findViewById(R.id.saidsomething).performClick();
		JisuanTalkingActivity rate = (JisuanTalkingActivity) AppHost.startNext();
		((RatingBar) rate.findViewById(R.id.serverratringBar)).setRating(5);
		((RatingBar) rate.findViewById(R.id.shigongratingBar)).setRating(4);
		((RatingBar) rate.findViewById(R.id.xiaolvratingBar)).setRating(3);
		((EditText) rate.findViewById(R.id.recordcompanycontent)).setText("结算清楚，服务周到");
		int[] slots = { R.id.get_picture1, R.id.get_picture2, R.id.get_picture3 };
		for (int i = 0; i < slots.length; i++) {
			// Each slot opens a chooser dialog whose waitercamera choice starts the pick.
			// pickPicture gets slot 0 so that it does not tap the slot a second time.
			rate.findViewById(slots[i]).performClick();
			Dialog choose = ShadowDialog.getLatestDialog();
			choose.findViewById(R.id.waitercamera).performClick();
			pickPicture(rate, 0, i + 10);
			// The chooser closes once the pick result is handled.
			assertTrue(AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 15000));
			// Each slot still holds a live bitmap after its own pick and after any earlier slot's
			// pick.
			assertFalse(((BitmapDrawable) ((ImageView) rate.findViewById(slots[i])).getDrawable()).getBitmap().isRecycled());
		}
		rate.findViewById(R.id.recordcompanycommit).performClick();
		assertTrue(AppHost.waitFor(rate::isFinishing, 15000));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> saved = null;
		synchronized (server.store) {
			// A settlement review has no works id, so it is found among unit 101's reviews by its
			// content.
			for (Map<String, String> r : server.store.where("reviews", "UnitID", "101")) {
				if ("结算清楚，服务周到".equals(r.get("Content"))) {
					saved = r;
				}
			}
		}
		assertNotNull(saved);
		assertEquals("结算评价", saved.get("Servicetype"));
		// The service, construction and efficiency bars (5, 4, 3) map to xingji, shigong and
		// xiaolv, and are stored in the JSON order xingji, xiaolv, shigong.
		assertEquals("{\"xingji\":\"5\",\"xiaolv\":\"3\",\"shigong\":\"4\"}", saved.get("Xingji"));
		assertEquals("13800000000", saved.get("UserName"));
		assertServed(saved.get("Picture"), 3);
	}

	@Test
	public void settlementReviewSendsEachSlotsLatestPhotoAndSkipsOneThatCannotBeRead() throws Exception {
		login();
		// Built with no extras, so only the review form is exercised.
		JisuanTalkingActivity rate = Robolectric.buildActivity(JisuanTalkingActivity.class).setup().get();
		((EditText) rate.findViewById(R.id.recordcompanycontent)).setText("换了张照片");
		// Slot 1 is picked twice, so only its second photo should be sent. Slot 3's photo cannot
		// be read.
		int[] slots = { R.id.get_picture1, R.id.get_picture1, R.id.get_picture2, R.id.get_picture3 };
		for (int i = 0; i < slots.length; i++) {
			rate.findViewById(slots[i]).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.waitercamera).performClick();
			// Picks 0 to 2 register readable photos 20, 21 and 22. Pick 3 uses URI 23, whose
			// stream throws on its first read.
			if (i < 3) {
				pickPicture(rate, 0, i + 20);
			} else {
				Uri unreadable = Uri.parse("content://media/external/images/media/" + (i + 20));
				shadowOf(app.getContentResolver()).registerInputStream(unreadable, new java.io.InputStream() {
					@Override
					public int read() throws java.io.IOException {
						throw new java.io.IOException("读取失败");
					}
				});
				// Answers the pick directly, because pickPicture would register a readable stream
				// for the URI.
				shadowOf(rate).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(unreadable));
			}
			assertTrue(AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 15000));
		}
		rate.findViewById(R.id.recordcompanycommit).performClick();
		assertTrue(AppHost.waitFor(rate::isFinishing, 15000));
		synchronized (server.store) {
			// Two pictures: slot 1's latest photo and slot 2's photo. The unreadable slot 3 adds
			// nothing.
			assertServed(server.store.find("reviews", "Content", "换了张照片").get("Picture"), 2);
		}
	}

	// --- helpers ---

	/** Logs in through LoginCar and waits for My shops (tab 0) to show the current shop and the member info. */
	private void login() throws Exception {
		tabs = User.logIn("13800000000", "123456");
		vip = (VipMessage) tabs.getCurrentActivity();
		// Waits for both the shop label and the balance, because both come from requests sent
		// after login.
		assertTrue(AppHost.waitFor(() -> text(vip, R.id.carcompanytwo).startsWith("净车坊洗车") && "320.00".equals(text(vip, R.id.mymoney)), 15000));
	}

	/** The side menu (CustomOfmycar), opened with My shops' menu button. */
	private Activity menu() {
		vip.findViewById(R.id.changemenu).performClick();
		// A short idle lets the menu activity be created in the local activity manager under the
		// id "menu".
		AppHost.idle(200);
		Activity menu = tabs.getLocalActivityManager().getActivity("menu");
		assertNotNull(menu);
		return menu;
	}

	/** 消费记录 from the side menu, once the first page and its first record's items show. */
	private ConsRecords records() throws Exception {
		login();
		menu().findViewById(R.id.xiaofeirecord).performClick();
		ConsRecords records = (ConsRecords) AppHost.startNext();
		ExpandableListView list = (ExpandableListView) records.findViewById(R.id.recordexpandableListView1);
		assertTrue(AppHost.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 10
				&& list.getExpandableListAdapter().getChildrenCount(0) == 2, 15000));
		return records;
	}

	/** 我的卡信息 of 京A12345 at 净车坊洗车, once its wait dialog has closed. */
	private MycardMessage card() {
		Intent in = new Intent(app, MycardMessage.class).putExtra("carid", "京A12345").putExtra("unitids", "101");
		MycardMessage card = Robolectric.buildActivity(MycardMessage.class, in).setup().get();
		// The latest dialog right after setup is the wait dialog. It is captured now because a
		// later dialog would replace it as the latest.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.waitFor(() -> !wait.isShowing(), 15000));
		return card;
	}

	/** While the main thread is busy for 2 s (no task's result delivered), the rows the list view was told of stay the adapter's (else its next layout throws). */
	private static void assertToldWhileBusy(ListView list) throws InterruptedException {
		Thread.sleep(2000);
		// ListView.getCount keeps the count from the last change notification. A mismatch means
		// the adapter's data changed without notifying the list.
		assertEquals(list.getCount(), list.getAdapter().getCount());
	}

	/** Taps the picture slot (0: the slot's own dialog was used) and answers the gallery pick the screen asked for with a photo. */
	private void pickPicture(Activity screen, int slot, int photo) {
		// Slot 0 means the caller has already started the pick, for example through a chooser
		// dialog.
		if (slot != 0) {
			screen.findViewById(slot).performClick();
		}
		// getNextStartedActivity removes the queued intent, so each pick consumes exactly one
		// start.
		Intent pick = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/" + photo);
		// Each photo number gives its own URI. A stream of Store.picture data is registered there,
		// so the app can read a distinct image.
		shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(Store.picture(0x3366cc + photo)));
		// Delivers RESULT_OK with the URI, as a gallery would, to the screen that asked.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
	}

	private Map<String, String> review(String worksmid) {
		synchronized (server.store) {
			return server.store.find("reviews", "WorksMID", worksmid);
		}
	}

	/** The review names this many stored pictures, each served back by GET at the path the app asks for. */
	private void assertServed(String picture, int count) {
		// Picture holds the stored names joined with "/". The raw value is the failure message, so
		// a wrong count shows what was stored.
		String[] names = picture.split("/");
		assertEquals(picture, count, names.length);
		synchronized (server.store) {
			for (String name : names) {
				// Each name must be longer than 6 characters and map to a stored file of more than
				// one byte. A name with no file makes get return null, and the test errors.
				assertTrue(name, name.length() > 6 && server.store.files.get("/" + name).length > 1);
			}
		}
	}

	private static boolean rowsContain(ListView rows, String content) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View v = rows.getAdapter().getView(i, null, rows);
			// Rows without a talkcontent view are skipped instead of failing.
			if (v != null && v.findViewById(R.id.talkcontent) != null && content.equals(text(v, R.id.talkcontent))) {
				return true;
			}
		}
		return false;
	}

	private static String group(ExpandableListView list, int group) {
		return line(list.getExpandableListAdapter().getGroupView(group, true, null, list), R.id.companyname, R.id.combogroup, R.id.combomoney);
	}

	private static String child(ExpandableListView list, int group, int child) {
		View v = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
		// Item rows (those with an itemname view) read name|stop date. Other rows read buy
		// type|count|sum.
		return v.findViewById(R.id.itemname) != null ? line(v, R.id.itemname, R.id.stopdate) : line(v, R.id.buytypes, R.id.decideAmount, R.id.sumAmount);
	}

	private static String line(ListView list, int position, int... ids) {
		return line(list.getAdapter().getView(position, null, list), ids);
	}

	private static String line(View v, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			// The separator goes only between values, so three ids give "a|b|c" with no leading
			// "|".
			sb.append(sb.length() > 0 ? "|" : "").append(text(v, id));
		}
		return sb.toString();
	}
}
