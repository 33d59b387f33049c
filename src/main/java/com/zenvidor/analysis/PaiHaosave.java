/*
 * Adds the current car to a unit's wash queue over SOAP on a background thread, then shows a
 * result dialog. doInBackground collects the stored phone number, car id and car info id, keeps
 * the reply string in a field, and passes the company name through to onPostExecute. onPostExecute
 * shows a failure text, a fixed notification text, or hands the reply to Getmsg. Getmsg parses the
 * reply, refreshes the calling screen or sends a broadcast, and picks the wait message using the
 * same station arithmetic as PaiHaoinfo.
 */
package com.zenvidor.analysis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.example.bradaza.R;
import com.example.bradaza.VipMessage;
import com.welmerix.dataclass.NowCarID;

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

//异步请求将用户加入到洗车排号
public class PaiHaosave  extends  AsyncTask<String, Void, String> {
	private progressDialogs dialogss;
	/**
	 * Compared to a fixed text in onPostExecute; any other value sends the reply through Getmsg.
	 */
	private String havanum;
	Context context;
	/**
	 * Decides in Getmsg whether context is cast to VipMessage or a broadcast is sent; it may equal
	 * "VipMessage" only when context really is that activity, or the cast throws.
	 */
	private String whichclass;
	private String carnum;
	private String yujitime;
	private String operaterdt;
	private String washtimesum;
	private String waitWashCar;
	String unitid;
	private String message;
	private AlertDialog dialogs;
	/**
	 * Raw reply text; it stays null when the call throws or returns nothing.
	 */
	private String string;
	private String gongwei;
	private int shigonging;
	private int yuyuenum;
	public PaiHaosave(String unitids,Context context,String whichclass,String havanums,progressDialogs dialog,int countgetpaihao, String msggongwei, int msggonging){
		this.unitid=unitids;
		this.context=context;
		this.whichclass=whichclass;
		this.havanum=havanums;
		this.dialogss=dialog;
		this.yuyuenum=countgetpaihao;
		this.gongwei=msggongwei;
		this.shigonging=msggonging;
	}
	@Override
	protected String doInBackground(String... companynames) {
		// An empty string is sent as mobile when no number has been stored under this key.
		SharedPreferences readpuseridmsg = context.getSharedPreferences("touserid", Context.MODE_PRIVATE);
		String userid = readpuseridmsg.getString("phonenumber", "");
		NowCarID nowCarID=NowCarID.getinstence();
		carnum=nowCarID.getCarid();
		String carinfor=nowCarID.getCarinforid();
		String URL = "http://www.washqueue.example:8006/AppService/AppService.asmx";
		String mNamespace = "http://washqueue.example/";
		String mMethodName ="PaiHaoSaveNew";
		String mUrl = "http://washqueue.example/"+mMethodName;
		SoapObject rpc = new SoapObject(mNamespace, mMethodName);
		rpc.addProperty("UnitID", unitid);
		rpc.addProperty("CarInfoId",carinfor);
		rpc.addProperty("mobile", userid);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);	
		envelope.dotNet=true;
		envelope.setOutputSoapObject(rpc);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		MarshalBase64 marshal = new MarshalBase64();
		marshal.register(envelope);
		AndroidHttpTransport httpTranstation = new AndroidHttpTransport(URL);	
		httpTranstation.debug = true;
		try {
			httpTranstation.call(mUrl, envelope);
			if(envelope.getResponse()!=null)
			{
				SoapObject result =(SoapObject) envelope.getResponse();
				string= result.getProperty("string").toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} 
		// The company name passed to execute comes back as result and fills the company name view.
		return companynames[0];
	}
	//请求完成后执行
	@Override
	protected void onPostExecute(final String result) {
		super.onPostExecute(result);
		if(dialogss!=null){
			dialogss.dismissthedialog();
		}
		//对话框
		dialogs = new AlertDialog.Builder(context).create();
		dialogs.show();
		SimpleDateFormat format = new SimpleDateFormat("hh:MM:ss");// 设置日期格式
		java.util.Date now = new Date(System.currentTimeMillis());
		format.format(now);
		Window window = dialogs.getWindow();
		window.setContentView(R.layout.canwash);
		TextView content=(TextView) window.findViewById(R.id.content);
		TextView success=(TextView) window.findViewById(R.id.success);
		TextView companyname=(TextView) window.findViewById(R.id.companyname);
		TextView newtimes=(TextView) window.findViewById(R.id.newtimes);
		TextView textname=(TextView) window.findViewById(R.id.textname);
		TextView ok=(TextView) window.findViewById(R.id.OK);
		companyname.setText(result);
		textname.setText(carnum);

		// A missing reply shows the failure text and hides the success view.
		if(string==null||"".equals(string)||string.equals("")){content.setText("排号失败");success.setVisibility(View.GONE);}
		else{
			if(havanum.equals("有号通知操作")){success.setText("操作成功，当有空号时系统会发送通知给您，请注意查收！");}
			else{
				//1、json字符串处理,2对消息内容重新设置
				Getmsg(string, content, success, newtimes, textname, ok);
			}

		}
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogs.dismiss();
			}
		});
	}
	

	private void Getmsg(String strings,TextView content, TextView success, TextView newtimes, TextView textname, TextView ok) {
		try {
			// The reply here is a single JSON object, not an array; if any key is missing, the
			// failure text is shown and the method returns before message is read.
			JSONObject jsonobject=new JSONObject(strings);
			yujitime=jsonobject.getString("yujitime");
			operaterdt=jsonobject.getString("Operaterdt");
			washtimesum=jsonobject.getString("washtimesum");
			waitWashCar=jsonobject.getString("waitWashCar");
			message=jsonobject.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
			content.setText("排号失败");success.setVisibility(View.GONE);
			return;
		}
		if(message.equals("成功")){
			if(whichclass.equals("VipMessage")){
				VipMessage vipMessage=(VipMessage)context;
				vipMessage.getnewdata();
			}
			else{
				Intent intents = new Intent();
				// Receivers registered for this action can refresh after a successful queue entry.
				intents.setAction("cn.abel.action.broadcast");
				intents.putExtra("author", "排号通知操作成功");
				context.sendBroadcast(intents);
			}
			// Drops the first ten characters of values longer than ten, so only the remainder is
			// shown.
			if(operaterdt.length()>10){operaterdt=operaterdt.substring(10);}
			newtimes.setText(operaterdt);
			// Same branches as PaiHaoinfo: with gongwei "4" and shigonging 3, shengyugongwei is 1.
			// yuyuenum 0 gives -1 and the immediate text; 2 gives 1 and the next-round text; 5
			// gives 4, which is not below 4, so waitWashCar and washtimesum are shown.
			int shigonggongwei=Integer.valueOf(gongwei);
			int shengyugongwei=shigonggongwei-shigonging;
			if(shigonging==shigonggongwei){
				if(yuyuenum<shigonggongwei){
					content.setText("下一轮即将为您的车施工，请尽快到店！（30分钟到店有效）"+"\n注:施工工位:"+gongwei+"  您前面等待:"+waitWashCar);
				}
				else{
					content.setText("您前面有"+waitWashCar+"辆正在等待施工，预计等候"+washtimesum+"分钟。请合理安排到店时间。"+"\n注:施工工位"+gongwei);
				}
			}
			else{
				if(yuyuenum<=shigonggongwei){
					if((yuyuenum-shengyugongwei)>=0){
						content.setText("下一轮即将为您的车施工，请尽快到店！（30分钟到店有效）"+"\n注:施工工位:"+gongwei+"  您前面等待:"+waitWashCar);
					}
					else{
						content.setText("马上可以为您的爱车施工，请尽快到店！（30分钟到店有效）");
					}
				}
				else{
					if((yuyuenum-shengyugongwei)<shigonggongwei){
						content.setText("下一轮即将为您的车施工，请尽快到店！（30分钟到店有效）"+"\n注:施工工位:"+gongwei+"  您前面等待:"+waitWashCar);
					}
					else{
						content.setText("您前面有"+waitWashCar+"辆正在等待施工，预计等候"+washtimesum+"分钟。请合理安排到店时间。"+"\n注:施工工位"+gongwei);
					}
				}
			}
		}
		else{
			// Any message other than the success text is shown as given, with the relabelled
			// button and the time and success views hidden.
			ok.setText("我知道了");
			content.setText(message);
			newtimes.setVisibility(View.GONE);
			success.setVisibility(View.GONE);
		}
	}
}
