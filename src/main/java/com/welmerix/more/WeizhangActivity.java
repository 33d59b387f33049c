/*
 * Collects a plate number and a six-character frame number, stores the frame number, and asks a
 * SOAP web service for the car's violation records on a background task. onCreate reads the phone
 * number, the current car id and the last frame number from three preference files, so findView
 * can pre-fill the inputs. Weizhangselect checks the inputs, saves the frame number, starts
 * GetBreakRulesList and opens the wait dialog. The task fills the activity's shared carlist off
 * the main thread. Back on the main thread it closes the dialog and either shows a toast or passes
 * the list to Wwizhangmessage.
 */
package com.welmerix.more;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bradaza.R;
import com.zenvidor.analysis.progressDialogs;
import com.welmerix.dataclass.Carmessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class WeizhangActivity extends Activity implements View.OnClickListener {

	private EditText carlocation, carnumber, carjiahao;// 车牌号,车架号
	private TextView weizhangselect;// 查询
	/**
	 * Empty when nothing is stored under "nowmycarid"; in that case findView leaves the number
	 * field blank.
	 */
	private String cardids;// 车识别号
	private String phonenumber;// 用户名
	/**
	 * Shared by the activity and the task: cleared when each query starts, filled in the
	 * background, then sent whole as the intent extra.
	 */
	private ArrayList<Carmessage> carlist = new ArrayList<Carmessage>();
	/**
	 * Set in Weizhangselect and dismissed in GetBreakRulesList.onPostExecute.
	 */
	private progressDialogs dialog;// 自定义网络加载对话框
	private String chejiahao;//车架号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_weizhang);
		// 获取车的识别号码和用户名
		SharedPreferences sp = getSharedPreferences("touserid", MODE_PRIVATE);
		// The empty default means the Mobile property is sent empty when no user is stored.
		phonenumber = sp.getString("phonenumber", "");

		SharedPreferences sps = getSharedPreferences("nowmycarid", MODE_PRIVATE);
		cardids = sps.getString("nowmycarid", "");
		
		//获取车架号
		SharedPreferences spch = getSharedPreferences("chejiahao", MODE_PRIVATE);
		// Read only here, so a frame number saved by a later query shows up the next time the
		// activity is created.
		chejiahao = spch.getString("chejiahao", "");
		// 获取界面组件
		findView();
	}

	private void findView() {
		ImageView iv_refresh = (ImageView) findViewById(R.id.refresh_button);
		iv_refresh.setVisibility(View.INVISIBLE);

		TextView tv_othershop = (TextView) findViewById(R.id.tv_othershop);
		tv_othershop.setText("违章查询");
		ImageView iv_orther = (ImageView) findViewById(R.id.iv_orther);
		iv_orther.setImageResource(R.drawable.regist_back);
		iv_orther.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 返回
				finish();
			}
		});
		carlocation = (EditText) findViewById(R.id.carlocation);
		carnumber = (EditText) findViewById(R.id.carnumber);
		if(!cardids.equals("")){
			// Drops the first two characters, e.g. a stored seven-character id leaves five
			// characters in the number field; the location field is not filled from it.
			carnumber.setText(cardids.substring(2));
		}
		
		carjiahao = (EditText) findViewById(R.id.carjiahao);
		//如果有车架号就设置车架号
		if(!chejiahao.equals("")){
			carjiahao.setText(chejiahao);
		}

		weizhangselect = (TextView) findViewById(R.id.weizhangselect);
		weizhangselect.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weizhangselect:
			Weizhangselect();// 查询违章
			break;
		}
	}

	private void Weizhangselect() {// 查询违章
		String carstring = carlocation.getText().toString();// 地区车牌号
		String carnumbers = carnumber.getText().toString();// 车牌号
		String carid = carstring + carnumbers;// 车识别号(车的牌号)
		String carjiahaos = carjiahao.getText().toString();// 车(框架号)

		// Only the combined length is checked, e.g. a two-character region plus a five-character
		// number gives 7 and passes, however the seven characters are split between the two
		// fields.
		if (carid.length() != 7) {
			Toast.makeText(this, "车牌号错误", Toast.LENGTH_SHORT).show();
		} else {

			if (carjiahaos == null) {
				Toast.makeText(this, "车架号不能为空", Toast.LENGTH_SHORT).show();
			} else if (carjiahaos.length() != 6) {
				Toast.makeText(this, "车架号不正确", Toast.LENGTH_SHORT).show();
			} else {
			carid = carid.toUpperCase();// 车的牌号
			
			//保存车架号
			SharedPreferences sp = getSharedPreferences("chejiahao", MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("chejiahao", carjiahaos);
			// commit writes synchronously before the request starts, so the frame number is kept
			// even when the query fails or returns nothing.
			edit.commit();
			
			GetBreakRulesList getBreakRulesList = new GetBreakRulesList(
					phonenumber, carid, carjiahaos);
			//carid 传过去的时候要大写
			getBreakRulesList.execute("");
			// Created after execute, yet the task's onPostExecute also runs on the main thread,
			// which is still inside this method, so dialog is always set before it is dismissed.
			dialog = new progressDialogs(this, "请稍等...");
			dialog.progressbarLogin();
			} 
		}
	}

	/**
	 * Sends the mobile number, upper-cased plate and frame number to getBreakRulesList and turns
	 * each child of the response into one Carmessage appended to the activity's carlist.
	 */
	class GetBreakRulesList extends AsyncTask<String, Void, List<Carmessage>> {

		String phonenumbers;
		String carids;
		String carjiahaoss;
		/**
		 * Scratch fields overwritten for every record; after the loop, carid holds the Carid of
		 * the last record parsed.
		 */
		private String opdeal;
		private String opaddress;
		private String opdate;
		private String cartype;
		private String carid;
		private String score;
		private String opresion;
		private String money;
		private String imagesurl;
		private String isdiya;
		private String carstate;
		private String firstdate;
		private String checkdate;
		private String tongzhishu;
		private String caijijiguang;
		private String chulifangshi;
		
		public GetBreakRulesList(String phonenumber, String carid,
				String carjiahaos) {
			this.phonenumbers = phonenumber;
			this.carids = carid;
			this.carjiahaoss = carjiahaos;
		}

		@Override
		protected List<Carmessage> doInBackground(String... params) {
			// Without this, records from an earlier query would stay in the list and be shown
			// again.
			carlist.clear();
			// 调用网络服务
			SoapObject mysoapobject = new SoapObject(
					"http://soapns.example/", "getBreakRulesList");
			mysoapobject.addProperty("Mobile", phonenumbers);
			mysoapobject.addProperty("CarID", carids);
			mysoapobject.addProperty("CarBrand", carjiahaoss);

			SoapSerializationEnvelope se = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			// Makes ksoap2 build the envelope in the form .NET web services expect.
			se.dotNet = true;
			se.setOutputSoapObject(mysoapobject);
			se.bodyOut = mysoapobject;
			se.dotNet = true;

			MarshalBase64 marshalBase64 = new MarshalBase64();
			// Registers base64 marshalling so byte-array values can be written to and read from
			// the envelope.
			marshalBase64.register(se);

			AndroidHttpTransport httpTranstation = new AndroidHttpTransport(
					"http://appservice.example:8006/AppService/AppService.asmx");
			httpTranstation.debug = true;

			try {
				// The SOAPAction is the request's namespace followed by the method name, and both
				// have to match the service's operation.
				httpTranstation.call(
						"http://soapns.example/getBreakRulesList", se);
				// 方法调用的时候，方法名要写对
				if (se.getResponse() != null) {
					// Each property of the response is cast to SoapObject and treated as one
					// violation record.
					SoapObject response = (SoapObject) se.getResponse();
					for (int i = 0; i < response.getPropertyCount(); i++) {
						SoapObject childNS = (SoapObject) response.getProperty(i);
						// Every field is assigned on each pass, with "" when the property is
						// absent, so a record never inherits a value from the record before it.
						if (childNS.hasProperty("Carid")) {
							carid = childNS.getProperty("Carid").toString();
						} else {
							carid = "";
						}
						if (childNS.hasProperty("Cartype")) {
							cartype = childNS.getProperty("Cartype")
									.toString();
						} else {
							cartype = "";
						}
						if (childNS.hasProperty("Opdate")) {
							opdate = childNS.getProperty("Opdate").toString();
						} else {
							opdate = "";
						}
						if (childNS.hasProperty("Opaddress")) {
							opaddress = childNS.getProperty("Opaddress")
									.toString();
						} else {
							opaddress = "";
						}
						if (childNS.hasProperty("Opresion")) {
							opresion = childNS.getProperty("Opresion")
									.toString();
						} else {
							opresion = "";
						}
						if (childNS.hasProperty("Opdeal")) {
							opdeal = childNS.getProperty("Opdeal").toString();
						} else {
							opdeal = "";
						}
						if (childNS.hasProperty("Score")) {
							score = childNS.getProperty("Score").toString();
						} else {
							score = "";
						}
						if (childNS.hasProperty("Money")) {
							money = childNS.getProperty("Money").toString();
						} else {
							money = "";
						}
						if (childNS.hasProperty("Imagesurl")) {
							imagesurl = childNS.getProperty("Imagesurl")
									.toString();
						} else {
							imagesurl = "";
						}
						if (childNS.hasProperty("Isdiya")) {
							isdiya = childNS.getProperty("Isdiya").toString();
						} else {
							isdiya = "";
						}
						if (childNS.hasProperty("Carstate")) {
							carstate = childNS.getProperty("Carstate")
									.toString();
						} else {
							carstate = "";
						}
						if (childNS.hasProperty("Firstdate")) {
							firstdate = childNS.getProperty("Firstdate")
									.toString();
						} else {
							firstdate = "";
						}
						if (childNS.hasProperty("Checkdate")) {
							checkdate = childNS.getProperty("Checkdate")
									.toString();
						} else {
							checkdate = "";
						}
						if (childNS.hasProperty("Tongzhishu")) {
							tongzhishu = childNS.getProperty("Tongzhishu")
									.toString();
						} else {
							tongzhishu = "";
						}
						if (childNS.hasProperty("Caijijiguang")) {
							caijijiguang = childNS.getProperty("Caijijiguang")
									.toString();
						} else {
							caijijiguang = "";
						}
						if (childNS.hasProperty("Chulifangshi")) {
							chulifangshi = childNS.getProperty("Chulifangshi")
									.toString();
						} else {
							chulifangshi = "";
						}

						// The arguments are positional, so their order has to follow Carmessage's
						// constructor.
						Carmessage carmessage = new Carmessage(carid,
								cartype, opdate, opaddress, opresion, opdeal,
								score, money, imagesurl, isdiya, carstate,
								checkdate, firstdate, tongzhishu, caijijiguang,
								chulifangshi);
						carlist.add(carmessage);
					}
				}
			} catch (IOException e) {
				// On a network or parse error, only the trace is printed and whatever records were
				// added so far are returned; an empty list ends in the toast below.
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return carlist;
		}

		@Override
		protected void onPostExecute(List<Carmessage> result) {
			super.onPostExecute(result);
			dialog.dismissthedialog();
			// carlist is the same object as result, so either can be tested.
			if (carlist.size() == 0) {
				Toast.makeText(WeizhangActivity.this, "请输入正确的车牌号和车辆识别号",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(WeizhangActivity.this,
						Wwizhangmessage.class);
				// The ArrayList goes in as a Serializable extra and is read back with
				// getSerializableExtra.
				intent.putExtra("carlist", carlist);
				// This is the task's own carid field, i.e. the Carid of the last parsed record,
				// not the plate typed on screen.
				intent.putExtra("cardid", carid);
				startActivity(intent);
			}
		}

	}

}
