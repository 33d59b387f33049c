/*
 * Fetches one customer's combo records from a SOAP service in the background. doInBackground only
 * stores the raw JSON text in resultstring. On the UI thread, onPostExecute closes the supplied
 * progress dialog and checks that text. It then either shows why there is nothing to display or
 * calls getjsonmessage to fill list_combo and opens KanePackage with it.
 */
package com.zenvidor.analysis;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.example.bradaza.KanePackage;
import com.zenvidor.model.Combo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class MyComboMsg extends AsyncTask<String, Void, String> {
	private ArrayList<Combo> list_combo = new ArrayList<Combo>();
	private Context context;
	private String resultstring;
	private progressDialogs dialog;

	public MyComboMsg(Context context, progressDialogs dialog) {
		super();
		this.context = context;
		this.dialog = dialog;
	}

	@Override
	protected String doInBackground(String... params) {
		list_combo.clear();
	
		String nameSpace = "http://zenvidor.com/";
		String methodName = "getComboSByCustomerID";
		SoapObject soapObject = new SoapObject(nameSpace, methodName);
		// params[0] is the customer id, so execute must be given at least one argument.
		soapObject.addProperty("CustomerID", params[0]);

		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		envelop.dotNet = true;
		envelop.setOutputSoapObject(soapObject);
		envelop.bodyOut = soapObject;
		envelop.dotNet = true;
		MarshalBase64 marshalBase64 = new MarshalBase64();
		marshalBase64.register(envelop);
		// 访问相关的wsdl
		String url = "http://service.example:8006/AppService/AppService.asmx";
		AndroidHttpTransport ht = new AndroidHttpTransport(url);
		ht.debug = true;
		// Every failure is swallowed and leaves resultstring null, which onPostExecute reports as
		// a network problem.
		try {
			ht.call(nameSpace + methodName, envelop);// 传递请求内容
			if (envelop.getResponse() != null) {
				SoapObject so = (SoapObject) envelop.getResponse();// 得到Web Service返回内容
				resultstring = so.getProperty("string").toString();

			} else {
				System.out.println("连接失败");
			}

		} catch (Exception e) {
		} catch (Throwable e) {
		}
		return resultstring;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The dialog is closed before any branch, so it comes down on every outcome that reaches
		// this method. result and resultstring hold the same value here.
		dialog.dismissthedialog();
		if (resultstring==null) {
			Toast.makeText(context, "请查看网络连接...", Toast.LENGTH_SHORT).show();
		} else if (resultstring.equals("[]")) {
			Toast.makeText(context, "无套餐信息", Toast.LENGTH_SHORT).show();
		} else {
			getjsonmessage(resultstring);
			// A non-empty array that fails to parse at its first element still leaves the list
			// empty, which gives this separate message.
			if (list_combo.size() == 0) {
				Toast.makeText(context, "无套餐记录", Toast.LENGTH_SHORT).show();
			} else {

				Intent intentmycombo = new Intent(context,
						KanePackage.class);
				intentmycombo.putExtra("list_combo", list_combo);
				context.startActivity(intentmycombo);
			}
		}

	}

	/**
	 * Parses each element into a Combo, mapping ComboCardMID to comboMID and FullName to
	 * companyname. A JSONException stops the loop, so elements read before it are kept and the
	 * rest are dropped.
	 */
	private void getjsonmessage(String results) {
		try {
			JSONArray jsonArray = new JSONArray(results);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String ComboCardMID = jsonObject.getString("ComboCardMID");
				String ComboName = jsonObject.getString("ComboName");
				String ComboMoney = jsonObject.getString("ComboMoney");
				String Companyname = jsonObject.getString("FullName");
				String remark = jsonObject.getString("remark");
				Combo combo = new Combo();
				combo.setComboMID(ComboCardMID);
				combo.setComboMoney(ComboMoney);
				combo.setComboName(ComboName);
				combo.setCompanyname(Companyname);
				combo.setRemark(remark);
				list_combo.add(combo);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	

}
