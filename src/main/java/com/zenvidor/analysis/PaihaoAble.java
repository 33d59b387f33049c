/*
 * Asks a SOAP web service whether a queue number can be taken at one store for the current car,
 * then acts on the reply on the UI thread. The background step reads the car ids from NowCarID and
 * returns the service's "string" value. onPostExecute first makes the calling screen's card
 * clickable again. It then reports a network problem, starts PaiHaoinfo, offers a notify-me
 * dialog, starts PaiHaosave, or shows the reply text. The progress dialog is dismissed on every
 * branch except the one that hands it to PaiHaoinfo.
 */
package com.zenvidor.analysis;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bradaza.CompanyMessage;
import com.example.bradaza.R;
import com.example.bradaza.VipMessage;
import com.welmerix.dataclass.NowCarID;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class PaihaoAble extends AsyncTask<String, Void, String> {
	/**
	 * Reply text from the service. It stays null when the call fails or returns no response, and
	 * onPostExecute treats that as a network error.
	 */
	private String string;
	Context context;
	/**
	 * Must be "VipMessage" when context is a VipMessage; any other value makes onPostExecute cast
	 * context to CompanyMessage.
	 */
	String whichclass;
	String fullName;
	String unitids;
	String gongwei;
	String paiHaoCount;
	progressDialogs dialog;
	private String carnum;
	private boolean isclick;
	int yuyuenum;
	int shigonging;
	
	public PaihaoAble(String unitid, Context context,
			String whichclass, String fullName, progressDialogs dialog,
			String paiHaoCount, int yuyuenum, String gongwei, int shigonging) {
		this.unitids = unitid;
		this.context = context;
		this.whichclass = whichclass;
		this.fullName = fullName;
		this.dialog = dialog;
		this.paiHaoCount = paiHaoCount;
		this.yuyuenum = yuyuenum;
		this.gongwei = gongwei;
		this.shigonging = shigonging;
	}

	@Override
	protected String doInBackground(String... params) {

		NowCarID nowcarid= NowCarID.getinstence();   //取出当前的卡号
		// Kept in a field because the full-queue dialog later shows it in the companynames view.
		carnum=nowcarid.getCarid();
		 
		String carinforid=nowcarid.getCarinforid();
		//命名空间和要调用的方法
		SoapObject soapObject=new SoapObject("http://carservice.example/", "PaiHaoAble202New");
		//加载参数
		soapObject.addProperty("UnitID", unitids); //门店id
		soapObject.addProperty("CarInfoId", carinforid);  //车辆信息id
		SoapSerializationEnvelope env=new SoapSerializationEnvelope(SoapEnvelope.VER11);//soap版本号，目前11和12都支持，11为默认
		env.dotNet=true;
		env.setOutputSoapObject(soapObject);
		env.bodyOut = soapObject;
        env.dotNet = true;
		// Registers base64 marshalling on the envelope so byte-array values can be serialized.
		MarshalBase64 marshal=new MarshalBase64();
		marshal.register(env);
		//访问网络
		AndroidHttpTransport transport=new AndroidHttpTransport("http://service.example:8006/AppService/AppService.asmx");
		transport.debug=true;
		try {
			// The SOAP action is the namespace followed by the method name. On IOException or
			// XmlPullParserException the trace is printed and string stays null, so onPostExecute
			// shows the network toast.
			transport.call("http://carservice.example/PaiHaoAble202New", env);
			if (env.getResponse()!=null){
				
				SoapObject object=(SoapObject)env.getResponse();
				 string=object.getProperty("string").toString();
				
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
		// This runs before any branch, so the caller's card becomes clickable again whatever the
		// reply was.
		isclick=true;
		//修改卡成可以点击状态
		if(whichclass.equals("VipMessage")){
		 ((VipMessage)context).getclicks(isclick);	
		}else{
		 ((CompanyMessage)context).getclicks(isclick);	
		}
		
		if(string == null) {
			if(dialog != null) {
				dialog.dismissthedialog();
			}
			Toast.makeText(context, "请检查网络连接.", Toast.LENGTH_SHORT).show();
		} else if(string.equals("有号")) {
			
			// The progress dialog is not dismissed here; it is handed to PaiHaoinfo along with the
			// queue details.
			PaiHaoinfo paihao=new PaiHaoinfo(context, dialog, whichclass, fullName, paiHaoCount, yuyuenum,gongwei,shigonging);
			paihao.execute(unitids);
				
			} else if(string.equals("满号")) {
				if(dialog!=null){
				dialog.dismissthedialog();	
				}
				//获取系统时间
				SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("HH:mm:ss");       
				// A 24-hour clock time of the request, for example 14:05:09, shown in the dialog.
				Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间       
				String   nowtime   =   formatter.format(curDate);
				//对弹出框进行设置
				final AlertDialog dialogs = new AlertDialog.Builder(context).create();
				dialogs.show();
				 Window window = dialogs.getWindow();
				 // The dialog is shown first and its window content is replaced afterwards with
				 // the nohaotowash layout.
				 window.setContentView(R.layout.nohaotowash);  //设置弹出框加载的布局
				 
				 TextView notifime = (TextView) window.findViewById(R.id.notifime);//有号通知我
				 TextView nexttime = (TextView) window.findViewById(R.id.nexttime);//下次吧
				 
				 //因为下边的控件都是要显示的所以要获得控件之后把值赋进去
				 TextView companyname = (TextView) window.findViewById(R.id.companyname);//单位名称
				 TextView companynames = (TextView) window.findViewById(R.id.companynames);//车牌号
				 TextView companytime = (TextView) window.findViewById(R.id.companytime);//请求时间
				 
				  //赋值上去给控件
				 companyname.setText(fullName);
				 companynames.setText(carnum);
				 
				 //时间
				 companytime.setText(nowtime);
				 
				 notifime.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Sends a notify-me request labelled "有号通知操作" with no progress dialog,
						// then closes the popup.
						PaiHaosave paihaosave = new PaiHaosave(unitids,context,whichclass,"有号通知操作",null, yuyuenum,gongwei,shigonging);
						paihaosave.execute(fullName);
						
						dialogs.dismiss();
					}
					 
				 });
				 
				 nexttime.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						dialogs.dismiss();
					}
					 
				 });
			} else if(string.equals("已排号")){
				if(dialog != null) {
					dialog.dismissthedialog();
				}
				PaiHaosave paihaosave = new PaiHaosave(unitids,context,whichclass,"已排号",null, yuyuenum,gongwei,shigonging);
				paihaosave.execute(fullName);
				
			} else {
				if(dialog != null) {
					dialog.dismissthedialog();
				}

				// Any other reply is shown to the user as it was received.
				Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
			}
		
	}

}
