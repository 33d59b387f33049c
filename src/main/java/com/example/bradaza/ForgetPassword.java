/*
 * Resets a forgotten password in two steps, checking the phone number before anything is sent.
 * Tapping "get code" checks the number against a mobile pattern, and CheckPhone then asks the
 * service whether the number is registered. A positive count leads to Commit, which starts a
 * 60-second lockout on the button and runs MyAsytask. MyAsytask builds a random 4-digit code into
 * appends and sends it by SMS through the service. Tapping "next" compares the typed code with
 * appends and, on a match, opens SetPassword and closes this screen. appends is the state shared
 * between the two steps: it is written on a worker thread, read on the UI thread, and is null
 * until a code has been generated. doPost is a separate static form-POST helper.
 */
package com.example.bradaza;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

//忘记密码
public class ForgetPassword extends Activity implements View.OnClickListener{
	    
	    private ImageView returnback;
	    private EditText phonenumber;
		private EditText phonecode;
		private TextView forgetcommit;
		private TextView forgettonext;
		/**
		 * Holds the last generated code; each send builds a new buffer, so only the most recent
		 * code is accepted.
		 */
		private StringBuffer appends;
	    
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_forget_password);
			FindView();
		}

		private void FindView() {
			returnback=(ImageView) findViewById(R.id.return_back);
			returnback.setOnClickListener(this);
			phonenumber=(EditText) findViewById(R.id.forget_phonenumber);
			phonecode=(EditText) findViewById(R.id.forget_phonecode);
			forgettonext=(TextView) findViewById(R.id.forget_tonext);
			forgettonext.setOnClickListener(this);
			forgetcommit=(TextView) findViewById(R.id.forget_commit);
			forgetcommit.setOnClickListener(this);
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.return_back://返回
				finish();
				break;
			case R.id.forget_commit://获取验证码
				   String mobole=phonenumber.getText().toString();
			        if("".equals(mobole))	
					{
			        	Toast.makeText(ForgetPassword.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
					}else {
						//验证手机号码是否正确
						Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");// 验证手机号
						Matcher m = p.matcher(mobole);
						if(!m.matches())
						{
							Toast.makeText(ForgetPassword.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
						}else {
							// Registration is checked before any SMS is sent, so unregistered
							// numbers never get a code.
							CheckPhone checkphone=new CheckPhone(mobole);
							checkphone.execute("");
							}
						}
				break;
			case R.id.forget_tonext://下一步
				String phonenumbers=phonenumber.getText().toString();
		        String phonecodes=phonecode.getText().toString();
		        if("".equals(phonenumbers)||phonenumbers.equals("")){
		        	CharSequence html=Html.fromHtml("<font color='blue'>请输入手机号</font>");
		        	phonenumber.setError(html); 			
				}else {
					Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");// 验证手机号
					Matcher m = p.matcher(phonenumbers);
					if(!m.matches())
					{
						Toast.makeText(ForgetPassword.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
					}else {
						if("".equals(phonecodes)||phonecodes.equals("")){
							CharSequence html=Html.fromHtml("<font color='blue'>请输入验证码</font>");
							phonecode.setError(html); 
					     }else {
						    // A null buffer means no code was generated while this screen was
						    // open, for example right after it opened.
						    if ("".equals(appends)||appends==null) {
							   Toast.makeText(ForgetPassword.this, "请重新发送短信", Toast.LENGTH_SHORT).show();
						    }else{
						    	String code=appends.toString();
							   // Exact string comparison, so the leading zero in a code such as
							   // "0427" must be typed.
							   if (phonecodes.equals(code )) {
								   ToNext(phonenumbers);
							   } else {
								   Toast.makeText(ForgetPassword.this, "验证码错误", Toast.LENGTH_SHORT).show();
							    }
						    } 					
					 }
				  }
				}
			
		    break;

			default:
				break;
			}
			
		
		}
		//校验手机号码是否注册
		class CheckPhone extends AsyncTask<String,Void,String>
	    {
		 /**
		  * Stays null when the call throws or the response is null, which onPostExecute reports as
		  * a network problem.
		  */
		 private String string;
		 String phonenumber;
		/**
		 * The typed number is passed in rather than read from the field, since doInBackground runs
		 * off the UI thread.
		 */
		public CheckPhone(String username)
	       {
		    this.phonenumber=username;

	      }
			@Override
			protected String doInBackground(String... params) {
				SoapObject soapObject=new SoapObject("http://ns.example/","checkByMobile");
				 soapObject.addProperty("Mobile", phonenumber);
				 SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
				 envelope.dotNet=true;
				 envelope.setOutputSoapObject(soapObject);
				 envelope.bodyOut=soapObject;
				 MarshalBase64 marshalBase64=new MarshalBase64();
				 marshalBase64.register(envelope);
				
				 AndroidHttpTransport httpTranstation=new AndroidHttpTransport("http://www.app.example:8006/AppService/AppService.asmx");
				 httpTranstation.debug=true;
				 try {
					httpTranstation.call("http://ns.example/checkByMobile", envelope);
					if (envelope.getResponse()!=null) {
						Object response = envelope.getResponse();
						string = response.toString();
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
				if (result == null) {
					Toast.makeText(ForgetPassword.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
					return;
				}
				// The service answers with a count as text; a value above zero means the number is
				// registered.
				Integer results=Integer.valueOf(result);
					if (results>0) {
					   Commit();
					} else {
						 Toast.makeText(ForgetPassword.this, "该手机未注册，请先注册", Toast.LENGTH_SHORT).show();
					}
						
			}		
		
	     }
		/**
		 * Starts the countdown before the send, so the button is locked while the SMS request is
		 * still running. It re-reads the number from the field, which at this point holds the
		 * number CheckPhone just approved unless it was edited meanwhile.
		 */
		private void Commit() {
			// 添加计时器
			TimeCount time = new TimeCount(60000, 1000);
			time.start();
		    String mobole=phonenumber.getText().toString();
			MyAsytask myasytask=new MyAsytask(mobole);
			myasytask.execute("");
		}
		/**
		 * Counts down on the main thread and drives the "get code" button: each tick keeps it
		 * unclickable and shows the seconds left, from about 60 down to 1. The finish callback
		 * restores it as a "resend" button.
		 */
		class TimeCount extends CountDownTimer {

			public TimeCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}

			@Override
			public void onFinish() {// 计时完毕时触发
				 forgetcommit.setText("重发");
				 forgetcommit.setClickable(true);
				 forgetcommit.setTextColor(getResources().getColor(R.color.black));
			}

			@Override
			public void onTick(long millisUntilFinished) {// 计时过程显示
				forgetcommit.setClickable(false);
				 // Integer division drops the fraction, so 59400 ms left shows as 59.
				 forgetcommit.setText("倒计时:" + millisUntilFinished / 1000 + "秒");
				 forgetcommit.setTextColor(getResources().getColor(R.color.white));
			}
		}

		// 发送验证码
		class MyAsytask extends AsyncTask<String, Void, String> {
			/**
			 * The number to send to, fixed when the task is built.
			 */
			private String mobile;
			private String string;

			public MyAsytask(String phonenumber) {
				this.mobile = phonenumber;
			}

			@Override
			protected String doInBackground(String... params) {
				// Four calls to getpasword give a code such as "0427"; leading zeros survive
				// because digits are appended as text.
				StringBuffer passyz = new StringBuffer();// 用户验证码
				for (int i = 0; i < 4; i++) {
					String pas = getpasword();
					// appends is pointed at the new buffer from the first digit on, so the UI
					// thread can briefly see a partial code while this loop runs.
					appends = passyz.append(pas);
				}
				SoapObject soapObject = new SoapObject(
						"http://ns.example/",
						"newMobileMessageSend");
				soapObject.addProperty("Mobile", mobile);
				// The plain code is the whole message content passed to the service.
				soapObject.addProperty("SendContent", appends.toString());
				soapObject.addProperty("type", "11482");
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(soapObject);
				envelope.bodyOut = soapObject;
				MarshalBase64 marshalBase64 = new MarshalBase64();
				marshalBase64.register(envelope);
				AndroidHttpTransport httpTranstation = new AndroidHttpTransport(
						"http://www.app.example:8006/AppService/AppService.asmx");
				httpTranstation.debug = false;
				try {
					httpTranstation.call("http://ns.example/newMobileMessageSend", envelope);
					if (envelope.getResponse() != null) {
						Object response = envelope.getResponse();
						string = response.toString();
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
				// A non-null result only means the service replied, not that delivery succeeded.
				if (result != null) {
					Toast.makeText(ForgetPassword.this, "请接收短信", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(ForgetPassword.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				}
			}
		}

		/**
		 * Finishes after starting SetPassword so back navigation skips the verified code screen.
		 */
		private void ToNext(String phonenumbers) {
			Intent intent=new Intent(this,SetPassword.class);
			intent.putExtra("phonenumber", phonenumbers);
			startActivity(intent);
			finish();
		}
		/**
		 * Returns one decimal digit as a string, drawn uniformly from the ten entries by a
		 * SecureRandom.
		 */
		private static String getpasword() {
			String str[] = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
			
			Random random = new SecureRandom();
			int turn = random.nextInt(str.length);
			return str[turn];

		}
		/**
		 * Form-encodes params as ISO-8859-1 and posts them with 30-second connect and read
		 * timeouts. On HTTP 200 it returns the body decoded as UTF-8. Any other status, or an
		 * exception during execute, returns a JSON string with code "0" and a message. An encoding
		 * failure while building the entity is raised before the try block and reaches the caller.
		 */
		public static String doPost(List<NameValuePair> params, String url) throws Exception {
		    HttpPost httpPost = new HttpPost(url);
		    String result = null;
		    
		    HttpEntity entity = new UrlEncodedFormEntity(params,"ISO-8859-1");
		    httpPost.setEntity(entity);
		    HttpClient httpClient = new DefaultHttpClient();
		    //设置连接超时
		    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
		    httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);//设置等待数据超时30秒
		    try {
		      HttpResponse httpResp = httpClient.execute(httpPost);
		      
		      if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		        result = EntityUtils.toString(httpResp.getEntity(), HTTP.UTF_8);
		      } else {
		        result = "{\"code\":\"0\",\"msg\":\"请求数据失败\"}";
		        Log.e("HttpPost","HttpPost方式请求失败");
		      }
		      
		    } catch (Exception e) {
		    	result = "{\"code\":\"0\",\"msg\":\"当前网络不稳定，请稍后重试。\"}";
		    }
		    Log.e("result",result);
		    return result;
		  } 
		}
