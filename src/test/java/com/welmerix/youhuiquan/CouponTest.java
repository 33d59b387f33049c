/*
 * Tests the coupon features as user 1001, who is logged in by setUp before every test. The tabs
 * field holds that session, and the helpers myCoupons, shop and themeCoupons each navigate from it
 * to a screen and wait until its list holds the expected rows. Results are checked on screen and
 * in the server store: the carcoupons State of a held coupon, a coupon's Remain count, and the
 * follows rows linking the user to shops. Network failures come from AppHost.offline, and
 * AppHost.route back to the local server's port restores service within a test.
 */
package com.welmerix.youhuiquan;

import static host.User.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.bradaza.CompanyMessage;
import com.example.bradaza.CustomOfmycar;
import com.example.bradaza.InsertFirstpage;
import com.example.bradaza.MainTabActivity;
import com.example.bradaza.R;
import com.example.bradaza.VipMessage;
import com.example.bradaza.YouhuiMsg;
import com.example.bradaza.Youhuimessage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appservice.AppService;
import host.AppHost;
import host.User;

/** The coupon jobs, logged in as user 1001: my coupons by state, a coupon's QR and delete, a shop's coupons and claiming, sharing. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {
	private AppService server;
	private Application app;
	private MainTabActivity tabs;

	@Before
	public void setUp() throws Exception {
		server = AppHost.server();
		app = AppHost.device();
		login();
	}

	@Test
	public void myCouponsListEachState() throws Exception {
		MyYouhuiquanActivity mine = myCoupons();
		// The four tabs of my coupons each hold one row here; the tab at index 2 flags its row
		// with the visible youhuiguoqi mark.
		ListView usable = list(mine, 0, 1);
		assertEquals("10元洗车券", row(usable, 0, R.id.quantype));
		assertEquals("京A12345", row(usable, 0, R.id.carnumber));
		assertEquals("净车坊洗车(王府井店)", row(usable, 0, R.id.companyname_youhui));
		assertEquals("打蜡优惠券", row(list(mine, 1, 1), 0, R.id.quantype));
		ListView expired = list(mine, 2, 1);
		assertEquals("春节打蜡券", row(expired, 0, R.id.quantype));
		assertEquals(View.VISIBLE, expired.getAdapter().getView(0, null, expired).findViewById(R.id.youhuiguoqi).getVisibility());
		assertEquals("5元洗车券", row(list(mine, 3, 1), 0, R.id.quantype));
	}

	@Test
	public void couponQrDeleteAndReceiveAgain() throws Exception {
		MyYouhuiquanActivity mine = myCoupons();
		ListView usable = list(mine, 0, 1);
		// A null view is passed, so only the position picks the coupon.
		usable.performItemClick(null, 0, 0);
		MyYouhuiMessage detail = (MyYouhuiMessage) AppHost.startNext();
		assertEquals("10元洗车券", text(detail, R.id.stockquantype));
		assertEquals("2099-12-31", text(detail, R.id.stockquanlimit));
		// Decoding the QR image must give the coupon code, not the card stock id.
		assertEquals("CS5001-000001", qr((ImageView) detail.findViewById(R.id.imageerweima)));

		detail.findViewById(R.id.refresh_button).performClick();
		// The delete dialog has a custom layout, so its confirm button is found in the dialog's
		// window.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.sure_delete).performClick();
		assertTrue(AppHost.waitFor(detail::isFinishing, 15000));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Deleting sets the held coupon's State to "2", and it then appears under tab 3.
		assertEquals("2", holding("5001").get("State"));
		// Pausing and resuming makes the list reload, after which the usable tab empties.
		returnTo(mine);
		assertTrue(AppHost.waitFor(() -> usable.getCount() == 0, 15000));

		// Tab 3 now holds two rows; row 1 opens the issuing shop's page, where claiming sets State
		// "1" and adds a follow of shop 105.
		ListView deleted = list(mine, 3, 2);
		assertEquals("10元洗车券", row(deleted, 0, R.id.quantype));
		deleted.performItemClick(null, 1, 0);
		ShangjiaMessageActivity again = (ShangjiaMessageActivity) AppHost.startNext();
		assertEquals("快修洗车(广渠门店)", text(again, R.id.faquanshangjia));
		again.findViewById(R.id.carimagelingqu).performClick();
		assertTrue(AppHost.waitFor(() -> "恭喜您领取成功".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertEquals("1", holding("5006").get("State"));
		assertNotNull(follow("105"));
	}

	@Test
	public void shopCouponClaimFollowsTheShopAndShowsInMyCoupons() throws Exception {
		CompanyMessage shop = shop(4, "快修洗车(广渠门店)");
		ListView coupons = (ListView) shop.findViewById(R.id.companymes_youhui);
		// The shop page's coupon list is loaded asynchronously, and two rows mean both of the
		// shop's coupons arrived.
		assertTrue(AppHost.waitFor(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 2, 15000));
		assertEquals("精洗立减券", row(coupons, 1, R.id.cardStockName));
		coupons.performItemClick(null, 1, 0);
		YouhuiMsg claim = (YouhuiMsg) AppHost.startNext();
		// No follow exists before the claim; claiming adds it and leaves Remain at 9.
		assertEquals(null, follow("105"));
		claim.findViewById(R.id.lingqu).performClick();
		assertTrue(AppHost.waitFor(() -> "恭喜您领取成功".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertNotNull(follow("105"));
		assertEquals("9", server.store.find("coupons", "CardStockId", "5007").get("Remain"));

		// The claimed coupon joins the usable tab as a second row.
		ListView usable = list(myCoupons(), 0, 2);
		assertEquals("精洗立减券", row(usable, 1, R.id.quantype));
	}

	@Test
	public void claimRefusalsAndThemeCoupons() throws Exception {
		CompanyMessage shop = shop(3, "车之家养护中心");
		shop.findViewById(R.id.youhuimore).performClick();
		ShangjiayouhuiActivity more = (ShangjiayouhuiActivity) AppHost.startNext();
		ListView list = (ListView) more.findViewById(R.id.shangjiayouhuilistview);
		assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 15000));
		assertEquals("免费洗车券", row(list, 1, R.id.quantype));
		// GONE here, against VISIBLE for an expired coupon, marks a coupon still in date.
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.youhuiguoqi).getVisibility());
		// Row 1 has no stock left and row 0 is already held by the user, and each refusal comes
		// back as its own toast.
		assertEquals("该优惠券已被领完", claim(list, 1));
		assertEquals("您已经领取过此优惠券", claim(list, 0));

		CompanyMessage first = shop(0, "净车坊洗车(王府井店)");
		ListView coupons = (ListView) first.findViewById(R.id.companymes_youhui);
		assertTrue(AppHost.waitFor(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 3, 15000));
		coupons.performItemClick(null, 2, 0);
		YouhuiMsg expired = (YouhuiMsg) AppHost.startNext();
		ListView shown = (ListView) expired.findViewById(R.id.talklistview);
		assertEquals(View.VISIBLE, shown.getAdapter().getView(0, null, shown).findViewById(R.id.youhuiguoqi).getVisibility());
		expired.findViewById(R.id.lingqu).performClick();
		// An expired coupon is refused at once with a toast, without waiting on the server.
		assertEquals("该优惠券已过期，无法领取", ShadowToast.getTextOfLatestToast());

		ListView themed = themeCoupons();
		// The themed list holds 2 + 2 positions for its two coupons, and position 2 is the second
		// coupon.
		View second = themed.getAdapter().getView(1 + 1, null, themed);
		assertEquals("精洗8折券", ((TextView) second.findViewById(R.id.titlename)).getText().toString());
		second.findViewById(R.id.getthestock).performClick();
		assertTrue(AppHost.waitFor(() -> "恭喜您领取成功".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertEquals("1", holding("5002").get("State"));
	}

	@Test
	public void claimingWithTheNetworkDownSaysSo() throws Exception {
		CompanyMessage shop = shop(4, "快修洗车(广渠门店)");
		ListView coupons = (ListView) shop.findViewById(R.id.companymes_youhui);
		assertTrue(AppHost.waitFor(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 2, 15000));
		coupons.performItemClick(null, 1, 0);
		YouhuiMsg claim = (YouhuiMsg) AppHost.startNext();
		AppHost.offline();
		claim.findViewById(R.id.lingqu).performClick();
		// Each of the three claim paths must show its failure text and close its progress dialog.
		assertFailed("领取失败!请检查网络连接...");

		// Points the app back at the local server, so the next screen loads before going offline
		// again.
		AppHost.route("127.0.0.1", server.port());
		ListView themed = themeCoupons();
		AppHost.offline();
		themed.getAdapter().getView(1 + 1, null, themed).findViewById(R.id.getthestock).performClick();
		assertFailed("领取失败!请检查网络连接...");

		AppHost.route("127.0.0.1", server.port());
		list(myCoupons(), 3, 1).performItemClick(null, 0, 0);
		ShangjiaMessageActivity again = (ShangjiaMessageActivity) AppHost.startNext();
		AppHost.offline();
		again.findViewById(R.id.carimagelingqu).performClick();
		assertFailed("对不起领取失败");
	}

	@Test
	public void couponsWithoutAnEndDateOpen() throws Exception {
		synchronized (server.store) {
			// An empty LimitDate must still let both the coupon detail and the shop page open.
			server.store.find("coupons", "CardStockId", "5004").put("LimitDate", "");
			server.store.find("coupons", "CardStockId", "5006").put("LimitDate", "");
		}
		MyYouhuiquanActivity mine = myCoupons();
		list(mine, 1, 1).performItemClick(null, 0, 0);
		assertEquals("打蜡优惠券", text(AppHost.startNext(), R.id.stockquantype));
		list(mine, 3, 1).performItemClick(null, 0, 0);
		assertEquals("快修洗车(广渠门店)", text(AppHost.startNext(), R.id.faquanshangjia));
	}

	@Test
	public void shareACouponReportsCompletion() throws Exception {
		CompanyMessage shop = shop(0, "净车坊洗车(王府井店)");
		ListView coupons = (ListView) shop.findViewById(R.id.companymes_youhui);
		assertTrue(AppHost.waitFor(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 3, 15000));
		coupons.performItemClick(null, 0, 0);
		YouhuiMsg coupon = (YouhuiMsg) AppHost.startNext();
		ShadowToast.reset();
		coupon.findViewById(R.id.refresh_button).performClick();
		Intent share = shadowOf(app).getNextStartedActivity();
		// The share request is a chooser whose wrapped intent is in EXTRA_INTENT, and its text
		// ends with the shop's sid.
		Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("sid=101"));
		assertTrue(AppHost.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	private void login() throws Exception {
		tabs = User.logIn("13800000000", "123456");
		VipMessage vip = (VipMessage) tabs.getCurrentActivity();
		// Waits until the VIP page shows the shop name, so later screens find the login data.
		assertTrue(AppHost.waitFor(() -> text(vip, R.id.carcompanytwo).startsWith("净车坊"), 15000));
	}

	/** 我的优惠券 from the side menu of the main tabs. */
	private MyYouhuiquanActivity myCoupons() throws Exception {
		// Selects tab 0 first, because the menu button lives on that tab's page.
		tabs.getTabWidget().getChildAt(0).performClick();
		tabs.getCurrentActivity().findViewById(R.id.changemenu).performClick();
		// Idles so the menu activity is attached before it is fetched by its "menu" id.
		AppHost.idle(200);
		CustomOfmycar menu = (CustomOfmycar) tabs.getLocalActivityManager().getActivity("menu");
		menu.findViewById(R.id.myyouhuiquan).performClick();
		return (MyYouhuiquanActivity) AppHost.startNext();
	}

	/** The list of a tab of my coupons, once it holds that many rows. */
	private static ListView list(MyYouhuiquanActivity mine, int tab, int rows) {
		mine.getTabWidget().getChildAt(tab).performClick();
		ListView list = (ListView) mine.getCurrentActivity().findViewById(R.id.myyouhuilistview);
		// Waits for an exact row count, so a tab that is still loading, or that holds extra rows,
		// fails after 15 s.
		assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows, 15000));
		return list;
	}

	/** The page of the shop in row i of the nearest-shops list. */
	/** My shops' first promotion, opened from its banner: the theme's coupon list, once its two coupons show. */
	private ListView themeCoupons() throws Exception {
		tabs.getTabWidget().getChildAt(0).performClick();
		ListView banner = (ListView) tabs.getCurrentActivity().findViewById(R.id.companylistview);
		assertTrue(AppHost.waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() > 0, 15000));
		banner.performItemClick(null, 0, 0);
		Youhuimessage theme = (Youhuimessage) AppHost.startNext();
		ListView themed = (ListView) theme.findViewById(R.id.talklistview);
		// Two coupons give 2 + 2 adapter positions, so the count is exact rather than only
		// positive.
		assertTrue(AppHost.waitFor(() -> themed.getAdapter() != null && themed.getAdapter().getCount() == 2 + 2, 15000));
		return themed;
	}

	private CompanyMessage shop(int i, String name) throws Exception {
		tabs.getTabWidget().getChildAt(1).performClick();
		InsertFirstpage shops = (InsertFirstpage) tabs.getCurrentActivity();
		shops.getTabWidget().getChildAt(0).performClick();
		ListView list = (ListView) shops.getCurrentActivity().findViewById(R.id.myrefresh);
		// Waits for more than i + 2 positions so that the clicked position i + 1 exists, then
		// checks the opened shop's name against the one expected.
		assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > i + 2, 15000));
		list.performItemClick(null, i + 1, 0);
		CompanyMessage shop = (CompanyMessage) AppHost.startNext();
		assertEquals(name, text(shop, R.id.companyname));
		return shop;
	}

	/** The system pauses the screen for the one opened from it, and resumes it when that one closes. */
	private static void returnTo(Activity screen) {
		// Pause then resume on the same screen, as when the screen opened from it closes.
		Instrumentation system = new Instrumentation();
		system.callActivityOnPause(screen);
		system.callActivityOnResume(screen);
	}

	/** The claim ends with this message and its spinner closed. */
	private static void assertFailed(String message) {
		assertTrue(AppHost.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()), 15000));
		// The latest dialog is the claim's progress spinner, and the reset clears the toast for
		// the next check.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ShadowToast.reset();
	}

	private static String claim(ListView list, int i) throws Exception {
		list.performItemClick(null, i, 0);
		YouhuiMsg claim = (YouhuiMsg) AppHost.startNext();
		ShadowToast.reset();
		claim.findViewById(R.id.lingqu).performClick();
		// Waits for any toast after the reset, so whichever refusal the server sends is returned.
		assertTrue(AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 15000));
		return ShadowToast.getTextOfLatestToast().toString();
	}

	private Map<String, String> holding(String cardStockId) {
		// Finds the user's held-coupon row by card stock id, or returns what find gives when none
		// matches.
		return server.store.find("carcoupons", "CardStockId", cardStockId);
	}

	private Map<String, String> follow(String unit) {
		// Scans the user's follows for the shop id and returns null when none matches.
		for (Map<String, String> f : server.store.where("follows", "UserID", "1001")) {
			if (unit.equals(f.get("CompanyInfoID"))) {
				return f;
			}
		}
		return null;
	}

	private static String qr(ImageView view) throws Exception {
		Bitmap bm = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[bm.getWidth() * bm.getHeight()];
		// Copies the bitmap into ARGB ints for ZXing; decoding throws when no QR code is found,
		// which fails the test.
		bm.getPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	private static String row(ListView list, int i, int id) {
		// Builds a fresh row view for the position and reads the text of the given view id.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}
}
