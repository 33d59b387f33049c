/*
 * Hosts four search tabs, each an embedded activity, under a title bar whose controls act on the
 * parent MainTabActivity or on the tab currently shown. The search button passes the typed name to
 * the current tab's refresh. The menu button sends a show request through the parent's
 * searchHandler. On every resume a red point is shown or hidden from three stored flags.
 */
package com.example.bradaza;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenvidor.analysis.HasActivity;

public class InsertFirstpage extends TabActivity implements OnClickListener {
	private TabHost tabHost;
	/**
	 * Keeps repeated taps from opening MapTest more than once; the first tap clears it and
	 * onRestart sets it again when this stopped activity becomes visible.
	 */
	private boolean isfirstclick = true;
	private ImageView vipred_point;
	/**
	 * Local record of what the menu button asks for next; a non-empty answer from the parent's
	 * setMenu overrides it.
	 */
	private boolean isshowmenu = true;
	private EditText selectname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_insert_firstpage);
		tabHost = getTabHost();
		HasActivity instance = HasActivity.getInstance();
		instance.setTheactivity(this);
		Findview();
		Intent intent = new Intent(this, SelectMap.class);
		Intent intenttwo = new Intent(this, SelectMapTwo.class);
		Intent intentthree = new Intent(this, SelectMapThree.class);
		Intent intentfour = new Intent(this, SelectMapFour.class);
		
		// Tabs appear in the order added: the second tab's content is SelectMapThree and the
		// third's is SelectMapTwo, so tab position and class suffix differ.
		tabHost.addTab(tabHost
				.newTabSpec("one")
				.setIndicator(
						prepareTabView(tabHost.getContext(), "离我最近"))
				.setContent(intent));
		tabHost.addTab(tabHost
				.newTabSpec("two")
				.setIndicator(
						prepareTabView(tabHost.getContext(), "马上洗车"))
				.setContent(intentthree));
		tabHost.addTab(tabHost
				.newTabSpec("three")
				.setIndicator(
						prepareTabView(tabHost.getContext(), "口碑"))
				.setContent(intenttwo));
		tabHost.addTab(tabHost
				.newTabSpec("four")
				.setIndicator(
						prepareTabView(tabHost.getContext(), "筛选"))
				.setContent(intentfour));
	}

	


	private View prepareTabView(Context context, String title) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.tabview_tabhome, null);
		TextView tv = (TextView) view.findViewById(R.id.tab_textview);
		tv.setText(title);
		return view;
	}

	private void Findview() {
		vipred_point = (ImageView) findViewById(R.id.vipred_point);
		RelativeLayout title_map = (RelativeLayout) findViewById(R.id.title_mapinser);
		title_map.setOnClickListener(this);
		RelativeLayout iv_orther = (RelativeLayout) findViewById(R.id.iv_ortherinser);
		iv_orther.setOnClickListener(new OnClickListener() {
			private Bundle data;

			@Override
			public void onClick(View v) {
				// The cast requires this screen to be embedded in MainTabActivity.
				MainTabActivity parent = (MainTabActivity) getParent();
				Message message = new Message();
				data = new Bundle();
				// A parent answer of "content" leads to sending "menu", and any other non-empty
				// answer leads to sending "content". An empty answer falls back to the local
				// toggle, so two empty answers in a row send "menu" and then "content".
				String setMenu = parent.setMenu();
				if (!setMenu.equals("")) {
					if (setMenu.equals("content")) {
						isshowmenu = true;
					} else {
						isshowmenu = false;
					}
				}
				if (isshowmenu) {
					data.putString("show", "menu");
					isshowmenu = false;
					
				} else {
					data.putString("show", "content");
					isshowmenu = true;
				}
				message.setData(data);
				parent.searchHandler.sendMessage(message);
			}
		});
		selectname = (EditText) findViewById(R.id.selectname);
		
		ImageView openselece = (ImageView) findViewById(R.id.openselece);
		openselece.setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_mapinser:
			if (isfirstclick) {
				Intent intentmap = new Intent(InsertFirstpage.this,
						MapTest.class);
				startActivity(intentmap);
				isfirstclick = false;
			}
			break;
		case R.id.openselece:
			// getCurrentActivity gives the selected tab's activity. Each tab class has its own
			// refresh, so the instanceof chain picks the matching cast, and any other activity is
			// ignored.
			String nameofselect = selectname.getText().toString();
			Activity currentActivity = getCurrentActivity();
			if (currentActivity instanceof SelectMap) {
				((SelectMap) currentActivity).refresh(nameofselect);
			} else if(currentActivity instanceof SelectMapTwo){
				((SelectMapTwo) currentActivity).refresh(nameofselect);
			}else if (currentActivity instanceof SelectMapThree){
				((SelectMapThree) currentActivity).refresh(nameofselect);
			}else if (currentActivity instanceof SelectMapFour){
				((SelectMapFour) currentActivity).refresh(nameofselect);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		isfirstclick = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The point is hidden only when jisuan, xiaoxi and youhui are all false or missing.
		// Reading them in onResume picks up changes made while another screen was in front.
		SharedPreferences sp_point = getSharedPreferences("stateofpoint", MODE_PRIVATE);
		boolean jisuan = sp_point.getBoolean("jisuan", false);
		boolean xiaoxi = sp_point.getBoolean("xiaoxi", false);
		boolean youhui = sp_point.getBoolean("youhui", false);
		if (!jisuan && !xiaoxi && !youhui) {
			HindPoint();
		} else {
			ShowPoint();
		}
	}
	public void freshlocal(){
		MainTabActivity parent = (MainTabActivity) getParent();
		parent.Locationdistance();
	}
	
	public void  ShowPoint(){
		vipred_point.setVisibility(View.VISIBLE);
	}
	public void HindPoint(){
		vipred_point.setVisibility(View.INVISIBLE);
	}

	public void setparentcurtent(){
		MainTabActivity parent = (MainTabActivity) getParent();
		parent.setCurrentTab(0);
	}
}
