/*
 * Collects and confirms a password for a new account, then registers it through a SOAP call and
 * logs the user in when registration succeeds. onCreate stores the phone number, car id and code
 * passed by the previous screen. Submit checks the two password inputs on the UI thread and starts
 * RegistMethod, which sends the car id, phone number and password to CustomerAdd in the
 * background. onPostExecute turns the reply code into a message and, for the success code only,
 * hands the same phone number and password to LoginUser.
 */
package com.example.bradaza;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvidor.analysis.LoginUser;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class RegistPassword extends Activity implements  OnClickListener{

	private EditText password ;
	private EditText surepassword;
	private Button submit;
	/**
	 * Read from the launching intent in onCreate, so it is null when that extra is absent.
	 */
	private String phonenumber;
	private String carid;
	private String surecode;
	private ImageView returnback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regist_password);
		Intent intent = getIntent();
		phonenumber = intent.getStringExtra("phonenumber");
		carid = intent.getStringExtra("carid");
		surecode = intent.getStringExtra("surecode");
		FindView();
	}
	private void FindView() {
		password = (EditText) findViewById(R.id.password);
		surepassword = (EditText)findViewById(R.id.surepassword);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		returnback = (ImageView) findViewById(R.id.returnback);
		returnback.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			Submit();
			break;
		case R.id.returnback:
			finish();
			break;
		default:
			break;
		}
	}
	private void Submit() {
		String passwords = password.getText().toString();
		String surepasswords = surepassword.getText().toString();
		// An empty password only marks the field with an error and stops here, so no request is
		// sent.
		if("".equals(passwords)||passwords.equals("")){
			Spanned html1 = Html.fromHtml("<font color='blue'>"+"请输入密码"+"</font>");
			   password.setError(html1);
			           
		}else{
			// \\s matches any whitespace character, so find() rejects a password that contains a
			// space, tab or newline anywhere, not only one made of spaces.
			Pattern p = Pattern.compile("\\s");
			Matcher matcher = p.matcher(passwords);
			boolean find = matcher.find();
			if(find) {
				Toast.makeText(RegistPassword.this , "密码不能为空格", Toast.LENGTH_SHORT).show();
			}else {
				// After this error is shown the match check below still runs; with a non-empty
				// password the two inputs differ, so the mismatch toast follows.
				if("".equals(surepasswords)||surepasswords.equals("")){
					Spanned html1 = Html.fromHtml("<font color='blue'>"+"请输入确认密码"+"</font>");
					surepassword.setError(html1);
				}
				// Only equal inputs reach the server, and the confirmed value is the one sent.
				if(passwords.equals(surepasswords)){
					RegistMethod regist  =  new RegistMethod(surepasswords);
					regist.execute("http://api.example:8006/AppService/AppService.asmx");
				}else{
					Toast.makeText(RegistPassword.this , "确认密码不相同",Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	/**
	 * Runs the registration call off the UI thread and returns the reply code text, or null when
	 * the call fails or gives no response.
	 */
	class RegistMethod extends AsyncTask<String, Void, String>{

		/**
		 * Stays null unless a non-empty response body is parsed.
		 */
		private String temp;
		private String surepasswords;

		public RegistMethod(String surepasswords) {
			this.surepasswords =surepasswords;
		}

		@Override
		protected String doInBackground(String... params) {
			 String NAMESPACE="http://ns.example/";        //定义命名空间
		        String  METHOD_NAME="CustomerAdd";   //Web Service 方法名
		        SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME); 
		        
		        rpc.addProperty("UserNameCarID", carid);
		        rpc.addProperty("UserNameMoblie", phonenumber);
		        rpc.addProperty("Password", surepasswords);
		        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);  
		        // Makes ksoap2 encode parameters in the form ASP.NET web services expect.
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
		                  
		                String body = envelope.bodyIn.toString();  
		                
		                if (body != null && body.length() > 0) {  
		                    // Takes the code from the response's string form: for a body like
		                    // X{R=0; } the slice from the first '=' up to, but not including, the
		                    // first ';' is "=0", which keeps the leading '=' that onPostExecute
		                    // compares against.
		                    int start = body.indexOf("=");  
		                    int end = body.indexOf(";");  
		                     temp = body.substring(start,end);                    
		                }  
		            }  
		        }catch (IOException e) {
		            e.printStackTrace();
		        } catch (XmlPullParserException e) {
		            e.printStackTrace();
		        }
		        return temp;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
				// Compared with the '=' left by the substring; any other value, including null,
				// produces no message.
				if("=0".equals(result)){
					Toast.makeText(RegistPassword.this , "恭喜您，注册成功" ,Toast.LENGTH_SHORT).show();
					// Logs in with the phone number and the password just registered, passing this
					// screen's name as the last argument.
					LoginUser loginuser = new LoginUser(phonenumber , surepasswords , RegistPassword.this ,"RegistPassword");
					loginuser.execute("");
				}else if("=-1".equals(result)){
					Toast.makeText(RegistPassword.this, "对不起，注册失败",  Toast.LENGTH_SHORT).show();
				}else if ("=-2".equals(result)){
					// Both -2 and -3 report that the phone number is already registered; -3 uses a
					// short toast.
					Toast.makeText(RegistPassword.this, "对不起，注册失败！您的手机号已经被注册，如果此手机号是您本人的，请联系客服",  Toast.LENGTH_LONG).show();
				}else if("=-3".equals(result)){
					Toast.makeText(RegistPassword.this, "对不起，注册失败！您的手机号已经被注册，如果该手机号是您本人的，请联系客服", Toast.LENGTH_SHORT).show();
				}
		}
	}
}
