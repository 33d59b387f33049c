/*
 * Displays a queue notice that arrived with the launching Intent and lets the user act on it.
 * onCreate reads the company id and user id from shared preferences. It then parses the JSON in
 * the "values" extra into a message body and company name. The "key" extra picks one of three
 * layouts: a queue position with an estimated wait, an offer to take a freed slot, or a plain
 * message. Accepting the offer broadcasts a notice and queues through PaiHaosave, while declining
 * runs PaiHaoDelete with both stored ids; either choice closes the screen right after starting its
 * work.
 */
package com.example.bradaza;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvidor.analysis.PaiHaosave;
import com.welmerix.dataclass.IsAttrationChange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class ShowPaihaoMsg extends Activity {
	private String unitname;
	private String unitid;
	private String userid;
	/**
	 * Text from the JSON "Values" field. Its format depends on key: for a queue notice it is a
	 * comma-separated count and minutes.
	 */
	private String values;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_paihao_msg);

		// Both ids fall back to an empty string when never saved, and PaiHaoDelete sends them as
		// they are.
		SharedPreferences spps = getSharedPreferences("nowcompany", MODE_PRIVATE);
		unitid = spps.getString("companyid", "");

		// Shows the phone's local time, as hours, minutes and seconds, at the moment the screen
		// opens; it is not refreshed afterwards.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String nowtime = formatter.format(curDate);
		SharedPreferences sp = getSharedPreferences("touserid", MODE_PRIVATE);
		userid = sp.getString("userid", "");

		TextView content = (TextView) this.findViewById(R.id.content);
		TextView companyname = (TextView) this.findViewById(R.id.companyname);
		TextView systemtime = (TextView) this
				.findViewById(R.id.systemtimedfsdgdfg);
		systemtime.setText(nowtime);
		TextView ok = (TextView) this.findViewById(R.id.ok);
		TextView wanttopaihao = (TextView) this.findViewById(R.id.wanttopaihao);
		TextView nexttimetowash = (TextView) this
				.findViewById(R.id.nexttimetowash);
		Intent intent = this.getIntent();
		String key = intent.getStringExtra("key");
		String cons = intent.getStringExtra("values");

		// Expects an object with "Values" and "Cn". If parsing fails, the error is only printed,
		// values stays null and the company name is not set.
		try {
			JSONObject jsonObject = new JSONObject(cons);
			values = jsonObject.getString("Values");
			unitname = jsonObject.getString("Cn");
			companyname.setText(unitname);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// key must be present in the Intent, because equals is called on it directly.
		if (key.equals("排号")) {
			// Splits at the first comma. For example, "3,15" shows 3 cars ahead and 15 minutes;
			// everything after the first comma is shown as the minutes.
			int first = values.indexOf(',');
			content.setText("您前面还有" + values.substring(0, first) + "位等待洗车，预计"
					+ values.substring(first + 1) + "分钟可以安排您洗车，请您及时到店，若您已到店，请忽略本消息");
			ok.setVisibility(View.VISIBLE);
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else if (key.equals("排号1")) {
			content.setText("您预约的洗车已经有空号！是否排号？");
			wanttopaihao.setVisibility(View.VISIBLE);
			nexttimetowash.setVisibility(View.VISIBLE);// 下次再洗
			wanttopaihao.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intents = new Intent();
					// Lets any registered receiver know the queue action succeeded before this
					// screen closes.
					intents.setAction("cn.abel.action.broadcast");
					intents.putExtra("author", "排号通知操作成功");
					ShowPaihaoMsg.this.sendBroadcast(intents);
					// Queues the user at the stored company, with the company name from the JSON
					// passed to execute.
					PaiHaosave paihaosave = new PaiHaosave(unitid,
							ShowPaihaoMsg.this, "ShowPaihaoMsg", "111", null, 0,
							"0", 0);
					paihaosave.execute(unitname);
					finish();
				}
			});

			nexttimetowash.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PaiHaoDelete paihaodel = new PaiHaoDelete();
					paihaodel.execute("");
					finish();
				}
			});
		} else {

			// A non-empty message sets the shared IsAttrationChange flag. The exact cancellation
			// text also triggers a broadcast so that receivers can react.
			if (!values.equals("")) {
				IsAttrationChange ischanged = IsAttrationChange.getInstance();
				ischanged.setIsattchange(true);
				if (values.equals("您的排号已取消")) {
					Intent intents = new Intent();
					intents.setAction("cn.abel.action.broadcast");
					intents.putExtra("author", "您的排号已取消");
					this.sendBroadcast(intents);
				}
			}
			content.setVisibility(View.VISIBLE);
			content.setText(values);
			ok.setVisibility(View.VISIBLE);
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

	}

	// 删除排号的类
	class PaiHaoDelete extends AsyncTask<String, Void, String> {

		/**
		 * Sends a SOAP 1.1 request with .NET encoding and Base64 marshalling registered, and never
		 * reads the response. Returns an empty string when the call completes and null on a
		 * network or XML parse error.
		 */
		@Override
		protected String doInBackground(String... params) {
			SoapObject soapObject = new SoapObject("http://service.example/",
					"PaiHaoDelete");
			soapObject.addProperty("UnitID", unitid);
			soapObject.addProperty("appuserid", userid);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut = soapObject;
			envelope.dotNet = true;
			new MarshalBase64().register(envelope);
			AndroidHttpTransport httpTransport = new AndroidHttpTransport(
					"http://www.host.example:8006/AppService/AppService.asmx");
			try {
				httpTransport
						.call("http://service.example/PaiHaoDelete", envelope);
				return "";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// null means the request failed; an empty string means it went through.
			if (result == null) {
				Toast.makeText(ShowPaihaoMsg.this, "请检查网络连接", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Toast.makeText(ShowPaihaoMsg.this, "排号已取消", Toast.LENGTH_SHORT)
					.show();
		}

	}
}
