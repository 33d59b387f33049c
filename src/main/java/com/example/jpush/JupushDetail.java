/*
 * Loads one push message from a SOAP web service and shows it either as a plain message or as a
 * settlement breakdown. onCreate shows a progress dialog and starts GetUserPushMessageDetail,
 * which calls the service off the UI thread. If the reply body is settlement JSON, the getjsonmsg
 * family of parsers fills the four item lists and the totals fields. In that case the task returns
 * an empty pushlist; otherwise pushlist holds one Pushdetailmessage. onPostExecute picks the
 * layout from that result, binds its views through Findview or Findview_Jiesuan, and fills lists
 * through JupshAdapter, sized by setListViewHeightBasedOnChildren.
 */
package com.example.jpush;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bradaza.JisuanTalkingActivity;
import com.example.bradaza.R;
import com.zenvidor.analysis.CustomMsgofJpush;
import com.zenvidor.analysis.progressDialogs;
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

public class JupushDetail extends Activity {
	private String pushid;
	private ListView xiangmulistview;
	private ListView peijianlistview;
	private ListView taocanlistview;
	private ListView jishilistview;
	private ImageView imagesss;
	private TextView pushname;
	private TextView pushaddress;
	private TextView pushcontent;
	private TextView pushphone;
	private TextView dannumber;
	private TextView jpush_title;
	private TextView jpush_subtitle;
	/** 推送时间 */
	private TextView pushtime;
	private TextView pushdate;

	// 总金额
	private TextView totalmony;
	// 实收金额
	private TextView realmoney;
	// 优惠
	private TextView youhuimoney;

	private TextView companyaddre;
	private TextView companyphon;
	// 说点什么
	private TextView saidsomething;
	private RelativeLayout relativeLayout4;
	private RelativeLayout relativeLayout6;
	private RelativeLayout xiangmure;
	private RelativeLayout peijianre;
	private RelativeLayout taocanre;
	private RelativeLayout jishika;
	private RelativeLayout money;
	private progressDialogs dialog;
	// 项目，配件，套餐，计次
	private ArrayList<CustomMsgofJpush> listcustom = new ArrayList<CustomMsgofJpush>();
	private ArrayList<Peijian> listpeijian = new ArrayList<Peijian>();
	private ArrayList<TaocanMsg> listtaocan = new ArrayList<TaocanMsg>();
	private ArrayList<JishMsg> listjishi = new ArrayList<JishMsg>();
	/**
	 * These totals fields are written only by heji on the background thread and read in
	 * onPostExecute; each stays null if the totals object lacks its key or a key before it.
	 */
	private String sumcount;
	private String realcount;
	private String position;
	private String kaquan;
	private String youhui;

	/**
	 * The task returns this same list object, so onPostExecute reading pushlist is reading its
	 * result; one run adds at most one entry.
	 */
	private ArrayList<Pushdetailmessage> pushlist = new ArrayList<Pushdetailmessage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// No content view is set here; onPostExecute chooses the layout once the reply has been
		// classified, and only then may views be looked up.
		pushid = getIntent().getStringExtra("pushid");

		dialog = new progressDialogs(this, "请稍等...");
		// Every path through onPostExecute dismisses this dialog before touching the layout.
		dialog.progressbarLogin();
		GetUserPushMessageDetail pushmessage = new GetUserPushMessageDetail(pushid);
		pushmessage.execute("");

	}

	/**
	 * The string fields keep values from the reply so that onPostExecute can reuse address, phone
	 * and pushSendTime in the settlement layout after doInBackground returns.
	 */
	class GetUserPushMessageDetail extends AsyncTask<String, Void, ArrayList<Pushdetailmessage>> {
		private String fullName;
		private String address;
		private String pushSendTime;
		private String pushContentDetail;
		private String phone;
		private String pushcontents;
		private String pushids;


		public GetUserPushMessageDetail(String pushid) {
			super();
			pushids = pushid;

		}

		@Override
		protected ArrayList<Pushdetailmessage> doInBackground(String... params) {
			SoapObject request = new SoapObject("http://ns.example/", "getUserPushMessageDetail");
			request.addProperty("PushID",pushids);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// ksoap2's dotNet flag formats the request the way an ASMX service expects, with
			// namespace-qualified parameters.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			envelope.bodyOut = request;
			envelope.dotNet = true;
			// Registering MarshalBase64 lets the envelope serialize byte arrays as base64 text.
			MarshalBase64 marshal = new MarshalBase64();
			marshal.register(envelope);

			AndroidHttpTransport trans = new AndroidHttpTransport("http://www.service.example:8006/AppService/AppService.asmx");
			try {
				trans.call("http://ns.example/getUserPushMessageDetail", envelope);
				if (envelope.getResponse() != null) {

					SoapObject object = (SoapObject) envelope.getResponse();
					// ksoap2 renders an empty element as the text anyType{}, so an empty reply
					// ends here with an empty list.
					if (object.toString().equals("anyType{}")) {

						return pushlist;
					}
					// The record's fields sit on the first child of the response object.
					SoapObject result = (SoapObject) object.getProperty(0);

					// Each missing field falls back to an empty string, so the later indexOf and
					// setText calls never receive null from these keys.
					if (result.hasProperty("FullName"))
						fullName = result.getProperty("FullName").toString();
					else {
						fullName = "";
					}
					if (result.hasProperty("Address"))
						address = result.getProperty("Address").toString();
					else {
						address = "";
					}
					if (result.hasProperty("PushSendTime"))
						pushSendTime = result.getProperty("PushSendTime").toString();
					else {
						pushSendTime = "";
					}

					if (result.hasProperty("PushContentDetail")) {
						pushContentDetail = result.getProperty("PushContentDetail").toString();

					} else
						pushContentDetail = "";
					if (result.hasProperty("Phone")) {
						// A Phone element that is present but empty also arrives as anyType{} and
						// is mapped to an empty string.
						if (result.getProperty("Phone").toString().equals("anyType{}"))

							phone = "";
						else
							phone = result.getProperty("Phone").toString();
					} else {
						phone = "";
					}

					// Any opening brace routes the body to JSON parsing; a body without one is
					// shown verbatim as plain text.
					if (pushContentDetail.indexOf("{") >= 0) {

						// A body that contains a brace but is not valid JSON throws JSONException,
						// which leads to the null return and the network toast.
						JSONObject js = new JSONObject(pushContentDetail);

						if (js.has("CardStockName")) {
							String card = js.getString("CardStockName");

							// A non-empty card name replaces the whole body with a fixed card
							// notice instead of the raw JSON.
							if (!"".equals(card) && card != null) {
								pushcontents = "您有一张卡券信息";
							} else {
								pushcontents = pushContentDetail;
							}

						} else if (js.has("peijian")) {
							// 结算消息：解析后返回空列表，显示结算布局
							getjsonmsg(pushContentDetail);
							return pushlist;
						}
					} else {
						pushcontents = pushContentDetail;
					}
					// Only ordinary and card messages reach this point, each becoming the single
					// row read by onPostExecute.
					Pushdetailmessage pushmsg = new Pushdetailmessage(fullName, address, pushSendTime, pushcontents, phone);
					pushlist.add(pushmsg);

				}
			} catch (IOException e) {
				e.printStackTrace();
				// Every failure returns null, which onPostExecute treats as a connection problem
				// by showing a toast and closing the activity.
				return null;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				return null;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

			return pushlist;

		}

		@Override
		protected void onPostExecute(ArrayList<Pushdetailmessage> result) {
			super.onPostExecute(result);
			dialog.dismissthedialog();
			// The result has three outcomes: null for a failed call, one row for a plain message,
			// and an empty list for the settlement layout.
			if (result == null) {
				Toast.makeText(JupushDetail.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
				finish();
			} else if (result.size() != 0) {
				setContentView(R.layout.activity_jupush_detail);
				Findview();

				Pushdetailmessage pushdetailmessage = pushlist.get(0);
				String fullNames = pushdetailmessage.fullName;
				String address = pushdetailmessage.address;
				String phone = pushdetailmessage.phone;
				String pushContentDetail = pushdetailmessage.pushContentDetail;
				String pushSendTime = pushdetailmessage.pushSendTime;

				pushname.setText(fullNames);
				// A send time of ten or more characters is cut to its first ten; for example, a
				// 19-character timestamp shows only its first 10, while a shorter value is shown
				// unchanged.
				pushtime.setText(pushSendTime.length() >= 10 ? pushSendTime.substring(0, 10) : pushSendTime);
				pushcontent.setText(pushContentDetail);
				pushphone.setText(phone);
				pushaddress.setText(address);

			} else {
				// In this branch address, phone and pushSendTime are the task's own fields set in
				// doInBackground, not the locals of the other branch.
				JupushDetail.this.setContentView(R.layout.text_layout);
				Findview_Jiesuan();

				totalmony.setText(sumcount);
				realmoney.setText(realcount);
				jpush_subtitle.setText("结算提醒");
				jpush_title.setText("结算提醒");
				companyaddre.setText(address);
				companyphon.setText(phone);
				youhuimoney.setText(youhui);
				dannumber.setText(position);
				realmoney.setText(realcount);

				if (pushSendTime != null && pushSendTime.length() >= 10)
					pushdate.setText(pushSendTime.substring(0, 10));
				else
					pushdate.setText(pushSendTime);

				// Each list's height is fixed to the sum of its rows before the adapter is
				// attached, so every row is laid out at once; empty project and parts lists are
				// simply left without an adapter.
				if (listcustom.size() != 0) {
					JupshAdapter jupshAdapter = new JupshAdapter(CustomMsgofJpush.class, listcustom);
					setListViewHeightBasedOnChildren(jupshAdapter, xiangmulistview);
					xiangmulistview.setAdapter(jupshAdapter);

				}

				if (listpeijian.size() != 0) {

					JupshAdapter jupshAdapter = new JupshAdapter(Peijian.class, listpeijian);
					setListViewHeightBasedOnChildren(jupshAdapter, peijianlistview);
					peijianlistview.setAdapter(jupshAdapter);
				}
				// The package and count-card sections are hidden when their lists are empty;
				// INVISIBLE still keeps their space in the layout.
				if (listtaocan.size() == 0) {
					relativeLayout4.setVisibility(View.INVISIBLE);

				} else {
					JupshAdapter jupshAdapter = new JupshAdapter(TaocanMsg.class, listtaocan);
					setListViewHeightBasedOnChildren(jupshAdapter, taocanlistview);
					taocanlistview.setAdapter(jupshAdapter);
				}
				if (listjishi.size() == 0) {
					relativeLayout6.setVisibility(View.INVISIBLE);

				} else {
					JupshAdapter jupshAdapter = new JupshAdapter(JishMsg.class, listjishi);
					setListViewHeightBasedOnChildren(jupshAdapter, jishilistview);
					jishilistview.setAdapter(jupshAdapter);

				}

			}

		}
	}

	/**
	 * This must run after setContentView with the settlement layout, because each lookup returns
	 * views from the current content view.
	 */
	private void Findview_Jiesuan() {

		saidsomething = (TextView) findViewById(R.id.saidsomething);
		saidsomething.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The talk screen is opened without extras, so it gets no data from this message.
				Intent intent = new Intent(JupushDetail.this, JisuanTalkingActivity.class);
				startActivity(intent);

			}
		});
		pushname = (TextView) findViewById(R.id.pushname);
		jpush_title = (TextView) findViewById(R.id.jpush_title);
		jpush_subtitle = (TextView) findViewById(R.id.jpush_subtitle);
		pushdate = (TextView) findViewById(R.id.pushdate);
		dannumber = (TextView) findViewById(R.id.dannumber);
		imagesss = (ImageView) findViewById(R.id.imagesss);
		imagesss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		totalmony = (TextView) findViewById(R.id.totalmony);
		realmoney = (TextView) findViewById(R.id.realmoney);
		companyphon = (TextView) findViewById(R.id.companyphon);
		youhuimoney = (TextView) findViewById(R.id.youhuimoney);
		companyaddre = (TextView) findViewById(R.id.companyaddre);
		relativeLayout4 = (RelativeLayout) findViewById(R.id.relativeLayout4);
		relativeLayout6 = (RelativeLayout) findViewById(R.id.relativeLayout6);
		xiangmure = (RelativeLayout) findViewById(R.id.xiangmure);
		peijianre = (RelativeLayout) findViewById(R.id.peijianre);
		taocanre = (RelativeLayout) findViewById(R.id.taocanre);
		jishika = (RelativeLayout) findViewById(R.id.jishika);
		money = (RelativeLayout) findViewById(R.id.money);

		xiangmulistview = (ListView) findViewById(R.id.xiangmulistview);
		peijianlistview = (ListView) findViewById(R.id.peijianlistview);
		taocanlistview = (ListView) findViewById(R.id.taocanlistview);
		jishilistview = (ListView) findViewById(R.id.jishilistview);

	}

	/**
	 * This binds the plain-message layout: it sets the header title, makes the back image close
	 * the activity and hides the refresh button.
	 */
	private void Findview() {
		TextView textView = (TextView) findViewById(R.id.tv_othershop);
		textView.setText("详细推送消息");

		ImageView iv_orther = (ImageView) findViewById(R.id.iv_orther);
		iv_orther.setImageResource(R.drawable.regist_back);
		iv_orther.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageView refresh_button = (ImageView) findViewById(R.id.refresh_button);
		refresh_button.setVisibility(View.INVISIBLE);

		pushname = (TextView) findViewById(R.id.pushname);
		pushtime = (TextView) findViewById(R.id.pushtime);
		pushcontent = (TextView) findViewById(R.id.pushcontent);
		pushphone = (TextView) findViewById(R.id.pushphone);
		pushaddress = (TextView) findViewById(R.id.pushaddress);

	}

	/**
	 * pushContentDetail here holds the display text chosen in doInBackground, such as the card
	 * notice, not necessarily the raw reply body.
	 */
	class Pushdetailmessage {
		String fullName;
		String address;
		String pushSendTime;
		String pushContentDetail;
		String phone;

		public Pushdetailmessage(String fullName, String address, String pushSendTime, String pushContentDetail, String phone) {
			super();
			this.fullName = fullName;
			this.address = address;
			this.pushSendTime = pushSendTime;
			this.pushContentDetail = pushContentDetail;
			this.phone = phone;
		}

	}

	/**
	 * All five keys must be present, because getString throws on a missing key before any section
	 * is parsed. Nested arrays and objects come back as their JSON text, and each section parser
	 * reads that text again.
	 */
	private void getjsonmsg(String pushcontents) {
		String jichu;
		try {
			JSONObject json = new JSONObject(pushcontents);

			String peijian = json.getString("peijian");
			String jicika = json.getString("jicika");
			String taocan = json.getString("taocan");

			jichu = json.getString("jichu");
			String heji = json.getString("heji");
			// 配件
			if (peijian != null || !peijian.equals("[]")) {
				getpeijian(peijian);

			}
			// 计次
			if (jicika != null || !jicika.equals("[]")) {
				getjicika(jicika);

			}
			// 套餐
			if (taocan != null || !taocan.equals("[]")) {
				gettaocan(taocan);

			}
			// 项目
			if (jichu != null || !jichu.equals("[]")) {
				getjichu(jichu);

			}
			// 合计
			if (heji != null || !heji.equals("[]")) {
				heji(heji);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Keys are read in the order sumcount, realcount, position, kaquan, youhui; the first missing
	 * key stops the assignments, and the fields after it stay as they were.
	 */
	private void heji(String s) {
		try {
			JSONObject json = new JSONObject(s);
			sumcount = json.getString("sumcount");// 总数
			realcount = json.getString("realcount");// 实收
			position = json.getString("position");// 单号
			kaquan = json.getString("kaquan");// 卡券
			youhui = json.getString("youhui");// 优惠

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Every element must carry all ten keys; a missing key ends the loop, and elements already
	 * added stay in listcustom. The adapter shows only ItemName and SaleAmount from each entry.
	 */
	private void getjichu(String s) {

		try {
			JSONArray json = new JSONArray(s);
			for (int i = 0; i < json.length(); i++) {
				JSONObject object = json.getJSONObject(i);
				String worksnum = object.getString("WorksNum");
				String customername = object.getString("CustomerName");
				String cardNum = object.getString("CardNum");
				String carid = object.getString("CarID");
				String itemName = object.getString("ItemName");
				String hourPrice = object.getString("HourPrice");
				String saleamout = object.getString("SaleAmount");
				String address = object.getString("Address");
				String phone = object.getString("Phone");
				String position = object.getString("Position");

				CustomMsgofJpush customMsgofJpush = new CustomMsgofJpush(worksnum, customername, cardNum, carid, itemName, hourPrice, saleamout, address, phone, position);
				listcustom.add(customMsgofJpush);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * BuyType decides later whether the adapter shows the remaining ServiceTimes or the StopDt
	 * expiry date for the row.
	 */
	private void gettaocan(String s) {

		try {
			JSONArray json = new JSONArray(s);
			for (int i = 0; i < json.length(); i++) {
				JSONObject object = json.getJSONObject(i);
				String itemName = object.getString("ItemName");
				String buyType = object.getString("BuyType");
				// 剩余数量
				String serviceTimes = object.getString("ServiceTimes");
				// 截至日期
				String stopDt = object.getString("StopDt");

				TaocanMsg taocans = new TaocanMsg(itemName, buyType, serviceTimes, stopDt);
				listtaocan.add(taocans);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each count-card entry keeps only its name and remaining service count; a bad element ends
	 * the loop and keeps the earlier entries.
	 */
	private void getjicika(String s) {

		try {
			JSONArray json = new JSONArray(s);
			for (int i = 0; i < json.length(); i++) {
				JSONObject object = json.getJSONObject(i);
				String comboname = object.getString("ComboName");
				String servicetimes = object.getString("ServiceTimes");

				JishMsg jishi = new JishMsg(comboname, servicetimes);
				listjishi.add(jishi);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Type is stored with each part, but the adapter shows only the part name and SumAmount.
	 */
	private void getpeijian(String s) {
		try {
			JSONArray json = new JSONArray(s);
			for (int i = 0; i < json.length(); i++) {
				JSONObject object = json.getJSONObject(i);
				String type = object.getString("Type");
				String fittingsname = object.getString("FittingsName");
				String sumamount = object.getString("SumAmount");
				Peijian peijian = new Peijian(type, fittingsname, sumamount);
				listpeijian.add(peijian);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 适配器
	class JupshAdapter extends BaseAdapter {
		/**
		 * The raw list can hold any of the four item types; itemClass tells getView which cast and
		 * which fields to use.
		 */
		ArrayList list;
		Class itemClass;

		public JupshAdapter(Class classname, ArrayList listof) {
			list = listof;
			itemClass = classname;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are resolved straight from list inside getView, so these identity methods are
			// not used for display.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is never reused;
			// setListViewHeightBasedOnChildren also calls this method to measure rows.
			View view = getLayoutInflater().inflate(R.layout.jupshmeg, null);
			TextView name = (TextView) view.findViewById(R.id.allitemname);
			TextView content = (TextView) view.findViewById(R.id.allitemcontent);
			// The Class object passed to the constructor is compared by identity, so it must be
			// exactly one of these four classes for any text to be set.
			if (itemClass == CustomMsgofJpush.class) {

				CustomMsgofJpush customMessage = (CustomMsgofJpush) list.get(position);
				String cardname = customMessage.itemName;
				String saleamout = customMessage.saleamout;
				name.setText(cardname);
				content.setText(saleamout);

			} else if (itemClass == Peijian.class) {
				Peijian peijian = (Peijian) list.get(position);
				String fittingsName = peijian.fittingsName;
				String sumAmount = peijian.sumAmount;
				name.setText(fittingsName);
				content.setText(sumAmount);

			} else if (itemClass == TaocanMsg.class) {
				TaocanMsg taocanMsg = (TaocanMsg) list.get(position);
				String itemName = taocanMsg.itemName;
				name.setText(itemName);

				String buyType = taocanMsg.buyType;
				// A buy type equal to the count label shows the remaining number of services; any
				// other value shows the expiry date instead.
				if (buyType.equals("次数")) {
					String serviceTimes = taocanMsg.serviceTimes;
					content.setText("剩余 :" + serviceTimes + "次");
				} else {
					String stopDt = taocanMsg.stopDt;
					content.setText("到期:" + stopDt);

				}
			} else if (itemClass == JishMsg.class) {
				JishMsg jishimsg = (JishMsg) list.get(position);
				String comboname = jishimsg.comboname;
				String servicetimes = jishimsg.servicetimes;
				name.setText(comboname);
				content.setText("剩余:" + servicetimes + "次");
			}

			return view;
		}

	}

	/**
	 * 
	 * 适配器是上面的,自定义高度的方法
	 */
	public void setListViewHeightBasedOnChildren(Adapter adapter, ListView lv) {
		if (adapter != null) {
			int totalHeight = 0;
			// Each row is built through the adapter and measured with 0, 0, which is the
			// UNSPECIFIED mode, so its natural height is added to the total.
			for (int i = 0, len = adapter.getCount(); i < len; i++) {
				View listItem = adapter.getView(i, null, lv);
				listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = lv.getLayoutParams();
			// The dividers only sit between rows, so there is one fewer than the row count; for
			// example, three rows of 40 px with 2 px dividers give 120 + 2 × 2 = 124. Every caller
			// passes a non-empty list.
			params.height = totalHeight + (lv.getDividerHeight() * (adapter.getCount() - 1));
			lv.setLayoutParams(params);
		}
	}

}
