/*
 * Hosts the main screen: a tab host with three activity tabs and a view-built more tab, plus a
 * side menu. onCreate starts location tracking, builds the tabs and starts the needs and shop
 * activities. It also registers a receiver for push broadcasts and reopens a page that was saved
 * before login. searchHandler switches between menu and content when other screens ask. The
 * receiver records notification flags in preferences, then asks the current tab's activity to show
 * its red dot. alive and the isactive preference track whether any instance of this screen is
 * still alive.
 */
package com.example.bradaza;

import android.Manifest;
import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.welmerix.dataclass.MynowPoint;
import com.welmerix.more.WeizhangActivity;
import com.zenvidor.analysis.HasActivity;
import com.zenvidor.analysis.UpdataClass;

import java.util.HashMap;

public class MainTabActivity extends TabActivity {
	/**
	 * Static so other classes can ask whether this screen is resumed. It is set in onResume and
	 * cleared in onPause.
	 */
	public static boolean isForeground = false;
	/**
	 * Counts live instances. When setnewuserlogin replaces this activity, the new onCreate and the
	 * old onDestroy may run in either order. isactive still ends true: the count goes 2 then 1, or
	 * 0 then 1.
	 */
	private static int alive = 0;
	private TabHost tabHost;
	private FrameLayout menu;
	private View home_right;
	private LocationClient locationClient;
	private JupshReceiver jupshReceiver;
	/**
	 * Maps tag to intent for the activity tabs only. ShowContent uses it to restart the current
	 * tab, and the more tab has no entry.
	 */
	private HashMap<String, Intent> tabintents = new HashMap<String, Intent>();

	public Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The show value uses the same words that setMenu returns. Anything other than menu,
			// including a missing value, shows the content.
			if ("menu".equals(msg.getData().getString("show"))) {
				ShowMenu();
			} else {
				ShowContent();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_tabactivity);
		alive++;
		getSharedPreferences("isactive", MODE_PRIVATE).edit().putBoolean("active", true).commit();
		menu = (FrameLayout) findViewById(R.id.menu);
		home_right = findViewById(R.id.home_right);
		locationClient = new LocationClient(this);
		// The client is started before Locationdistance reads its last known location. On API 23
		// and later without the fine permission, the location is read again in
		// onRequestPermissionsResult.
		locationClient.start();
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION }, 0);
		}
		Locationdistance();
		tabHost = getTabHost();
		Intent vipintent = new Intent(this, VipMessage.class);
		if (getIntent().getExtras() != null) {
			// All extras are passed to the shop tab. phonenumber is then set from the phone extra,
			// replacing any phonenumber extra that came along.
			vipintent.putExtras(getIntent().getExtras());
		}
		vipintent.putExtra("phonenumber", getIntent().getStringExtra("phone"));
		addTab("one", "我的店铺", android.R.drawable.ic_menu_myplaces, vipintent);
		addTab("two", "商家", android.R.drawable.ic_menu_search, new Intent(this, InsertFirstpage.class));
		addTab("three", "需求", android.R.drawable.ic_menu_edit, new Intent(this, HomeTheseond.class));
		tabHost.addTab(tabHost.newTabSpec("four")
				.setIndicator(prepareTabView("更多", android.R.drawable.ic_menu_more))
				.setContent(new TabHost.TabContentFactory() {
					@Override
					public View createTabContent(String tag) {
						View more = getLayoutInflater().inflate(R.layout.the_more, null);
						more.findViewById(R.id.moreweizhang).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(new Intent(MainTabActivity.this, WeizhangActivity.class));
							}
						});
						return more;
					}
				}));
		// The needs tab's activity runs from the start, after VipMessage has saved the user: its receiver takes the shop's chat
		// replies (com.boss.talk) for every chat. Starting VipMessage's same intent again keeps it the current, resumed tab;
		// picking the needs tab later shows this same activity.
		getLocalActivityManager().startActivity("three", tabintents.get("three"));
		getLocalActivityManager().startActivity("one", tabintents.get("one"));
		jupshReceiver = new JupshReceiver();
		IntentFilter filter = new IntentFilter("com.jupsh.jupsh");
		filter.addAction("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this instance.
		registerReceiver(jupshReceiver, filter);
		ReturnAfterLogin();
	}

	private void addTab(String tag, String title, int icon, Intent intent) {
		// The intent is stored before the tab is added, so ShowContent can relaunch it by tag.
		tabintents.put(tag, intent);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(prepareTabView(title, icon)).setContent(intent));
	}

	private View prepareTabView(String title, int icon) {
		View view = LayoutInflater.from(this).inflate(R.layout.tabview_tab, null);
		((ImageView) view.findViewById(R.id.more_iv1)).setImageResource(icon);
		((TextView) view.findViewById(R.id.tab_textview)).setText(title);
		return view;
	}

	// 登录前所在的商家或优惠券页面，登录后重新打开
	private void ReturnAfterLogin() {
		HasActivity hasactivity = HasActivity.getInstance();
		if (hasactivity.getIsfirst() && hasactivity.getActivity() != null) {
			Intent intent = new Intent(this, hasactivity.getActivity());
			intent.putExtra("companyinformationid", hasactivity.getCompanyinformationid());
			intent.putExtra("mapcompanyjson", hasactivity.getMapcompanyjson());
			intent.putExtra("youhuiquan", hasactivity.getYouhuiquan());
			hasactivity.setActivity(null);
			startActivity(intent);
		}
	}

	private void ShowMenu() {
		Window window = getLocalActivityManager().startActivity("menu", new Intent(this, CustomOfmycar.class));
		// The menu activity's decor view is added only the first time. Later calls reuse the view
		// already in menu.
		if (menu.getChildCount() == 0) {
			menu.addView(window.getDecorView());
		}
		// Fixes the content at its current pixel width while the menu is visible. ShowContent sets
		// it back to MATCH_PARENT.
		home_right.getLayoutParams().width = home_right.getWidth();
		menu.setVisibility(View.VISIBLE);
		home_right.requestLayout();
	}

	private void ShowContent() {
		menu.setVisibility(View.GONE);
		home_right.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		home_right.requestLayout();
		String tag = tabHost.getCurrentTabTag();
		// Only activity tabs are relaunched. On the more tab the content is just shown again.
		if (tabintents.containsKey(tag)) {
			getLocalActivityManager().startActivity(tag, tabintents.get(tag));
		}
	}

	public String setMenu() {
		return menu.getVisibility() == View.VISIBLE ? "menu" : "content";
	}

	public void setCurrentTab(int index) {
		tabHost.setCurrentTab(index);
	}

	public void Locationdistance() {
		Location location = locationClient.getLastKnownLocation();
		// When there is no last known location, the MynowPoint values stay as they were.
		if (location != null) {
			MynowPoint mynowpoint = MynowPoint.getInstance();
			mynowpoint.setLatitude(location.getLatitude());
			mynowpoint.setLontitude(location.getLongitude());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Locationdistance();
	}

	public void SetMenuCardid(String carid) {
		getSharedPreferences("nowmycarid", MODE_PRIVATE).edit().putString("nowmycarid", carid).commit();
	}

	// 账号在别处登录后选择不重新登录：退出本机登录
	public void setnewuserlogin() {
		// Turns off auto login and blanks the account keys instead of removing them, so later
		// reads get empty strings. The new instance then starts with number 0 and an empty phone.
		getSharedPreferences("saveNameAndPassword", MODE_PRIVATE).edit().putBoolean("@AUTO_ISCHECK", false).commit();
		SharedPreferences.Editor edit = getSharedPreferences("touserid", MODE_PRIVATE).edit();
		for (String key : new String[] { "userid", "cardid", "phonenumber", "password", "birthday", "sex",
				"customername", "username" }) {
			edit.putString(key, "");
		}
		edit.commit();
		Intent intent = new Intent(this, MainTabActivity.class);
		intent.putExtra("number", "0");
		intent.putExtra("phone", "");
		finish();
		startActivity(intent);
	}

	public void updatasention() {
		// Clears the activity held by UpdataClass before the up-to-date toast is shown.
		UpdataClass.getInstance().setAcitvity(null);
		Toast.makeText(this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
	}

	class JupshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String values = intent.getStringExtra("values");
			// A values extra of youhui sets the youhui flag, and jiesuan sets jisuan. Any other
			// broadcast sets nothing unless it carries the message action below.
			String key = "youhui".equals(values) ? "youhui" : "jiesuan".equals(values) ? "jisuan" : null;
			// 前台时收到的自定义消息：提示内容并点亮消息红点
			if ("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
				key = "xiaoxi";
				Toast.makeText(context, intent.getStringExtra("message"), Toast.LENGTH_LONG).show();
			}
			if (key == null) {
				return;
			}
			// The flag is saved before ShowPoint is called. Only these three tab activities are
			// told; for any other current activity the flag is just kept.
			getSharedPreferences("stateofpoint", MODE_PRIVATE).edit().putBoolean(key, true).commit();
			Activity current = getCurrentActivity();
			if (current instanceof VipMessage) {
				((VipMessage) current).ShowPoint();
			} else if (current instanceof InsertFirstpage) {
				((InsertFirstpage) current).ShowPoint();
			} else if (current instanceof HomeTheseond) {
				((HomeTheseond) current).ShowPoint();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		alive--;
		// Stays true while another instance is still alive.
		getSharedPreferences("isactive", MODE_PRIVATE).edit().putBoolean("active", alive > 0).commit();
		unregisterReceiver(jupshReceiver);
		locationClient.stop();
		super.onDestroy();
	}
}
