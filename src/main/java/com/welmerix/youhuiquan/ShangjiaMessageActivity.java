/*
 * Shows one coupon's details, passed in by Intent extras, and claims the coupon for the logged-in
 * user when the claim image is tapped. A worker thread fetches the merchants the user follows and
 * reports back through a main-thread Handler. If the coupon's merchant (unitid) is among them, the
 * claim call runs at once. Otherwise the user first follows the merchant, a car ID is looked up,
 * and then the claim runs. The progress dialog opened on tap is shared by the whole chain and is
 * dismissed only by the final claim task or a failure path.
 */
package com.welmerix.youhuiquan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bradaza.R;
import com.zenvidor.analysis.UilLoadPicture;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles clicks on the claim image only; the back image gets its own listener in FindView.
 */
public class ShangjiaMessageActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Raw values from the launching Intent; FindView blanks sumamount, remark and fullname when
	 * the service sent an empty value.
	 */
	private String stockType, stockClass, sumamount, remark, picUrl, limitDate,
			cardStockId, unitid, fullname;
	private ProgressDialog dialog;
	/**
	 * Holds at most the first ten characters of limitDate, and stays null when limitDate is empty.
	 */
	private String limitDates;
	private String userid;
	/**
	 * Attention fills this on its worker thread, and the Handler reads it only after Attention's
	 * message arrives, so the read sees the finished list.
	 */
	private ArrayList<Attration> listattration = new ArrayList<ShangjiaMessageActivity.Attration>();
	/**
	 * Company IDs copied from listattration and checked against unitid to decide whether a follow
	 * is needed; it is appended to on each reply and never cleared.
	 */
	private ArrayList<String> listcompany = new ArrayList<String>();
	private String cardid;
	/**
	 * Created in onClick on the main thread, so replies from the worker thread are handled on the
	 * UI thread, where toasts and tasks may be started.
	 */
	private Handler handlers;

	/**
	 * FindView later calls equals, substring or length on the extras, so picUrl, sumamount,
	 * remark, fullname and limitDate must be present.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shangjia_message);
		Intent intent = getIntent();
		stockType = intent.getStringExtra("stockType");
		stockClass = intent.getStringExtra("stockClass");
		sumamount = intent.getStringExtra("sumamount");
		remark = intent.getStringExtra("remark");
		picUrl = intent.getStringExtra("picUrl");
		limitDate = intent.getStringExtra("limitDate");
		cardStockId = intent.getStringExtra("cardStockId");
		unitid = intent.getStringExtra("unitid");
		fullname = intent.getStringExtra("fullname");
		FindView();

	}

	/**
	 * Builds a new spinner dialog on each call and stores it in dialog for later dismissal;
	 * because it is cancelable, the user can close it before the claim finishes.
	 */
	public void progressbarLogin() {

		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setTitle("Sample Studio");
		dialog.setMessage("获取数据中，请稍等...");
		dialog.setIcon(android.R.drawable.ic_dialog_map);
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		dialog.show();

	}

	/**
	 * Fills the views from the Intent values, so it must run after onCreate has read the extras.
	 */
	private void FindView() {
		TextView cardquantype = (TextView) findViewById(R.id.cardquantype);
		TextView cardquanfenlei = (TextView) findViewById(R.id.cardquanfenlei);
		TextView cardquanmoney = (TextView) findViewById(R.id.cardquanmoney);
		TextView cardquanlimit = (TextView) findViewById(R.id.cardquanlimit);
		TextView cardquanremark = (TextView) findViewById(R.id.cardquanremark);
		TextView faquanshangjia = (TextView) findViewById(R.id.faquanshangjia);
		ImageView cardpicture = (ImageView) findViewById(R.id.cardpicture);
		ImageView carimagelingqu = (ImageView) findViewById(R.id.carimagelingqu);
		carimagelingqu.setOnClickListener(this);
		UilLoadPicture uilLoadPicture = new UilLoadPicture();
		// substring(2) drops the first two characters of picUrl before it is appended to the image
		// host, so picUrl needs at least two characters.
		uilLoadPicture.loadPicture(0, "http://www.demo-host.example:88" + picUrl.substring(2),
				cardpicture);
		// The SOAP layer renders an empty field as the text anyType{}, so such values are blanked
		// instead of shown.
		if (sumamount.equals("anyType{}")) {
			sumamount = "";
		}
		// Math.min keeps substring in range: a 19-character value yields its first 10 characters,
		// and a 6-character one is kept whole.
		if (limitDate.length() > 0) {
			limitDates = limitDate.substring(0, Math.min(10, limitDate.length()));
		}
		if (remark.equals("anyType{}")) {
			remark = "";
		}
		if (fullname.equals("anyType{}")) {
			fullname = "";
		}
		cardquantype.setText(stockType);
		cardquanfenlei.setText(stockClass);
		cardquanmoney.setText(sumamount);
		cardquanlimit.setText(limitDates);
		cardquanremark.setText(remark);
		faquanshangjia.setText(fullname);
		TextView tv_othershop = (TextView) findViewById(R.id.tv_othershop);
		tv_othershop.setText("领取优惠券");
		// 把右上角的刷新图标给隐藏掉
		ImageView topImageView = (ImageView) findViewById(R.id.refresh_button);
		topImageView.setVisibility(android.view.View.INVISIBLE);
		ImageView iv_orther = (ImageView) findViewById(R.id.iv_orther);
		iv_orther.setImageResource(R.drawable.regist_back);
		// The back image just closes this screen.
		iv_orther.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();// 结束掉当前的activity

			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.carimagelingqu :
			// 先查询用户关注过的商家，未关注则先关注，再领取优惠券

			progressbarLogin();
			// Login state comes from the touserid preferences; when the merchant is already
			// followed, the cardid read here is sent directly as CarId.
			SharedPreferences sp = getSharedPreferences("touserid", MODE_PRIVATE);
			userid = sp.getString("userid", "");
			cardid = sp.getString("cardid", "");
			// getString defaults to an empty string, so this branch runs only when a non-empty
			// userid has been stored.
			if (userid != null && !"".equals(userid) && !userid.equals("")) {
				// A new Handler is made on every tap; from Attention's reply it decides whether to
				// claim at once or to follow the merchant first.
				handlers = new Handler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// Attention sends -1 on a network or parse error; a size of zero is not a
						// failure and falls through to the follow path.
						if (msg.what < 0) {
							dialog.dismiss();
							Toast.makeText(ShangjiaMessageActivity.this, "对不起领取失败",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// Example: if the user follows companies A and B and unitid is B, the
						// claim runs right away with the stored cardid; if unitid is C,
						// MyasytaskAdd follows C first.
						if (listattration.size() != 0) {
							for (int i = 0; i < listattration.size(); i++) {
								String companyid = listattration.get(i).companyid;
								listcompany.add(companyid);
							}
							// 判断获取companyid是否为优惠券的companyid
							if (listcompany.contains(unitid)) {
								// 调用接口
								ReceiveCardStock receivecardstock = new ReceiveCardStock(
										cardid);
								receivecardstock.execute("");
							} else {
								MyasytaskAdd myasytask = new MyasytaskAdd(
										userid, unitid, cardid);
								myasytask.execute("");
							}
						} else {
							MyasytaskAdd myasytask = new MyasytaskAdd(userid,
									unitid, cardid);
							myasytask.execute("");
						}

					};
				};

				//开启一个线程
				handlers.post(new Runnable() {
					// This Runnable runs on the main thread and only starts the worker thread, so
					// the network call does not block the UI.
					public void run() {
						Attention attention = new Attention();
						Thread th = new Thread(attention);
						th.start();
					};
				});
			} else {
				dialog.dismiss();
				Toast.makeText(this, "请先登录后领取", Toast.LENGTH_SHORT).show();
			}

			break;

		}
	}

	// 获取用户关注过的商家
	class Attention implements Runnable {

		@Override
		public void run() {
			// Cleared first so entries from an earlier tap are not counted again.
			listattration.clear();
			SoapObject soapObject = new SoapObject("http://ns.sample.example/",
					"GetAppUserAttentionByUserIDForAndroid");
			soapObject.addProperty("StrUserid", userid);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// dotNet makes ksoap encode the request the way an ASP.NET web service expects.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut = soapObject;
			MarshalBase64 marshaller = new MarshalBase64();
			// 注册一个marshmal对进行base64编码
			marshaller.register(envelope);
			AndroidHttpTransport httpTranstation = new AndroidHttpTransport(
					"http://www.demo-host.example:8006/AppService/AppService.asmx");
			httpTranstation.debug = true;
			try {
				httpTranstation.call(
						"http://ns.sample.example/GetAppUserAttentionByUserIDForAndroid",
						envelope);
				if (envelope.getResponse() != null) {
					SoapObject response = (SoapObject) envelope.getResponse();
					// The list sits under the response's second property and then its first child,
					// and each child row holds CompanyInfoID and CompanyInfoName; anyType{} at
					// either level means no rows.
					SoapObject soObject = (SoapObject) response.getProperty(1);
					if (!soObject.toString().equals("anyType{}")) {
						soObject = (SoapObject) soObject.getProperty(0);
						if (!soObject.toString().equals("anyType{}")) {
							for (int i = 0; i < soObject.getPropertyCount(); i++) {
								SoapObject so = (SoapObject) soObject
										.getProperty(i);
								String companyid = so.getProperty(
										"CompanyInfoID").toString();
								String companyname = so.getProperty(
										"CompanyInfoName").toString();
								Attration attra = new Attration(companyid,
										companyname);
								listattration.add(attra);
							}
						}
					}
				}
				Message mag = new Message();
				// what carries the row count, so zero rows still reach the Handler as a
				// non-failure.
				mag.what = listattration.size();
				if (handlers != null) {
					handlers.sendMessage(mag);
				}

			} catch (IOException e) {

				e.printStackTrace();
				// -1 tells the Handler to dismiss the dialog and show the failure toast.
				handlers.sendEmptyMessage(-1);
			} catch (XmlPullParserException e) {

				e.printStackTrace();
				handlers.sendEmptyMessage(-1);
			}

		}
	}

	/**
	 * One followed merchant; the shown code reads only companyid.
	 */
	class Attration {
		String companyid;
		String companyname;

		public Attration(String companyid, String companyname) {
			super();
			this.companyid = companyid;
			this.companyname = companyname;
		}

	}

	// 查询用户在该商家下的车辆ID，然后领取优惠券
	class GetAttionMessage extends AsyncTask<String, Void, String> {
		/**
		 * Looks up the user's car for one company; the result goes straight to ReceiveCardStock as
		 * its CarId.
		 */
		private String companyid, userid;
		private String carid;

		GetAttionMessage(String companyid, String userid) {
			this.companyid = companyid;
			this.userid = userid;
		}

		@Override
		protected String doInBackground(String... params) {
			SoapObject soapObject = new SoapObject("http://ns.sample.example/",
					"GetInfoByUserIDForAndroid");
			soapObject.addProperty("UserID", userid);
			soapObject.addProperty("CompanyID", companyid);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut = soapObject;
			envelope.dotNet = true;
			MarshalBase64 marshaller = new MarshalBase64();
			// 注册一个marshmal对进行base64编码
			marshaller.register(envelope);
			AndroidHttpTransport transport = new AndroidHttpTransport(
					"http://www.demo-host.example:8006/AppService/AppService.asmx");
			try {
				transport.call(
						"http://ns.sample.example/GetInfoByUserIDForAndroid",
						envelope);
				if (envelope.getResponse() != null) {
					SoapObject response = (SoapObject) envelope.getResponse();
					SoapObject soObject = (SoapObject) response.getProperty(1);
					if (!soObject.toString().equals("anyType{}")) {
						soObject = (SoapObject) soObject.getProperty(0);
						if (!soObject.toString().equals("anyType{}")) {
							if (!soObject.toString().equals("anyType{}")) {
								for (int i = 0; i < soObject.getPropertyCount(); i++) {
									SoapObject so = (SoapObject) soObject
											.getProperty(i);

									// Every row overwrites carid, so the last row wins, and a row
									// without a usable CarID sets the placeholder text instead; if
									// the call fails or returns no rows, carid stays null.
									if (so.hasProperty("CarID")
											&& !so.getProperty("CarID").toString()
													.equals("anyType{}")
											&& so.getProperty("CarID")
													.toString() != null) {
										carid = so
												.getProperty("CarID")
												.toString();
									} else {
										carid = "暂无数据";
									}

								}
							}
						}
					}
				}
			} catch (IOException e) {

				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}

			return carid;
		}

		/**
		 * The claim is attempted with whatever came back, including null or the placeholder, and
		 * ReceiveCardStock's reply decides the toast.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			ReceiveCardStock receivecardstock = new ReceiveCardStock(result);
			receivecardstock.execute("");

		}
	}

	// 当没有关注过商家的时候首先进行关注这个动作
	class MyasytaskAdd extends AsyncTask<String, Void, String> {
		/**
		 * success stays null when the call fails or returns nothing.
		 */
		String success;
		int size = 0;
		String userids, unitids;

		/**
		 * The cardid argument is not stored; GetAttionMessage fetches the car ID later.
		 */
		public MyasytaskAdd(String userid, String unitid, String cardid) {

			this.userids = userid;
			this.unitids = unitid;
		}

		@Override
		protected String doInBackground(String... params) {
			SoapObject soapObject = new SoapObject("http://ns.sample.example/",
					"AddOrDeleteUserCompAttention");
			// The type value asks AddOrDeleteUserCompAttention to add the follow rather than
			// delete it.
			soapObject.addProperty("type", "新增");
			soapObject.addProperty("CompanyID", unitids);
			soapObject.addProperty("StrUserInfoID", userids);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut = soapObject;
			envelope.dotNet = true;
			MarshalBase64 marshaller = new MarshalBase64();
			// 注册一个marshmal对进行base64编码
			marshaller.register(envelope);
			AndroidHttpTransport transport = new AndroidHttpTransport(
					"http://www.demo-host.example:8006/AppService/AppService.asmx");
			try {
				transport.call(
						"http://ns.sample.example/AddOrDeleteUserCompAttention",
						envelope);
				if (envelope.getResponse() != null) {
					success = envelope.getResponse().toString();
				}
			} catch (IOException e) {

				e.printStackTrace();
			} catch (XmlPullParserException e) {

				e.printStackTrace();
			}

			return success;
		}

		/**
		 * The follow reply is not checked; the chain always goes on to look up the car ID, passing
		 * unitids as the company and the activity's userid.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			GetAttionMessage getAttionMessage = new GetAttionMessage(unitids,
					userid);
			getAttionMessage.execute();
		}
	}

	/**
	 * Final step of every successful chain: claims coupon cardStockId for the given car and
	 * reports the outcome.
	 */
	class ReceiveCardStock extends AsyncTask<String, Void, String> {
		String cardid;
		private String string;

		/**
		 * The argument is sent as CarId; it is either the stored cardid or the CarID found by
		 * GetAttionMessage.
		 */
		public ReceiveCardStock(String cardid) {
			this.cardid = cardid;
		}

		@Override
		protected String doInBackground(String... params) {
			// This call uses a different namespace and endpoint from the other calls, so its
			// SOAPAction and URL must be changed together.
			SoapObject soapObject = new SoapObject("http://tempuri.org/",
					"ReceiveCardStock");
			soapObject.addProperty("CarId", cardid);
			soapObject.addProperty("CardStockId", cardStockId);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut = soapObject;
			envelope.dotNet = true;
			MarshalBase64 marshaller = new MarshalBase64();
			// 注册一个marshmal对进行base64编码
			marshaller.register(envelope);
			AndroidHttpTransport httpTranstation = new AndroidHttpTransport(
					"http://www.demo-host.example:8006/AppService/FastConstruct.asmx");
			httpTranstation.debug = true;
			try {
				httpTranstation.call(
						"http://tempuri.org/ReceiveCardStock", envelope);
				if (envelope.getResponse() != null) {
					SoapObject response = (SoapObject) envelope.getResponse();
					// The reply code is read from the property named string, and it stays null if
					// the call fails.
					string = response.getProperty("string").toString();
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
			// Dismisses the dialog opened in onClick, which ends the chain.
			dialog.dismiss();
			// Reply codes: 1 means claimed, -1 already claimed, 2 none left; anything else, null
			// included, shows the failure toast.
			if ("1".equals(result)) {
				Toast.makeText(ShangjiaMessageActivity.this, "恭喜您领取成功",
						Toast.LENGTH_SHORT).show();
			} else if ("-1".equals(result)) {
				Toast.makeText(ShangjiaMessageActivity.this, "您已经领取过此优惠券",
						Toast.LENGTH_SHORT).show();
			} else if ("2".equals(result)) {
				Toast.makeText(ShangjiaMessageActivity.this, "该优惠券已被领完",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ShangjiaMessageActivity.this, "对不起领取失败",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

}
