/*
 * Shows the details of a push notification the user opened. onCreate reads the notification's
 * title, alert and JSON extra. If the extra carries a message id, it starts MyAsytask to fetch the
 * full message over SOAP; otherwise it shows the extra's values text directly. On the main thread,
 * onPostExecute either shows the fetched detail as plain text or, for the settlement-reminder key,
 * parses it into four lists and a totals object. It then fills the labels and binds each non-empty
 * list to a JupshAdapter after sizing its ListView. onPause opens the main tab screen whenever a
 * shared "active" flag is not true.
 */
package com.example.jpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.example.bradaza.JisuanTalkingActivity;
import com.example.bradaza.MainTabActivity;
import com.example.bradaza.R;
import com.zenvidor.analysis.CustomMsgofJpush;
import com.welmerix.dataclass.JishMsg;
import com.welmerix.dataclass.Peijian;
import com.welmerix.dataclass.TaocanMsg;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Listens only for the say-something label; the close image has its own anonymous listener.
 */
public class TestActivity extends Activity implements View.OnClickListener {

	// 描述

	private TextView jpush_title, jpush_subtitle;

	// 结算提醒控件

	private TextView saidsomething;// 说点什么控件

	private TextView totalmony, realmoney, companyphon, youhuimoney,
			companyaddre, dannumber;

	private RelativeLayout relativeLayout4, relativeLayout6, xiangmure,
			peijianre, taocanre, jishika, money;// 显示状态，用于更改显示状态

	private ListView xiangmulistview, peijianlistview, taocanlistview,
			jishilistview;

	private TextView pushdate;// 推送的时间

	private TextView pushname;// 推送的预约模板名称

	// 我的key
	private String key;
	// 我的values
	private String content;

	// 我的valuesid
	private String valuesid;
	/**
	 * Screen size in pixels, read from the default display in onCreate.
	 */
	private int width, height;

	/**
	 * These four lists are filled by MyAsytask's parsing helpers and read in onPostExecute to
	 * build the adapters; the shown code only appends to them.
	 */
	private ArrayList<CustomMsgofJpush> listcustom = new ArrayList<CustomMsgofJpush>();

	private ArrayList<Peijian> listpeijian = new ArrayList<Peijian>();
	private ArrayList<TaocanMsg> listtaocan = new ArrayList<TaocanMsg>();
	private ArrayList<JishMsg> listjishi = new ArrayList<JishMsg>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.text_layout);

		Findview();
		
		WindowManager wm = this.getWindowManager();

		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();

		// 先获取到intent
		Intent intent = getIntent();

		// 如果不等于空的话
		if (intent != null) {

			// The extras are read from getIntent() again; the title and alert come straight from
			// the JPush notification keys, and the extra is expected to be a JSON object text.
			Bundle bundlesss = getIntent().getExtras();
			// 获取到标题
			String jpusht = bundlesss
					.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);

			// 获取到描述
			String jpush_s = bundlesss.getString(JPushInterface.EXTRA_ALERT);

			// 值
			String shuliang = bundlesss.getString(JPushInterface.EXTRA_EXTRA);

			// 从字符串中拿到json对象
			try {
				// A malformed extra throws JSONException here, which is caught below, so neither
				// branch runs but the title and alert are still set afterwards.
				JSONObject jobjs = new JSONObject(shuliang);
				// 拿到里面所有的值
				content = jobjs.get("Values").toString();

				// 拿到里面的ValuesID
				valuesid = jobjs.get("ValuesID").toString();
				// Key is read after Values and ValuesID; if any of the three is missing, the
				// exception skips both branches, leaving all sections visible and empty.
				key = jobjs.getString("Key");
				// A non-empty id means the full message must be fetched; key is already set, which
				// matters because onPostExecute compares it.
				if (!"".equals(valuesid) && valuesid != null) {
					MyAsytask mytask = new MyAsytask();
					mytask.execute("");
				} else {
					// Without an id there is nothing to fetch, so the item, part, package,
					// count-card and totals blocks are hidden and the values text goes into the
					// address label.
					xiangmure.setVisibility(View.GONE);
					peijianre.setVisibility(View.GONE);
					taocanre.setVisibility(View.GONE);
					jishika.setVisibility(View.GONE);
					money.setVisibility(View.GONE);
					companyaddre.setText(content);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Runs whether or not the JSON parse succeeded; the alert text gets a trailing colon.
			jpush_title.setText(jpusht);
			jpush_subtitle.setText(jpush_s + ":");
		}

	}

	// 初始化控件
	private void Findview() {

		// 推送的名称
		pushname = (TextView) findViewById(R.id.pushname);

		jpush_title = (TextView) findViewById(R.id.jpush_title);

		jpush_subtitle = (TextView) findViewById(R.id.jpush_subtitle);

		pushdate = (TextView) findViewById(R.id.pushdate);
		dannumber = (TextView) findViewById(R.id.dannumber);
		// The close image just finishes the activity, which triggers onPause below.
		ImageView imagesss = (ImageView) findViewById(R.id.imagesss);
		imagesss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		saidsomething = (TextView) findViewById(R.id.saidsomething);
		saidsomething.setOnClickListener(this);
		// 总
		totalmony = (TextView) findViewById(R.id.totalmony);
		// 实收
		realmoney = (TextView) findViewById(R.id.realmoney);

		// 门店电话
		companyphon = (TextView) findViewById(R.id.companyphon);
		// 优惠的钱
		youhuimoney = (TextView) findViewById(R.id.youhuimoney);

		// 门店地址
		companyaddre = (TextView) findViewById(R.id.companyaddre);

		// relativeLayout4 and relativeLayout6 are the containers hidden when the package and
		// count-card lists are empty.
		relativeLayout4 = (RelativeLayout) findViewById(R.id.relativeLayout4);

		relativeLayout6 = (RelativeLayout) findViewById(R.id.relativeLayout6);

		xiangmure = (RelativeLayout) findViewById(R.id.xiangmure);

		peijianre = (RelativeLayout) findViewById(R.id.peijianre);

		taocanre = (RelativeLayout) findViewById(R.id.taocanre);

		jishika = (RelativeLayout) findViewById(R.id.jishika);

		money = (RelativeLayout) findViewById(R.id.money); // 合计

		// 项目的listview
		xiangmulistview = (ListView) findViewById(R.id.xiangmulistview);
		// 配件的listview
		peijianlistview = (ListView) findViewById(R.id.peijianlistview);
		// 套餐的listview
		taocanlistview = (ListView) findViewById(R.id.taocanlistview);
		// 计次卡listview
		jishilistview = (ListView) findViewById(R.id.jishilistview);

	}

	/**
	 * Runs on every pause, including when the user opens JisuanTalkingActivity or closes this
	 * screen, so the main tabs are started each time the flag is not true.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// 统计时长
		JPushInterface.onPause(this);
		// MainTabActivity keeps "active" true while it is alive: only when the app is not running
		// does leaving the bill open the main tabs.
		SharedPreferences sp = getSharedPreferences("isactive",
				Context.MODE_PRIVATE);
		// Defaults to false when the flag has never been written.
		boolean active = sp.getBoolean("active", false);

		// 如果不为true，就跳转到主界面
		if (active != true) {
			Intent intentss = new Intent(this, MainTabActivity.class);
			startActivity(intentss);

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	/**
	 * 自定义方法，动态设置ListView高度
	 * 
	 * @param listView
	 */

	public void setListViewHeightBasedOnChildren(Adapter listAdapter,
			ListView listView) {
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		// Each row is built by the adapter and measured with unspecified specs (0, 0), so the sum
		// is the rows' natural height; example: three rows of 40 px with 1 px dividers give 120 +
		// 1 * 2 = 122.
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers only sit between rows, hence count - 1; the callers in this file only pass
		// non-empty adapters.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// Writing the params fixes the list's height to fit every row, so all rows are laid out at
		// once instead of the list scrolling.
		listView.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.saidsomething:
			Intent intent = new Intent(this, JisuanTalkingActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * Fetches the message for valuesid in the background and fills the views; its fields carry the
	 * results from doInBackground to onPostExecute.
	 */
	class MyAsytask extends AsyncTask<String, Void, String> {
		// 获取到返回的所有值
		private String pushContentDetail;

		// 获取到模板名称
		private String pushModelName;

		// 获取到推送的时间
		private String pushsendtime;
		// 实收金额与总金额
		private String realcount;
		private String sumcount;
		/**
		 * Set when the SOAP call fails with an I/O or XML parse error; onPostExecute then toasts
		 * but still runs with whatever fields were set.
		 */
		private boolean failed;

		@Override
		protected String doInBackground(String... params) {

			// 调用接口，获取数据
			SoapObject so = new SoapObject("http://service.example/",
					"GetAppPushMessage");
			so.addProperty("PushID", valuesid);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// Makes ksoap2 encode parameters in the style .NET services expect, so PushID is
			// recognised.
			envelope.dotNet = true;

			envelope.setOutputSoapObject(so); // 装入envelope中
			/** android序列化soap对象 */
			envelope.bodyOut = so;
			// Registers base64 byte-array marshalling with the envelope before the call.
			MarshalBase64 marshal = new MarshalBase64();
			marshal.register(envelope);

			AndroidHttpTransport ht = new AndroidHttpTransport(
					"http://app.example:8006/AppService/AppService.asmx");
			ht.debug = true;

			try {
				ht.call("http://service.example/GetAppPushMessage", envelope);// envelope是一个SoapSerializationEnvelop对象，它是SMO包装对象,envelope包含在create实例化时候赋值的对象(属性“表名”，“字段”).

				if (envelope.getResponse() != null) {
					SoapObject soa = (SoapObject) envelope.getResponse();
					// ksoap2 prints an empty SoapObject as "anyType{}". An empty response sets the
					// detail to "", while an empty first property leaves the name, time and detail
					// null.
					if (!soa.toString().equals("anyType{}")) {
						SoapObject soap = (SoapObject) soa.getProperty(0);

						if (!soap.toString().equals("anyType{}")) {
							pushModelName = soap.getProperty("PushModelName")
									.toString(); // 获取模板名称

							pushsendtime = soap.getProperty("PushSendTime")
									.toString(); // 获取推送的时间

							pushContentDetail = soap.getProperty(
									"PushContentDetail").toString();
						}
					} else {
						pushContentDetail = "";
					}

				}

			} catch (IOException e) {
				e.printStackTrace();
				failed = true;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				failed = true;
			}

			// The same value stays in the field, and onPostExecute reads the field rather than
			// result.
			return pushContentDetail;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (failed) {
				Toast.makeText(TestActivity.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
			}
			// 如果key不相等的话，就直接显示values
			if (!key.equals("结算提醒")) {

				xiangmure.setVisibility(View.GONE);
				peijianre.setVisibility(View.GONE);
				taocanre.setVisibility(View.GONE);
				jishika.setVisibility(View.GONE);
				money.setVisibility(View.GONE);
				companyaddre.setText(pushContentDetail);
				// Keeps only the first 10 characters of the send time; a missing or shorter one is
				// shown as it is.
				pushsendtime = pushsendtime != null && pushsendtime.length() >= 10 ? pushsendtime.substring(0, 10) : pushsendtime;
				// 设置推送时间
				pushdate.setText(pushsendtime);

			} else {

				// Only a non-empty detail is parsed; parsing runs here on the main thread and
				// fills the lists before the adapter checks below.
				if (pushContentDetail != null && !pushContentDetail.equals("")) {

					getjsonmsg(pushContentDetail);
					// 时间的截取
					pushsendtime = pushsendtime.length() >= 10 ? pushsendtime.substring(0, 10) : pushsendtime;

					if (listcustom.size() != 0) {
						// Address and phone are taken from the first item row, since every jichu
						// row carries them.
						CustomMsgofJpush customermsg = listcustom.get(0);
						// 设置推送时间
						pushdate.setText(pushsendtime);

						// 设置公司地址
						companyaddre.setText(customermsg.address);

						// 设置公司电话
						companyphon.setText(customermsg.phone);

						// 设置推送名称
						pushname.setText(pushModelName);
					}

				}

				/**
				 * 显示适配器
				 */
				if (listcustom.size() != 0) {

					// The height is computed from the adapter before it is attached, so the list's
					// size is fixed when it is laid out.
					JupshAdapter jupshadapter = new JupshAdapter(
							CustomMsgofJpush.class, listcustom);

					setListViewHeightBasedOnChildren(jupshadapter,
							xiangmulistview);
					xiangmulistview.setAdapter(jupshadapter);
				}

				if (listpeijian.size() != 0) {
					JupshAdapter jupshadapter = new JupshAdapter(
							Peijian.class, listpeijian);
					setListViewHeightBasedOnChildren(jupshadapter,
							peijianlistview);
					peijianlistview.setAdapter(jupshadapter);
				}

				// Only the package and count-card sections are hidden when empty; empty item or
				// part lists just stay without an adapter.
				if (listtaocan.size() == 0) {
					// 没有套餐时隐藏该区域
					relativeLayout4.setVisibility(View.INVISIBLE);
				} else {
					JupshAdapter jupshadapter = new JupshAdapter(
							TaocanMsg.class, listtaocan);
					setListViewHeightBasedOnChildren(jupshadapter, taocanlistview);
					taocanlistview.setAdapter(jupshadapter);
				}

				if (listjishi.size() == 0) {
					// 没有计次卡时隐藏该区域

					relativeLayout6.setVisibility(View.INVISIBLE);

				} else {
					/**
					 * 设置计次适配器
					 */
					JupshAdapter jupshadapter = new JupshAdapter(JishMsg.class,
							listjishi);
					setListViewHeightBasedOnChildren(jupshadapter, jishilistview);
					jishilistview.setAdapter(jupshadapter);

				}
			}
		}

		/**
		 * Parses the detail object. All five keys are read before any helper runs, so one missing
		 * key throws and leaves every list and total unfilled.
		 */
		private void getjsonmsg(String pushContentDetail) {
			try {
				JSONObject jsonObj = new JSONObject(pushContentDetail);

				// 配件
				String peijian = jsonObj.getString("peijian");
				// 计次卡

				String jicika = jsonObj.getString("jicika");
				// 套餐
				String taocan = jsonObj.getString("taocan");

				// 基础服务(项目)
				String jichu = jsonObj.getString("jichu");

				// 合计
				String heji = jsonObj.getString("heji");

				// Each section is passed on as JSON text (getString returns an array's text), and
				// each helper catches its own errors, so one bad section does not stop the others.
				if (peijian != null || !peijian.equals("[]")) {
					getpeijian(peijian);
				}

				if (jicika != null || !jicika.equals("[]")) {
					getjicika(jicika);
				}

				if (taocan != null || !taocan.equals("[]")) {
					gettaocan(taocan);
				}

				if (jichu != null || !jichu.equals("[]")) {
					getjichu(jichu);
				}

				if (heji != null || !heji.equals("[]")) {
					heji(heji);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		/**
		 * Expects an object with sumcount, realcount, position, kaquan and youhui. kaquan's value
		 * is unused, but its absence throws before any label is set.
		 */
		private void heji(String heji) {

			try {
				JSONObject jsonobj = new JSONObject(heji);

				sumcount = jsonobj.getString("sumcount");
				realcount = jsonobj.getString("realcount");
				String position = jsonobj.getString("position");
				jsonobj.getString("kaquan");
				String youhui = jsonobj.getString("youhui");

				totalmony.setText(sumcount);

				realmoney.setText(realcount);

				youhuimoney.setText(youhui);

				// A JSON null read through getString arrives as the text "null", which is shown as
				// blank.
				if (position.equals("null")) {
					position = "";
				}
				dannumber.setText(position);

				realmoney.setText(realcount);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		/**
		 * Each row must have all ten keys. A row missing one throws and ends the loop, keeping the
		 * rows already added; the values go positionally into the CustomMsgofJpush constructor.
		 */
		private void getjichu(String jichu) {
			try {
				JSONArray array = new JSONArray(jichu);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonmsg = array.getJSONObject(i);

					String worksnum = jsonmsg.getString("WorksNum");

					String customername = jsonmsg.getString("CustomerName");

					String cardNum = jsonmsg.getString("CardNum");

					String carid = jsonmsg.getString("CarID");

					String itemName = jsonmsg.getString("ItemName");

					String youhuiPrice = jsonmsg.getString("HourPrice");

					String saleamout = jsonmsg.getString("SaleAmount");

					String address = jsonmsg.getString("Address");

					String phone = jsonmsg.getString("Phone");

					String lastmoney = jsonmsg.getString("Position");

					CustomMsgofJpush customermsg = new CustomMsgofJpush(
							worksnum, customername, cardNum, carid, itemName,
							youhuiPrice, saleamout, address, phone, lastmoney);
					listcustom.add(customermsg);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		/**
		 * Each row needs ItemName, BuyType, ServiceTimes and StopDt even though the adapter shows
		 * only one of the last two; a missing key ends the loop early.
		 */
		private void gettaocan(String taocan) {
			try {
				JSONArray array = new JSONArray(taocan);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonmsg = array.getJSONObject(i);
					// 品名
					String itemName = jsonmsg.getString("ItemName");

					// 购买类型
					String buyType = jsonmsg.getString("BuyType");

					// 服务次数
					String serviceTimes = jsonmsg.getString("ServiceTimes");

					// 到期
					String stopDt = jsonmsg.getString("StopDt");
					TaocanMsg taocans = new TaocanMsg(itemName, buyType,
							serviceTimes, stopDt);

					listtaocan.add(taocans);
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}

		/**
		 * Count-card rows need ComboName and ServiceTimes; rows before a bad one are kept.
		 */
		private void getjicika(String jicika) {
			try {
				JSONArray array = new JSONArray(jicika);

				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonmsg = array.getJSONObject(i);
					String comboname = jsonmsg.getString("ComboName");
					String servicetimes = jsonmsg.getString("ServiceTimes");
					JishMsg jishi = new JishMsg(comboname, servicetimes);
					listjishi.add(jishi);
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}

		/**
		 * Part rows need Type, FittingsName and SumAmount; the adapter shows only the name and
		 * amount.
		 */
		private void getpeijian(String peijian) {
			try {
				JSONArray array = new JSONArray(peijian);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonmsg = array.getJSONObject(i);
					String type = jsonmsg.getString("Type");

					String fittingsName = jsonmsg.getString("FittingsName");

					String sumAmount = jsonmsg.getString("SumAmount");

					Peijian peijians = new Peijian(type, fittingsName, sumAmount);
					listpeijian.add(peijians);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	// 按照传过来的数据，设置adapter
	class JupshAdapter extends BaseAdapter {
		/**
		 * Raw list whose element type must match itemClass, or the cast in getView throws
		 * ClassCastException.
		 */
		ArrayList list;

		Class itemClass;

		public JupshAdapter(Class itemClass, ArrayList listof) {
			this.list = listof;
			this.itemClass = itemClass;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is ignored, which also lets
			// setListViewHeightBasedOnChildren pass null safely.
			View inflate = getLayoutInflater().inflate(R.layout.jupshmeg, null);

			TextView allitemname = (TextView) inflate
					.findViewById(R.id.allitemname);

			TextView allitemcontent = (TextView) inflate
					.findViewById(R.id.allitemcontent);

			// itemClass picks which two fields fill the name and content labels; an unmatched
			// class leaves the row's labels as inflated.
			if (itemClass == CustomMsgofJpush.class) {
				CustomMsgofJpush jpush = (CustomMsgofJpush) list.get(position);
				String itemName = jpush.itemName;
				String saleamout = jpush.saleamout;

				allitemname.setText(itemName);
				allitemcontent.setText(saleamout);
			} else if (itemClass == Peijian.class) {

				Peijian jpush = (Peijian) list.get(position);
				String fittingsName = jpush.fittingsName;
				String sumAmount = jpush.sumAmount;

				allitemname.setText(fittingsName);
				allitemcontent.setText(sumAmount);

			} else if (itemClass == TaocanMsg.class) {
				TaocanMsg taocan = (TaocanMsg) list.get(position);
				String itemName = taocan.itemName;
				allitemname.setText(itemName);
				String buyType = taocan.buyType;
				// A "次数" (count) buy type shows the remaining service count; any other type shows
				// the expiry date instead.
				if (buyType.equals("次数")) {
					String serviceTimes = taocan.serviceTimes;
					allitemcontent.setText("剩余 :" + serviceTimes + "次");
				} else {
					String stopDt = taocan.stopDt;
					allitemcontent.setText("到期:" + stopDt);
				}
			} else if (itemClass == JishMsg.class) {
				// Count-card rows always show the remaining count with the "次" (times) suffix.
				JishMsg jishi = (JishMsg) list.get(position);
				String comboname = jishi.comboname;
				String servicetimes = jishi.servicetimes;
				allitemname.setText(comboname);
				allitemcontent.setText("剩余:" + servicetimes + "次");
			}
			return inflate;
		}
	}
}
