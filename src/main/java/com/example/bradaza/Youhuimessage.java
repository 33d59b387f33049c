/*
 * Shows the discount coupons for the current company and lets the user claim one. onCreate reads
 * combo IDs from the intent and user and company IDs from shared preferences, then sends one
 * web-service request per combo. Each response's JSON array is appended to youhuilist and shown
 * through YouhuiAdapter. Claiming from a row runs Getyouhui, which opens a progress dialog and
 * fetches the user's followed companies on a background thread. Its Handler then claims the coupon
 * directly with ReceiveCardStock, or first follows the company with MyasytaskAdd, which chains
 * into ReceiveCardStock on success; whichever step ends the chain dismisses the dialog.
 */
package com.example.bradaza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvidor.analysis.ConnectToWebServerservice;
import com.zenvidor.analysis.ShareSDKMsg;
import com.zenvidor.analysis.UilLoadPicture;
import com.zenvidor.analysis.progressDialogs;
import com.welmerix.dataclass.CompanyYouhuiNew;
import com.welmerix.dataclass.IsAttrationChange;
import com.welmerix.dataclass.YouhuiMessage;
import com.welmerix.myinterface.GetWebserverResult;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class Youhuimessage extends Activity implements OnClickListener {
	/**
	 * Combo entries passed in the intent; only their comboid values are used, one request each.
	 */
	private ArrayList<CompanyYouhuiNew> youhuinewlist;
	private ListView listview;
	/**
	 * Request parameters shared by every GetYouhuimsg call; the ComboCardThemeID key is
	 * overwritten before each task is built.
	 */
	private HashMap<String, String> hashmap = new HashMap<String, String>();
	/**
	 * Grows with every parsed response and is never cleared, so coupons from all combos appear in
	 * one list.
	 */
	private ArrayList<YouhuiMessage> youhuilist = new ArrayList<YouhuiMessage>();
	private String userid;
	private String cardid;
	private String companyname;
	private String unitid;
	/**
	 * Replaced on every claim; Attention posts its result to whichever Handler is current.
	 */
	private Handler handlers;
	/**
	 * Written by the Attention thread and cleared at the start of each run.
	 */
	private ArrayList<Attration> listattration = new ArrayList<Attration>();
	private ArrayList<String> listcompany = new ArrayList<String>();
	/**
	 * Today's date as yyyy/MM/dd; it is compared as a string with each coupon's end date.
	 */
	private String data;
	/**
	 * Created in the posted runnable of Getyouhui and dismissed by the Handler, MyasytaskAdd or
	 * ReceiveCardStock, depending on where the claim ends.
	 */
	private progressDialogs dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_companytalk);
		Intent intent = this.getIntent();
		// 将优惠列表反序列化出来
		youhuinewlist = (ArrayList<CompanyYouhuiNew>) intent
				.getSerializableExtra("youhuinewlist");
		SharedPreferences sp = this.getSharedPreferences("touserid",
				Context.MODE_PRIVATE);
		// Missing preferences give empty strings, which are then sent to the services as they are.
		userid = sp.getString("userid", "");
		cardid = sp.getString("cardid", "");

		SharedPreferences sps = this.getSharedPreferences("nowcompany",
				Context.MODE_PRIVATE);
		companyname = sps.getString("companyname", "");
		unitid = sps.getString("companyid", "");
		// 获取当前的日期
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");// 设置日期格式
		Date date = new Date();// new Date()为获取当前系统时间
		// Zero-padded fields keep this string the same length as a trimmed end date, so string
		// order follows date order.
		data = df.format(date);
		// Must run before the requests, because their callbacks put the adapter on listview.
		Initview();
		// Responses arrive in any order and all append to the same youhuilist.
		for (int i = 0; i < youhuinewlist.size(); i++) {
			String comboid = youhuinewlist.get(i).comboid;
			GetYouhuimsg(comboid);
		}

	}

	/**
	 * Builds an async request for one combo; the callback parses the reply and refreshes the list.
	 */
	private void GetYouhuimsg(String comboid) {
		hashmap.put("ComboCardThemeID", comboid);
		String Webservicename = "GetComboCardThemeS";
		ConnectToWebServerservice taskGet = new ConnectToWebServerservice(
				Webservicename, hashmap, new GetWebserverResult.Getresult() {
					// Belongs to this callback object, so each request's callback creates its own
					// YouhuiAdapter on its first non-empty reply; all of them read the shared
					// youhuilist.
					private YouhuiAdapter adapter;

					@Override
					public Void getresult(SoapObject result) {
						// A null result and an empty string both show the same toast; a literal
						// empty JSON array "[]" is skipped with no message.
						if (result == null) {
							Toast.makeText(Youhuimessage.this, "暂无信息", Toast.LENGTH_SHORT)
									.show();
						} else {
							String getstring = result.getProperty("string")
									.toString();
							if ("".equals(getstring) || getstring.equals("")) {
								Toast.makeText(Youhuimessage.this, "暂无信息", Toast.LENGTH_SHORT)
										.show();
							} else if (!getstring.equals("[]")) {
								getmessage(getstring);
								// Only a non-empty list gets an adapter, so rows appear after the
								// first reply that adds coupons.
								if (youhuilist.size() != 0) {
									if (adapter == null) {
										adapter = new YouhuiAdapter();
										listview.setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
									}

								}
							}
						}
						return null;
					}

					// Every key is read with getString, so a missing key throws; the catch stops
					// the loop, and objects added before that point stay in the list.
					private void getmessage(String string) {
						try {
							JSONArray jsonArray = new JSONArray(string);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								String cardstockid = jsonObject
										.getString("CardStockId");
								String cardstockname = jsonObject
										.getString("CardStockName");

								String limitdatebegin = jsonObject
										.getString("LimitDateBegin");
								String limitdate = jsonObject
										.getString("LimitDate");
								String detailcontent = jsonObject
										.getString("DetailContent");
								String picture = jsonObject.getString("PicUrl");
								String remark = jsonObject.getString("remark");
								YouhuiMessage youhuimessage = new YouhuiMessage(
										cardstockid, cardstockname,
										limitdatebegin, limitdate,
										detailcontent, picture, remark);
								youhuilist.add(youhuimessage);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		// The empty argument is only there to start the task; the request data comes from hashmap.
		taskGet.execute("");
	}

	private void Initview() {
		ImageView iv_orther = (ImageView) findViewById(R.id.iv_orther);
		iv_orther.setImageResource(R.drawable.regist_back);
		iv_orther.setOnClickListener(this);
		TextView tv_othershop = (TextView) findViewById(R.id.tv_othershop);
		tv_othershop.setText("商家优惠");
		ImageView refresh_button = (ImageView) findViewById(R.id.refresh_button);
		// Hidden because this screen has no refresh action.
		refresh_button.setVisibility(View.INVISIBLE);
		listview = (ListView) findViewById(R.id.talklistview);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_orther:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds rows straight from youhuilist; getItem returns null and getItemId returns 0, so code
	 * that looks up items through the ListView gets nothing useful.
	 */
	class YouhuiAdapter extends BaseAdapter {

		private YouhuiMessage youhuiMessage;
		private View inflate;
		private String limitdate;

		@Override
		public int getCount() {
			return youhuilist.size();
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
			// A new row is inflated on every call and convertView is ignored.
			inflate = getLayoutInflater().inflate(R.layout.youhuimessage, null);
			ImageView imageurl = (ImageView) inflate
					.findViewById(R.id.imageurl);
			TextView titlename = (TextView) inflate
					.findViewById(R.id.titlename);
			TextView content = (TextView) inflate.findViewById(R.id.content);
			TextView limittime = (TextView) inflate
					.findViewById(R.id.limittime);
			TextView remarkmsg = (TextView) inflate.findViewById(R.id.remarkmsg);
			TextView sharetoothers = (TextView) inflate
					.findViewById(R.id.sharetoothers);
			TextView getthestock = (TextView) inflate
					.findViewById(R.id.getthestock);
			youhuiMessage = youhuilist.get(position);
			String cardstockname = youhuiMessage.cardstockname;
			String detailcontent = youhuiMessage.detailcontent;
			String limitdatebegin = youhuiMessage.limitdatebegin;
			limitdate = youhuiMessage.limitdate;
			String picture = youhuiMessage.picture;
			String remark = youhuiMessage.remark;
			// Keeps the first 10 characters only when the string is longer than 11, so a
			// 19-character timestamp becomes its 10-character date part while an 11-character
			// value is left whole.
			if (!"".equals(limitdate) && limitdate.length() > 11) {
				limitdate = limitdate.substring(0, 10);
			}
			if (!"".equals(limitdatebegin) && limitdatebegin.length() > 11) {
				limitdatebegin = limitdatebegin.substring(0, 10);

			}
			// The first two characters of the path are dropped and the rest is appended directly
			// to the image host.
			if (!"".equals(picture) && !picture.equals("")) {
				picture = picture.substring(2);
			}
			titlename.setText(cardstockname);
			content.setText(detailcontent);
			limittime.setText(limitdatebegin + "至" + limitdate);
			remarkmsg.setText(remark);
			if (!"".equals(picture)) {
				String imagepath = "http://www.autodeals.example:88" + picture;
				UilLoadPicture uilLoadPicture = new UilLoadPicture();
				uilLoadPicture.loadPicture(0, imagepath, imageurl);
			}
			// 每一行的点击使用本行的优惠券数据
			final YouhuiMessage itemMessage = youhuiMessage;
			// The trimmed end date, which is what the claim check compares with today.
			final String itemLimitdate = limitdate;
			sharetoothers.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The shared link depends only on unitid, so every row shares the same page,
					// text and logo.
					String appuil = "http://www.autodeals.example:88/modelfx/default.html?id=9999&key=01&sid="
							+ unitid;
					String content = "点击安装注册优驾宝APP、领取免费洗车、大礼包，分享更有大礼包赠送。";
					String titlename = companyname + "优惠大礼包";
					String logoimg = "http://www.autodeals.example/images/appgift.jpg";
					ShareSDKMsg sharesdk = new ShareSDKMsg();
					sharesdk.showOnekeyshare(Youhuimessage.this, true, appuil,
							content, titlename, logoimg);
				}
			});
			// Claiming is allowed only when today's string sorts strictly before the end date, so
			// on the end date itself the coupon counts as expired. This matches real date order
			// only when the end date uses the same yyyy/MM/dd layout.
			getthestock.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 判断到达未到达时间
					if (data.compareTo(itemLimitdate) < 0) {
						Getyouhui(itemMessage.cardstockid);
					} else {
						Toast.makeText(Youhuimessage.this, "该优惠券已过期，无法领取", Toast.LENGTH_SHORT).show();
					}

				}
			});

			return inflate;
		}

	}

	/**
	 * Called from a row click on the main thread, so the Handler created here is bound to the main
	 * looper.
	 */
	private void Getyouhui(String cardStockId) {
		handlers = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A negative what comes only from the catch blocks in Attention; counts of zero or
				// more take the normal path.
				if (msg.what < 0) {
					dialog.dismissthedialog();
					Toast.makeText(Youhuimessage.this, "领取失败!请检查网络连接...", Toast.LENGTH_SHORT).show();
					return;
				}
				// With no followed companies the user must follow this one before the coupon can
				// be claimed.
				if (listattration.size() != 0) {
					// 查询当前页面店有木有关注
					for (int i = 0; i < listattration.size(); i++) {
						String companyid = listattration.get(i).companyid;
						listcompany.add(companyid);
					}
					// unitid is the company from the nowcompany preferences, so following it means
					// the coupon is claimed directly.
					if (listcompany.contains(unitid)) {
						// 当判断所点击的公司有关注时
						ReceiveCardStock receivecardstock = new ReceiveCardStock(
								cardid, cardStockId);
						receivecardstock.execute("");
					} else {
						IsAttrationChange ischanged = IsAttrationChange
								.getInstance();
						// Marks the shared follow state as changed before this screen adds a
						// follow.
						ischanged.setIsattchange(true);
						MyasytaskAdd myasytask = new MyasytaskAdd(userid,
								unitid, cardid, cardStockId);
						myasytask.execute("");
					}
				} else {
					MyasytaskAdd myasytask = new MyasytaskAdd(userid, unitid,
							cardid, cardStockId);
					myasytask.execute("");
				}
			}
		};
		// The runnable runs on the main thread, so the dialog is shown there before the network
		// thread starts.
		handlers.post(new Runnable() {

			@Override
			public void run() {
				dialog = new progressDialogs(Youhuimessage.this, "");
				dialog.progressbarLogin();
				Attention attention = new Attention();
				Thread th = new Thread(attention);
				th.start();
			}
		});
	}

	/**
	 * Runs on its own thread and fills listattration with the user's followed companies, then
	 * reports the count to handlers.
	 */
	class Attention implements Runnable {

		@Override
		public void run() {
			listattration.clear();
			SoapObject rpc = new SoapObject("http://autodeals.example/",
					"GetAppUserAttentionByUserIDForAndroid");
			rpc.addProperty("StrUserid", userid);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			envelope.dotNet = true;

			envelope.setOutputSoapObject(rpc);

			envelope.bodyOut = rpc;

			// Registers Base64 marshalling on the envelope before the call.
			new MarshalBase64().register(envelope);
			// 创建AndroidHttpTransport对象，并指定服务的URL
			AndroidHttpTransport httpTranstation = new AndroidHttpTransport(
					"http://www.autodeals.example:8006/AppService/AppService.asmx");
			httpTranstation.debug = true;
			// 开始调用远程方法
			try {
				httpTranstation.call(
						"http://autodeals.example/GetAppUserAttentionByUserIDForAndroid",
						envelope);
				// 判断返回是否为空
				if (envelope.getResponse() != null) {
					SoapObject result = (SoapObject) envelope.getResponse();
					// The table data is read from the second property of the response; ksoap
					// prints an empty object as "anyType{}", so each level is checked before it is
					// cast and read.
					SoapObject arrayoftable = (SoapObject) result
							.getProperty(1);
					if (!arrayoftable.toString().equals("anyType{}")) {
						SoapObject table = (SoapObject) arrayoftable
								.getProperty(0);
						if (!table.toString().equals("anyType{}")) {
							// 判断每一个表项
							for (int i = 0; i < table.getPropertyCount(); i++) {
								// 每一个表项
								SoapObject companyinfo = (SoapObject) table
										.getProperty(i);
								String companyid = companyinfo.getProperty(
										"CompanyInfoID").toString();
								String companyname = companyinfo.getProperty(
										"CompanyInfoName").toString();
								Attration attra = new Attration(companyid, companyname);
								listattration.add(attra);
							}
						}
					}
				}
				Message mag = new Message();
				// The count, zero or more, is what tells the Handler that the call succeeded.
				mag.what = listattration.size();
				if (handlers != null) {
					handlers.sendMessage(mag);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Unlike the success path, this send does not check handlers for null.
				handlers.sendEmptyMessage(-1);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				handlers.sendEmptyMessage(-1);
			}
		}

	}

	class Attration {
		String companyid;
		String companyname;

		public Attration(String companyid, String companyname) {
			this.companyid = companyid;
			this.companyname = companyname;
		}

	}

	/**
	 * Asks the service to add a follow of unitids for userids. The cardid argument is not stored;
	 * the later claim uses the activity's cardid field.
	 */
	class MyasytaskAdd extends AsyncTask<String, Void, String> {
		String userids;
		String unitids;
		String cardStockid;
		String success;
		int size = 0;

		public MyasytaskAdd(String userid, String unitid, String cardid,
				String cardStockId) {
			this.userids = userid;
			this.unitids = unitid;
			this.cardStockid = cardStockId;

		}

		@Override
		protected String doInBackground(String... params) {
			SoapObject rpc = new SoapObject("http://autodeals.example/",
					"AddOrDeleteUserCompAttention");
			// The type value selects an add rather than a delete on this endpoint.
			rpc.addProperty("type", "新增");
			rpc.addProperty("CompanyID", unitids);
			rpc.addProperty("StrUserInfoID", userids);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			envelope.bodyOut = rpc;
			// 设置是否调用的是.NET开发的WebService
			envelope.dotNet = true;
			new MarshalBase64().register(envelope);
			// 创建AndroidHttpTransport对象，并指定服务的URL
			AndroidHttpTransport httpTranstation = new AndroidHttpTransport(
					"http://www.autodeals.example:8006/AppService/AppService.asmx");
			try {
				httpTranstation.call(
						"http://autodeals.example/AddOrDeleteUserCompAttention",
						envelope);
				if (envelope.getResponse() != null) {
					success = envelope.getResponse().toString();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			// success stays null when the call fails or returns nothing, and onPostExecute treats
			// that as a network failure.
			return success;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			if (success == null || success.equals("")) {
				dialog.dismissthedialog();
				Toast.makeText(Youhuimessage.this, "领取失败!请检查网络连接...", Toast.LENGTH_SHORT)
						.show();
			} else if (success.equals("1")) {
				ReceiveCardStock receivecardstock = new ReceiveCardStock(cardid,
						cardStockid);
				receivecardstock.execute("");
			} else {
				dialog.dismissthedialog();
				Toast.makeText(Youhuimessage.this, "对不起领取失败", Toast.LENGTH_SHORT).show();
			}

		}
	}
	/**
	 * Claims the coupon for cardid on a separate service; its onPostExecute always ends the claim
	 * chain.
	 */
	class ReceiveCardStock extends AsyncTask<String, Void, String> {
		private String string;
		String cardid;
		String cardstockid;

		public ReceiveCardStock(String cardid, String cardStockId) {
			this.cardid = cardid;
			this.cardstockid = cardStockId;

		}

		@Override
		protected String doInBackground(String... params) {
			SoapObject rpc = new SoapObject("http://tempuri.org/",
					"ReceiveCardStock");
			rpc.addProperty("CarId", cardid);
			rpc.addProperty("CardStockId", cardstockid);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			envelope.bodyOut = rpc;
			// 设置是否调用的是.NET开发的WebService
			envelope.dotNet = true;
			new MarshalBase64().register(envelope);
			// 创建AndroidHttpTransport对象，并指定服务的URL
			AndroidHttpTransport httpTranstation = new AndroidHttpTransport(
					"http://www.autodeals.example:8006/AppService/FastConstruct.asmx");
			httpTranstation.debug = true;
			try {
				httpTranstation.call(
						"http://tempuri.org/ReceiveCardStock", envelope);
				if (envelope.getResponse() != null) {
					SoapObject result = (SoapObject) envelope.getResponse();
					// string stays null when there is no response or the call throws.
					string = result.getProperty("string").toString();
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}

			return string;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before any result is checked, because every outcome ends the claim here.
			dialog.dismissthedialog();
			if (result != null && !"".equals(result)) {
				// Reply codes: "1" claimed, "-1" already claimed by this user, "2" none left; any
				// other value, null or empty shows the generic failure toast.
				if (result.equals("1")) {
					Toast.makeText(Youhuimessage.this, "恭喜您领取成功", Toast.LENGTH_SHORT).show();
				} else if(result.equals("-1")){
					Toast.makeText(Youhuimessage.this, "您已经领取过此优惠券", Toast.LENGTH_SHORT).show();
				}else if(result.equals("2")){
					Toast.makeText(Youhuimessage.this, "该优惠券已被领完", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(Youhuimessage.this, "对不起领取失败", Toast.LENGTH_SHORT).show();

				}
			} else {
				Toast.makeText(Youhuimessage.this, "对不起领取失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
