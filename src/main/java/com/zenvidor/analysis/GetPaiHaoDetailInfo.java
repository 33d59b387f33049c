/*
 * doInBackground fetches the queue JSON for companyid over SOAP. onPostExecute closes any progress
 * dialog, reads nowtime, waitWashCar and washtimesum from the first array element, and builds the
 * dialog. Both dialog buttons route to onClick, which closes the dialog and, for cancle, runs
 * PaiHaoDelete and then reloads the VipMessage screen. The context must therefore be a VipMessage.
 */
package com.zenvidor.analysis;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bradaza.R;
import com.example.bradaza.VipMessage;

import java.io.IOException;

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
 * My own queue number at a shop: reads the shop's queue (PaiHaoinfo) and shows it with my plate in a
 * dialog that lets me give the number up (PaiHaoDelete) or keep it.
 */
public class GetPaiHaoDetailInfo extends AsyncTask<String, Void, String> implements OnClickListener {
	private Context context;
	private String companyid;
	private String userid;
	private String companyname;
	private String carid;
	private progressDialogs dialog;
	private String timeout;
	private int yuyuenum;
	private String gongwei;
	private int shigonging;
	private AlertDialog alertdialog;

	public GetPaiHaoDetailInfo(Context context, String companyid, String userid, String companyname, String carid,
			progressDialogs dialog, int yuyuenum, String gongwei, int shigonging) {
		// Delegates with an empty timeout, which makes onPostExecute pick one of the two waiting
		// texts. It then keeps the progress dialog, which the other constructor does not take.
		this(context, companyid, userid, companyname, carid, "", yuyuenum, gongwei, shigonging);
		this.dialog = dialog;
	}

	/**
	 * For a number whose turn has come and that the shop keeps for timeout more minutes.
	 */
	public GetPaiHaoDetailInfo(Context context, String companyid, String userid, String companyname, String carid,
			String timeout, int yuyuenum, String gongwei, int shigonging) {
		this.context = context;
		this.companyid = companyid;
		this.userid = userid;
		this.companyname = companyname;
		this.carid = carid;
		// Must not be null, because onPostExecute calls timeout.equals.
		this.timeout = timeout;
		this.yuyuenum = yuyuenum;
		this.gongwei = gongwei;
		this.shigonging = shigonging;
	}

	@Override
	protected String doInBackground(String... params) {
		String nameSpace = "http://washqueue.example/";
		String methodName = "PaiHaoinfo";
		SoapObject soapObject = new SoapObject(nameSpace, methodName);
		soapObject.addProperty("unitid", companyid);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapObject);
		envelope.bodyOut = soapObject;
		new MarshalBase64().register(envelope);
		// Uses a different host and namespace from ConnectToWebServerservice, so it does its own
		// SOAP setup.
		AndroidHttpTransport transport = new AndroidHttpTransport("http://www.washqueue.example:8006/AppService/AppService.asmx");
		try {
			transport.call(nameSpace + methodName, envelope);
			if (envelope.getResponse() != null) {
				return ((SoapObject) envelope.getResponse()).getProperty("string").toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		// Network or XML failures and an empty response all return null.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (dialog != null) {
			dialog.dismissthedialog();
		}
		if (result == null) {
			Toast.makeText(context, "请检查网络连接.", Toast.LENGTH_SHORT).show();
			return;
		}
		String nowtime = "";
		String waitWashCar = "";
		String washtimesum = "";
		try {
			// On a JSON error the three values stay empty, and the dialog still opens with blanks.
			JSONObject jsonObject = new JSONArray(result).getJSONObject(0);
			nowtime = jsonObject.getString("nowtime");
			waitWashCar = jsonObject.getString("waitWashCar");
			washtimesum = jsonObject.getString("washtimesum");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		alertdialog = new AlertDialog.Builder(context).create();
		alertdialog.show();
		Window window = alertdialog.getWindow();
		window.setContentView(R.layout.pahaiinfor);
		((TextView) window.findViewById(R.id.companyname)).setText(companyname);
		((TextView) window.findViewById(R.id.mycarnum)).setText(carid);
		// Drops everything up to the first space, so "day 14:05" shows "14:05". With no space, or
		// a space at index 0, the full text stays.
		int index = nowtime.indexOf(' ');
		((TextView) window.findViewById(R.id.sysytemtime)).setText(index > 0 ? nowtime.substring(index + 1) : nowtime);
		TextView comingtime = (TextView) window.findViewById(R.id.comingtime);
		// A non-empty timeout always wins. Otherwise free bays are checked: with gongwei "4" and 2
		// in progress, 2 or fewer bookings gives the free-bay text and 3 gives the waiting text.
		// gongwei must be an integer string.
		if (!timeout.equals("")) {
			comingtime.setText("已到您的号，商家为您保留" + timeout + "分钟，请尽快到店！");
		} else if (shigonging < Integer.valueOf(gongwei) && yuyuenum <= Integer.valueOf(gongwei) - shigonging) {
			comingtime.setText("现在有空闲工位，马上可以为您的爱车施工，请尽快到店！");
		} else {
			comingtime.setText("当前排号车辆" + waitWashCar + "辆，预计等候" + washtimesum + "分钟，请合理安排到店时间。\n注：施工工位" + gongwei);
		}
		window.findViewById(R.id.cancle).setOnClickListener(this);
		window.findViewById(R.id.goonpaihao).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Closed for either button, and goonpaihao does nothing more.
		alertdialog.dismiss();
		if (v.getId() == R.id.cancle) {
			// The toast and the getnewdata reload run whatever result comes back, and the cast
			// needs context to be a VipMessage.
			new PaiHaoDelete(companyid, userid) {
				@Override
				protected void onPostExecute(String result) {
					Toast.makeText(context, "排号已取消", Toast.LENGTH_SHORT).show();
					((VipMessage) context).getnewdata();
				}
			}.execute("");
		}
	}

}
