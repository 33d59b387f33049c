/*
 * Drives the needs tab (HomeTheseond), the standalone request screen (WaiterToCustomer) and the
 * shop chat (TalkingMsg) under Robolectric against the in-process AppService, then checks both the
 * screens and the rows the server's store ends up holding. A need goes from the tab to the server
 * through post, the test answers as a shop with Needs.reply, and JPushInterface.deliver hands that
 * reply to the device as a push. Every wait goes through AppHost.waitFor or AppHost.idle, because
 * uploads, replies and picture saves finish on other threads. setUp must run before each test so
 * that the database managers and the picture folder match that test's Application.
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
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zenvidor.analysis.ConnectionUrl;

import cymetia.db.CompanyManager;
import cymetia.db.TalkingData;
import cymetia.db.UserNameManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import appservice.AppService;
import appservice.Needs;
import appservice.Store;
import host.AppHost;
import host.User;

/** The needs tab (HomeTheseond) and the chat with a shop (TalkingMsg), as a logged-in user runs them, with the shops answering. */
@RunWith(RobolectricTestRunner.class)
public class NeedsTest {
	/** A picked file that cannot be read. */
	private static final Supplier<InputStream> UNREADABLE = () -> new InputStream() {
		// Every read throws, so any attempt to load a picked file fails and the screen's failure
		// path runs.
		@Override
		public int read() throws IOException {
			throw new IOException("读取失败");
		}
	};
	/**
	 * The in-process service; the tests read what the app sent from its store's tables and files.
	 */
	private AppService server;
	private Application app;
	/**
	 * Counts the pictures picked so far in this test, so that each pick gets its own content URI
	 * and its own picture bytes.
	 */
	private int photos;

	@Before
	public void setUp() throws Exception {
		server = AppHost.server();
		app = AppHost.device();
		// the device's SD card, with the app's picture folder made at install
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Nothing else creates the album folder, and a picture saved into a missing folder fails;
		// one test deletes this folder on purpose to make that happen.
		new File(ConnectionUrl.ALBUM_PATH).mkdirs();
		// the app's database singletons keep the first Application's database, which Robolectric closes after each test
		for (Class<?> c : new Class<?>[] { CompanyManager.class, UserNameManager.class }) {
			Field f = c.getDeclaredField("mInstance");
			f.setAccessible(true);
			// The field is static, so set takes no instance, and the null value replaces the
			// manager kept from an earlier test.
			f.set(null, null);
		}
	}

	/**
	 * Picking a photo twice into one slot must leave the bitmap it shows unrecycled, and the need
	 * that is posted must carry the chosen category, the device's position, a limit three days
	 * ahead and one uploaded picture.
	 */
	@Test
	public void postANeedWithCategoryDaysPhotoAndPosition() throws Exception {
		HomeTheseond home = needsTab();
		// This tap chooses the category, which the server stores as type "机修".
		home.findViewById(R.id.waiterofbanpen).performClick();
		((EditText) home.findViewById(R.id.needcontent)).setText("左前门刮花了，想补漆");
		home.findViewById(R.id.waiteroftime).performClick();
		// Row 2 of the popup is its third entry, which is the three-day limit, as the button label
		// then shows.
		popupList().performItemClick(null, 2, 0);
		assertEquals("有效期3天", ((Button) home.findViewById(R.id.waiteroftime)).getText().toString());
		pickPhoto(home, home.findViewById(R.id.check_picture1));
		pickPhoto(home, home.findViewById(R.id.check_picture1));
		assertFalse(((BitmapDrawable) ((ImageView) home.findViewById(R.id.check_picture1)).getDrawable()).getBitmap().isRecycled());

		Map<String, String> need = post(home);
		assertEquals("左前门刮花了，想补漆", need.get("NeedContent"));
		assertEquals("机修", need.get("type"));
		assertEquals("39.9042", need.get("Lat"));
		assertEquals("116.4074", need.get("Lng"));
		// 3 * 86400000 ms is three days, so LimitDT must start with the date three days from now;
		// only the date part is compared, which keeps the time of day out of the check.
		assertTrue(need.get("LimitDT").startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 3 * 86400000L))));
		// Pictures is a bare file name with no path, and the server files it under
		// /Upload/NeedImage/.
		assertFalse(need.get("Pictures").isEmpty() || need.get("Pictures").contains("/"));
		assertTrue(server.store.files.get("/Upload/NeedImage/" + need.get("Pictures")).length > 1);
	}

	/**
	 * An empty need is refused before anything is uploaded, and a need posted after one with
	 * photos must not send those photos again.
	 */
	@Test
	public void anEmptyNeedIsRefusedAndTheNextNeedSendsNoOldPhoto() throws Exception {
		HomeTheseond home = needsTab();
		home.findViewById(R.id.waiter_commit).performClick();
		assertEquals("请输入您的需求", ShadowToast.getTextOfLatestToast());
		// The refusal happens on the device, so the server's needs table stays empty.
		assertTrue(server.store.table("needs").isEmpty());

		pickPhoto(home, home.findViewById(R.id.check_picture2));
		// The unreadable pick in slot 3 must not stop slot 2's picture from being sent.
		pickPhoto(home, home.findViewById(R.id.check_picture3), UNREADABLE);
		((EditText) home.findViewById(R.id.needcontent)).setText("换雨刮");
		assertFalse(post(home).get("Pictures").isEmpty());
		((EditText) home.findViewById(R.id.needcontent)).setText("顺便洗车");
		// The second post has no new picks, so it must send an empty Pictures value and not the
		// first post's names.
		assertEquals("", post(home).get("Pictures"));
	}

	/**
	 * A shop's reply shows up in the replies list with its red dot, and opening it clears the dot
	 * on screen and in the local database before the chat starts with that reply.
	 */
	@Test
	public void aShopsReplyIsListedWithItsRedDotAndOpensTheChat() throws Exception {
		HomeTheseond home = needsTab();
		String need = postText(home, "洗车顺便打蜡");
		// Shop 101 answers with text and no picture.
		shopReplies(need, "101", "明天上午可以来店", null);
		ListView replies = replies(home, 1);
		home.findViewById(R.id.title_xuqiu).performClick();
		// A fresh row view built from the adapter shows what the list would draw at position 0.
		View row = replies.getAdapter().getView(0, null, replies);
		assertEquals("净车坊洗车", text(row, R.id.tv_service_car_number));
		assertEquals("明天上午可以来店", text(row, R.id.tv_service_content));
		assertEquals(View.VISIBLE, row.findViewById(R.id.hasnewmsg).getVisibility());

		replies.performItemClick(row, 0, 0);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.hasnewmsg).getVisibility());
		// The cleared dot is also written back to CompanyManager's stored row, as the string
		// "false".
		assertEquals("false", CompanyManager.getInstance(app).query().get(0).hasnewmsg);
		TalkingMsg talk = (TalkingMsg) AppHost.startNext();
		assertEquals("正与净车坊洗车商家聊天", ((TextView) talk.findViewById(R.id.titlename)).getText().toString());
		ListAdapter lines = lines(talk, 1);
		// View type 1 is the shop's side of the chat and 0 is the user's, as the sides array in
		// the restart test shows.
		assertEquals(1, lines.getItemViewType(0));
		assertEquals("明天上午可以来店", text(line(talk, 0), R.id.tv_service_content));
	}

	/**
	 * Text and pictures from both sides must survive closing the chat and opening it again from
	 * the same intent, each line keeping its side and its picture.
	 */
	@Test
	public void chatTextAndPicturesOnBothSidesAreKeptAcrossRestarts() throws Exception {
		HomeTheseond home = needsTab();
		String need = postText(home, "空调有异味");
		shopReplies(need, "101", "可以做空调清洗", null);
		TalkingMsg talk = openChat(home, replies(home, 1), "净车坊洗车");
		send(talk, "多少钱？");
		// Each lines call waits until the chat holds that many lines: the shop's reply plus one
		// more for each message sent.
		lines(talk, 2);
		pickPhoto(talk, talk.findViewById(R.id.submit_picture));
		lines(talk, 3);
		send(talk, "明天十点到");
		lines(talk, 4);
		// Only the user's messages carry UserFrom "user", and they come back in the order they
		// were sent: text, picture, text.
		List<Map<String, String>> sent = server.store.where("chats", "UserFrom", "user");
		assertEquals(3, sent.size());
		assertEquals("多少钱？", sent.get(0).get("ChatContent"));
		// ChatPicture holds a path without its leading slash; the uploaded file is kept under "/"
		// plus that path.
		assertTrue(server.store.files.containsKey("/" + sent.get(1).get("ChatPicture")));
		// The text sent after a picture must not carry that picture along.
		assertEquals("", sent.get(2).get("ChatPicture"));

		// The shop now sends only a picture, with empty text.
		shopReplies(need, "101", "", Store.picture(0x43a047));
		String shopPicture = ((TalkingData) lines(talk, 5).getItem(4)).picture;
		assertTrue(shopPicture.startsWith(ConnectionUrl.ALBUM_PATH));
		// The file is written in the background, so the test waits until it has bytes before
		// restarting the chat.
		assertTrue(AppHost.waitFor(() -> new File(shopPicture).length() > 0, 15000));

		talk.finish();
		// A new TalkingMsg built from the old one's intent has to rebuild every line from what was
		// stored.
		TalkingMsg again = Robolectric.buildActivity(TalkingMsg.class, talk.getIntent()).setup().get();
		ListAdapter kept = lines(again, 5);
		// Index 0 is the shop's reply, 1 to 3 are the user's text, picture and text, and 4 is the
		// shop's picture.
		int[] sides = { 1, 0, 0, 0, 1 };
		for (int i = 0; i < sides.length; i++) {
			assertEquals(sides[i], kept.getItemViewType(i));
		}
		assertEquals("多少钱？", text(line(again, 1), R.id.tv_service_content));
		for (int i : new int[] { 2, 4 }) {
			ImageView picture = (ImageView) line(again, i).findViewById(R.id.showpicture);
			assertEquals(View.VISIBLE, picture.getVisibility());
			assertNotNull(picture.getDrawable());
		}
		// A text line hides its picture view completely, with GONE.
		assertEquals(View.GONE, line(again, 3).findViewById(R.id.showpicture).getVisibility());
	}

	/**
	 * When one shop's chat is open, a push from a different shop must not add lines to it, and
	 * that push must still reach the other shop's chat.
	 */
	@Test
	public void aReplyFromAnotherShopLeavesTheOpenChatWithItsOwnLines() throws Exception {
		HomeTheseond home = needsTab();
		String need = postText(home, "换机油");
		shopReplies(need, "101", "净车坊可以换", null);
		shopReplies(need, "104", "车之家有机油", null);
		TalkingMsg talk = openChat(home, replies(home, 2), "净车坊洗车");
		lines(talk, 1);
		shopReplies(need, "104", "今天有优惠", null);
		// Both the server row count and the updated content of CompanyManager's first stored row
		// must show the second push from shop 104 before the open chat is checked.
		assertTrue(AppHost.waitFor(() -> server.store.where("chats", "Unitid", "104").size() == 2
				&& CompanyManager.getInstance(app).query().get(0).content.equals("今天有优惠"), 15000));
		// This gives a late UI update time to arrive, so that the count below would catch it.
		AppHost.idle(300);
		assertEquals(1, lines(talk, 1).getCount());
		assertEquals("净车坊可以换", text(line(talk, 0), R.id.tv_service_content));
		talk.finish();
		TalkingMsg other = openChat(home, replies(home, 2), "车之家养护");
		lines(other, 2);
	}

	/**
	 * An empty message is refused on the device; a message the server refuses is still listed,
	 * marked as failed, and tapping the mark repeats the failure toast.
	 */
	@Test
	public void aMessageTheServerRefusesIsKeptAsFailedAndAnEmptyOneIsNotSent() throws Exception {
		HomeTheseond home = needsTab();
		String need = postText(home, "补胎");
		shopReplies(need, "101", "可以", null);
		TalkingMsg talk = openChat(home, replies(home, 1), "净车坊洗车");
		talk.findViewById(R.id.comit_message).performClick();
		assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());

		// Moving the need's limit into the past on the server is what makes the server refuse the
		// next message.
		server.store.find("needs", "NeedID", need).put("LimitDT", "2015-01-01 00:00:00");
		send(talk, "还在吗？");
		// The refused message is still added as the second line.
		lines(talk, 2);
		assertTrue(server.store.where("chats", "UserFrom", "user").isEmpty());
		View failed = line(talk, 1);
		assertEquals(View.VISIBLE, failed.findViewById(R.id.sendfalse).getVisibility());
		failed.findViewById(R.id.sendfalse).performClick();
		assertEquals("消息发送失败", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Confirming the long-click dialog deletes the local chat with that shop, so the chat later
	 * opens with no lines.
	 */
	@Test
	public void confirmingDeleteEmptiesTheShopsChat() throws Exception {
		HomeTheseond home = needsTab();
		String need = postText(home, "贴膜");
		shopReplies(need, "101", "有现货", null);
		ListView replies = replies(home, 1);
		home.findViewById(R.id.title_xuqiu).performClick();
		View row = replies.getAdapter().getView(0, null, replies);
		replies.getOnItemLongClickListener().onItemLongClick(replies, row, 0, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除该商家的聊天记录?", shadowOf(confirm).getTitle().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The deletion runs after the dialog closes, so the test idles before opening the chat.
		AppHost.idle(100);
		TalkingMsg talk = openChat(home, replies, "净车坊洗车");
		assertEquals(0, lines(talk, 0).getCount());
	}

	/**
	 * WaiterToCustomer behaves like the needs tab: an empty request is refused without a progress
	 * dialog, each slot sends only its most recent readable photo, and a later request sends none
	 * of the earlier photos.
	 */
	@Test
	public void theRequestScreenRefusesAnEmptyRequestAndSendsEachSlotsLatestPhotoOnce() throws Exception {
		User.logIn("13800000000", "123456");
		WaiterToCustomer ask = Robolectric.buildActivity(WaiterToCustomer.class).setup().get();
		ask.findViewById(R.id.waiter_commit).performClick();
		assertEquals("请输入您的需求", ShadowToast.getTextOfLatestToast());
		// The newest dialog must not be showing, so no upload spinner was left open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		pickPhoto(ask, ask.findViewById(R.id.check_picture1));
		pickPhoto(ask, ask.findViewById(R.id.check_picture1));
		// Slot 2's file can't be read, so only slot 1's second photo can go out.
		pickPhoto(ask, ask.findViewById(R.id.check_picture2), UNREADABLE);
		((EditText) ask.findViewById(R.id.needcontent)).setText("补胎");
		String pictures = post(ask).get("Pictures");
		// The value is passed as the message, so a failure prints what was actually sent.
		assertFalse(pictures, pictures.isEmpty() || pictures.contains("/"));
		ask.findViewById(R.id.waiteroftime).performClick();
		// Row 0 of the limit popup is picked, so that only the text and the time differ before the
		// second post.
		popupList().performItemClick(null, 0, 0);
		((EditText) ask.findViewById(R.id.needcontent)).setText("顺便洗车");
		assertEquals("", post(ask).get("Pictures"));
	}

	/**
	 * A second needs screen is built and destroyed before a reply arrives; the reply must still
	 * appear only once in the chat.
	 */
	@Test
	public void aClosedNeedsScreenNoLongerTakesTheShopsReplies() throws Exception {
		HomeTheseond home = needsTab();
		Robolectric.buildActivity(HomeTheseond.class).setup().destroy();
		String need = postText(home, "玻璃水");
		shopReplies(need, "101", "到店免费加", null);
		TalkingMsg talk = openChat(home, replies(home, 1), "净车坊洗车");
		lines(talk, 1);
		AppHost.idle(1000);
		// After a second of idling the chat still holds the single line, so nothing added it
		// again.
		assertEquals(1, lines(talk, 1).getCount());
	}

	/**
	 * Native graphics make bitmaps really decode and compress, so that the broken cases below fail
	 * the way they would on a device.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureThatCannotBeReadSavedOrShownIsNotSentAndTheChatGoesOn() throws Exception {
		Throwable[] crash = new Throwable[1];
		// An exception thrown on any background thread is stored here, and the test checks at its
		// end that none was thrown.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		HomeTheseond home = needsTab();
		String need = postText(home, "轮胎鼓包");
		shopReplies(need, "101", "请发张照片", null);
		TalkingMsg talk = openChat(home, replies(home, 1), "净车坊洗车");
		File album = new File(ConnectionUrl.ALBUM_PATH);
		for (File f : album.listFiles()) {
			f.delete();
		}
		// With the album folder gone, a camera picture can't be saved, which is the first failure
		// case.
		assertTrue(album.delete());
		talk.findViewById(R.id.submit_picture).performClick();
		// In this chooser it is waiterphoto that opens the camera.
		ShadowDialog.getLatestDialog().findViewById(R.id.waiterphoto).performClick();
		Intent camera = shadowOf(app).getNextStartedActivity();
		// The camera hands back a 64 by 48 bitmap in the result's "data" extra.
		shadowOf(talk).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		assertTrue(AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 15000));
		assertEquals("消息发送失败", ShadowToast.getTextOfLatestToast());

		album.mkdirs();
		// The toast is cleared so the next assertion sees only the toast from the unreadable
		// gallery pick.
		ShadowToast.reset();
		pickPhoto(talk, talk.findViewById(R.id.submit_picture), UNREADABLE);
		assertEquals("消息发送失败", ShadowToast.getTextOfLatestToast());
		// the shop's picture reaches the device cut short
		shopReplies(need, "101", "", Arrays.copyOf(Store.picture(0x43a047), 40));
		// The shortened picture still adds a line, and the chat keeps working afterwards.
		lines(talk, 2);
		send(talk, "照片发不了");
		lines(talk, 3);
		// Only the text reached the server; neither failed picture was sent.
		assertEquals(1, server.store.where("chats", "UserFrom", "user").size());
		assertNull(crash[0]);
	}

	/** Logs in as user 1001 and taps the 需求 tab. */
	private HomeTheseond needsTab() throws Exception {
		// Tab index 2 is the needs tab; the tab host's current activity is then the HomeTheseond
		// instance.
		MainTabActivity tabs = User.logIn("13800000000", "123456");
		tabs.getTabHost().getTabWidget().getChildTabViewAt(2).performClick();
		return (HomeTheseond) tabs.getCurrentActivity();
	}

	/** Taps 发布需求 and returns the need the server then holds. */
	private Map<String, String> post(Activity home) {
		// The count before the tap lets the test prove that exactly one need was added.
		int before = server.store.table("needs").size();
		home.findViewById(R.id.waiter_commit).performClick();
		// The success toast only appears after the upload has finished, which is why the wait
		// watches for it.
		assertTrue(AppHost.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()), 15000));
		// Clearing the toast means a later post can't pass on this post's toast.
		ShadowToast.reset();
		List<Map<String, String>> needs = server.store.table("needs");
		assertEquals(before + 1, needs.size());
		// The newest row is the last row of the table.
		return needs.get(needs.size() - 1);
	}

	private String postText(HomeTheseond home, String text) {
		((EditText) home.findViewById(R.id.needcontent)).setText(text);
		// NeedID is the key that shopReplies needs in order to answer this need.
		return post(home).get("NeedID");
	}

	/** The shop answers on its side; its push reaches the device as the push service delivers it. */
	private void shopReplies(String need, String shop, String text, byte[] picture) {
		// The reply is stored on the server side first; the returned map carries the push's Extra
		// payload and PushID.
		Map<String, String> push = Needs.reply(server, need, shop, text, picture);
		assertNotNull(push);
		// Delivering ACTION_NOTIFICATION_RECEIVED goes the same way as a real push, so the app's
		// push handling runs.
		JPushInterface.deliver(app, JPushInterface.ACTION_NOTIFICATION_RECEIVED, push.get("Extra"), "商家回复了您的需求", "服务", push.get("PushID"), 1);
	}

	/** The user picks a picture in the gallery from the chooser that the tapped view opens. */
	private void pickPhoto(Activity screen, View tap) throws Exception {
		// photos + 1 matches the URI number the next pick will use; for the first pick that is 1,
		// which also makes each pick's bytes differ.
		byte[] jpeg = Store.picture(0x1e88e5 + photos + 1);
		pickPhoto(screen, tap, () -> new ByteArrayInputStream(jpeg));
	}

	/** The same with the gallery's file as the supplier reads it; the screen's spinner has closed when it returns. */
	private void pickPhoto(Activity screen, View tap, Supplier<InputStream> file) throws Exception {
		tap.performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		// Despite its name, waitercamera opens the gallery, as the ACTION_PICK check below shows.
		chooser.findViewById(R.id.waitercamera).performClick();
		Intent gallery = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// A new URI for every pick keeps each pick's registered supplier separate.
		Uri picked = Uri.parse("content://media/external/images/media/" + (++photos));
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, file);
		// Request code 1 is the code the screen treats as a gallery result.
		shadowOf(screen).callOnActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));
		// The screen shows a spinner while it loads the picture; its closing marks the end of the
		// pick.
		assertTrue(AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 15000));
	}

	/** The replies list once it holds n shops. */
	private ListView replies(HomeTheseond home, int n) {
		ListView list = (ListView) home.findViewById(R.id.homecompanyanswer);
		// The adapter may still be null before the first load, so the condition checks for null
		// first.
		assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n, 15000));
		return list;
	}

	/** Taps the shop's row in the replies list and returns the chat it opens. */
	private TalkingMsg openChat(HomeTheseond home, ListView replies, String shop) throws Exception {
		for (int i = 0; i < replies.getAdapter().getCount(); i++) {
			View row = replies.getAdapter().getView(i, null, replies);
			if (shop.equals(text(row, R.id.tv_service_car_number))) {
				// The row view, its position and its id are passed as the list would pass them
				// when tapped.
				replies.performItemClick(row, i, i);
				return (TalkingMsg) AppHost.startNext();
			}
		}
		// No row has this shop's name, so the test fails with that name.
		throw new AssertionError("no reply from " + shop);
	}

	private void send(TalkingMsg talk, String text) {
		((EditText) talk.findViewById(R.id.content_edittext)).setText(text);
		talk.findViewById(R.id.comit_message).performClick();
	}

	/** The chat's lines once there are n. */
	private ListAdapter lines(TalkingMsg talk, int n) {
		ListView list = (ListView) talk.findViewById(R.id.lv_service_list_view);
		// This also proves the count: the assertion fails when the chat doesn't reach exactly n
		// lines within the timeout.
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == n, 15000));
		return list.getAdapter();
	}

	private View line(TalkingMsg talk, int i) {
		ListView list = (ListView) talk.findViewById(R.id.lv_service_list_view);
		// A new view is built each time, so it shows the adapter's current state rather than a
		// recycled view.
		return list.getAdapter().getView(i, null, list);
	}

	private ListView popupList() {
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// The popup must be open before its list is used; otherwise the test fails here.
		assertTrue(popup != null && popup.isShowing());
		return (ListView) popup.getContentView().findViewById(R.id.poplistview);
	}
}
