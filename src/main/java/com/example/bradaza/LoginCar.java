/*
 * Runs the login screen: the user enters a phone number or car ID and a password, and a background
 * thread sends them to a SOAP web service. myTextWatcher decides from the typed text which service
 * method to call and fills the password saved for that name. onClick, or onCreate when auto-login
 * was saved earlier, posts a runnable that shows a progress dialog and starts
 * WebServiceLoginByCar. That worker either opens MainTabActivity and finishes this screen, or
 * sends codes 1–3 to the current handler, which dismisses the dialog and shows a toast. Saved
 * passwords and auto-login flags live in one private SharedPreferences file.
 */
package com.example.bradaza;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenvidor.analysis.HasActivity;
import com.zenvidor.analysis.progressDialogs;
import com.zenvidor.model.UserInfo;
import com.welmerix.dataclass.DataofRandom;
import com.welmerix.dataclass.NowCarID;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class LoginCar extends Activity implements View.OnClickListener {
	AutoCompleteTextView et_number;
	EditText et_password;
	Button bt_login, bt_register;
	SharedPreferences sp;
	String userName;
	String passWord;
	/**
	 * The namespace names the request SoapObject and, joined with the method name, forms the SOAP
	 * action sent in the call.
	 */
	private static final String serviceNameSpace = "http://zenvidor.com/"; // 命名空间
	private static final String serviceURL = "http://www.service.example:8006/AppService/AppService.asmx"; // 接口地址
	// 登入所用的接口方法名
	String soapMethod;
	// 用户手机号登入
	private static final String GetInfoByTelphone = "AppUserLoginByMobile_2015_03_02";
	// 用户车牌号登入
	private static final String GetInfoByCarID = "AppUserLoginByCarID_2015_03_02";
	CheckBox cb_savePW, cb_autoLogin;
	private static final String fileName = "saveNameAndPassword";
	private String uidata;
	private Button forgetpassword;
	private Intent intent;
	private String usernames;
    private ListView listview;
    Spinner spinner;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		// sp must be assigned before findView, because setting the number field in findView fires
		// myTextWatcher, which reads sp.
		sp = this.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
		findView();
		
		DataofRandom datarandom = new DataofRandom();
		// Made once per activity instance; the worker sends it as the Uid property, and after a
		// successful login it is stored in NowCarID.
		uidata = datarandom.datarandom();
		
		userName = sp.getString("username", "");
		// Passwords are stored under the user name itself, so for saved username "13812345678" the
		// password is read from key "13812345678".
		passWord = sp.getString(userName, "");
		soapMethod = sp.getString("soapMethod", "");
		// sp中是否存了自动登录标签
		if (sp.getBoolean("@AUTO_ISCHECK", false)) {
			// Message codes: 1 means the phone login was rejected, 2 means the car ID login was
			// rejected, 3 means a network, SOAP or JSON failure or an empty response.
			handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {

					case 1:
						// dialog is never null here, because the runnable assigns it before it
						// starts the thread that sends these messages.
						dialog.dismissthedialog();
						Toast.makeText(LoginCar.this, "手机号或密码不正确,请重新输入或注册账户", Toast.LENGTH_LONG)
								.show();
						cb_savePW.setChecked(true);
			        	 et_number.setThreshold(0);
						break;
					case 2:
						dialog.dismissthedialog();
						Toast.makeText(LoginCar.this, "车牌号或密码不正确，请重新输入或注册账户", Toast.LENGTH_LONG)
								.show();
						cb_savePW.setChecked(true);
			        	 et_number.setThreshold(0);
						break;
					case 3:
						dialog.dismissthedialog();
						Toast.makeText(LoginCar.this, "网络连接异常，请稍后重试！", Toast.LENGTH_LONG).show();
						break;
					}
				}

			};

			r = new Runnable() {

				@Override
				public void run() {
					dialog = new progressDialogs(LoginCar.this, "请稍等...");
					dialog.progressbarLogin();
					WebServiceLoginByCar wsu = new WebServiceLoginByCar(
							userName, passWord, soapMethod);
					thread = new Thread(wsu);
					thread.start();
				}
			};
			// Posting, instead of running directly, lets the dialog and the thread start after
			// onCreate returns, from the main message queue.
			handler.post(r);
		}else{
			cb_savePW.setChecked(true);
        	 et_number.setThreshold(0);
		}

	}

	/******* 得到组件 *******/
	public void findView() {

		// 用户名输入框
		et_number = (AutoCompleteTextView) findViewById(R.id.et_number);
		et_number.addTextChangedListener(new myTextWatcher());
		et_number.setOnClickListener(this);
		// 密码输入框
		et_password = (EditText) findViewById(R.id.et_password);
		et_password.setOnClickListener(this);
		// 登入按钮
		bt_login = (Button) findViewById(R.id.btn_login);
		bt_register = (Button) findViewById(R.id.zhuce);
		bt_login.setOnClickListener(this);
		bt_register.setOnClickListener(this);
		// 记住密码复选框
		cb_savePW = (CheckBox) findViewById(R.id.cb_savePW);
		forgetpassword = (Button)findViewById(R.id.forgetpassword);
		forgetpassword.setOnClickListener(this);
		// 自动登入复选框
		cb_autoLogin = (CheckBox) findViewById(R.id.cb_autoLogin);
		Intent intent = getIntent();
		String number = intent.getStringExtra("number");
		String phonenumber = intent.getStringExtra("phonenumber");
		String pass = intent.getStringExtra("pass");
		// Only the extra "number" equal to "1" prefills the fields; a missing extra or any other
		// value leaves them empty.
		if(!"".equals(number) && number != null){
			if(number.equals("1")){
				et_number.setText(phonenumber);
				// The password must be set after the number: setting the number fires
				// afterTextChanged, which replaces the password with the stored one, often "".
				et_password.setText(pass);
			}
		}
	}

	private String loginTag;
	Thread thread;

	@Override
	public void onClick(View v) {
		// Both fields are read again on every click, so the values saved and sent are the ones on
		// screen now.
		userName = et_number.getText().toString();
		passWord = et_password.getText().toString();

		switch (v.getId()) {

		case R.id.btn_login:
			
			// 先将键盘关闭 以便展示progressDialog动画
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Service.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			
			/** 车牌号手机号是否为空判断 */
			if (userName.equals("")) {
				et_number.setError("请输入车牌号/手机号登入");

				break;
			} else {
				// 判断输入的是车牌号还是手机号
				if (loginTag.equals("mobilephone")) {
					// 11 digits starting with 13x, 15 followed by any digit except 4, or
					// 180/185–189; "13812345678" matches, "15412345678" and "1381234567" do not.
					Pattern p = Pattern
							.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
					// 用userName作为验证的字符串
					Matcher m = p.matcher(userName);
					// 不匹配时提示
					if (!m.matches()) {
						et_number.setError("请输入正确的手机号登入");
					}
				}

			}
			/**** 密码是否为空判断 ****/
			if (passWord.equals("")) {
				et_password.setError("密码不能为空");

			} else {

				if (cb_savePW.isChecked()) {

					SharedPreferences.Editor editor = sp.edit();

					// Storing the password under the user name lets afterTextChanged fill it back
					// in when that name is typed again.
					editor.putString((userName), passWord);

					// This flag is keyed per user; onCreate checks only the plain "@AUTO_ISCHECK"
					// key written below.
					editor.putBoolean("@AUTO_ISCHECK" + userName,
							true).commit();

				}

				/** 手机和密码全不为空 判断是否需要自动登录 */
				if (cb_autoLogin.isChecked()) {

					// Saves everything onCreate needs to repeat this login without input on the
					// next start: name, password, service method and the flag.
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("username", userName);
					editor.putString((userName), passWord);
					editor.putString("soapMethod", soapMethod);
					editor.putBoolean("@AUTO_ISCHECK", true)
							.commit();

				}

				// A new handler is built on each click; the worker reads the handler field only
				// when it reports, so its messages go to the newest handler.
				handler = new Handler() {
					public void handleMessage(Message msg) {
						switch (msg.what) {

						case 1:
							dialog.dismissthedialog();
							Toast.makeText(LoginCar.this, "手机号或密码不正确",
									Toast.LENGTH_LONG).show();
							break;
						case 2:
							dialog.dismissthedialog();
							Toast.makeText(LoginCar.this, "车牌号或密码不正确",
									Toast.LENGTH_LONG).show();
							break;
						case 3:
							dialog.dismissthedialog();
							Toast.makeText(LoginCar.this, "网络连接异常，请稍后重试！",
									Toast.LENGTH_LONG).show();
							break;
						}
					}

				};

				// Same sequence as the auto-login runnable: show the dialog on the main thread,
				// then call the service off it.
				handler.post(new Runnable() {

					@Override
					public void run() {
						dialog = new progressDialogs(LoginCar.this, "请稍等...");
						dialog.progressbarLogin();
						WebServiceLoginByCar wsu = new WebServiceLoginByCar(
								userName, passWord, soapMethod);
						thread = new Thread(wsu);
						thread.start();
					}
				});
			}

			break;
		// 注册界面
		case R.id.zhuce:
			Intent registerIntent = new Intent(LoginCar.this,Register.class);
			startActivity(registerIntent);
			break;
		// 忘记密码界面
		case R.id.forgetpassword:
			Intent forgetIntent = new Intent(LoginCar.this, ForgetPassword.class);
			startActivity(forgetIntent);
			break;
		}
		

	}

	progressDialogs dialog;
	Handler handler;
	Runnable r;
	private boolean isFirst = true;

	/**
	 * Worker run on its own Thread: calls the login method given in the constructor and reports
	 * back through LoginCar's handler or by starting MainTabActivity.
	 */
	class WebServiceLoginByCar implements Runnable {

		private String customerName;
		private String sex;
		private String birthday;
		String userName;
		String passWord;
		String method;

		public WebServiceLoginByCar(String username, String password,
				String method) {

			this.userName = username;
			this.passWord = password;
			this.method = method;

		}

		@Override
		public void run() {

			// types, passwords and usernames stay null unless method equals one of the two login
			// constants, and they are passed on to MainTabActivity.
			String types = null;// 判断是手机登录还是车牌号登录
			String passwords = null;
			String usernames = null;

			SoapObject soapObject = new SoapObject(serviceNameSpace, method);
			if (method.equals(GetInfoByTelphone)) {
				types = "GetInfoByTelphone";
				passwords = passWord;
				usernames = userName;
				soapObject.addProperty("Pwd", passWord);
				soapObject.addProperty("Telphone", userName);
			}
			if (method.equals(GetInfoByCarID)) {
				types = "GetInfoByCarID";
				passwords = passWord;
				usernames = userName;
				soapObject.addProperty("Pwd", passWord);
				soapObject.addProperty("CarID", userName);
			}
			// Uid is added for every method, even when neither credential branch matched.
			soapObject.addProperty("Uid", uidata);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// The dotNet flag makes ksoap2 encode the request in the form an .asmx service
			// expects.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);

			envelope.bodyOut = soapObject;

			envelope.dotNet = true;

			// Registering MarshalBase64 lets byte-array properties be sent as base64.
			new MarshalBase64().register(envelope);

			AndroidHttpTransport httpTranstation = new AndroidHttpTransport(
					serviceURL);

			httpTranstation.debug = true;

			try {

				// Blocking HTTP call; it runs on this worker because Android does not allow
				// network access on the main thread.
				httpTranstation.call(serviceNameSpace + method, envelope);

				if (envelope.getResponse() != null) {

					SoapObject result = (SoapObject) envelope.getResponse();

					if (result != null) {
						// The "string" property holds JSON array text; "[]" means the credentials
						// matched no user.
						String string = result.getProperty("string")
								.toString();
						if (!string.equals("[]")) {// 判断车牌号/手机号密码是否正确

							// 解析用户对象
							JSONArray jsonArray = new JSONArray(string);
							// Only the first user in the array is used; a missing key such as
							// "carid" throws JSONException, which is reported as code 3.
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							String appunitinfid = jsonObject.getString("AppUnitInfID");
							String phone = jsonObject.getString("Mobile");
							String carid = jsonObject.getString("carid");
							birthday = jsonObject.getString("Birthday");
							sex = jsonObject.getString("Sex");
							customerName = jsonObject.getString("CustomerName");

							UserInfo userInfo = new UserInfo();
							HasActivity instance = HasActivity.getInstance();
							instance.setIsfirst(true);

							intent = new Intent(LoginCar.this,MainTabActivity.class);
							// 序列、传用户Id
							intent.putExtra("carInfo", userInfo);
							intent.putExtra("userid", appunitinfid);
							intent.putExtra("types", types);
							intent.putExtra("passwords", passwords);
							intent.putExtra("usernames", usernames);
							intent.putExtra("phone", phone);
							intent.putExtra("appunitInfID", appunitinfid);
							intent.putExtra("carid", carid);
							intent.putExtra("password", passWord);
							intent.putExtra("birthday", birthday);
							intent.putExtra("sex", sex);
							intent.putExtra("customername", customerName);
							// 清除栈中位于其上的Activity
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);

							NowCarID getinstence = NowCarID.getinstence();
							getinstence.setUidata(uidata);
							
							// Finishing removes the login screen, so Back from MainTabActivity
							// does not return to it.
							LoginCar.this.finish();

						} else {

							// The code follows the method used, so the toast names a phone number
							// (1) or a car ID (2).
							if (method.equals(GetInfoByTelphone)) {

								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							}
                            if(method.equals(GetInfoByCarID)){
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
							}
						}

					} else {
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
				}
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			}

		}

	}

	
	protected void onResume() {
		super.onResume();
		// Forwards the resume to JPushInterface so the push SDK can track this activity; onPause
		// below does the same on pause.
		JPushInterface.onResume(LoginCar.this);
	}

	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(LoginCar.this);
	}

	/**
	 * Keeps loginTag and soapMethod in step with the typed name, and rebuilds the suggestion list
	 * on each change.
	 */
	class myTextWatcher implements TextWatcher {

		// 文件输入框内容改变后 回调的方法
		@Override
		public void afterTextChanged(Editable s) {

			// Fills in the password stored under the typed name, or clears the field when none is
			// stored.
			et_password.setText(sp.getString(et_number.getText().toString(), ""));
			
			usernames = et_number.getText().toString();
			// Matches all-digit text with at least one nonzero digit: "13812345678" selects the
			// phone method; "A12345", "000" and "" select the car ID method.
			Pattern p = Pattern.compile("^[0-9]*[1-9][0-9]*$");
			Matcher m = p.matcher(usernames);
			if (!m.matches()) 
			{
				loginTag = "car";
				soapMethod = GetInfoByCarID; // 方法名
			}else
			{
				loginTag = "mobilephone";
				soapMethod = GetInfoByTelphone; // 方法名
			}
		}

		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// 输入框内容改变后，回调的方法
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every key in the preferences file becomes a suggestion, including the fixed keys
			// this class writes besides user names.
			String[] ss = new String [sp.getAll().size()];
			String [] allUserName = sp.getAll().keySet().toArray(ss);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(LoginCar.this, android.R.layout.simple_dropdown_item_1line,allUserName);
			et_number.setAdapter(adapter);
			
			
		}
	}
}
