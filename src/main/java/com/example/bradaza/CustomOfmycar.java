/*
 * Shows the signed-in customer's account screen and routes each tile tap to another screen.
 * onCreate reads the user's profile from the "touserid" preferences and the current shop link from
 * "nowcompany". It then starts ServiceConn, which fetches the customer's combo records over SOAP
 * into list_combo on a background thread. onResume re-reads "nowcompany", so companyid,
 * companyname and carownid follow changes made on other screens; companyid is filled only there.
 * The combo tile reads list_combo, so a tap before the task finishes sees an empty list. The
 * logout tile blanks the stored profile and returns to MainTabActivity.
 */
package com.example.bradaza;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jpush.Jupushmessage;
import com.zenvidor.model.Combo;
import com.welmerix.youhuiquan.MyYouhuiquanActivity;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class CustomOfmycar extends Activity implements View.OnClickListener {
	private RelativeLayout myyouhuiquan;
	private RelativeLayout gobacktheuser;
	private RelativeLayout settingcustom;
	private String phonenumber;
	private String sex;
	private RelativeLayout xiaofeirecord;
	private RelativeLayout jupshmessage;
	private String birthday;
	private String customername;
	private String isrelate;
	private String companyid;
	private String userid;
	private String carownid;//顾客车主ID
	private RelativeLayout mycombomessage;
    private String username;
    /**
     * Cleared and refilled by ServiceConn on each load, then sent whole to KanePackage by the
     * combo tile; stays empty when carownid is blank or the request fails.
     */
    private ArrayList<Combo> list_combo = new ArrayList<Combo>();
    private String companyname;
    private TextView tv_othershop;//切换店铺
    private ImageView refresh_button;//刷新按钮
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_custom_ofmycar);
		// Every read passes "" as the default, so each profile field is non-null afterwards even
		// when nothing was ever stored.
		SharedPreferences sp = getSharedPreferences("touserid", MODE_PRIVATE);
		userid = sp.getString("userid", "");
		phonenumber = sp.getString("phonenumber", "");
		birthday = sp.getString("birthday", "");
		sex = sp.getString("sex", "");
		customername = sp.getString("customername", "");
		username = sp.getString("username", "");
		SharedPreferences spp = getSharedPreferences("nowcompany", MODE_PRIVATE);
		isrelate = spp.getString("isrelate", "");		
		carownid=spp.getString("carownid", "");
		// The task reads the carownid field when it runs on the worker thread, not the value at
		// this call, so an onResume that runs first can change what it queries.
		ServiceConn servicecon = new ServiceConn();
		servicecon.execute("");
		
		Findview();
	}

	private void Findview() {
		tv_othershop=(TextView) findViewById(R.id.tv_othershop);
		refresh_button=(ImageView) findViewById(R.id.refresh_button);
		// The shared header's text view is used as this screen's title, and the refresh icon is
		// hidden because nothing here reloads on demand.
		tv_othershop.setText("我的");
		tv_othershop.setTextColor(Color.RED);
		refresh_button.setVisibility(View.INVISIBLE);
		  myyouhuiquan = (RelativeLayout)
		  findViewById(R.id.myyouhuiquan);
		  myyouhuiquan.setOnClickListener(this); gobacktheuser =
		  (RelativeLayout) findViewById(R.id.gobacktheuser);
		  gobacktheuser.setOnClickListener(this); settingcustom =
		  (RelativeLayout) findViewById(R.id.settingcustom);
		  settingcustom.setOnClickListener(this); jupshmessage =
		  (RelativeLayout) findViewById(R.id.jupshmessage);
		  jupshmessage.setOnClickListener(this); mycombomessage =
		  (RelativeLayout) findViewById(R.id.mycombomessage);
		  mycombomessage.setOnClickListener(this); xiaofeirecord = (RelativeLayout)
		  findViewById(R.id.xiaofeirecord); xiaofeirecord.setOnClickListener(this);
		// This tile is only wired for clicks and never kept in a field, since nothing else touches
		// it.
		findViewById(R.id.mylovecar).setOnClickListener(this);
		 

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myyouhuiquan:// 我的优惠券
			Intent intent = new Intent(this, MyYouhuiquanActivity.class);
			intent.putExtra("phonenumber", phonenumber);
			startActivity(intent);
			break;
		case R.id.gobacktheuser:// 退出
			Intent intentgoback = new Intent(this, MainTabActivity.class);
			intentgoback.putExtra("number", "0");
			intentgoback.putExtra("phone", "");
			// Turns off the "@AUTO_ISCHECK" flag in saveNameAndPassword before the profile is
			// wiped.
			SharedPreferences sps = getSharedPreferences("saveNameAndPassword", MODE_PRIVATE);
			SharedPreferences.Editor edits = sps.edit();
			edits.putBoolean("@AUTO_ISCHECK", false);
			edits.commit();
			// Keys are overwritten with "" rather than removed, which readers using a "" default
			// treat the same as absent.
			SharedPreferences sp = getSharedPreferences("touserid", MODE_PRIVATE);// 清空
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("userid", "");
			edit.putString("cardid", "");
			edit.putString("phonenumber", "");
			edit.putString("password", "");
			edit.putString("birthday", "");
			edit.putString("sex", "");
			edit.putString("customername", "");
			edit.putString("username", "");
			edit.commit();
			// This screen is finished first, so back navigation from MainTabActivity does not
			// return to the logged-out account page.
			finish();
			startActivity(intentgoback);
			break;
		case R.id.settingcustom:// 设置
			Intent intents = new Intent(this, SettingActivity.class);
			intents.putExtra("birthday", birthday);
			intents.putExtra("sex", sex);
			intents.putExtra("phonenumber", phonenumber);
			intents.putExtra("customername", customername);
			intents.putExtra("userid", userid);
			startActivity(intents);
			break;
		case R.id.jupshmessage:// 消息
			Intent intentjupsh = new Intent(this, Jupushmessage.class);
			intentjupsh.putExtra("phonenumber", phonenumber);
			startActivity(intentjupsh);
			break;
		case R.id.xiaofeirecord:// 消费记录
			if (!"".equals(isrelate) || isrelate.equals("true")) {
				Intent intentrecord = new Intent(this, ConsRecords.class);
				intentrecord.putExtra("appunitInfID", userid);
				intentrecord.putExtra("struserid", userid);// userid
				intentrecord.putExtra("usernames", username);
				// companyid is set only in onResume, which Android always runs after onCreate and
				// before any tap.
				intentrecord.putExtra("companyid", companyid);
				intentrecord.putExtra("phonenumber", phonenumber);
				startActivity(intentrecord);
			}else{
				Toast.makeText(CustomOfmycar.this, "暂无数据", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.mycombomessage:// 套餐信息
		// An empty list covers four cases: no carownid, a failed request, a task still running, or
		// a customer with no combos.
		if (list_combo.size()==0) {
			Toast.makeText(this, "无套餐记录", Toast.LENGTH_SHORT).show();
		} else {
			Intent intentmycombo = new Intent(this, KanePackage.class);
			intentmycombo.putExtra("list_combo", list_combo);
			startActivity(intentmycombo);
		}
			
			break;
		case R.id.mylovecar:// 我的爱车
			startActivity(new Intent(this, SelectcarOfMine.class));
			break;

		default:
			break;
		}
	}
	
	class ServiceConn extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// A blank carownid means no customer link for the current shop, so no request is sent
			// and the list keeps whatever it held.
			if ("".equals(carownid)) {
				// Toast 只能在主线程显示
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(CustomOfmycar.this, "暂无数据", Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				// Clearing first keeps rows from doubling if the task runs again on the same
				// activity.
				list_combo.clear();
				SoapObject soapObject = new SoapObject(
						"http://ns.example/", "getComboSByCustomerIDForAndroid");
				soapObject.addProperty("CustomerID", carownid);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(soapObject);
				envelope.bodyOut = soapObject;
				envelope.dotNet = true;

				MarshalBase64 marshalBase64 = new MarshalBase64();
				marshalBase64.register(envelope);
				AndroidHttpTransport httpTranstation = new AndroidHttpTransport(
						"http://www.app.example:8006/AppService/AppService.asmx");
				httpTranstation.debug = true;
				try {
					httpTranstation.call("http://ns.example/getComboSByCustomerIDForAndroid", envelope);
					if (envelope.getResponse() != null) {
						SoapObject so1 = (SoapObject) envelope.getResponse();
						// The combo rows sit at property 1 of the response, inside that object's
						// first property; each row carries ComboCardMID, ComboName and ComboMoney.
						so1 = (SoapObject) so1.getProperty(1);
						// "anyType{}" is how ksoap2 prints an empty object, which here means the
						// server returned no rows at that level.
						if (!so1.toString().equals("anyType{}")) {
							SoapObject so2 = (SoapObject) so1.getProperty(0);
							if (!so2.toString().equals("anyType{}")) {
								for (int i = 0; i < so2.getPropertyCount(); i++) {
									
									SoapObject so3 = (SoapObject) so2
											.getProperty(i);
									String combomid=so3.getProperty("ComboCardMID").toString();
									String comboname=so3.getProperty("ComboName").toString();
									String combomoney=so3.getProperty("ComboMoney").toString();
									Combo combo=new Combo();
									combo.setComboMID(combomid);
									combo.setComboName(comboname);
									combo.setComboMoney(combomoney);
									list_combo.add(combo);								
								}
							}
						}
					} else {
						System.out.println("连接失败");
					}
					// Logs the row count after the request, whether or not any rows arrived.
					Log.e("list_combo", list_combo.size()+"");
				} catch (Exception e) {
				} catch (Throwable e) {

				}
			}			
			return null;
		}
	}
	
	@Override
	protected void onResume() {
		// Re-read on every return to this screen, so a shop switched elsewhere is picked up before
		// the next tile tap.
		super.onResume();
		SharedPreferences spp = getSharedPreferences("nowcompany", MODE_PRIVATE);
		isrelate = spp.getString("isrelate", "");
		companyid = spp.getString("companyid", "");
		companyname= spp.getString("companyname", "");
		carownid=spp.getString("carownid", "");
	}

}
