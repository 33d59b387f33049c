/*
 * Logs in by mobile number against a SOAP service off the main thread, then decides where the app
 * goes next. doInBackground sends the phone, password and a freshly generated Uid, and parses the
 * first JSON record of the reply into fields. onPostExecute reads those fields on the UI thread:
 * for SetPassword or RegistPassword callers it opens MainTabActivity through Setintent, otherwise
 * it tells the Splash context it may continue.
 */
package com.zenvidor.analysis;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.example.bradaza.MainTabActivity;
import com.example.bradaza.RegistPassword;
import com.example.bradaza.Splash;
import com.zenvidor.model.UserInfo;
import com.welmerix.dataclass.DataofRandom;
import com.welmerix.dataclass.NowCarID;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 登陆验证用户名和密码是否正确
 */
public class LoginUser extends AsyncTask<String, Void, UserInfo> {
	private UserInfo userInfo;
	private Context context;
	private Intent intent;
	private String username;
	private String password;
	private String whitchactivity;
	private String appunitinfid;
	private String types = "GetInfoByTelphone";
	private String uidata;
	private String carid, phone;
	private String birthday;
	private String customerName;
	private String sex;

	/**
	 * string names the calling screen and must not be null; it also decides which type context is
	 * cast to later.
	 */
	public LoginUser(String usernames, String passwords, Context contexts,
			String string) {
		this.username = usernames;
		this.password = passwords;
		this.context = contexts;
		this.whitchactivity = string;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected UserInfo doInBackground(String... params) {

		DataofRandom datarandom = new DataofRandom();
		// The same Uid is sent with the login and later stored in the NowCarID singleton by
		// Setintent.
		uidata = datarandom.datarandom();

		// 根据接口WSDL配置相关参数
		String nameSpace = "http://zenvidor.com/";
		String methodName = "AppUserLoginByMobile_2015_03_02";
		SoapObject soapObject_unit = new SoapObject(nameSpace, methodName);
		soapObject_unit.addProperty("Telphone", username);
		soapObject_unit.addProperty("Pwd", password);
		soapObject_unit.addProperty("Uid", uidata);
		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelop.dotNet = true;
		envelop.setOutputSoapObject(soapObject_unit);
		envelop.bodyOut = soapObject_unit;
		envelop.dotNet = true;
		MarshalBase64 marshalBase64 = new MarshalBase64();
		marshalBase64.register(envelop);

		// 访问相关的wsdl
		String url = "http://service.example:8006/AppService/AppService.asmx";
		MyAndroidHttpTransport ht = new MyAndroidHttpTransport(url);
		try {
			ht.call(nameSpace + methodName, envelop);// 最主要的一步
			if (envelop.getResponse() != null) {
				SoapObject object = (SoapObject) envelop.getResponse();// 这是webservice给我们返回的内容。如果上面是正确的
				// The JSON array arrives as text under the property string, and only its first
				// element is read. An empty array or a missing key throws, the Throwable catch
				// swallows it, and the fields not yet read stay unset.
				String jsonresult = object.getProperty("string").toString();
				JSONArray jsonArray = new JSONArray(jsonresult);
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				appunitinfid = jsonObject.getString("AppUnitInfID");
				phone = jsonObject.getString("Mobile");
				carid = jsonObject.getString("carid");
				birthday = jsonObject.getString("Birthday");
				sex = jsonObject.getString("Sex");
				customerName = jsonObject.getString("CustomerName");
				this.userInfo = new UserInfo();

			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Throwable e1) {
			e1.printStackTrace();
		}

		// Null when the call fails, the reply is empty or parsing throws. onPostExecute judges
		// success by appunitinfid, not by this value.
		return this.userInfo;
	}

	@Override
	protected void onPostExecute(UserInfo result) {
		super.onPostExecute(result);

		// A missing or empty id is reported as a network problem, whatever the actual cause.
		if (appunitinfid == null || "".equals(appunitinfid)) {
			Toast.makeText(context, "请检查网络连接...", Toast.LENGTH_SHORT).show();
		}
		// For any other caller, context must be a Splash, and it is notified even when the login
		// failed.
		if (whitchactivity.equals("SetPassword")
				|| whitchactivity.equals("RegistPassword")) {
			if (appunitinfid != null && !"".equals(appunitinfid)) {
				Setintent();
			}
		} else {
			((Splash) context).notifiCansetIntent(true);
		}
	}

	/**
	 * Copies the login results into the MainTabActivity intent. userid and appunitInfID carry the
	 * same value, as do passwords and password. FLAG_ACTIVITY_CLEAR_TOP closes the activities
	 * above an existing MainTabActivity in the task.
	 */
	public void Setintent() {
		NowCarID getinstence = NowCarID.getinstence();
		getinstence.setUidata(uidata);
		this.intent = new Intent(this.context, MainTabActivity.class);

		this.intent.putExtra("carInfo", userInfo);
		this.intent.putExtra("userid", appunitinfid);
		this.intent.putExtra("types", types);
		this.intent.putExtra("passwords", password);
		this.intent.putExtra("usernames", username);		
		this.intent.putExtra("phone", phone);
		this.intent.putExtra("appunitInfID", appunitinfid);
		this.intent.putExtra("carid", carid);
		this.intent.putExtra("password", password);
		this.intent.putExtra("birthday", birthday);
		this.intent.putExtra("sex", sex);
		this.intent.putExtra("customername", customerName);
		this.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.context.startActivity(intent);
		// The calling screen is closed only for RegistPassword and Splash, and each requires
		// context to be that type.
		if (whitchactivity.equals("RegistPassword")) {
			((RegistPassword) context).finish();
		}
		if (whitchactivity.equals("Splash")) {
			((Splash) context).finish();
		}
	}

}
