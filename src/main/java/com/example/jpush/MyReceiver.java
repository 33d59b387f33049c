/*
 * Handles JPush broadcasts. When an intent carries extras JSON, it first rebroadcasts in-app
 * actions picked by the CardStockName or Key fields, then forwards the raw extras to this package.
 * It then branches on the intent action: it logs registration ids and received notifications,
 * passes custom messages to processCustomMessage, and on a notification tap uses the fields parsed
 * in the same call to open a screen or start GetCardStock. GetCardStock fetches the card from a
 * SOAP service and opens MyYouhuiMessage with its details.
 */
package com.example.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.example.bradaza.MainTabActivity;
import com.example.bradaza.ShowPaihaoMsg;
import com.welmerix.youhuiquan.MyYouhuiMessage;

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
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	/**
	 * haskey, hasCardStockName and jsonobject are written by the extras block at the top of
	 * onReceive and read later in the notification-opened branch of the same call, so that block
	 * must run first.
	 */
	private boolean haskey;
	private boolean hasCardStockName;
	JSONObject jsonobject;
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		//解析推送附带的json格式数据
		String extra_extre=bundle.getString(JPushInterface.EXTRA_EXTRA);
		//判断extra_extre是不是空
		if(extra_extre != null){
		try {
			jsonobject = new JSONObject(extra_extre);
			//判断jsonobject是不是空
		   if(jsonobject!=null){
			 hasCardStockName = jsonobject.has("CardStockName");
			 haskey = jsonobject.has("Key");
		   if(hasCardStockName == true){
		    // 广播卡券消息
			   Intent youhuiintent = new Intent();
			   // Card and settlement events share the action "com.jupsh.jupsh" and differ only in
			   // the "values" extra, "youhui" or "jiesuan".
			   youhuiintent.setAction("com.jupsh.jupsh");
			   youhuiintent.putExtra("values", "youhui");
			   context.sendBroadcast(youhuiintent);
		   	}
		   	if(haskey == true){
		   		String key = jsonobject.getString("Key");
		   		// Keys are matched as exact strings, and one extras object can trigger both the
		   		// card broadcast and a key broadcast.
		   		if(key.equals("结算提醒")){
		   			Intent intentjiesuan=new Intent();
		   			intentjiesuan.setAction("com.jupsh.jupsh");
		   			intentjiesuan.putExtra("values", "jiesuan");
		   			context.sendBroadcast(intentjiesuan);
		   		}
		   		if(key.equals("服务boss")){
		   			// Reading ValuesID with get().toString() accepts either a numeric or a string
		   			// value; a missing ValuesID throws JSONException and stops the rest of the try
		   			// block.
		   			String chatid = jsonobject.get("ValuesID").toString();
		   			Intent intenttalk=new Intent();
		   			intenttalk.setAction("com.boss.talk");
		   			intenttalk.putExtra("values",chatid);
		   			context.sendBroadcast(intenttalk);
		   		}
			}
   		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 把推送附带的数据通过广播转发出去
		String jsonofjupush = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Intent intents = new Intent();
		intents.setAction("cn.abel.action.broadcast");
		intents.putExtra("author", jsonofjupush);
		// setPackage limits delivery of the forward to receivers in this app.
		intents.setPackage(context.getPackageName());
		context.sendBroadcast(intents);
		}
		// The action dispatch runs for every intent, whether or not the extras block above ran.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
	                        
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			processCustomMessage(context, bundle);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到f推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
        	
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
		  try {
			//判断一下是不是获取卡券信息
			if(hasCardStockName == false){
			if(haskey == true){
				String key = jsonobject.getString("Key");
				if(key.equals("结算提醒")){
					Intent  i = new Intent(context, TestActivity.class);
					i.putExtras(bundle);
					// NEW_TASK is required because a receiver's Context is not an Activity.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}else if(!key.equals("服务boss")){
						String values=bundle.getString(JPushInterface.EXTRA_EXTRA);
						Intent intentss=new Intent(context, ShowPaihaoMsg.class);
						intentss.putExtra("key", key);
						intentss.putExtra("values", values);
						intentss.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intentss);
				}
      		 }

				
             }else{
					// Mobile and CardStockId must both be present, or JSONException skips the
					// fetch.
					String telephone = jsonobject.get("Mobile").toString();
					String cardStockId = jsonobject.get("CardStockId").toString();
					GetCardStock getcardstock=new GetCardStock(cardStockId,context,telephone);
					getcardstock.execute("");
             }
		}catch (JSONException e) {
			e.printStackTrace();
		}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}
	
	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
	//send msg to MainTabActivity
	private void processCustomMessage(Context context, Bundle bundle) {
		// Custom messages are forwarded only while MainTabActivity reports itself in the
		// foreground; otherwise they are dropped.
		if (MainTabActivity.isForeground) {
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Intent msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
			msgIntent.putExtra("message", message);
			// extras is attached only when it parses as a non-empty JSON object: "{}" and
			// unparseable text are both left out, and the message is still sent.
			if (!ExampleUtil.isEmpty(extras)) {
				try {
					JSONObject extraJson = new JSONObject(extras);
					if (extraJson.length() > 0) {
						msgIntent.putExtra("extras", extras);
					}
				} catch (JSONException e) {

				}

			}
			msgIntent.setPackage(context.getPackageName());
			context.sendBroadcast(msgIntent);
		}
	}
	
	/**
	 * Loads one card by id and phone number, then opens MyYouhuiMessage from onPostExecute with
	 * the parsed fields as extras.
	 */
	class GetCardStock extends AsyncTask<String, Void, String>{
		private String string;
		private String cardStockId;
		private String cardStockName;
        private String limitDate;
        private String picUrl;
        private String remark;
        private String fullName;
        private String cardstockmake;
        private String address;
        private String phone;
        private String phonenumber;
        String cardStockIds;
        Context contexts;
        String telephones;
		public GetCardStock(String cardStockId, Context context,
				String telephone) {
			this.cardStockIds=cardStockId;
			this.contexts=context;
			this.telephones=telephone;
		}
		@Override
		protected String doInBackground(String... params) {
			// Uses a different namespace and endpoint from the message calls in Jupushmessage.
			SoapObject soapObject=new SoapObject("http://tempuri.org/", "GetCardStock");
			soapObject.addProperty("CardStockId", cardStockIds);
			soapObject.addProperty("Mobile",telephones);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet=true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut=soapObject;
			//序列化
			MarshalBase64 marshal=new MarshalBase64();
			marshal.register(envelope);
			AndroidHttpTransport httpTranstation=new AndroidHttpTransport("http://www.service-host.example:8006/AppService/FastConstruct.asmx");
			// debug makes the ksoap2 transport keep the raw request and response text.
			httpTranstation.debug=true;
			try {
				httpTranstation.call("http://tempuri.org/GetCardStock",envelope);
				if(envelope.getResponse()!=null){
					SoapObject  object= (SoapObject) envelope.getResponse();
					if(object.toString().equals("anyType{}")){
						return null;
					}else{
					  // The "string" property holds a JSON array as text; a missing property
					  // throws before a value is returned.
					  string = object.getProperty("string").toString();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			// Stays null when the response is null or a network or parse error occurs, and
			// onPostExecute then does nothing.
			return string;
		}
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Null and "[]" mean no card, so no screen is opened.
			if(result!=null && !result.equals("[]")){
					try {
						JSONArray jsonArray=new JSONArray(result);
						// Each element overwrites the same fields, so only the last card in the
						// array reaches the intent.
						for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								cardStockId = jsonObject.getString("CardStockId");
								cardStockName = jsonObject.getString("CardStockName");
								limitDate = jsonObject.getString("LimitDate");
								picUrl = jsonObject.getString("PicUrl");
								remark = jsonObject.getString("Remark");
								fullName = jsonObject.getString("FullName");
								cardstockmake = jsonObject.getString("CardStockMake");
								Log.e("cardstockmakeMyreceiver", cardstockmake);
								address = jsonObject.getString("Address");
								phone = jsonObject.getString("Phone");
							}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				// The activity starts even after a JSONException, with whatever fields were set
				// before the failure, possibly null.
				Intent intent=new Intent(contexts, MyYouhuiMessage.class);
				intent.putExtra("cardStockName", cardStockName);
				intent.putExtra("limitDate", limitDate);
				intent.putExtra("remark",remark);
				intent.putExtra("cardstockmake", cardstockmake);
				intent.putExtra("picUrl",picUrl);
				intent.putExtra("cardStockId", cardStockId);
				intent.putExtra("phone", phone);
				intent.putExtra("address",address);
				intent.putExtra("companyname",fullName);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				contexts.startActivity(intent);
			}
		}
		}

}
