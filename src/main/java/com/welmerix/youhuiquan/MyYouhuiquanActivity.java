/*
 * Hosts the four coupon lists as tabs on one screen: usable, used, expired (GuoqiYouhui) and
 * deleted, each tab running its own activity from an Intent. Findview adds the tabs in that order
 * and sets up the shared title bar, hiding the refresh button and making the back icon finish this
 * activity.
 */
package com.welmerix.youhuiquan;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.bradaza.R;

public class MyYouhuiquanActivity extends TabActivity {
	private TabHost mTabHost;
	private ImageView iv_orther;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.youhuiquanactivity);
		Findview();
	}
	private void Findview() {
		mTabHost = this.getTabHost();
		Intent intentuser = new Intent(this,YouhuiquanActivity.class);
		Intent intentused = new Intent(this, UsedYouhuiquanActivity.class);
		Intent intentguoqi = new Intent(this, GuoqiYouhui.class);
		Intent intentdelete = new Intent(this, DecledYouhuiquan.class);
		// If there is no TabHost, only a log line is written, and neither the tabs nor the title
		// bar are set up.
		if (mTabHost == null) {
			Log.e("mTabHost", "mTabHost");
		}else {
			// Tabs appear in the order they are added, and TabHost shows the first one, tab1, at
			// start.
			mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator("可使用")
					.setContent(intentuser));
			mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator("已使用")
					.setContent(intentused));
			mTabHost.addTab(mTabHost.newTabSpec("tab3").setIndicator("已过期")
					.setContent(intentguoqi));
			mTabHost.addTab(mTabHost.newTabSpec("tab4").setIndicator("已删除")
					.setContent(intentdelete));
			TextView tv_othershop = (TextView) findViewById(R.id.tv_othershop);
			tv_othershop.setText("我的优惠劵");
			iv_orther = (ImageView) findViewById(R.id.iv_orther);
			final ImageView refresh_button = (ImageView) findViewById(R.id.refresh_button);
			// The refresh button has no role on this screen, and GONE removes it from the layout.
			refresh_button.setVisibility(View.GONE);
			iv_orther.setImageResource(R.drawable.regist_back);
			iv_orther.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}
	}
}
