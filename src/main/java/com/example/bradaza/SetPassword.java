/*
 * Sets a new password for the phone number passed in the intent. Submit checks both fields, then
 * SetPasswordByMobile sends the number and password to the setPasswordByMobile SOAP call off the
 * main thread. A positive reply logs in with the new password through LoginUser and closes the
 * page.
 */
package com.example.bradaza;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvidor.analysis.LoginUser;

import java.io.IOException;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class SetPassword extends Activity implements OnClickListener {
	private EditText forget_firstpassword;
	private EditText forget_surepassword;
	private String phonenumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set_password);
		phonenumber = getIntent().getStringExtra("phonenumber");
		forget_firstpassword = (EditText) findViewById(R.id.forget_firstpassword);
		forget_surepassword = (EditText) findViewById(R.id.forget_surepassword);
		findViewById(R.id.forget_suretocommit).setOnClickListener(this);
		findViewById(R.id.return_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_suretocommit:
			Submit();
			break;
		case R.id.return_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void Submit() {
		String passwords = forget_firstpassword.getText().toString();
		String surepasswords = forget_surepassword.getText().toString();
		// The checks run in order and stop at the first failure: empty password, any whitespace
		// anywhere (so "ab c" is refused), empty confirmation, then a mismatch.
		if ("".equals(passwords)) {
			forget_firstpassword.setError(Html.fromHtml("<font color='blue'>请输入密码</font>"));
		} else if (Pattern.compile("\\s").matcher(passwords).find()) {
			Toast.makeText(this, "密码不能为空格", Toast.LENGTH_SHORT).show();
		} else if ("".equals(surepasswords)) {
			forget_surepassword.setError(Html.fromHtml("<font color='blue'>请输入确认密码</font>"));
		} else if (!passwords.equals(surepasswords)) {
			Toast.makeText(this, "确认密码不相同", Toast.LENGTH_SHORT).show();
		} else {
			new SetPasswordByMobile(passwords).execute("");
		}
	}

	class SetPasswordByMobile extends AsyncTask<String, Void, String> {
		private String password;
		private String result;

		public SetPasswordByMobile(String password) {
			this.password = password;
		}

		@Override
		protected String doInBackground(String... params) {
			SoapObject soapObject = new SoapObject("http://ns.example/", "setPasswordByMobile");
			soapObject.addProperty("Mobile", phonenumber);
			soapObject.addProperty("Password", password);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// dotNet makes ksoap2 encode the request the way an ASP.NET service expects.
			// MarshalBase64 lets byte arrays travel as Base64.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut = soapObject;
			new MarshalBase64().register(envelope);
			AndroidHttpTransport httpTranstation = new AndroidHttpTransport(
					"http://www.app.example:8006/AppService/AppService.asmx");
			try {
				httpTranstation.call("http://ns.example/setPasswordByMobile", envelope);
				// result stays null when the call throws or returns no response, and onPostExecute
				// reports that as a network problem.
				if (envelope.getResponse() != null) {
					result = envelope.getResponse().toString();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A positive number means the password was changed. Zero or below is read as the
			// number not being registered.
			if (result == null) {
				Toast.makeText(SetPassword.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
			} else if (Integer.valueOf(result) > 0) {
				Toast.makeText(SetPassword.this, "密码修改成功", Toast.LENGTH_SHORT).show();
				// The login starts before finish, using the new password and this activity as
				// context.
				new LoginUser(phonenumber, password, SetPassword.this, "SetPassword").execute("");
				finish();
			} else {
				Toast.makeText(SetPassword.this, "该手机未注册，请先注册", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
