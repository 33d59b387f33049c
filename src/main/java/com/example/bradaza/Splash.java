/*
 * Runs the start-up screen and decides where to go next. On the first launch it reports the
 * device's IMSI to the web service in the background. If a phone number is saved, it starts
 * LoginUser and leaves navigation to that task, which reaches back through notifiCansetIntent.
 * Otherwise it picks the user guide on first launch or the main tab on later launches, and opens
 * it after a two-second delay.
 */
package com.example.bradaza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.zenvidor.analysis.LoginUser;
import com.zenvidor.analysis.MyAndroidHttpTransport;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class Splash extends Activity {
	private LoginUser login;

	private String usernames;
	private String passwords;
	private Intent intenttouse;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		SharedPreferences sp = getSharedPreferences("touserid", MODE_PRIVATE);
		usernames = sp.getString("phonenumber", "");
		passwords = sp.getString("password", "");
		// 判断是否是第一次开启引导页
		SharedPreferences sps = getSharedPreferences("isfisttimeopen", MODE_PRIVATE);
		// isopen is read once and captured by the delayed Runnable. So the true written below does
		// not change where this launch goes, and the first run still reaches the user guide.
		boolean isopen = sps.getBoolean("isopen", false);
		/**
		 * 
		 * 没开启过就调用异步任务上传imsi号到后台
		 */
		if (!isopen) {
			String imsi = getImsi(this);
			SaveUseCount saveuser = new SaveUseCount(imsi);
			saveuser.execute("");
		}

		// The first-launch flag is written only on the path with no saved phone number.
		if (!usernames.equals("")) {
			login = new LoginUser(usernames, passwords, this, "Splash");
			login.execute("");
		} else {
			if (!isopen) {
				SharedPreferences.Editor edit = sps.edit();
				edit.putBoolean("isopen", true);
				edit.commit();
				intenttouse = new Intent(this, UserguideActivity.class);
			} else {
				intent = new Intent(this, MainTabActivity.class);
			}

		}
		Handler handler = new Handler();
		// Fires after 2000 ms and navigates only when no phone number is saved; when one is saved,
		// this Runnable does nothing.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (usernames.equals("")) {

					/**
					 * 先判断是否已经开启过应用，开启过的话，就进入主界面，
					 * 没有开启过就进入用户引导页
					 */
					if (!isopen) {
						startActivity(intenttouse);
						finish();
					} else {
						startActivity(intent);
						finish();
					}
				}

			}
		}, 2000);
	}

	/**
	 * Forwards to login.Setintent only when the flag is true and a phone number was saved, which
	 * is exactly when onCreate created login.
	 */
	public void notifiCansetIntent(boolean canintent) {
		if (canintent && !usernames.equals("")) {
			login.Setintent();
		}
	}

	class SaveUseCount extends AsyncTask<String, Void, String> {
		String imsis;

		public SaveUseCount(String imsi) {
			imsis = imsi;
		}

		/**
		 * Always returns null and defines no onPostExecute, so a failed upload is only printed.
		 */
		@Override
		protected String doInBackground(String... params) {
			SoapObject soapObject = new SoapObject("http://service.example/",
					"saveUseCount");
			// 设备imsi号
			soapObject.addProperty("EqNo", imsis);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut = soapObject;
			envelope.dotNet = true;
			new MarshalBase64().register(envelope);
			MyAndroidHttpTransport httpTransport = new MyAndroidHttpTransport(
					"http://www.host.example:8006/AppService/AppService.asmx");
			try {
				httpTransport.call("http://service.example/saveUseCount",
						envelope);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		// Reports the pause before super.onPause, the reverse of onResume, where the push library
		// is told after super.onResume.
		JPushInterface.onPause(this);
		super.onPause();
	}

	/**
	 * 获取imsi唯一标志
	 */
	public static String getImsi(Context mContext) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String _imsi = mTelephonyMgr.getSubscriberId();
		// A null or empty subscriber id is replaced with the placeholder "未知", so the upload
		// always sends some value.
		if (_imsi == null || _imsi.equals("")) {
			_imsi = "未知";
		}
		return _imsi;
	}
}
