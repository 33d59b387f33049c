/*
 * Fetches a car wash unit's queue status over a SOAP call on a background thread, parses the JSON
 * reply, and shows a dialog estimating how soon the current car could be served. doInBackground
 * stores the raw reply in property, and the unit id and car number in fields. onPostExecute and
 * onClick then read those fields on the UI thread, so the task must finish before the dialog
 * exists. Tapping the confirm view in the dialog starts PaiHaosave with the same unit, station and
 * count values to take a queue number.
 */
package com.zenvidor.analysis;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bradaza.R;
import com.welmerix.dataclass.NowCarID;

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

//排号信息的获取
public  class PaiHaoinfo  extends AsyncTask<String, Void, String> implements OnClickListener {
	private Context context;
	/**
	 * Dismissed as soon as the reply is handled, whether the request failed or not.
	 */
	private progressDialogs dialogs;
	/**
	 * Raw JSON text from the service; it stays null when the call throws or the response is empty,
	 * which onPostExecute treats as failure.
	 */
	private String  property;
	private AlertDialog alertdialogs;
	private String carnumber;
	private WanttoWash getjsonmes;
	private String unitid;
	private String companynames;
	private String whichclass;
	private String paiHaoCount;
	/**
	 * Compared against the station count when choosing the dialog text, and forwarded unchanged to
	 * PaiHaosave.
	 */
	private int yuyuenum;
	/**
	 * Station count as text; it must parse as an integer in onPostExecute.
	 */
	private String gongwei;
	private int shigonging;
	//构造函数
	public    PaiHaoinfo(Context context,progressDialogs dialogs,String whichclass,String companyname,String countsum,int countgetpaihao,String msggongwei,int msggonging){
		this.context=context;
		this.dialogs=dialogs;
		this.whichclass=whichclass;
		this.companynames=companyname;
		this.paiHaoCount=countsum;
		this.yuyuenum=countgetpaihao;
		this.gongwei=msggongwei;
		this.shigonging=msggonging;
	}
	@Override
	protected String doInBackground(String... unitids) {
		NowCarID nowCarID=NowCarID.getinstence();
		carnumber=nowCarID.getCarid();
		// Kept for onClick, which passes it to PaiHaosave; only the first argument given to
		// execute is used.
		unitid=unitids[0];
		String URL = "http://www.washqueue.example:8006/AppService/AppService.asmx";
		String mNamespace = "http://washqueue.example/";
		String mMethodName = "PaiHaoinfo";
		String mUrl = "http://washqueue.example/"+mMethodName;
		SoapObject rpc = new SoapObject(mNamespace, mMethodName);
		rpc.addProperty("unitid", unitids[0]);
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
				// ksoap prints an empty response object as "anyType{}", so in that case property
				// stays null.
				if (!result.toString().equals("anyType{}")) {
					property= result.getProperty("string").toString();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} 
		// The returned value arrives in onPostExecute as result, but the dialog does not read it.
		return unitids[0];
	}
    @Override
    //请求完成时执行
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		dialogs.dismissthedialog();
		if(property==null||property.equals("")||"".equals(property)){
			Toast.makeText(context, "排号失败", Toast.LENGTH_SHORT).show();
		}	
		else{
			// A null bean means the reply was not a JSON array whose first object has every
			// expected key.
			getjsonmes=Getjsonmes(property);
			if(getjsonmes==null){
				Toast.makeText(context, "排号失败", Toast.LENGTH_SHORT).show();
				return;
			}
			//对话中存在的控件
			alertdialogs = new AlertDialog.Builder(context).create();
			// The dialog is shown before its window content is replaced, so the custom layout
			// takes the place of the default dialog body.
			alertdialogs.show();
			Window window = alertdialogs.getWindow();
			window.setContentView(R.layout.wanttowash);
			TextView companyname=(TextView) window.findViewById(R.id.companyname);
			TextView contents=(TextView) window.findViewById(R.id.contents);
			TextView nowtimes=(TextView) window.findViewById(R.id.nowtimes);
			TextView gotodinner=(TextView) window.findViewById(R.id.gotodinner);
			TextView washgongwei=(TextView) window.findViewById(R.id.washgongwei);
			TextView cancle=(TextView) window.findViewById(R.id.cancle);
			TextView usercarnum=(TextView) window.findViewById(R.id.usercarnum);
			usercarnum.setText(carnumber);
			// Only values longer than ten characters are trimmed, to the text from the first space
			// onward with the space kept; otherwise the time view keeps its layout text.
			if(getjsonmes.nowtime.length()>10){int index=getjsonmes.nowtime.indexOf(' ');
			if(index>0)
			{
				String substringnowtime=getjsonmes.nowtime.substring(index);
				nowtimes.setText(substringnowtime);
			}
			}
			companyname.setText(companynames);
			cancle.setOnClickListener(this);
			gotodinner.setOnClickListener(this);
			// Both waitWashCar and gongwei must be integer text here.
			int waitWashcarnum=Integer.valueOf(getjsonmes.waitWashCar);
			int shigonggongwei=Integer.valueOf(gongwei);
			// With gongwei "4" and shigonging 2, shengyugongwei is 2: yuyuenum 1 gives 1-2 = -1
			// and the free-station text; 3 gives the next-round text; 5 gives 3, which is below 4,
			// so next-round again; 6 gives 4, which is not below 4, so the wait-count text with
			// washtimesum is shown.
			int shengyugongwei=shigonggongwei-shigonging;
			// When shigonging equals the station count, no stations are left, so only yuyuenum
			// below the station count gets the next-round text.
			if(shigonging==shigonggongwei){
				if(yuyuenum<shigonggongwei){
					washgongwei.setText("下一轮即可安排施工，请尽快取号。"+"\n注："+"施工工位:"+gongwei+"  等待施工数:"+yuyuenum);
				}
				else{
					washgongwei.setText("当前排号车辆"+waitWashcarnum+"辆，预计等候"+getjsonmes.washtimesum+"分钟，为了减少您等候时间，请尽快取号；");
					contents.setText("注："+"施工工位"+gongwei);
				}
			}
			else{
				if(yuyuenum<=shigonggongwei){
					if((yuyuenum-shengyugongwei)>=0){
						washgongwei.setText("下一轮即可安排施工，请尽快取号。"+"\n注："+"施工工位:"+gongwei+"  等待施工数:"+yuyuenum);
					}
					else{
						washgongwei.setText("现在有空闲工位，马上可以安排施工，请取号后尽快到店。");
					}
				}
				else{
					if((yuyuenum-shengyugongwei)<shigonggongwei){
						washgongwei.setText("下一轮即可安排施工，请尽快取号。"+"\n注："+"施工工位:"+gongwei+"  等待施工数:"+yuyuenum);
					}
					else{
						washgongwei.setText("当前排号车辆"+waitWashcarnum+"辆，预计等候"+getjsonmes.washtimesum+"分钟，为了减少您等候时间，请尽快取号；");
						contents.setText("注："+"施工工位"+gongwei);
					}
				}
			}
		}
	}

	//自己定义的内部类
	class WanttoWash
	{
		String companyinformationid;	
		String fullName;
		String workPlaceCount;
		String nowtime;
		String waitWashCar;
		String washtime;
		String washtimesum;
		String paiHaoCount;
		String lastHao;
		//初始化
		public WanttoWash(String companyinformationid,String fullName,String workPlaceCount,String nowtime,String waitWashCar,
				String washtime,String washtimesum,String paiHaoCount,String lastHao)
		{
			this.companyinformationid=companyinformationid;
			this.fullName=fullName;
			this.workPlaceCount=workPlaceCount;
			this.nowtime=nowtime;
			this.waitWashCar=waitWashCar;
			this.washtime=washtime;
			this.washtimesum=washtimesum;
			this.paiHaoCount=paiHaoCount;
			this.lastHao=lastHao;
		}
	}
	
	/**
	 * Reads only the first element of a JSON array; an empty array, malformed text or any missing
	 * key makes the call throw, and the method then returns null rather than a partial bean.
	 */
	private WanttoWash Getjsonmes(String  paihaomsg)
	{
		WanttoWash gbean = null;
		JSONObject jsonObject = null;
		try {
			JSONArray arr = new JSONArray(paihaomsg);
			jsonObject = arr.getJSONObject(0);
			String companyinformationid=jsonObject.getString("companyinformationid");
			String fullName=jsonObject.getString("FullName");
			String workPlaceCount=jsonObject.getString("WorkPlaceCount");
			String nowtime=jsonObject.getString("nowtime");
			String washtime=jsonObject.getString("washtime");
			String waitWashCar=jsonObject.getString("waitWashCar");
			String washtimesum=jsonObject.getString("washtimesum");
			String paiHaoCount=jsonObject.getString("PaiHaoCount");
			String lastHao=jsonObject.getString("lastHao");				
			gbean =new WanttoWash(companyinformationid,fullName, workPlaceCount, nowtime, waitWashCar, washtime, washtimesum, paiHaoCount, lastHao);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return gbean;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancle:
				alertdialogs.dismiss();
				break;
			case R.id.gotodinner:
				progressDialogs  dialog=new progressDialogs(context,"请稍等...");
				dialog.progressbarLogin();
				// Passing "11" as havanums means PaiHaosave parses its reply through Getmsg
				// instead of showing the notification text.
				PaiHaosave paihaosave=new PaiHaosave(unitid,context,whichclass,"11",dialog,yuyuenum,gongwei,shigonging);
				paihaosave.execute(companynames);
				// This dialog closes at once; the queue result appears in PaiHaosave's own dialog.
				alertdialogs.dismiss();
				break;
			default:
				break;
		}
   }
}
