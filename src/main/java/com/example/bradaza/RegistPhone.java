/*
 * Checks a phone number with a four-digit code before registration continues. The code expected at
 * first comes from the intent, and a 60-second countdown keeps the resend link disabled. Pressing
 * the link runs MyAsytask, which makes a new random four-digit code in the background and sends it
 * with the phone number to newMobileMessageSend. On a non-null reply it makes that code the one to
 * match and restarts the countdown. When the typed code equals the expected one, ToNext forwards
 * the phone number, car id and typed code to RegistPassword and closes this screen.
 */
package com.example.bradaza;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class RegistPhone extends Activity implements OnClickListener{

	private TextView phonecode;
	private Button nextbutton;
	private EditText surecode;
	/**
	 * Built in doInBackground and read in onPostExecute, which AsyncTask runs afterwards, so it
	 * holds the most recently generated code even when sending failed.
	 */
	private StringBuffer appends;
	/**
	 * The code the user must type; it is replaced only after a send succeeds.
	 */
	private String appendss;
	private String phonenumber;
	private ImageView returnback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regist_phone);
		Intent intent = getIntent();
		phonenumber = intent.getStringExtra("phonenumber");
		appendss = intent.getStringExtra("appends");
		FindView();
		// The countdown starts at once, so the resend link is disabled for the first 60 seconds on
		// this screen.
		TimeCount time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		time.start();// 开始计时
	}

	private void FindView() {
		phonecode = (TextView) findViewById(R.id.phonecode);
		phonecode.setOnClickListener(this);
		nextbutton = (Button) findViewById(R.id.nextbutton);
		nextbutton.setOnClickListener(this);
		surecode = (EditText) findViewById(R.id.surecode);
		returnback = (ImageView) findViewById(R.id.returnback);
		returnback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextbutton:
			String passnumber = appendss; 
			String codenumber = surecode.getText().toString();
			// An empty entry and a wrong code produce the same message.
			if(codenumber!=null&&!"".equals(codenumber)){
				// Needs an exact string match with the code from the intent or from the last
				// successful send.
				if(passnumber.equals(codenumber)){
					ToNext();
				}else{
					Toast.makeText(RegistPhone.this,  "验证码错误", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(RegistPhone.this,  "验证码错误", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.phonecode:
			PhoneCode();
			break;
		case R.id.returnback:
			finish();
			break;
		default:
			break;
		}
	}

	private void ToNext() {
		// Phone number and car id come from the launching intent, not from the fields.
		Intent intent2 = getIntent();
		String phonenumber = intent2.getStringExtra("phonenumber");
		String carid = intent2.getStringExtra("carid");
		Intent intent = new Intent(RegistPhone.this, RegistPassword.class);
		intent.putExtra("phonenumber", phonenumber);
		intent.putExtra("carid", carid);
		// The typed code, which equals appendss at this point.
		intent.putExtra("surecode", surecode.getText().toString());
		startActivity(intent);
		// Finishing removes this screen from the back stack, so leaving RegistPassword does not
		// return here.
		finish();
	}

	private void PhoneCode() {
		MyAsytask myasytask =  new MyAsytask(phonenumber);
		myasytask.execute("");
	}

	class MyAsytask extends AsyncTask<String, Void, String>{

		private String string;
		private String mobile;

		public MyAsytask(String phonenumber) {
			this.mobile = phonenumber;
		}
		@Override
		protected String doInBackground(String... params) {
			// Four calls to getpasword each add one digit; for example 3, 0, 7, 7 give "3077", so
			// codes run from 0000 to 9999 with leading zeros kept.
			StringBuffer passyz = new StringBuffer();
			for (int i = 0; i < 4; i++) {
				String pas = getpasword();
				// The field is assigned the shared buffer on every pass, so after the loop it
				// holds all four digits.
				appends = passyz.append(pas);
			}
			String NAMESPACE="http://ns.example/";        //定义命名空间
	        String  METHOD_NAME="newMobileMessageSend";   //Web Service 方法名
	        SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME); 
	        
	        rpc.addProperty("Mobile", mobile);
	        rpc.addProperty("SendContent", appends.toString());
	        rpc.addProperty("type", "11495");
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);  
	        envelope.dotNet = true;  
	        envelope.setOutputSoapObject(rpc);  
	        envelope.bodyOut = rpc;  
	        new MarshalBase64().register(envelope); //序列化  
	        AndroidHttpTransport ht = new AndroidHttpTransport("http://api.example:8006/AppService/AppService.asmx"); 
	        ht.debug=false;  
	        try{    
	              
	            // 调用  
	        	ht.call(NAMESPACE+METHOD_NAME, envelope);  
	            // 获取返回的数据  
	            if (envelope.getResponse() != null) {  
	                  
	                // Any non-null response counts as success; its content is not checked.
	                Object result = envelope.getResponse();
	                this.string = result.toString();
	            }  
	        }catch (IOException e) {
	            e.printStackTrace();
	        } catch (XmlPullParserException e) {
	            e.printStackTrace();
	        }
	        return string;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// null means the call threw or returned no response.
			if(result == null) {
				Toast.makeText(RegistPhone.this, "发送失败，请重试！", Toast.LENGTH_SHORT).show();
			}else {
				// 新发送的验证码作为校验依据
				appendss = appends.toString();
				// Restarts the 60-second lock on the resend link for the newly sent code.
				TimeCount time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
				time.start();// 开始计时
			}
		}
	}
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Re-enables the link once the full 60 seconds have passed.
			phonecode.setText("重新获取");
			phonecode.setClickable(true);
			phonecode.setTextColor(RegistPhone.this.getResources()
					.getColor(R.color.black));
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			phonecode.setClickable(false);
			// Shows whole seconds by integer division; for example 59500 ms left shows 59.
			phonecode.setText("倒计时:" + millisUntilFinished / 1000 + "秒");
			phonecode.setTextColor(RegistPhone.this.getResources()
					.getColor(R.color.white));
		}
	}

	/**
	 * Returns one decimal digit picked at random from the ten entries, using a new SecureRandom on
	 * each call.
	 */
	private static String getpasword() {
		String[] arr = new String[] { "0", "1", "2", "3", "4", "5", "6", "7",
				"8", "9" };
		Random random = new SecureRandom();
		int i = random.nextInt(arr.length);
		return arr[i];
	}

	public static String doPost(List<NameValuePair> params, String url)
			throws Exception {
		HttpPost httpPost = new HttpPost(url);
		// Form fields are encoded as ISO-8859-1, while the response body is decoded as UTF-8.
		HttpEntity entity = new UrlEncodedFormEntity(params, "ISO-8859-1");
		httpPost.setEntity(entity);
		HttpClient httpCient = new DefaultHttpClient();
		// Connection and read timeouts are both 30 seconds.
		httpCient.getParams().setParameter("http.connection.timeout", 30000);
		httpCient.getParams().setParameter("http.socket.timeout", 30000);
		String result = "";
		try {
			HttpResponse httpResp = httpCient.execute(httpPost);
			// Once the request is built, a non-200 status or an exception while executing or
			// reading gives a JSON string with code "0" and a message instead of throwing.
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
			} else {
				result = "{\"code\":\"0\",\"msg\":\"请求数据失败\"}";
				Log.e("HttpPost", "HttpPost方式请求失败");
			}
		} catch (Exception e) {
			result = "{\"code\":\"0\",\"msg\":\"当前网络不稳定，请稍后重试。\"}";
		}
		return result;
	}

	/**
	 * Returns the lowercase hex MD5 of the string's default-charset bytes, or an empty string if
	 * MD5 is unavailable.
	 */
	private static String MD5(String sourceStr) {  
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(sourceStr.getBytes());
			byte b[] = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				// Java bytes are signed, so -1 becomes 255 and prints ff; values under 16 get a
				// leading 0, so 10 prints 0a, which keeps the result at 32 hex characters.
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			result = buf.toString();

		} catch (NoSuchAlgorithmException e) {
			System.out.println(e);
		}
		return result;
	}
	
	/**
	 * Uppercases by subtracting 32 from each lowercase char, so 'a' (97) becomes 'A' (65); other
	 * characters are copied unchanged.
	 */
	public String toBignumber(String small){
		char bigchar;
		String big ="";
		for(int i =0 ; i<small.length() ; i++){
			char charAt = small.charAt(i);
			boolean lowerCase = Character.isLowerCase(charAt);
			if(lowerCase){
				bigchar = (char) (charAt-32);
				big = big+bigchar;
			}else{
				big = big+charAt;
			}
		}
		return big;
		
	}
}
