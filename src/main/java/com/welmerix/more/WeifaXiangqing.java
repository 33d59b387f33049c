/*
 * Shows one record passed entirely through intent extras: eleven strings go into eleven text
 * views, and the screen loads nothing else of its own.
 */
package com.welmerix.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.bradaza.R;
import com.zenvidor.analysis.UilLoadPicture;

public class WeifaXiangqing extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_weifa_xiangqing);
		Intent intent = getIntent();
		setText(R.id.tongzhishuhao, intent.getStringExtra("tongzhishu"));
		setText(R.id.carnumber, intent.getStringExtra("carids"));
		setText(R.id.cartypess, intent.getStringExtra("cartypes"));
		setText(R.id.weifatime, intent.getStringExtra("opdates"));
		setText(R.id.weifaaddress, intent.getStringExtra("opaddresss"));
		setText(R.id.weifaxingwei, intent.getStringExtra("opresions"));
		setText(R.id.weifajifen, intent.getStringExtra("scores"));
		setText(R.id.weifamoney, intent.getStringExtra("moneys"));
		setText(R.id.caijijiguan, intent.getStringExtra("caijijiguangs"));
		setText(R.id.chuliqingk, intent.getStringExtra("carstates"));
		setText(R.id.chulifangshi, intent.getStringExtra("chulifangshis"));
		String imagesurls = intent.getStringExtra("imagesurls");
		ImageView weifapicone = (ImageView) findViewById(R.id.weifapicone);
		// A null or empty imagesurls hides the picture instead of loading nothing into it.
		if (imagesurls != null && !imagesurls.equals("")) {
			new UilLoadPicture().loadPicture(0, imagesurls, weifapicone);
		} else {
			weifapicone.setVisibility(View.GONE);
		}
		ImageView iv_orther = (ImageView) findViewById(R.id.iv_orther);
		// iv_orther acts as the back control and only finishes the activity.
		iv_orther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Looks the view up by id on every call, so each id passed here must name a TextView in this
	 * layout.
	 */
	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}
}
