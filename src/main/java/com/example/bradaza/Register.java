/*
 * Drives the registration screen. A button press checks locally for an 11-digit phone number and a
 * plate string, then CheckMobileAndCarID asks a SOAP service whether either one is already
 * registered. If the service reports neither is taken, MyAsytask builds a four-digit random code
 * and sends it with the phone number through a second SOAP call. On success it opens RegistPhone
 * with the phone, the plate and the code. The dialog field is shared across these steps: every
 * rejecting path dismisses it, and on the success path it stays up until MyAsytask finishes.
 */
package com.example.bradaza;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenvidor.analysis.progressDialogs;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 注册的实现类。需要核对在数据库中手机号码和车牌号
 * 未被注册的情况下才开始发送验证码
 *
 */
public class Register extends Activity implements View.OnClickListener {
	private AutoCompleteTextView phonenumber;
	private AutoCompleteTextView password;
	private AutoCompleteTextView carid;
	private Button getphonecode;
	private String username;
	/**
	 * Recreated on each button press; whichever branch or task ends the flow must call
	 * dismissthedialog on it.
	 */
	private progressDialogs dialog;
	/**
	 * Holds the generated verification code; written in MyAsytask.doInBackground on the worker
	 * thread and read later in its onPostExecute.
	 */
	private StringBuffer appends;
	private ImageView returnback;
	/**
	 * Taken from the plate field at click time and uppercased before it is sent to the service.
	 */
	private String carInformation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws when
		// the feature is added after content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		InitView();

	}

	private void InitView() {
		phonenumber = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
		carid = (AutoCompleteTextView) findViewById(R.id.carid);
		getphonecode = (Button) findViewById(R.id.getphonecode);
		getphonecode.setOnClickListener(this);
		returnback = (ImageView) findViewById(R.id.returnback);
		returnback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getphonecode:
			// The dialog is shown before any validation, so each rejecting else-branch below
			// dismisses it again.
			dialog = new progressDialogs(this, "请稍后...");
			dialog.progressbarLogin();
			// 手机号码及车牌号
			username = phonenumber.getText().toString();
			carInformation = carid.getText().toString();
			// 对数据库中的是否存在车牌号和手机号进行对比
			// 1、排除经的手机号和车牌号是否存在
			if (!"".equals(username) && !username.equals("")) {
				Pattern p = Pattern.compile("^[0-9]*$");
				// The pattern also matches an empty string, so the length test is what makes this
				// exactly 11 digits: "13800138000" passes, "1380013800a" fails.
				if (p.matcher(username).find() && username.length() == 11) {
					// Requiring length above 1 keeps substring(1, 2) below in range; a
					// one-character plate falls to the "请输入车牌号码" branch.
					if (!"".equals(carInformation)
							&& !carInformation.equals("") && carInformation.length() > 1) {
						// 分别取字符串进行对比
						String firststring = carInformation.substring(0, 1);
						String secondstring = carInformation.substring(1, 2);
						// Remainder after the first two characters; empty when the plate has
						// exactly two characters.
						String Laststring = carInformation.substring(2);
						// 对字母进行分割:判断第一个值是否为汉字
						Pattern p_hanzi = Pattern.compile("[\u4e00-\u9fa5]");
						Pattern p_pinyin = Pattern.compile("^[A-Za-z]+$");
						Pattern p_alnum = Pattern.compile("^[a-zA-Z0-9]+$");
						Pattern p_number = Pattern.compile("^[0-9]*$");
						// Has no end anchor and is used with find, so it only tests whether the
						// first character is a letter, digit or CJK character.
						Pattern p_other = Pattern
								.compile("^[a-zA-Z0-9\\u4E00-\\u9FA5]");
						boolean firststring1 = p_hanzi.matcher(firststring).find();
						boolean secondstring2 = p_pinyin.matcher(secondstring).find();
						boolean Laststring3 = p_alnum.matcher(Laststring).find();
						// Uppercasing after the three checks, which accept either case, lets the
						// "WJ" comparison below also match "wj".
						carInformation = carInformation.toUpperCase();
						// 对字符串进行第一次判断是否为汉字，第二次是否为字母,第三次排除是否为特殊的字符和车牌号长度是否正确；
						if (firststring1 && secondstring2 && Laststring3
								&& carInformation.length() == 7) {
							// 对车牌号字符串进行大写转换
							carInformation = carInformation.toUpperCase();
							CheckMobileAndCarID check = new CheckMobileAndCarID(
									username, carInformation);
							// The dialog stays visible; CheckMobileAndCarID.onPostExecute decides
							// whether to dismiss it or continue to the code send.
							check.execute("");

						}
						else
						{
							//对普通的使馆和警车号进行校验
							//首先判断其是否为警车号还是普通车牌号
							//截取没有地域的车牌
							String checkstring = carInformation.substring(0,2);
							// Length above 3 keeps substring(4) valid; a four-character plate
							// gives an empty remainder and goes to the else-branch.
							if(checkstring.equals("WJ") && carInformation.length() > 3)
							{
								String Backstring=carInformation.substring(4);
								// Five characters after index 4 means nine in total, e.g. "WJ" +
								// two digits + five characters.
								if(Backstring.length()==5)
								{
									//对WJ之后的几个值进行判断是否为字母或者数字和中文。
									String Middlestring=carInformation.substring(2,4);
									// substring(2, 4) always has two characters here, so both must
									// be digits even though the pattern allows empty.
									boolean Middlestring1 = p_number.matcher(Middlestring).find();//是否为数字
									boolean backstring2 = p_other.matcher(Backstring).find();//是否为数字字符串或者中文字符串
									if(Middlestring1&&backstring2&&Backstring.length()==5)
									{
										//对车牌号字符串进行大写转换
										carInformation = carInformation.toUpperCase();
										CheckMobileAndCarID check = new CheckMobileAndCarID(
												username, carInformation);
										check.execute("");
										
									}
									
									else
									{
										Toast.makeText(Register.this,
												"请输入正确的车牌号", Toast.LENGTH_SHORT).show(); 
										dialog.dismissthedialog();
									}
								}
								else
								{
									// Otherwise expects "WJ", one CJK character and five more,
									// eight characters in total.
									String Middlestring=carInformation.substring(2,3);
									Backstring=carInformation.substring(3);
									//WJ警车适配
									boolean Middlestring1=p_hanzi.matcher(Middlestring).find();
									//判断其后的是否为数字或者字母
									boolean bac=p_other.matcher(Backstring).find();
									if(bac&&Middlestring1&&Backstring.length()==5)
									{
										//对车牌号字符串进行大写转换
										carInformation = carInformation.toUpperCase();
										CheckMobileAndCarID check = new CheckMobileAndCarID(
												username, carInformation);
										check.execute("");
										
									}
									else
									{
										Toast.makeText(Register.this,
												"请输入正确的车牌号", Toast.LENGTH_SHORT).show(); 
										dialog.dismissthedialog();
									}
									
								}
								
							}
							else
							{
								Toast.makeText(Register.this, "请输入正确的车牌号",
										Toast.LENGTH_SHORT).show();
								dialog.dismissthedialog();
							}
						
					}

				} else {
					Toast.makeText(Register.this, "请输入车牌号码",
							Toast.LENGTH_SHORT).show();
					dialog.dismissthedialog();
				}
			} else {
				// Reached when the phone field is non-empty but not exactly 11 digits.
				Toast.makeText(Register.this, "请输入正确的手机号",
						Toast.LENGTH_SHORT).show();
				dialog.dismissthedialog();
			}
			} else {
				Toast.makeText(Register.this, "请输入手机号",
						Toast.LENGTH_SHORT).show();
				dialog.dismissthedialog();
			}

			break;
		case R.id.returnback:
			// Closes the screen without sending any request.
			finish();
			break;
		}

	}

	/**
	 * 申请申请验证码。组合一次验证码进行发送。
	 */
	private void getphonecode(String phonenumber) {
		// Called only from CheckMobileAndCarID.onPostExecute, after the service has reported that
		// neither the phone nor the plate is registered.
		MyAsytask myasytask = new MyAsytask(phonenumber);
		myasytask.execute("");
	}

	/**
	 * 将输入框中的内容清空
	 */
	private void cancle() {
		phonenumber.setText("");
		password.setText("");
		carid.setText("");
	}

	/**
	 * 获取随机验证码
	 * 
	 * @return
	 */
	private static String getpasword() {
		// Returns one digit chosen uniformly by SecureRandom.nextInt(10); MyAsytask calls it four
		// times per code.
		String[] str = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
		SecureRandom random = new SecureRandom();
		int turn = random.nextInt(str.length);
		return str[turn];
	}

	/**
	 * 按照给定的url属性，模拟请求获取json数据
	 * 
	 * @param params
	 * @param url
	 * @return
	 */
	public static String doPost(List<NameValuePair> params, String url)
			throws Exception {
		// 请求方法参数采用UrlEncodedFormEntity类进行实例化，并进行ISO-8859-1编码
		HttpPost httpPost = new HttpPost(url);
		// The form body is encoded as ISO-8859-1, while a successful response is decoded as UTF-8.
		org.apache.http.HttpEntity entity = new UrlEncodedFormEntity(params,
				"ISO-8859-1");
		httpPost.setEntity(entity);
		HttpClient httpClient = new DefaultHttpClient();
		// 设置请求和传输超时
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
		HttpResponse httpResp;
		String result;
		try {

			httpResp = httpClient.execute(httpPost);
			// 判断是否请求成功
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				// 获取返回的数据
				result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
			} else {
				// Non-200 responses and exceptions both yield the same JSON shape with code "0"
				// instead of a thrown error, differing only in msg.
				result = "{\"code\":\"0\",\"msg\":\"请求数据失败\"}";
				Log.e("HttpPost", "HttpPost方式请求失败");
			}
		} catch (Exception e) {
			result = "{\"code\":\"0\",\"msg\":\"当前网络不稳定，请稍后重试。\"}";
		}

		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPush resume and pause calls are paired with the activity's own lifecycle callbacks.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	// 生成随机验证码并发送
	class MyAsytask extends AsyncTask<String, Void, String> {
		/**
		 * mobile comes from the constructor; string keeps the SOAP reply text and stays null if
		 * the call fails or returns nothing.
		 */
		private String mobile;
		private String string;

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismisses the dialog opened in onClick, whatever the outcome.
			dialog.dismissthedialog();
			// Null means the SOAP call threw or the envelope had no response.
			if (result == null) {
				Toast.makeText(Register.this, "发送失败，请重试", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent(Register.this, RegistPhone.class);
				// Extras are read from the input fields at completion time, with the plate
				// uppercased again to match the form that was checked.
				intent.putExtra("phonenumber", phonenumber.getText().toString());
				intent.putExtra("carid", carid.getText().toString()
						.toUpperCase());
				intent.putExtra("appends", appends.toString());
				startActivity(intent);
				// finish removes this screen, so going back from RegistPhone does not return to
				// it.
				finish();
			}
		}

		public MyAsytask(String phonenumber) {
			this.mobile = phonenumber;
		}

		@Override
		protected String doInBackground(String... params) {
			StringBuffer passyz = new StringBuffer();
			// Each pass appends one digit to the same buffer, so the digits 0, 7, 3, 3 give
			// "0733"; leading zeros are kept because it is a string.
			for (int i = 0; i < 4; i++) {
				String pas = getpasword();
				appends = passyz.append(pas);
			}
			String METHOD_NAME = "newMobileMessageSend";// 在WebService中找到要调用的方法
			String NAMESPACE = "http://service.example/";// 命名空间
			String URL = "http://api.example:8006/AppService/AppService.asmx";// 服务地址
			String SOAP_ACTION = "http://service.example/newMobileMessageSend";// operationName也就是
																				// 方法地址+方法名
			SoapObject soapObject = new SoapObject(NAMESPACE, METHOD_NAME);
			soapObject.addProperty("Mobile", mobile);
			soapObject.addProperty("SendContent",
					appends.toString());
			soapObject.addProperty("type", "11495");

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// Formats the request for a .NET ASMX endpoint; the same setup is repeated in
			// CheckMobileAndCarID.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut = soapObject;
			new MarshalBase64().register(envelope); // 在进行ws调用中如果需要发送byte[]类型的数据要加这句
			AndroidHttpTransport httpTranstation = new AndroidHttpTransport(URL);
			httpTranstation.debug = false;

			try {
				// Blocks on the worker thread until the reply is parsed into envelope.
				httpTranstation.call(SOAP_ACTION, envelope);
				if (envelope.getResponse() != null) {
					Object response = envelope.getResponse();
					string = response.toString();

				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}

			// Null when no reply was obtained, which onPostExecute reports as a send failure.
			return string;
		}

	}
	/**
	 * 判断手机号码和车牌号是否被注册
	 *
	 */
	class CheckMobileAndCarID extends AsyncTask<String, Void, String>
	{
		String phonenumber;
		String carids;
		private String string;
		/**
		 * Receives the phone number and the uppercased plate already checked in onClick.
		 */
		public CheckMobileAndCarID(String username,String carid)
		{
			this.phonenumber=username;
			this.carids=carid;
		}
		@Override
		protected String doInBackground(String... params) {
			String METHOD_NAME="checkMobileAndCarID";
			String NAMESPACE = "http://service.example/";// 命名空间
			String URL = "http://api.example:8006/AppService/AppService.asmx";// 服务地址
			String SOAP_ACTION = "http://service.example/checkMobileAndCarID";// operationName也就是
																				// 方法地址+方法名
			SoapObject soapObject = new SoapObject(NAMESPACE, METHOD_NAME);
			soapObject.addProperty("Mobile", phonenumber);
			soapObject.addProperty("CarID", carids);
			

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut = soapObject;
			new MarshalBase64().register(envelope); // 在进行ws调用中如果需要发送byte[]类型的数据要加这句
			AndroidHttpTransport httpTranstation = new AndroidHttpTransport(URL);
			// debug true makes the ksoap2 transport keep request and response dumps.
			httpTranstation.debug = true;

			try {
				httpTranstation.call(SOAP_ACTION, envelope);
				if (envelope.getResponse() != null) {
					Object response = envelope.getResponse();
					string = response.toString();

				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			// Null on exception or empty reply, mirroring MyAsytask.
			return string;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
				// 请求失败时没有返回值
				if(result==null)
				{
					dialog.dismissthedialog();
					Toast.makeText(Register.this, "发送失败，请重试", Toast.LENGTH_SHORT).show();
					return;
				}
				// The reply must be a number; going by the toasts, 1, 2 and 12 mean the phone, the
				// plate, or both are already registered.
				Integer results=Integer.valueOf(result);
				if(results==1)
				{
					dialog.dismissthedialog();
					Toast.makeText(Register.this, "该手机已被注册", Toast.LENGTH_SHORT).show();
				}
				else if(results==2)
				{
					dialog.dismissthedialog();
					Toast.makeText(Register.this, "该车牌已被注册", Toast.LENGTH_SHORT) .show();
				}
				else if(results==12)
				{
					dialog.dismissthedialog();
					Toast.makeText(Register.this, "该手机和车牌已被注册", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Any other code starts the code send; the dialog stays up until
					// MyAsytask.onPostExecute dismisses it.
					getphonecode(phonenumber);
				}
		}
		
	}
	
	

}
