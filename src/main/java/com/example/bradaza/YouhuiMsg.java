/*
 * Shows the details of one coupon passed in by the caller and lets the user claim it or share it.
 * Claiming is a chain: a worker thread loads the merchants the user follows and reports back
 * through a Handler on the main thread; if the coupon's merchant is not among them, an AsyncTask
 * first adds the follow, and only then another AsyncTask claims the coupon for the current car.
 * The outcome of each step is shown as a toast, and the shared progress dialog is closed on every
 * end of the chain.
 */
package com.example.bradaza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvidor.analysis.HasActivity;
import com.zenvidor.analysis.ShangjiaAdapter;
import com.zenvidor.analysis.ShareSDKMsg;
import com.zenvidor.analysis.progressDialogs;
import com.welmerix.dataclass.IsAttrationChange;
import com.welmerix.dataclass.NowCarID;
import com.welmerix.dataclass.Youhuiquan;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class YouhuiMsg extends Activity implements View.OnClickListener {
	private ListView talklistview;
	private progressDialogs dialog;
	/**
	 * Coupon taken from the launching intent; its id, merchant id, name and limit date are copied
	 * into the fields below.
	 */
	private Youhuiquan youhuiquan;
	private Handler handlers;
	private String cardStockId;
	private String fullName;
	private String limitDate;
	/**
	 * Today's date as a yyyy-MM-dd string, used both by the list adapter and for the expiry check.
	 */
	private String data;
	private String userid;
	private String cardid;
	private String unitid;
	/**
	 * Merchant ids collected from listattration each time the Handler gets a non-empty result; it
	 * is never cleared, so ids from earlier attempts stay in it.
	 */
	private ArrayList<String> listcompany=new ArrayList<String>();
	private ArrayList<Youhuiquan> list = new ArrayList<Youhuiquan>();
	/**
	 * Filled by the Attention thread and read by the Handler after the message arrives, so the
	 * Handler only reads it once the thread has finished writing.
	 */
	private ArrayList<Attration> listattration=new ArrayList<Attration>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.youhui_msg);
		
		dialog=new progressDialogs(this,"数据加载中，请稍后...");
		
		SharedPreferences userpreferences=getSharedPreferences("touserid", Context.MODE_PRIVATE);
		// An empty string here means no user is logged in, and the claim button then offers the
		// login screen instead.
		userid=userpreferences.getString("userid", "");
		
		SharedPreferences nowcompanypreferences = getSharedPreferences("nowcompany", MODE_PRIVATE);
		//  获取当前用户选择的车辆
		NowCarID nowcarid = NowCarID.getinstence();
		cardid = nowcarid.getCarid();

		// The activity needs this extra: with no "youhuiquan" extra, the field reads on the next
		// lines throw a NullPointerException.
		youhuiquan = (Youhuiquan) getIntent().getSerializableExtra("youhuiquan");
		cardStockId = youhuiquan.cardStockId;
		unitid = youhuiquan.unitid;
		fullName = youhuiquan.fullName;
		limitDate = youhuiquan.limitDate;
		// The list only ever holds this one coupon, so the adapter shows a single row.
		list.add(youhuiquan);
		Findview();
		
		SimpleDateFormat sDateFormat   =   new SimpleDateFormat("yyyy-MM-dd");     
	    Date date   =   new Date();
	    data=sDateFormat.format(date);
	    
		ShangjiaAdapter adapter = new ShangjiaAdapter(this, list,data);
		talklistview.setAdapter(adapter);
	}

	/**
	 * Binds the header views and the list. The back image closes the activity, while the share
	 * image and the claim text both go to this class's onClick.
	 */
	private void Findview(){
		ImageView iv_orther=(ImageView) findViewById(R.id.iv_orther);
		iv_orther.setImageResource(R.drawable.regist_back);
		iv_orther.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		ImageView refresh_button=(ImageView) findViewById(R.id.refresh_button);
		refresh_button.setImageResource(R.drawable.shareimg);
		refresh_button.setOnClickListener(this);
		
		TextView biaoti=(TextView) findViewById(R.id.tv_othershop);
		biaoti.setText("优惠券详情");
		  
		talklistview = (ListView) findViewById(R.id.talklistview);
		TextView lingqu=(TextView) findViewById(R.id.lingqu);
		lingqu.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on the view id: lingqu starts a claim and refresh_button, which shows the
		// share image, opens the share sheet.
		switch (v.getId()) {
		case R.id.lingqu:		
			dialog.dismiss();
			if (userid != null && !"".equals(userid) && !userid.equals("")) {
				// A plain string comparison, which orders correctly only when limitDate uses the
				// same zero-padded yyyy-MM-dd form. A coupon whose limit equals today compares as
				// 0 and is treated as expired.
				if (data.compareTo(limitDate)<0) {
					//该优惠券尚未过期且用户已经登录,可以领取
					Getyouhui();
				} else {
					Toast.makeText(this, "该优惠券已过期，无法领取", Toast.LENGTH_SHORT).show();
				}
				
			}else{
				//没有登录
			new AlertDialog.Builder(this).setTitle("您还没有登录!")
			.setPositiveButton("跳转到登录界面", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					//记录这一步操作,跳转后点击返回
					HasActivity hasactivity=HasActivity.getInstance();
					hasactivity.setActivity(YouhuiMsg.class);
					hasactivity.setYouhuiquan(youhuiquan);
					hasactivity.setIsfirst(false);
					Intent loginintent=new Intent(YouhuiMsg.this,LoginCar.class);
					YouhuiMsg.this.startActivity(loginintent);
					YouhuiMsg.this.finish();
				}
			}).setNegativeButton("留在本页", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();
				}
			}).show();
		            }
			break;
        case R.id.refresh_button:
        	//这里是分享按钮的点击事件
        	String weburlString="http://www.carapp.example:88/modelfx/default.html?id=9999&key=01&sid="+unitid;
			String weburlText = "点击安装注册爱车宝APP、领取免费洗车、大礼包，分享更有大礼包赠送。";
			String webImg = "http://www.carapp.example/images/appgift.jpg";
			String title=fullName+"优惠大礼包";
			ShareSDKMsg shareSDKMsg=new ShareSDKMsg();
			shareSDKMsg.showOnekeyshare(this, true, weburlString, weburlText, title, webImg);
			break;
		default:
			break;
		}
		
	}

    /**
     * The Handler must be created before the thread starts, because Attention sends its result to
     * the handlers field.
     */
    private void Getyouhui(){					
		handlers = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// Attention sends -1 when the SOAP call throws; otherwise msg.what is the number
				// of merchants the user follows, so 0 means none.
				if (msg.what < 0) {
					dialog.dismissthedialog();
					Toast.makeText(YouhuiMsg.this, "领取失败!请检查网络连接...", Toast.LENGTH_SHORT).show();
					return;
				}
				if (listattration.size()!=0) {
				//想把中间获取用户与公司联系的结果都收到，再判断
				for (int i = 0; i < listattration.size(); i++) {
					String companyid = listattration.get(i).companyid;
					listcompany.add(companyid);
				}
				//找到当前要查看的公司在集合中是否已经存在
				if (listcompany.contains(unitid)) {
					//存在，可以领取
					ReceiveCardStock receivecardstock = new ReceiveCardStock(cardid, cardStockId);
					receivecardstock.execute("");
				} else {
					//不存在，改变关注状态，再添加关注
					IsAttrationChange ischanged=IsAttrationChange.getInstance();
					ischanged.setIsattchange(true);
					MyasytaskAdd myasytask = new MyasytaskAdd( userid, unitid, cardid, cardStockId);
					myasytask.execute("");
				}
				
				} else {
					//listattration的size等于0，一个都没添加,仍抛出去再添加
					MyasytaskAdd myasytask = new MyasytaskAdd( userid, unitid, cardid, cardStockId);
					myasytask.execute("");
				
				}				
			}
			
		};
	  // The Runnable runs on the main thread that owns this Handler. It shows the progress dialog
	  // there and only then starts the network thread.
	  handlers.post(new Runnable() {
		
		@Override
		public void run() {
		    dialog.progressbarLogin();
		    
		    Attention attention=new Attention();
			Thread th=new Thread(attention);
			th.start();
			
		}
	});	   
  }
    
    /**
     * Runs on a plain background thread and reports only through the handlers field, never by
     * touching views directly.
     */
    class Attention implements Runnable{

		@Override
		public void run() {
			// Clears results from an earlier attempt so the count sent below reflects only this
			// response.
			listattration.clear();
			//获取当前用户关注的商家
			SoapObject request1=new SoapObject("http://carservice.example/", "GetAppUserAttentionByUserIDForAndroid");
			request1.addProperty("StrUserid", userid);
			SoapSerializationEnvelope envelope1=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope1.dotNet=true;
			envelope1.setOutputSoapObject(request1);
			envelope1.bodyOut=request1;
			new MarshalBase64().register(envelope1);
			AndroidHttpTransport ht1=new AndroidHttpTransport("http://www.carapp.example:8006/AppService/AppService.asmx");
			
			ht1.debug =true;
			try {
				ht1.call("http://carservice.example/GetAppUserAttentionByUserIDForAndroid", envelope1);
                
				if (envelope1.getResponse()!=null) {
                    SoapObject soapObject1 = (SoapObject) envelope1.getResponse();
                    // The list is expected under the response's second property and then its first
                    // child. Each level is skipped when it prints as an empty anyType, which
                    // leaves the count at 0.
                    SoapObject soapObject2 = (SoapObject) soapObject1.getProperty(1);

                    if (!soapObject2.toString().equals("anyType{}")) {
                    	 SoapObject soapObject3 = (SoapObject) soapObject2.getProperty(0);
                         if (!soapObject3.toString().equals("anyType{}")) {
                         	for (int i = 0; i < soapObject3.getPropertyCount(); i++) {
								SoapObject getCompanyInfoID = (SoapObject) soapObject3.getProperty(i);
								
								// Each entry must have CompanyInfoID and CompanyInfoName
								// properties; only the id is used for the membership check.
								String companyid= getCompanyInfoID.getProperty("CompanyInfoID").toString();
								String companyname= getCompanyInfoID.getProperty("CompanyInfoName").toString();
						
								Attration attra=new Attration(companyid, companyname);
								listattration.add(attra);	
							}
						}	
					}									
				}
                Message mag = new Message();
                // Example: a response with three followed merchants sends what = 3, and the
                // Handler then looks for unitid among those three ids.
                mag.what=listattration.size();
                if (handlers!=null) {
                	handlers.sendMessage(mag);
                }
			} catch (IOException e) {
				e.printStackTrace();
				// Any transport or parse error becomes -1, which the Handler turns into a
				// network-failure toast.
				handlers.sendEmptyMessage(-1);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				handlers.sendEmptyMessage(-1);
			}			
		}    	
    }
    /**
     * Holds one followed merchant as returned by the follow-list service.
     */
    class Attration 
    {		
		String companyid ;
		String companyname;
		public Attration(String companyid, String companyname) {
			super();
			this.companyid = companyid;
			this.companyname = companyname;
		}		
    }

	//添加关注的asynctask
	class MyasytaskAdd extends AsyncTask<String, Void, String> {

		/**
		 * Holds the server's reply. It stays null if the call throws or returns no response.
		 */
		String success;
		int size = 0;
		String userids,unitids;
		String cardStockid;
		/**
		 * Keeps the user id, merchant id and coupon stock id. The car id passed in is not stored;
		 * the claim step reads the activity's cardid field instead.
		 */
		public MyasytaskAdd( String userid, String unitid, String cardid, String cardStockId) {
			this.userids = userid;
			this.unitids = unitid;
			this.cardStockid = cardStockId;
		}

		@Override
		protected String doInBackground(String... params) {
			//通过webservice添加关注
			SoapObject request2=new SoapObject("http://carservice.example/", "AddOrDeleteUserCompAttention");
			// The type value selects adding a follow on the service, which also handles removal.
			request2.addProperty("type", "新增");
			request2.addProperty("CompanyID", unitids);
			request2.addProperty("StrUserInfoID", userids);
			SoapSerializationEnvelope envelope2=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope2.dotNet=true;
			envelope2.setOutputSoapObject(request2);
			envelope2.bodyOut=request2;
			envelope2.dotNet=true;
			new MarshalBase64().register(envelope2);
			AndroidHttpTransport ht2=new AndroidHttpTransport("http://www.carapp.example:8006/AppService/AppService.asmx");
			try {
				ht2.call("http://carservice.example/AddOrDeleteUserCompAttention", envelope2);
				
				if (envelope2.getResponse()!=null) {
					success = envelope2.getResponse().toString();					
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return success;
		}  		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);	
			// Null or empty means the call failed or returned nothing. "1" means the follow was
			// added and the claim proceeds, and any other reply ends the chain with a failure
			// toast.
			if (success == null || success.equals("")) {
				dialog.dismissthedialog();
				Toast.makeText(YouhuiMsg.this, "领取失败!请检查网络连接...", Toast.LENGTH_SHORT).show();				
			} else if (success.equals("1")) {
				//这时可以执行ReceiveCardStock()
				ReceiveCardStock receivecardstock = new ReceiveCardStock(YouhuiMsg.this.cardid, cardStockid);
				receivecardstock.execute("");
			} else {
				dialog.dismissthedialog();
				Toast.makeText(YouhuiMsg.this, "对不起领取失败", Toast.LENGTH_SHORT).show();
			}				
		}
	}
	
	/**
	 * Final step of the claim: asks a separate service endpoint, with its own namespace, to attach
	 * the coupon stock to the car.
	 */
	class ReceiveCardStock extends AsyncTask<String, Void, String> {
		private String string;
		String cardid, cardstockid;

		public ReceiveCardStock(String cardid, String cardStockId) {
			this.cardid = cardid;
			this.cardstockid = cardStockId;
		}

		@Override
		protected String doInBackground(String... params) {
			SoapObject request=new SoapObject("http://tempuri.org/", "ReceiveCardStock");
			
			request.addProperty("CarId", cardid);
			request.addProperty("CardStockId", cardstockid);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			new MarshalBase64().register(envelope);
			
			AndroidHttpTransport ht=new AndroidHttpTransport("http://www.carapp.example:8006/AppService/FastConstruct.asmx");
			ht.debug =true;
			try {
				ht.call("http://tempuri.org/ReceiveCardStock", envelope);

				if (envelope.getResponse()!=null) {
                   SoapObject soapObject = (SoapObject) envelope.getResponse();
                   //取得soap常规的返回值
                   string = soapObject.getProperty("string").toString();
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
			// The progress dialog is closed here in every case, because this is the last step of
			// the chain.
			dialog.dismissthedialog();
			// Codes map to toasts: "1" claimed, "-1" already claimed, "2" none left. Any other
			// value, or none, shows a generic failure.
			if (result != null && !"".equals(result)) {
				if (result.equals("1")) {
					Toast.makeText(YouhuiMsg.this, "恭喜您领取成功", Toast.LENGTH_SHORT).show();
				} else {
					if (result.equals("-1")) {
						Toast.makeText(YouhuiMsg.this, "您已经领取过此优惠券", Toast.LENGTH_SHORT).show();
					}  else {
						if (result.equals("2")) {
							Toast.makeText(YouhuiMsg.this, "该优惠券已被领完", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(YouhuiMsg.this, "对不起领取失败", Toast.LENGTH_SHORT).show();
						}						
					}
					
				}
				
			} else {
				Toast.makeText(YouhuiMsg.this, "对不起领取失败", Toast.LENGTH_SHORT).show();
			}
			
		}
		

	}

  
 
}
