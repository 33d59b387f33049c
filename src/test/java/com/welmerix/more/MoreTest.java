/*
 * Tests the settings screens and the traffic-violation query through the UI of a logged-in user,
 * plus two checks that build a screen directly with given input. setUp starts the server and
 * device from AppHost and marks external storage as mounted, so the settings screen has an
 * external cache directory to fill and clear. Dialogs are answered through the latest AlertDialog
 * that Robolectric recorded, and tapPositive checks each dialog's title before confirming it, so
 * the order of confirmations is checked too.
 */
package com.welmerix.more;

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
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.bradaza.MainTabActivity;
import com.example.bradaza.R;
import com.example.bradaza.SettingActivity;
import com.example.bradaza.YiJIanActivity;
import com.welmerix.dataclass.Carmessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;
import host.User;

/** Settings (from the side menu's 设置 row) and the traffic-violation query (from the 更多 tab), as a logged-in user runs them. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppHost.server();
		app = AppHost.device();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void settingsShowAboutTakeFeedbackShowTheHotlineAndClearTheCache() throws Exception {
		MainTabActivity tabs = login();
		// The side menu runs as the "menu" activity of the tabs' LocalActivityManager, and the
		// idle lets it attach before it is looked up.
		tabs.getCurrentActivity().findViewById(R.id.changemenu).performClick();
		AppHost.idle(100);
		tabs.getLocalActivityManager().getActivity("menu").findViewById(R.id.settingcustom).performClick();
		SettingActivity settings = (SettingActivity) AppHost.startNext();
		// With no unread item, the read point stays hidden and tapping the news row shows no
		// toast.
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.readpoint).getVisibility());
		settings.findViewById(R.id.newsention).performClick();
		assertNull(ShadowToast.getLatestToast());

		settings.findViewById(R.id.aboutcompany).performClick();
		Activity about = AppHost.startNext();
		assertEquals(MoreAbout.class, about.getClass());
		assertTrue(AppHost.text(about).contains("关于我们"));

		settings.findViewById(R.id.yourrecord).performClick();
		YiJIanActivity feedback = (YiJIanActivity) AppHost.startNext();
		((EditText) feedback.findViewById(R.id.editText1)).setText("希望增加夜间洗车");
		feedback.findViewById(R.id.button1).performClick();
		assertEquals("谢谢您的宝贵意见", ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.waiterofcompany).performClick();
		AlertDialog hotline = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("客服热线", shadowOf(hotline).getTitle().toString());
		assertEquals("0000-0000000", shadowOf(hotline).getMessage().toString());

		// Two files of 1536 × 1024 bytes each make 3,145,728 bytes, which is 3 MiB; the second
		// dialog's "共有3M缓存" is that total.
		File cache = settings.getExternalCacheDir();
		File[] cached = { new File(cache, "a.jpg"), new File(cache, "b.jpg") };
		for (File f : cached) {
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write(new byte[1536 * 1024]);
			}
		}
		settings.findViewById(R.id.clearcache).performClick();
		// Clearing needs two confirmations in this order, and both files are gone only after the
		// second.
		tapPositive("要清除所有数据吗？");
		tapPositive("共有3M缓存，是否删除？");
		assertFalse(cached[0].exists() || cached[1].exists());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		YiJIanActivity feedback = Robolectric.buildActivity(YiJIanActivity.class).setup().get();
		feedback.findViewById(R.id.button1).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCurrentCarsViolationsShowWithTotalsAndOpenTheirDetail() throws Exception {
		MainTabActivity tabs = login();
		// Login saves the current car's plate in the nowmycarid preferences asynchronously, and
		// the query form is filled from it.
		assertTrue(AppHost.waitFor(() -> "京A12345".equals(app.getSharedPreferences("nowmycarid", 0).getString("nowmycarid", "")), 15000));
		// Tab 3 is the 更多 tab holding the violation entry.
		tabs.getTabHost().getTabWidget().getChildTabViewAt(3).performClick();
		tabs.findViewById(R.id.moreweizhang).performClick();
		WeizhangActivity query = (WeizhangActivity) AppHost.startNext();
		// The form keeps only the part after the two-character region prefix, so 京A12345 shows as
		// 12345.
		assertEquals("12345", text(query, R.id.carnumber));
		((EditText) query.findViewById(R.id.carlocation)).setText("京A");
		((EditText) query.findViewById(R.id.carjiahao)).setText("V2A21K");
		query.findViewById(R.id.weizhangselect).performClick();
		// The query runs against the server, and the list screen starts only when it answers.
		assertTrue(AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 15000));

		Wwizhangmessage list = (Wwizhangmessage) AppHost.startNext();
		assertEquals("京A12345(小型汽车)", text(list, R.id.messagecarids));
		// The totals are two violations, 350 in fines and 3 points, summed over the car's records.
		assertEquals("2", text(list, R.id.weifanumber));
		assertEquals("350", text(list, R.id.weifamoney));
		assertEquals("3", text(list, R.id.weifacode));
		assertEquals("正常", text(list, R.id.weifastate));
		ListView rows = (ListView) list.findViewById(R.id.weizhanglistview);
		// The adapter reports 4 positions for the two violations, and position 2 holds the second
		// one.
		assertEquals(4, rows.getAdapter().getCount());
		View second = rows.getAdapter().getView(2, null, rows);
		assertEquals("第2条", text(second, R.id.messagetime));
		assertEquals("西直门外大街9号,机动车违反规定停放", text(second, R.id.messageplace));

		rows.performItemClick(second, 2, 0);
		WeifaXiangqing detail = (WeifaXiangqing) AppHost.startNext();
		assertEquals("110102000002", text(detail, R.id.tongzhishuhao));
		assertEquals("京A12345", text(detail, R.id.carnumber));
		assertEquals("机动车违反规定停放", text(detail, R.id.weifaxingwei));
		assertEquals("150", text(detail, R.id.weifamoney));
		assertEquals("未处理未缴款", text(detail, R.id.chuliqingk));
		assertEquals("网上处理", text(detail, R.id.chulifangshi));
		ImageView photo = (ImageView) detail.findViewById(R.id.weifapicone);
		// The violation photo loads asynchronously, so the test waits for a drawable.
		assertTrue(AppHost.waitFor(() -> photo.getDrawable() != null, 15000));
	}

	@Test
	public void aWrongPlateOrFrameIsRefusedAndACarWithoutViolationsGetsTheEmptyAnswer() throws Exception {
		WeizhangActivity query = Robolectric.buildActivity(WeizhangActivity.class).setup().get();
		((EditText) query.findViewById(R.id.carlocation)).setText("京A");
		((EditText) query.findViewById(R.id.carnumber)).setText("6789");
		((EditText) query.findViewById(R.id.carjiahao)).setText("VAB418");
		// A four-character plate number is refused before any request; five characters pass.
		query.findViewById(R.id.weizhangselect).performClick();
		assertEquals("车牌号错误", ShadowToast.getTextOfLatestToast());
		((EditText) query.findViewById(R.id.carnumber)).setText("67890");
		((EditText) query.findViewById(R.id.carjiahao)).setText("VAB41");
		// A five-character frame number is refused, and six characters pass.
		query.findViewById(R.id.weizhangselect).performClick();
		assertEquals("车架号不正确", ShadowToast.getTextOfLatestToast());

		((EditText) query.findViewById(R.id.carjiahao)).setText("VAB418");
		query.findViewById(R.id.weizhangselect).performClick();
		// A well-formed car with no violations gets the server's empty answer as a toast, and no
		// list screen opens.
		assertTrue(AppHost.waitFor(() -> "请输入正确的车牌号和车辆识别号".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void unpaidTotalsKeepTheFinesCentsAndCountNoPointsForAValueWithoutDigits() throws Exception {
		ArrayList<Carmessage> rows = new ArrayList<Carmessage>();
		// Each pair is fine then points: 200.50 plus 150 gives 350.5, and the points "3" plus "无",
		// which has no digits, gives 3.
		for (String[] fine : new String[][] { { "200.50", "3" }, { "150", "无" } }) {
			rows.add(new Carmessage("京A12345", "小型汽车", "2015-02-12 08:35", "东长安街", "违反禁止标线指示", "未处理未缴款", fine[1], fine[0], "", "否",
					"正常", "2017-05-31", "2013-05-01", "110101000001", "东城交通支队", "窗口处理"));
		}
		Intent in = new Intent(app, Wwizhangmessage.class).putExtra("carlist", rows).putExtra("cardid", "京A12345");
		Wwizhangmessage list = Robolectric.buildActivity(Wwizhangmessage.class, in).setup().get();
		assertEquals("350.5", text(list, R.id.weifamoney));
		assertEquals("3", text(list, R.id.weifacode));
	}

	private MainTabActivity login() throws Exception {
		// Waits until the VIP page shows the shop name, so the login data has loaded before
		// navigation.
		MainTabActivity tabs = User.logIn("13800000000", "123456");
		assertTrue(AppHost.waitFor(() -> text(tabs.getCurrentActivity(), R.id.carcompanytwo).startsWith("净车坊洗车"), 15000));
		return tabs;
	}

	private void tapPositive(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		// Confirms only after the title matches, then idles so the next dialog or the result has
		// been posted.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(100);
	}
}
