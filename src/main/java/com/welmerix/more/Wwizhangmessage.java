/*
 * Shows the violation records passed in by WeizhangActivity as a summary header followed by one
 * row per record; tapping a row opens WeifaXiangqing with that record's fields. onCreate reads the
 * list and plate id from the intent, copies status, dates and flag from the first record, and
 * totals count, fine and points over records whose opdeals is "未处理未缴款". Findview then builds the
 * screen from these fields. The header is a non-selectable list header, so list positions are one
 * ahead of indexes into carmessagelist.
 */
package com.welmerix.more;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.bradaza.R;
import com.zenvidor.analysis.UilLoadPicture;
import com.welmerix.dataclass.Carmessage;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 主要是用于显示所有的违章信息
 * */
public class Wwizhangmessage extends Activity implements View.OnClickListener {

	private ListView weizhanglistview;

	/**
	 * When the list is empty, the header strings copied from the first record stay null.
	 */
	private int weifasize;
	private String carid;  // 车的识别号
	private String carstates, firstdates, checkdates, isdiyas;
	private ArrayList<Carmessage> carmessagelist;
	/**
	 * Computed once in onCreate, like the two totals below, and only read by Findview.
	 */
	private int nodeal;// 未处理

	// 未交
	private double summoney = 0;// 未交罚款
	private int sumcode = 0;// 未交积分
	/**
	 * Per-record parse results, reset on every matching record before being added to the totals.
	 */
	private double moneys;
	private int scoress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wwizhangmessage);
		// 获取数据
		Intent intent = getIntent();
		// Expects the ArrayList that WeizhangActivity puts under "carlist".
		carmessagelist = (ArrayList<Carmessage>) intent
				.getSerializableExtra("carlist");

		carid = intent.getStringExtra("cardid");
		
		// 获取车的信息
		weifasize = carmessagelist.size();
		if (weifasize > 0) {
			// Car-level values are taken from the first record only and assumed to be the same on
			// every record.
			carstates = carmessagelist.get(0).carstates;
			firstdates = carmessagelist.get(0).firstdates;
			checkdates = carmessagelist.get(0).checkdates;
			isdiyas = carmessagelist.get(0).isdiyas;
		}

		// 获取车的未处理个数
		for (int i = 0; i < weifasize; i++) {
			// Exact string match; records with any other opdeals count toward neither the number
			// nor the totals.
			if (carmessagelist.get(i).opdeals.equals("未处理未缴款")) {
				nodeal++;
				// 获取车的金额和积分
				String money = carmessagelist.get(i).moneys;
				String scores = carmessagelist.get(i).scores;
				// The digit test comes first, so text with no digits gives 0 instead of a parse
				// error; then everything except digits and dots is removed, e.g. "200.5元" becomes
				// 200.5.
				if (money != null && !money.replaceAll("\\D+", "").equals("")) {
					moneys = Double.valueOf(money.replaceAll("[^\\d.]+", "")
							.replaceAll("\r", "").replaceAll("\n", "").trim());
				} else {
					moneys = 0;
				}

				if (scores != null && !scores.replaceAll("\\D+", "").equals("")) {
					// Points keep digits only, e.g. "扣3分" becomes 3.
					scoress = Integer.valueOf(scores.replaceAll("\\D+", "")
							.replaceAll("\r", "").replaceAll("\n", "").trim());
				} else {
					scoress = 0;
				}

				summoney += moneys;
				sumcode += scoress;
			}
		}

		Findview();
	}

	private void Findview() {
		ImageView iv_orther = (ImageView) findViewById(R.id.iv_orther);
		iv_orther.setImageResource(R.drawable.regist_back);
		iv_orther.setOnClickListener(this);
		ImageView iv_refresh = (ImageView) findViewById(R.id.refresh_button);
		iv_refresh.setVisibility(View.INVISIBLE);
		TextView tv_othershop = (TextView) findViewById(R.id.tv_othershop);
		tv_othershop.setText("查询信息");

		TextView messagecarids = (TextView) findViewById(R.id.messagecarids);
		messagecarids.setText(carid + "(小型汽车)");

		View weizhangfootview = getLayoutInflater().inflate(
				R.layout.weizhangfootview, null);

		TextView weifanumber = (TextView) weizhangfootview
				.findViewById(R.id.weifanumber);
		weifanumber.setText(nodeal + "");

		TextView weifamoney = (TextView) weizhangfootview
				.findViewById(R.id.weifamoney);
		// "0.##" drops a zero fraction, e.g. 200.0 shows "200" and 150.5 shows "150.5".
		weifamoney.setText(new DecimalFormat("0.##").format(summoney));

		TextView weifacode = (TextView) weizhangfootview
				.findViewById(R.id.weifacode);
		weifacode.setText(sumcode + "");

		TextView weifastate = (TextView) weizhangfootview
				.findViewById(R.id.weifastate);
		weifastate.setText(carstates);

		TextView firsttime = (TextView) weizhangfootview
				.findViewById(R.id.firsttime);
		firsttime.setText(firstdates);

		TextView checkdate = (TextView) weizhangfootview
				.findViewById(R.id.checkdate);
		checkdate.setText(checkdates);

		TextView carisdiya = (TextView) weizhangfootview
				.findViewById(R.id.carisdiya);
		carisdiya.setText(isdiyas);

		weizhanglistview = (ListView) findViewById(R.id.weizhanglistview);
		// Added before setAdapter; isSelectable false means clicks on the header are not delivered
		// to the item listener.
		weizhanglistview.addHeaderView(weizhangfootview, null, false);
		Myadapter adapter = new Myadapter();
		weizhanglistview.setAdapter(adapter);

		weizhanglistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 取得数据（列表有一个头部视图，位置需减一）
				Carmessage carmessage = carmessagelist.get(position - 1);
				String tongzhishu = carmessage.tongzhishus;
				String carids = carmessage.carids;
				String cartypes = carmessage.cartypes;
				String opdates = carmessage.opdates;
				String opresions = carmessage.opresions;
				String opaddresss = carmessage.opaddresss;
				String scores = carmessage.scores;
				String moneys = carmessage.moneys;
				String caijijiguangs = carmessage.caijijiguangs;
				String chulifangshis = carmessage.chulifangshis;
				// The record's opdeals value is sent under the key "carstates", not the car's
				// state.
				String carstates = carmessage.opdeals;
				String imagesurls = carmessage.imagesurls;
				Intent intent = new Intent(Wwizhangmessage.this,
						WeifaXiangqing.class);
				intent.putExtra("tongzhishu", tongzhishu);
				intent.putExtra("carids", carids);
				intent.putExtra("cartypes", cartypes);
				intent.putExtra("opdates", opdates);
				intent.putExtra("opresions", opresions);
				intent.putExtra("opaddresss", opaddresss);
				intent.putExtra("scores", scores);
				intent.putExtra("moneys", moneys);
				intent.putExtra("caijijiguangs", caijijiguangs);
				intent.putExtra("chulifangshis", chulifangshis);
				intent.putExtra("carstates", carstates);
				intent.putExtra("imagesurls", imagesurls);
				startActivity(intent);
			}

		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.wwizhangmessage, menu);
		return true;
	}

	/**
	 * Counts only the records; the ListView adds the header itself, so getView's position indexes
	 * carmessagelist directly.
	 */
	class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return carmessagelist.size();
		}

		@Override
		public Object getItem(int position) {
			// No item or id is supplied; the click listener reads carmessagelist by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is not reused.
			View inflate = getLayoutInflater().inflate(
					R.layout.weizhangmessage, null);
			TextView messagetime = (TextView) inflate
					.findViewById(R.id.messagetime);
			TextView messagedata = (TextView) inflate
					.findViewById(R.id.messagedata);
			TextView messageplace = (TextView) inflate
					.findViewById(R.id.messageplace);
			ImageView messagepic = (ImageView) inflate
					.findViewById(R.id.messagepic);

			// Unpaid records get red text; the text itself is the same in both branches.
			if (carmessagelist.get(position).opdeals.equals("未处理未缴款")) {
				messagetime.setTextColor(Color.RED);
				messagedata.setTextColor(Color.RED);
				messageplace.setTextColor(Color.RED);
				// Rows are numbered from 1, e.g. position 0 shows "第1条".
				messagetime.setText("第" + (position + 1) + "条");
				messagedata.setText(carmessagelist.get(position).opdates);
				messageplace.setText(carmessagelist.get(position).opaddresss
						+ "," + carmessagelist.get(position).opresions);
			} else {
				messagetime.setText("第" + (position + 1) + "条");
				messagedata.setText(carmessagelist.get(position).opdates);
				messageplace.setText(carmessagelist.get(position).opaddresss
						+ "," + carmessagelist.get(position).opresions);
			}
			// 加载图片
			UilLoadPicture loadpic = new UilLoadPicture();
			loadpic.loadPicture(0,
					carmessagelist.get(position).imagesurls, messagepic);

			return inflate;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_orther:
			// 返回
			finish();
			break;

		}
	}

}
