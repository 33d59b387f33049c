/*
 * Runs the shop-browsing screens against the in-process AppService: the four lists under the shop
 * tab, keyword search, the map, the shop page and its review list. openShops reaches the shop tab
 * either by logging in through LoginCar or by starting MainTabActivity logged out, and list then
 * picks one of the four inner tabs and waits for its first page of ten rows. Each list has a
 * header and a footer around its rows, so rows and row leave them out of counts and shift
 * positions by one. AppHost.offline and AppHost.route switch the network off and back on, and pull
 * does the pull-to-refresh drag.
 */
package com.example.bradaza;

import static host.User.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.welmerix.information.ShowInformation;
import com.zenvidor.combomessage.Companytalk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import appservice.AppService;
import appservice.Store;
import host.AppHost;
import host.User;

/** The shop-browsing jobs: the four shop lists of the 商家 tab, search, the map and the shop page. */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {
	private AppService server;
	private Application app;
	/**
	 * Set by openShops; some tests use it afterwards to switch to the other main tabs.
	 */
	private MainTabActivity tabs;

	@Before
	public void setUp() throws Exception {
		server = AppHost.server();
		app = AppHost.device();
	}

	/**
	 * The nearest list sorts by distance and shows waiting cars; a new queue ticket appears after
	 * a refresh, and more adds the last two shops.
	 */
	@Test
	public void nearestShopsByDistanceRefreshAndMore() throws Exception {
		InsertFirstpage shops = openShops(true);
		ListView list = list(shops, 0);
		assertEquals(Arrays.asList("净车坊洗车", "速洁汽车美容", "蓝天洗车", "车之家养护", "快修洗车", "明亮汽车服务", "清泉洗车", "速洗站", "车美人汽车美容",
				"亦庄汽车美容"), names(list));
		assertEquals("0.800km", row(list, 0, R.id.shangjiapoint));
		// Row 5 is the sixth row; the list is in order of distance, so its value is larger than
		// row 0's.
		assertEquals("7.273km", row(list, 5, R.id.shangjiapoint));
		assertEquals("2", row(list, 0, R.id.daishigong));

		// One more ticket for shop 101, the first row, which should take its waiting count from 2
		// to 3 after a refresh.
		server.store.table("queue").add(Store.row("TicketID", "9", "UnitID", "101", "CarInfoID", "", "CarID", "京H00001", "Mobile", "",
				"isyuyue", "False", "Taken", "10:30:00", "timeout", ""));
		pull(list);
		assertTrue(AppHost.waitFor(() -> "3".equals(row(list, 0, R.id.daishigong)), 15000));

		list.findViewById(R.id.load_more_view).performClick();
		// Ten rows plus the two from the next page make 12; the last of them is at index 11.
		assertTrue(AppHost.waitFor(() -> rows(list) == 12, 15000));
		assertEquals("车护家", row(list, 11, R.id.nameofcompany));
		assertEquals("21.21km", row(list, 11, R.id.shangjiapoint));
	}

	/**
	 * The wash-now list orders shops by free stations, the reputation list by rating, and the
	 * filter list shows only night-wash shops once that filter is applied.
	 */
	@Test
	public void washNowReputationAndFilterLists() throws Exception {
		InsertFirstpage shops = openShops(true);
		ListView washNow = list(shops, 1);
		// the cached nearest shops may show first: wait for the server's order
		assertTrue(AppHost.waitFor(() -> "亦庄汽车美容".equals(row(washNow, 0, R.id.nameofcompany)), 15000));
		int last = Integer.MAX_VALUE;
		for (int i = 0; i < rows(washNow); i++) {
			// Free stations are gongwei minus daishigong, and the loop checks that each row has no
			// more free stations than the row before it.
			int free = Integer.parseInt(row(washNow, i, R.id.gongwei)) - Integer.parseInt(row(washNow, i, R.id.daishigong));
			assertTrue(free <= last);
			last = free;
		}

		ListView reputation = list(shops, 2);
		List<String> byRating = Arrays.asList("车之家养护", "明亮汽车服务", "车护家", "净车坊洗车", "清泉洗车", "速洁汽车美容", "亦庄汽车美容", "车美人汽车美容",
				"蓝天洗车", "速洗站");
		assertTrue(AppHost.waitFor(() -> byRating.equals(names(reputation)), 15000));
		// Position 1 is the first shop row, since the header is at 0.
		View first = reputation.getAdapter().getView(1, null, reputation);
		assertEquals(5.0f, ((RatingBar) first.findViewById(R.id.ratingbars)).getRating(), 0.01f);

		ListView filtered = list(shops, 3);
		View popup = popup();
		popup.findViewById(R.id.nightwash).performClick();
		popup.findViewById(R.id.suretoselect).performClick();
		assertTrue(AppHost.waitFor(() -> names(filtered).equals(Arrays.asList("速洁汽车美容", "车之家养护", "明亮汽车服务", "车护家")), 15000));
		for (int i = 0; i < rows(filtered); i++) {
			// The adapter position is i + 1 here because the header sits at position 0.
			assertTrue(filtered.getAdapter().getView(i + 1, null, filtered).findViewById(R.id.bg_ye).getVisibility() == View.VISIBLE);
		}
	}

	/**
	 * On each of the four lists, a keyword search narrows the rows to the matching shops, and a
	 * search with no match leaves no rows, even after a wait.
	 */
	@Test
	public void keywordSearchOnEachList() throws Exception {
		InsertFirstpage shops = openShops(true);
		EditText box = (EditText) shops.findViewById(R.id.selectname);
		for (int tab = 0; tab < 4; tab++) {
			ListView list = list(shops, tab);
			if (tab == 3) {
				// The filter list opens its popup; tapping lastviews closes it before the search
				// is used.
				popup().findViewById(R.id.lastviews).performClick();
			}
			box.setText("西城区");
			shops.findViewById(R.id.openselece).performClick();
			// The tab number is passed as the message, so a failure names the list that failed.
			assertTrue("tab " + tab, AppHost.waitFor(() -> rows(list) == 2, 15000));
			List<String> names = names(list);
			assertTrue(names.contains("蓝天洗车") && names.contains("明亮汽车服务"));
			box.setText("不存在的店");
			shops.findViewById(R.id.openselece).performClick();
			// the list view itself is told at once that the rows are gone: only its header and footer are left
			assertEquals("tab " + tab, 2, list.getCount());
			AppHost.idle(500);
			// After a wait the list still has no rows, so no late result filled it again.
			assertEquals("tab " + tab, 0, rows(list));
		}
	}

	/**
	 * When loading more fails offline each list keeps its ten rows and shows its more button
	 * again; once the driver is far from every shop, a refresh leaves each list empty.
	 */
	@Test
	public void eachListKeepsItsRowsWhenMoreFailsAndEmptiesWhenARefreshFindsNone() throws Exception {
		InsertFirstpage shops = openShops(true);
		ListView[] lists = new ListView[4];
		for (int tab = 0; tab < 4; tab++) {
			ListView list = lists[tab] = list(shops, tab);
			// the server's first page has come (not only the cached rows)
			assertTrue(AppHost.waitFor(() -> text(list, R.id.head_lastUpdatedTextView).startsWith("最近更新"), 15000));
			AppHost.offline();
			list.findViewById(R.id.load_more_view).performClick();
			// Seeing load_more_tv again means the failed request has ended.
			assertTrue("tab " + tab, AppHost.waitFor(() -> list.findViewById(R.id.load_more_tv).getVisibility() == View.VISIBLE, 15000));
			AppHost.idle(500);
			// The failure must leave the first page in place.
			assertEquals("tab " + tab, 10, rows(list));
			// This sends the app's requests to the local server again.
			AppHost.route("127.0.0.1", server.port());
			list.findViewById(R.id.load_more_view).performClick();
			assertTrue("tab " + tab, AppHost.waitFor(() -> rows(list) == 12, 15000));
		}
		// the driver is now in Shanghai, far from every shop
		Location far = new Location(LocationManager.GPS_PROVIDER);
		far.setLatitude(31.2304);
		far.setLongitude(121.4737);
		// The fix is given a time a minute ahead, so it is newer than any earlier fix.
		far.setTime(System.currentTimeMillis() + 60000);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, far);
		for (int tab = 0; tab < 4; tab++) {
			shops.getTabWidget().getChildAt(tab).performClick();
			ListView list = lists[tab];
			pull(list);
			// A count of 2 is only the header and footer, meaning no rows at all.
			assertTrue("tab " + tab, AppHost.waitFor(() -> list.getCount() == 2, 15000));
		}
	}

	/**
	 * A shop placed exactly at the device's position must show 0.0km both in the list and on its
	 * page.
	 */
	@Test
	public void aShopWhereIStandShowsItsDistance() throws Exception {
		// The copy keeps every other field of shop 101, so the new shop has everything a shop row
		// needs; its id, names and coordinates are then replaced.
		Map<String, String> here = new LinkedHashMap<String, String>(server.store.find("shops", "CompanyInformationID", "101"));
		here.putAll(Store.row("CompanyInformationID", "199", "ShortName", "门口洗车", "FullName", "门口洗车(本店)", "maplat", String.valueOf(AppHost.LAT),
				"maplng", String.valueOf(AppHost.LNG)));
		server.store.table("shops").add(here);
		InsertFirstpage shops = openShops(true);
		ListView list = list(shops, 3);
		assertEquals("门口洗车", row(list, 0, R.id.nameofcompany));
		assertEquals("0.0km", row(list, 0, R.id.shangjiapoint));
		// Position 1 is the first row, the shop at the device's position.
		list.performItemClick(null, 1, 0);
		CompanyMessage shop = (CompanyMessage) AppHost.startNext();
		assertEquals("门口洗车(本店)", text(shop, R.id.companyname));
		assertEquals("0.0km", text(shop, R.id.howlong));
	}

	/**
	 * The review list shows ten reviews, empties and reloads on refresh, keeps its rows when
	 * loading more fails, and keeps the scroll position when a later page is added.
	 */
	@Test
	public void shopReviewsRefreshAndLoadPageByPage() throws Exception {
		// The eleven rows are added while holding the store's monitor, so they go in as one step.
		synchronized (server.store) {
			for (int i = 1; i <= 11; i++) {
				server.store.table("reviews").add(Store.row("ReviewID", "9" + i, "UnitID", "101", "WorksMID", "", "UserID", "1001", "UserName",
						"13800000000", "OperData", "2015-02-" + (10 + i) + " 09:00:00", "Content", "评价" + i, "Picture", "", "Servicetype", "结算评价",
						"Xingji", "{\"xingji\":\"4\"}"));
			}
		}
		Companytalk talk = Robolectric.buildActivity(Companytalk.class, new Intent(app, Companytalk.class).putExtra("companyid", "101")).setup()
				.get();
		ListView talks = (ListView) talk.findViewById(R.id.talklistview);
		// The first page stops at ten even though shop 101 has more reviews.
		assertTrue(AppHost.waitFor(() -> rows(talks) == 10, 15000));
		pull(talks);
		// the list view is told at once that the rows are gone until the first page comes again
		assertEquals(2, talks.getCount());
		assertTrue(AppHost.waitFor(() -> rows(talks) == 10, 15000));

		AppHost.offline();
		talks.findViewById(R.id.load_more_view).performClick();
		assertTrue(AppHost.waitFor(() -> talks.findViewById(R.id.load_more_tv).getVisibility() == View.VISIBLE, 15000));
		AppHost.route("127.0.0.1", server.port());
		// The list is scrolled away from the top, so the check below can tell whether loading more
		// resets the position.
		talks.setSelection(8);
		AppHost.idle(300);
		int top = talks.getFirstVisiblePosition();
		assertTrue(top > 0);
		talks.findViewById(R.id.load_more_view).performClick();
		// The second page adds two rows, so shop 101 has twelve reviews: the eleven added here and
		// one that was already in the store.
		assertTrue(AppHost.waitFor(() -> rows(talks) == 12, 15000));
		AppHost.idle(300);
		// The first visible row is unchanged, so adding rows did not jump the list back to the
		// top.
		assertEquals(top, talks.getFirstVisiblePosition());
	}

	/**
	 * The map shows markers for the nearby shops, a marker shows its shop's full name, a search
	 * narrows the markers, and the detail button opens the chosen shop's page.
	 */
	@Test
	public void mapPlacesNearbyShopsAndOpensOne() throws Exception {
		InsertFirstpage shops = openShops(true);
		shops.findViewById(R.id.title_mapinser).performClick();
		MapTest map = (MapTest) AppHost.startNext();
		MapView view = (MapView) map.findViewById(R.id.bmapsView);
		// The whole map view holds 13 children before the search and 3 after it.
		assertTrue(AppHost.waitFor(() -> view.getChildCount() == 13, 15000));
		// marker casts every child to TextView, so the map must contain only text views.
		TextView marker = marker(view, "净车坊洗车");
		marker.performClick();
		assertEquals("净车坊洗车(王府井店)", ((TextView) map.findViewById(R.id.locations)).getText().toString());

		((EditText) map.findViewById(R.id.selecttext)).setText("西城区");
		map.findViewById(R.id.iv_find).performClick();
		assertTrue(AppHost.waitFor(() -> view.getChildCount() == 3, 15000));
		marker(view, "蓝天洗车").performClick();
		map.findViewById(R.id.iv_detail).performClick();
		CompanyMessage shop = (CompanyMessage) AppHost.startNext();
		assertTrue(AppHost.waitFor(() -> "蓝天洗车(前门店)".equals(text(shop, R.id.companyname)), 15000));
	}

	/**
	 * From the nearest list, the shop page shows distance and certification, dials the shop,
	 * toggles following on the server, and lists coupons and reviews, with a link to the full
	 * review list.
	 */
	@Test
	public void shopPageFromListCallFollowAndItsLists() throws Exception {
		InsertFirstpage shops = openShops(true);
		ListView list = list(shops, 0);
		// Position 2 is row index 1 of the nearest list, the second-nearest shop.
		list.performItemClick(null, 2, 0);
		CompanyMessage shop = (CompanyMessage) AppHost.startNext();
		assertEquals("速洁汽车美容(东单店)", text(shop, R.id.companyname));
		assertEquals("1.501km", text(shop, R.id.howlong));
		assertEquals(View.VISIBLE, shop.findViewById(R.id.ischecked).getVisibility());
		// The label only reads 关注 once the follow state has been read from the server.
		assertTrue(AppHost.waitFor(() -> "关注".equals(text(shop, R.id.refresh_button)), 15000));

		shop.findViewById(R.id.laygermobile).performClick();
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01065282102", dial.getDataString());

		shop.findViewById(R.id.refresh_button).performClick();
		assertTrue(AppHost.waitFor(() -> "取消关注".equals(text(shop, R.id.refresh_button)), 15000));
		assertEquals("新增商家关注成功", ShadowToast.getTextOfLatestToast());
		// Shop 102 is the shop opened above, and its follow row now exists.
		assertNotNull(server.store.find("follows", "CompanyInfoID", "102"));
		AlertDialog jump = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button closes the dialog that appears after following, without leaving the
		// page.
		jump.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		list.performItemClick(null, 2, 0);
		CompanyMessage again = (CompanyMessage) AppHost.startNext();
		assertTrue(AppHost.waitFor(() -> "取消关注".equals(text(again, R.id.refresh_button)), 15000));
		again.findViewById(R.id.refresh_button).performClick();
		assertTrue(AppHost.waitFor(() -> "关注".equals(text(again, R.id.refresh_button)), 15000));
		// Unfollowing deletes the row, so find returns null.
		assertEquals(null, server.store.find("follows", "CompanyInfoID", "102"));

		list.performItemClick(null, 1, 0);
		CompanyMessage first = (CompanyMessage) AppHost.startNext();
		ListView coupons = (ListView) first.findViewById(R.id.companymes_youhui);
		ListView reviews = (ListView) first.findViewById(R.id.companymes_talkabout);
		assertTrue(AppHost.waitFor(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 3 && reviews.getAdapter() != null, 15000));
		assertEquals("10元洗车券", item(coupons, 0, R.id.cardStockName));
		assertEquals("洗得很干净，服务热情", item(reviews, 0, R.id.talkcontent));
		// The reviewer's name is shown masked.
		assertEquals("1390***", item(reviews, 0, R.id.talkname));
		first.findViewById(R.id.talkmore).performClick();
		Companytalk talk = (Companytalk) AppHost.startNext();
		assertTrue(AppHost.waitFor(() -> AppHost.text(talk).contains("洗得很干净，服务热情"), 15000));
	}

	/**
	 * The user's own shop, opened from tab 0, shows as followed, opens a package's details, and
	 * logs and toasts a successful share.
	 */
	@Test
	public void shopPageFromMyShopsPackagesAndShare() throws Exception {
		openShops(true);
		// Main tab 0 is VipMessage, which shows the user's shop.
		tabs.getTabWidget().getChildAt(0).performClick();
		VipMessage vip = (VipMessage) tabs.getCurrentActivity();
		vip.findViewById(R.id.carcompanytwo).performClick();
		CompanyMessage shop = (CompanyMessage) AppHost.startNext();
		ListView coupons = (ListView) shop.findViewById(R.id.companymes_youhui);
		ListView packages = (ListView) shop.findViewById(R.id.companymes_product);
		assertTrue(AppHost.waitFor(() -> "净车坊洗车(王府井店)".equals(text(shop, R.id.companyname)) && coupons.getAdapter() != null
				&& coupons.getAdapter().getCount() == 3 && packages.getAdapter() != null, 15000));
		assertEquals("0.800km", text(shop, R.id.howlong));
		assertEquals("取消关注", text(shop, R.id.refresh_button));

		packages.performItemClick(null, 0, 0);
		ShowInformation info = (ShowInformation) AppHost.startNext();
		String shown = AppHost.text(info);
		// The package's name is read from the list itself, so the check doesn't depend on a fixed
		// string.
		assertTrue(shown, shown.contains("净车坊洗车(王府井店)") && shown.contains(item(packages, 0, R.id.cardStockName)));

		ShadowLog.clear();
		shop.findViewById(R.id.sharetocompany).performClick();
		// A share counts as done when exactly one log entry with this tag appears.
		assertTrue(AppHost.waitFor(() -> ShadowLog.getLogsForTag("分享成功").size() == 1, 5000));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A shop page that couldn't load because the network was off answers a booking tap with the
	 * network toast.
	 */
	@Test
	public void bookingOnAShopPageThatCouldNotLoadSaysSo() throws Exception {
		openShops(true);
		tabs.getTabWidget().getChildAt(0).performClick();
		VipMessage vip = (VipMessage) tabs.getCurrentActivity();
		// The test waits until the shop link has loaded before going offline, so that the link has
		// a shop to open.
		assertTrue(AppHost.waitFor(() -> text(vip, R.id.carcompanytwo).startsWith("净车坊洗车"), 15000));
		AppHost.offline();
		vip.findViewById(R.id.carcompanytwo).performClick();
		CompanyMessage shop = (CompanyMessage) AppHost.startNext();
		assertTrue(AppHost.waitFor(() -> ShadowToast.showedToast("请检查网络连接..."), 15000));
		int toasts = ShadowToast.shownToastCount();
		shop.findViewById(R.id.wanttowashing).performClick();
		// The booking tap shows exactly one new toast, and it is the network message.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("请检查网络连接...", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A logged-out user tapping follow is told to log in and sent to the login screen; after
	 * logging in, the same shop page opens again on top of the main tabs.
	 */
	@Test
	public void notLoggedInIsSentToLogInAndBack() throws Exception {
		InsertFirstpage shops = openShops(false);
		// Position 6 is row index 5 of the nearest list.
		list(shops, 0).performItemClick(null, 6, 0);
		CompanyMessage shop = (CompanyMessage) AppHost.startNext();
		assertEquals("明亮汽车服务(西直门店)", text(shop, R.id.companyname));
		assertEquals(View.INVISIBLE, shop.findViewById(R.id.bg_quan).getVisibility());
		shop.findViewById(R.id.refresh_button).performClick();
		assertEquals("请登入后关注商家", ShadowToast.getTextOfLatestToast());
		// The shop page closes itself while sending the user to the login screen.
		assertTrue(shop.isFinishing());
		LoginCar login = (LoginCar) AppHost.startNext();
		((EditText) login.findViewById(R.id.et_number)).setText("13800000000");
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 15000));
		assertTrue(AppHost.startNext() instanceof MainTabActivity);
		// After the main tabs, the next started activity is the same shop's page again.
		CompanyMessage back = (CompanyMessage) AppHost.startNext();
		assertEquals("明亮汽车服务(西直门店)", text(back, R.id.companyname));
	}

	/** The 商家 tab of the main tabs, logged in as user 1001 through the login screen or not logged in (started as the launcher does). */
	private InsertFirstpage openShops(boolean loggedIn) throws Exception {
		if (loggedIn) {
			LoginCar login = Robolectric.buildActivity(LoginCar.class).setup().get();
			((EditText) login.findViewById(R.id.et_number)).setText("13800000000");
			((EditText) login.findViewById(R.id.et_password)).setText("123456");
			login.findViewById(R.id.btn_login).performClick();
			// The wait ends when login has started the next activity, the main tabs.
			assertTrue(AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 15000));
			tabs = (MainTabActivity) AppHost.startNext();
			// This gives the new tabs time to settle before a tab is clicked.
			AppHost.idle(500);
		} else {
			tabs = Robolectric.buildActivity(MainTabActivity.class, new Intent(app, MainTabActivity.class)).setup().get();
		}
		// Main tab index 1 is the shop tab.
		tabs.getTabWidget().getChildAt(1).performClick();
		return (InsertFirstpage) tabs.getCurrentActivity();
	}

	/** The list of the shop tab, once its first page shows. */
	private static ListView list(InsertFirstpage shops, int tab) {
		shops.getTabWidget().getChildAt(tab).performClick();
		ListView list = (ListView) shops.getCurrentActivity().findViewById(R.id.myrefresh);
		// Every list's first page has ten rows.
		assertTrue(AppHost.waitFor(() -> rows(list) == 10, 15000));
		return list;
	}

	private View popup() {
		// A one-element array lets the lambda store the popup it found, since a lambda can't
		// assign to a local variable.
		PopupWindow[] popup = new PopupWindow[1];
		assertTrue(AppHost.waitFor(() -> (popup[0] = shadowOf(app).getLatestPopupWindow()) != null && popup[0].isShowing(), 5000));
		return popup[0].getContentView();
	}

	private static int rows(ListView list) {
		// The header and footer are taken away from the adapter count, so 12 entries mean 10 rows;
		// with no adapter yet the result is 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	private static String row(ListView list, int i, int id) {
		// i counts rows from 0, and the extra 1 skips the header.
		return ((TextView) list.getAdapter().getView(i + 1, null, list).findViewById(id)).getText().toString();
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows(list); i++) {
			names.add(row(list, i, R.id.nameofcompany));
		}
		return names;
	}

	private static String item(ListView list, int i, int id) {
		// Unlike row, this reads lists that have no header, using the adapter position as it is.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	private static TextView marker(ViewGroup map, String name) {
		for (int i = 0; i < map.getChildCount(); i++) {
			if (((TextView) map.getChildAt(i)).getText().toString().equals(name)) {
				return (TextView) map.getChildAt(i);
			}
		}
		// No child has this name, so the test fails with that name.
		throw new AssertionError("no marker " + name);
	}

	/** A finger drags the list down from its top row (scrolling it back to the top first) and lets go. */
	private static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		// The drag starts near the top at y 10, and every event shares the down time t.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 900; y += 60) {
			// The finger moves down in 60-pixel steps to y 900, fifteen moves, each stamped y / 6
			// ms after the down, so the last one is at 150 ms.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 6, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		// Letting go at 200 ms, after the last move, ends the gesture, and this is what starts the
		// refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 900, 0));
	}
}
