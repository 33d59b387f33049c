/*
 * Shows the member page for the car-wash company the user currently follows. It loads the followed
 * companies, picks the current one (kept in the "nowcompany" preferences), and then fetches that
 * company's card data, bay status, queue and average wash time from a SOAP web service through a
 * chain of AsyncTasks. Each task builds a ksoap2 VER11 .NET envelope and calls the service off the
 * UI thread. It parses the reply into lists owned by the activity, and the adapters read those
 * lists once the UI thread redraws the grids. Attention runs first and starts GetAttionMessage;
 * for companies that support queuing, that task starts GetWorks, GetPaihaoList, GetWashCarAvgTime
 * and GetComboCardThemeM. A broadcast receiver turns pushed messages into a re-login prompt or a
 * reload of the bay and queue data.
 */
package com.example.bradaza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.jpush.android.api.JPushInterface;

import com.zenvidor.analysis.ConnectToWebServerservice;
import com.zenvidor.analysis.GetPaiHaoDetailInfo;
import com.zenvidor.analysis.GridPop;
import com.zenvidor.analysis.LoginUser;
import com.zenvidor.analysis.MyAndroidHttpTransport;
import com.zenvidor.analysis.MyGridView;
import com.zenvidor.analysis.PaihaoAble;
import com.zenvidor.analysis.Popshow;
import com.zenvidor.analysis.ScroviewToRefresh;
import com.zenvidor.analysis.ShareSDKMsg;
import com.zenvidor.analysis.UilLoadPicture;
import com.zenvidor.analysis.progressDialogs;
import com.welmerix.dataclass.Attration;
import com.welmerix.dataclass.CompanyYouhuiNew;
import com.welmerix.dataclass.Companyid;
import com.welmerix.dataclass.InstenceOfcantbackOtherLogin;
import com.welmerix.dataclass.IsAttrationChange;
import com.welmerix.dataclass.IsOldUser;
import com.welmerix.dataclass.IsOldUserNew;
import com.welmerix.dataclass.NowCarID;
import com.welmerix.dataclass.ShigongCar;
import com.welmerix.dataclass.ShigongPaihao;
import com.welmerix.dataclass.UserCarList;
import com.welmerix.dataclass.UseridFromMap;
import com.welmerix.dataclass.Usermessage;
import com.welmerix.myinterface.GetWebserverResult.Getresult;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Runs as a tab inside MainTabActivity. Several handlers cast getParent() to that class to switch
 * tabs, toggle the side menu and push the shown car id, so the activity must be started inside
 * that parent.
 */
public class VipMessage extends Activity implements OnItemClickListener, OnClickListener {
	/**
	 * Popup that lists the followed companies; its list view is bound to the shared adapter over
	 * listattration when it is shown.
	 */
	private GridPop gridpop;
	/**
	 * Popup that lists the customer's cars from list_usercar; picking one changes the car that
	 * later queue and bay requests use.
	 */
	private GridPop selectcar;
	/**
	 * Car id received in the launching intent. It is shown first, stored in preferences and passed
	 * to the card and chat screens.
	 */
	private String nowcarid;
	private ImageView home_leftrefre;
	private Usermessage usermessage;
	private String userid;
	private ListView poplistview;
	private ListView selectcarlistview;
	/**
	 * Created only on the first launch (see GetOldUsermsg). It receives, on the UI thread, the row
	 * count found by the FindIsoldUser thread.
	 */
	private Handler mhandle;
	private TextView wanttopaihao;
	private ProgressBar refresh_progress;
	private TextView todaywashcarnum;
	private TextView minwashcarnum;
	private TextView carnumbertwo;
	private RatingBar ratringbarofcomtwo;
	private TextView companyworkingtimetwo;
	private TextView mycardtwo;
	private TextView mymoneytwo;
	private GridView shigonggridview;
	private TextView textrecondment;
	/**
	 * Shared loading dialog. It is replaced on every manual refresh and dismissed by whichever
	 * task finishes the load, so several tasks may dismiss the same instance.
	 */
	private progressDialogs dialog;
	private AttionAdapter adapters;
	
	/**
	 * Cars of the current customer. The GetCarListByCustomerId callback clears and refills it, and
	 * the car popup reads it.
	 */
	private ArrayList<UserCarList>list_usercar=new ArrayList<UserCarList>();

	/**
	 * Posts one add-follow request for each entry of the given list, then shows the outcome and
	 * reloads the followed companies.
	 */
	class MyasytaskAdd extends AsyncTask<String,Void,String>{
		private String companyids;
		private String theresult;
		private String userids;
		int size=0;
		private ArrayList<IsOldUser> listolds;
		public MyasytaskAdd(String userids,ArrayList<IsOldUser> listold) {
			this.userids=userids;
			this.listolds=listold;
		}
		@Override
		protected String doInBackground(String... arg0) {
		
			// theresult is overwritten on each pass, so onPostExecute sees only the last response
			// received. A call that throws keeps the value from the previous pass.
			for (int i = 0; i <listolds.size(); i++) {
				companyids = listolds.get(i).companyid;
				SoapObject soapObject=new SoapObject("http://zenvidor.com/", "AddOrDeleteUserCompAttention");
				soapObject.addProperty("type", "新增");
				soapObject.addProperty("CompanyID", companyids);
				soapObject.addProperty("StrUserInfoID", userids);
				SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(soapObject);
				envelope.bodyOut = soapObject;
				envelope.dotNet = true;
				new MarshalBase64().register(envelope);
				MyAndroidHttpTransport transport = new MyAndroidHttpTransport("http://www.carservice.example:8006/AppService/AppService.asmx");
				try {
					transport.call("http://zenvidor.com/AddOrDeleteUserCompAttention", envelope);
					if (envelope.getResponse() != null) {
						theresult = envelope.getResponse().toString();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
			}
			return theresult;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result means no call returned a response, so no toast is shown; the list is
			// still reloaded below.
			if (result!=null) {
				if (result.equals("1")) {
					Toast.makeText(VipMessage.this, "新增商家关注成功",
							Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(VipMessage.this, "新增商家关注失败",
							Toast.LENGTH_SHORT).show();
				}
			}
			// Clearing before Attention runs means the popup never shows stale rows while the
			// reload is in flight.
			listattration.clear();
			Attention attention=new Attention(adapter);
			attention.execute("");
		}
	}
	/**
	 * Completion flags for GetWorks, GetPaihaoList and GetWashCarAvgTime. Each task sets its own
	 * flag, and the refresh icon and loading dialog come back only after all three are true; the
	 * home_leftrefre click resets all three together.
	 */
	private boolean isgetwork=false;
	private boolean isgetpaiha=false;
	private boolean iswashtime=false;
	/**
	 * Loads the list of cars currently being worked on for the unit id given as params[0] and the
	 * car info id held in the NowCarID singleton. gongwei is the number of bays as a numeric
	 * string; it sets the grid's columns and cell count.
	 */
	public class GetWorks extends AsyncTask<String, Void, String>{
		private String results;
		private String gongwei;
		public GetWorks(String gongwei) {
			this.gongwei=gongwei;
		}
		@Override
		protected String doInBackground(String... params) {
			NowCarID now=NowCarID.getinstence();
			SoapObject soapObject = new SoapObject("http://zenvidor.com/", "GetWorksCurstateList1New");
			soapObject.addProperty("UnitID", params[0]);
			soapObject.addProperty("CarInfoId",now.getCarinforid());
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut = soapObject;
			new MarshalBase64().register(envelope);
			MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport("http://www.carservice.example:8006/AppService/AppService.asmx");
			httpTranstation.debug = true;
			try {
				httpTranstation.call("http://zenvidor.com/GetWorksCurstateList1New", envelope);
				if (envelope.getResponse() != null) {
					SoapObject getResponse = (SoapObject) envelope.getResponse();
					// The service wraps its JSON text in a "string" property. A null response or a
					// thrown exception leaves results null, and onPostExecute then skips the grid.
					results = getResponse.getProperty("string").toString();
				} 
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return results;
		}
		/**
		 * Replaces shigonglist with one ShigongCar per JSON row. If parsing fails partway, the
		 * rows added before the bad one stay in the list.
		 */
		public void getjsonmsg(String result) {
			if (result!=null&&!"".equals(result)&&!result.equals("")) {
				try {
					shigonglist.clear();
					JSONArray jsonArray=new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject =jsonArray.getJSONObject(i);
						String carid=jsonObject.getString("CarID");
						String curStateApp=jsonObject.getString("CurStateApp");
						String workEndDate=jsonObject.getString("WorkEndDate");
						ShigongCar shigongcar=new ShigongCar(carid, curStateApp, workEndDate);
						shigonglist.add(shigongcar);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			isgetwork=true;
			// Only the last of the three sibling tasks to finish passes this test, whatever order
			// they complete in.
			if (isgetwork&&isgetpaiha&&iswashtime) {
				home_leftrefre.setVisibility(View.VISIBLE);
				refresh_progress.setVisibility(View.GONE);
				if (dialog!=null) {
					dialog.dismissthedialog();
				}
			}
			// getnewdata sets scrotorefresh to "refresh", so a non-empty value means a
			// pull-to-refresh is running and its spinner has to be closed.
			if (!scrotorefresh.equals("")) {
				scroviewtorefresh.dismisthepro();
			}
			// An empty gongwei is passed when no company info is loaded, and it skips the grid
			// here; otherwise gongwei must parse as an integer.
			if (result!=null&&!"".equals(result)&&!result.equals("")&&!"".equals(gongwei)) {
				getjsonmsg(result);
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				shigonggridview.setNumColumns(Integer.valueOf(gongwei));
				LayoutParams params = shigonggridview.getLayoutParams();
				// Column width is fixed per bay: 80 px on a 480 px wide screen, 180 px otherwise.
				// For example, gongwei "3" on a 720 px screen gives 3 × 180 = 540 px.
				if (width==480) {
					params.width=Integer.valueOf(gongwei)*80;
				}else {
					params.width=Integer.valueOf(gongwei)*180;
				}
				// The adapter is sized by bay count, not by rows received, so bays without a car
				// in shigonglist render as blank cells.
				ShigongAdapter shigongadapter=new ShigongAdapter(Integer.valueOf(gongwei));
				shigonggridview.setAdapter(shigongadapter);
			}
		}
	}
	/**
	 * Loads the waiting queue for the unit, using the car info id from the NowCarID singleton so
	 * the service can flag the user's own car. paiHaoCount is the number of queue slots the
	 * company shows.
	 */
	public class GetPaihaoList extends AsyncTask<String, Void, String>{
		private String string;
		private String unitid;
		private String appuserid;
		private String paiHaoCount;
		public GetPaihaoList(String companyid,String userid,String paiHaoCount) {
			this.unitid=companyid;
			this.appuserid=userid;
			this.paiHaoCount=paiHaoCount;
		}
		@Override
		protected String doInBackground(String... params) {
			NowCarID nowcarid=NowCarID.getinstence();
			String carinforid = nowcarid.getCarinforid();
			SoapObject soapObject = new SoapObject("http://zenvidor.com/", "GetPaihaoListNew");
			soapObject.addProperty("UnitID",unitid);
			soapObject.addProperty("CarInfoId", carinforid);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut = soapObject;
			new MarshalBase64().register(envelope);
			MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport("http://www.carservice.example:8006/AppService/AppService.asmx");
			httpTranstation.debug = true;
			try {
				httpTranstation.call("http://zenvidor.com/GetPaihaoListNew", envelope);
				if (envelope.getResponse() != null) {
					SoapObject getResponse = (SoapObject) envelope.getResponse();
					// The queue JSON is kept in the field string, which onPostExecute tests in
					// place of its result argument; both hold the same value.
					string = getResponse.getProperty("string").toString();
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
			isgetpaiha=true;
			if (isgetwork&&isgetpaiha&&iswashtime) {
				home_leftrefre.setVisibility(View.VISIBLE);
				refresh_progress.setVisibility(View.GONE);
				if (dialog!=null) {
					dialog.dismissthedialog();
				}
			}
			if (string!=null) {
				if (!"".equals(string)&&!string.equals("")) {
					getmsgjson(result);
				}
				// The slot count arrives as a string; "null" or empty counts as 0. For example,
				// "8" hides the "more" hint because it is at most 10, while "15" leaves the hint
				// visible.
				Integer paihaocount=paiHaoCount.equals("null")||paiHaoCount.equals("")?0:Integer.valueOf(paiHaoCount);
				if (paihaocount<=10) {
					downmore.setVisibility(View.GONE);
				}
				// blendMode comes from the company info already loaded into usermessage. "" or "1"
				// means the company takes no queue, so the grid gets zero cells; otherwise it gets
				// paiHaoCount cells.
				if (listusermessage.size()>0) {
					String blendMode = usermessage.blendMode;
					if (blendMode.equals("")||blendMode.equals("1")) {
						ShigongPaihaoAdapter paihaoadapter=new ShigongPaihaoAdapter("0");
						shigong_paihao.setAdapter(paihaoadapter);
					}else {
						ShigongPaihaoAdapter paihaoadapter=new ShigongPaihaoAdapter(paiHaoCount);
						shigong_paihao.setAdapter(paihaoadapter);
					}
				}
			}
		}
		/**
		 * Replaces shigongpaihaolist with one ShigongPaihao per JSON row. The flags isyuyue,
		 * iscarowner and timeout stay as strings and are compared later against "True" and "".
		 */
		private void getmsgjson(String result) {
			try {
				shigongpaihaolist.clear();
				JSONArray jsonArray=new JSONArray(result);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject=jsonArray.getJSONObject(i);
					String rowNumber=jsonObject.getString("RowNumber");
					String carid=jsonObject.getString("CarID");
					String isyuyue=jsonObject.getString("isyuyue");
					String iscarowner=jsonObject.getString("iscarowner");
					String timeout=jsonObject.getString("timeout");
					ShigongPaihao shigongpaihao=new ShigongPaihao(rowNumber, carid, isyuyue, iscarowner,timeout);
					shigongpaihaolist.add(shigongpaihao);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Loads today's total washes and the average minutes per car for the unit and writes them into
	 * the two summary labels.
	 */
	public class GetWashCarAvgTime extends AsyncTask<String, Void, String>{
		private String string;
		private String unitid;
		public GetWashCarAvgTime(String companyid) {
			this.unitid=companyid;
		}
		@Override
		protected String doInBackground(String... params) {
			SoapObject soapObject = new SoapObject("http://zenvidor.com/", "GetWashCarAvgTime");
			soapObject.addProperty("UnitID", unitid);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut = soapObject;
			new MarshalBase64().register(envelope);
			MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport("http://www.carservice.example:8006/AppService/AppService.asmx");
			httpTranstation.debug = true;
			try {
				httpTranstation.call("http://zenvidor.com/GetWashCarAvgTime", envelope);
				if (envelope.getResponse() != null) {
					SoapObject getResponse = (SoapObject) envelope.getResponse();
					string = getResponse.getProperty("string").toString();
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
			iswashtime=true;
			if (isgetwork&&isgetpaiha&&iswashtime) {
				home_leftrefre.setVisibility(View.VISIBLE);
				refresh_progress.setVisibility(View.GONE);
				if (dialog!=null) {
					dialog.dismissthedialog();
				}
			}
			if (string!=null&&!"".equals(string)&&!string.equals("")) {
				try {
					JSONArray jsonArray=new JSONArray(result);
					// Only the first array element is read, so any later elements are ignored.
					JSONObject jsonObject=jsonArray.getJSONObject(0);
					String avgdt=jsonObject.getString("avgdt");
					String sumcount=jsonObject.getString("sumcount");
					todaywashcarnum.setText(sumcount+"辆");
					minwashcarnum.setText(avgdt+"分钟/辆");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Runs on a plain Thread, not the UI thread. It asks the service which companies already hold
	 * records for this user and sorts the returned names into three lists by Type. It then posts
	 * the row count to mhandle.
	 */
	class FindIsoldUser implements Runnable {
		private String maplng;
		private String maplat;
		@Override
		public void run() {
			SoapObject soapObject = new SoapObject("http://zenvidor.com/","GetCompanyUnitIDNew_2015_02_26");
			soapObject.addProperty("StrUserID", userid);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut = soapObject;
			envelope.dotNet = true;
			new MarshalBase64().register(envelope);
			AndroidHttpTransport httpTranstation = new AndroidHttpTransport(
					"http://www.carservice.example:8006/AppService/AppService.asmx");
			try {
				httpTranstation.call("http://zenvidor.com/GetCompanyUnitIDNew_2015_02_26", envelope);
				if (envelope.getResponse() != null) {
					SoapObject getResponse = (SoapObject) envelope
							.getResponse();
					String string = getResponse.getProperty("string")
							.toString();
					if (!string.equals("") && getResponse != null) {
						JSONArray jsonArray = new JSONArray(string);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject;
							jsonObject = jsonArray.getJSONObject(i);
							String type = jsonObject.getString("Type");
							String message = jsonObject.getString("Message");
							IsOldUserNew isold = new IsOldUserNew(type,
									message);
							// listold gets one entry per JSON row, not per name, so the count sent
							// to the handler is the number of rows.
							listold.add(isold);
							// Type "A" fills listphoneandcarid, "B" fills listphonebutcarid, and
							// any other type fills listcaridbutphone.
							if (type.equals("A")) {
								int t=0;
								// Splits Message on '/'. Every piece that ends with a slash
								// becomes one entry, and a trailing piece without a slash is
								// dropped. For example, "X/Y/Z" yields X and Y, while "X/Y/"
								// yields X and Y. t stays 0 because each pass cuts the consumed
								// piece off the front.
								while (message.indexOf('/') != -1) {
									String usermessage = message.substring(t,
											message.indexOf('/'));
									message = message.substring(message
											.indexOf('/') + 1);
									IsOldUserNew phoneandcarid = new IsOldUserNew(
											type, usermessage);
									listphoneandcarid.add(phoneandcarid);
								}
							} else if (type.equals("B")) {
								int t=0;
								while (message.indexOf('/') != -1) {
									String usermessage = message.substring(t,
											message.indexOf('/'));
									message = message.substring(message
											.indexOf('/') + 1);
									IsOldUserNew phonebutcarid = new IsOldUserNew(
											type, usermessage);
									listphonebutcarid.add(phonebutcarid);
								}
							} else {
								int t=0;
								while (message.indexOf('/') != -1) {
									String usermessage = message.substring(t,
											message.indexOf('/'));
									message = message.substring(message
											.indexOf('/') + 1);
									IsOldUserNew caridbutphone = new IsOldUserNew(
											type, usermessage);
									listcaridbutphone.add(caridbutphone);
								}
							}
						}
					}
				}
				// Sent even when the response is null, with what = 0, so the intro popup still
				// appears. A thrown exception skips the send, and then no popup is shown.
				Message mes = new Message();
				mes.what = listold.size();
				mhandle.sendMessage(mes);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Holds vip_one as its child at index PAGEONE.
	 */
	private ViewFlipper vfFling;
	private View vip_one;
	private MyGridView shigong_paihao;
	private String phonenumber;
	private String birthday;
	private String password;
	/**
	 * Followed companies. Attention fills it, the company popup shows it, and its click handlers
	 * index into it by row position.
	 */
	private ArrayList<Attration> listattration=new ArrayList<Attration>();
	/**
	 * Company ids collected by refesh before a reload. IfAttationChang compares them with the new
	 * list to detect that the current company was unfollowed.
	 */
	private ArrayList<String> listatt=new ArrayList<String>();
	private String contentofrecieve;
	/**
	 * Raw rows from FindIsoldUser; only their count is used.
	 */
	private ArrayList<IsOldUserNew> listold=new ArrayList<IsOldUserNew>();
	/**
	 * Company names parsed from the three kinds of FindIsoldUser rows. The first-launch dialogs
	 * show them in this order: A, then B, then the rest.
	 */
	private ArrayList<IsOldUserNew> listphoneandcarid=new ArrayList<IsOldUserNew>();
	private ArrayList<IsOldUserNew> listphonebutcarid=new ArrayList<IsOldUserNew>();
	private ArrayList<IsOldUserNew> listcaridbutphone=new ArrayList<IsOldUserNew>();
	/**
	 * Card and car info for the current company. Only index 0 is ever read, and it decides
	 * blendMode, bay count and queue size.
	 */
	private ArrayList<Usermessage> listusermessage=new ArrayList<Usermessage>();
	/**
	 * Cars currently being worked on, read by ShigongAdapter and by the queue click handler for
	 * its size.
	 */
	private ArrayList<ShigongCar> shigonglist=new ArrayList<ShigongCar>();
	/**
	 * Queue rows, read by ShigongPaihaoAdapter. A position below its size is an occupied slot; a
	 * higher one is a free slot.
	 */
	private ArrayList<ShigongPaihao> shigongpaihaolist=new ArrayList<ShigongPaihao>();
	private Companyid comsd=new Companyid();
	private TextView topoftheview; 
	private ImageView vipred_point;
	private RelativeLayout turnthecompanytwo;
	private RelativeLayout mycardmsg;
	private ImageView carselectupordown;
	private ImageView companyupanddown;
	private TextView carcompanytwo;
	private String usernames;
	private String sex;
	private String customername;
	private ListView companylistview;
	private String comboname;
	/**
	 * Fallback source of the user id when the intent gave none (see Attention).
	 */
	private UseridFromMap userfrom = new UseridFromMap();
	private MyBroadcastReciver broadcastreciver = new MyBroadcastReciver();
	private View downmore;
	private ScrollView scrollViewtorefresh;
	private ScroviewToRefresh scroviewtorefresh;
	/**
	 * Empty until getnewdata runs; after that, each GetWorks completion closes the pull-to-refresh
	 * spinner.
	 */
	private String scrotorefresh="";
	 /**
	  * Local guess of whether the parent currently shows content. GetMenu corrects it from the
	  * parent before each toggle.
	  */
	 private boolean isshowmenu=true;

	@Override
protected void onCreate(Bundle savedInstanceState) {
		// Intent data must be read before findView, which shows nowcarid, and before UseridLoad,
		// which stores it.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vip_customer);
		vfFling =(ViewFlipper) findViewById(R.id.viewplippers);
		topoftheview=(TextView) findViewById(R.id.topoftheview);
		vip_one = this.getLayoutInflater().inflate(R.layout.vip_thesecondmsg,
				null);
		// PAGEONE is declared further down, but field initializers run before onCreate, so it is
		// already 0 here.
		vfFling.addView(vip_one,PAGEONE);
		GetintentMsg();
		findView();
		UseridLoad();
		GetMenu();
		// Shown now and dismissed by the Attention path: directly when no company is followed,
		// otherwise when GetAttionMessage finishes.
		dialog=new progressDialogs(this,"数据加载中,请稍后...");
		dialog.progressbarLogin();
		Attention attention=new Attention(adapter);
		attention.execute("");
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("cn.abel.action.broadcast");
		// Registered here and unregistered in onDestroy, so pushes only reach the page while it
		// exists.
		registerReceiver(broadcastreciver, intentfilter);
		GetOldUsermsg();
}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastreciver);
	}
	/**
	 * Lets the menu bar toggle the parent's side menu. The parent's setMenu reports its real
	 * state; "content" means the next tap should ask for "menu". For example, if the parent
	 * returns "content", isshowmenu becomes true, "menu" is sent, and the flag flips to false.
	 */
	private void GetMenu() {
		RelativeLayout changemenu=(RelativeLayout) findViewById(R.id.changemenu);
		changemenu.setOnClickListener(new OnClickListener() {
			private Bundle data ;
			@Override
			public void onClick(View v) {
				MainTabActivity	t=(MainTabActivity)getParent();
				Message message=new Message();
				data= new Bundle();
				String setMenu = t.setMenu();
				if (!setMenu.equals("")) {
					if (setMenu.equals("content")) {
						isshowmenu=true;
					}else {
						isshowmenu=false;
					}
				}
				if (isshowmenu) {
					data.putString("show", "menu");
					isshowmenu=false;
				}else {
					data.putString("show", "content");
					isshowmenu=true;
				}
				message.setData(data);
				t.searchHandler.sendMessage(message);
			}
		});
	}
	/**
	 * Runs the old-customer check only on the first launch. The preference flag is written before
	 * the network call, so a failed lookup is never retried.
	 */
	private void GetOldUsermsg() {
		SharedPreferences sps = getSharedPreferences("isattrionlist", Context.MODE_PRIVATE);
		boolean isfirstopens = sps.getBoolean("isattrionlist", false);
		if (!isfirstopens) {
			Editor edit = sps.edit();
			edit.putBoolean("isattrionlist", true);
			edit.commit();
			// Created on the UI thread, so its dialogs and popups may touch views even though
			// FindIsoldUser posts from a background thread. Both switch branches do the same
			// thing; the count only matters inside the tap handler.
			mhandle = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					int cases = msg.what;
					switch (cases) {
					case 0:
						ShowpopWindow(cases);
						break;
					default:
						ShowpopWindow(cases);
						break;
					}
				}
				// Shows the intro popup under the title. Tapping it dismisses it and, if any
				// old-customer rows were found, opens the first non-empty name list.
				private void ShowpopWindow(final int cases) {
					final Popshow popshow=new Popshow(VipMessage.this, R.layout.firstshow, R.drawable.vipmessagepopshow);
					RelativeLayout getpopview = popshow.getpopview();
					getpopview.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							popshow.dismiss();
							if (cases!=0) {
								if (listphoneandcarid.size()!=0) {
									ShowAttatioCompany(listphoneandcarid);
								}else if (listphonebutcarid.size()!=0) {
									ShowAttatioCompany(listphonebutcarid);	
								}else if (listcaridbutphone.size()!=0) {
									ShowAttatioCompany(listcaridbutphone);	
								}
							}
						}
						
					});
					popshow.showAsDropDown(topoftheview);
				}
				// Lists the companies with earlier records and chains to the next non-empty list
				// in the order A, B, rest. When the chain ends, it reloads the followed companies.
				private void ShowAttatioCompany(final ArrayList<IsOldUserNew> listoldnewuser) {
					View inflate = getLayoutInflater().inflate(R.layout.attionlist, null);
					ListView listViewattioniscarid = (ListView) inflate.findViewById(R.id.listViewattioniscarid);
					AttionAdapter adapterss = new AttionAdapter(listoldnewuser);
					listViewattioniscarid.setAdapter(adapterss);
					new AlertDialog.Builder(VipMessage.this)
					.setTitle("您在以下商家有消费记录，是否关注?")
					.setView(inflate)
					.setPositiveButton("我知道了",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// The lists are compared by reference, not by content. When the dialog
							// shows listcaridbutphone, neither branch matches, so that dialog
							// triggers no reload.
							if (listoldnewuser==listphoneandcarid) {
								if (listphonebutcarid.size()!=0){
									ShowAttatioCompany(listphonebutcarid);
								}else if (listcaridbutphone.size()!=0) {
									ShowAttatioCompany(listcaridbutphone);
								}else {
									Attention attention=new Attention(adapter);
									attention.execute("");
								}
							}else if (listoldnewuser==listphonebutcarid) {
								if (listcaridbutphone.size()!=0) {
									ShowAttatioCompany(listcaridbutphone);
								}else {
									Attention attention=new Attention(adapter);
									attention.execute("");
								}
							}
								  // Through reflection, sets the private mShowing field of the
								  // dialog's superclass to true. Any failure here is only logged.
								  try {  
									  Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");    
									  field.setAccessible(true);    
									  field.set(dialog, true);  
								} catch (Exception e) {  
								   e.printStackTrace();  
								}    
						}
					}).show();
				}
			};
			// mhandle is assigned above before the thread starts, so the thread's sendMessage
			// always has a handler.
			mhandle.post(new Runnable() {
				@Override
				public void run() {
					FindIsoldUser isolduser = new FindIsoldUser();
					Thread thr = new Thread(isolduser);
					thr.start();
				}
			});
		}
	}
	/**
	 * Copies the login data from the intent into the "touserid" preferences for other screens;
	 * extras missing from the intent are stored as null.
	 */
	private void UseridLoad() {
		SharedPreferences sp = getSharedPreferences("touserid", MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("userid", userid);
		edit.putString("phonenumber", phonenumber);
		edit.putString("cardid", nowcarid);
		edit.putString("password", password);
		edit.putString("birthday", birthday);
		edit.putString("sex", sex);
		edit.putString("username", usernames);
		edit.putString("customername", customername);
		edit.commit();
	}
	private void GetintentMsg() {
		Intent intent = getIntent();
		userid = intent.getStringExtra("userid");
		usernames = intent.getStringExtra("usernames");
		phonenumber = intent.getStringExtra("phonenumber");
		nowcarid = intent.getStringExtra("carid");
		password = intent.getStringExtra("password");
		birthday = intent.getStringExtra("birthday");
		sex = intent.getStringExtra("sex");
		customername = intent.getStringExtra("customername");
	}
	/**
	 * Builds both popups, binds the views of the page inflated into vip_one and of the activity
	 * root, and wires their listeners. findViewById on the activity finds only views outside the
	 * flipper page.
	 */
	@SuppressLint("NewApi")
	private void findView() {
		gridpop = new GridPop(this, R.layout.pop_list);
				poplistview = gridpop.getAllItemGrid();
				// Both popup lists are drawn at half opacity.
				poplistview.setAlpha(0.5f);
				PoplisItemclick();
		selectcar = new GridPop(this, R.layout.pop_list);
		selectcarlistview = selectcar.getAllItemGrid();
		selectcarlistview.setAlpha(0.5f);
		// Picking a car changes the NowCarID singleton, so later GetWorks and GetPaihaoList calls
		// query that car. The parent tab host is told about the new car id.
		selectcarlistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				carselectupordown.setImageResource(R.drawable.carselectup);
				UserCarList userCarList = list_usercar.get(position);
				NowCarID now=NowCarID.getinstence();
				now.setCarid(userCarList.carid);
				now.setCarinforid(userCarList.carinfoid);
				carnumbertwo.setText(userCarList.carid);
				selectcar.dismiss();
				MainTabActivity parentactivity = (MainTabActivity) getParent();
				parentactivity.SetMenuCardid(userCarList.carid);
			}
		});
		vipred_point = (ImageView) findViewById(R.id.vipred_point);
		ImageView sharetocompany=(ImageView) findViewById(R.id.sharetocompany);
		sharetocompany.setOnClickListener(this);
		ImageView unitmessage=(ImageView) vip_one.findViewById(R.id.unitmessage);
		unitmessage.setOnClickListener(this);
		companyupanddown=(ImageView) vip_one.findViewById(R.id.companyupanddown);
		carselectupordown=(ImageView) vip_one.findViewById(R.id.carselectupordown);
		mycardmsg=(RelativeLayout) findViewById(R.id.mycardmsg);
		mycardmsg.setOnClickListener(this);
		companylistview=(ListView)vip_one.findViewById(R.id.companylistview);
		// Any row opens the offers screen with the whole offer list; the list view itself only
		// ever has the single summary row from CompanyYouhuiAdapter.
		companylistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intetntoyouhui=new Intent(VipMessage.this,Youhuimessage.class);
				intetntoyouhui.putExtra("youhuinewlist", youhuinewlist);
				startActivity(intetntoyouhui);
			}
		});
		shigong_paihao=(MyGridView) vip_one.findViewById(R.id.shigong_paihao);
		refresh_progress=(ProgressBar) findViewById(R.id.refresh_progress);
		LinearLayout globleLayout=(LinearLayout) findViewById(R.id.globleLayout);
		scrollViewtorefresh=(ScrollView) findViewById(R.id.scrollViewtorefresh);
		// The pull-to-refresh helper gets the scroll view, its content and the queue grid;
		// getandlostpoint later toggles whether the scroll view may intercept touches.
		scroviewtorefresh=new ScroviewToRefresh(this,scrollViewtorefresh, globleLayout, shigong_paihao);
		scroviewtorefresh.torefresh();
		carnumbertwo=(TextView) vip_one.findViewById(R.id.carnumbertwo);
		carnumbertwo.setText(nowcarid);
		carnumbertwo.setOnClickListener(this);
		turnthecompanytwo=(RelativeLayout) vip_one.findViewById(R.id.turnthecompanytwo);
		turnthecompanytwo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Popshow(v);
			}
		});
		downmore = vip_one.findViewById(R.id.downmore);
		// Starts the endless bobbing of the "more" hint; the queue code hides the hint when no
		// more slots are below.
		startAnimation(downmore);
		carcompanytwo=(TextView)vip_one.findViewById(R.id.carcompanytwo);
		carcompanytwo.setOnClickListener(this);
		mycardtwo=(TextView)vip_one.findViewById(R.id.mycard);
		mymoneytwo=(TextView)vip_one.findViewById(R.id.mymoney);
		ratringbarofcomtwo=(RatingBar)vip_one.findViewById(R.id.ratringbarofcomtwo);
		companyworkingtimetwo=(TextView)vip_one.findViewById(R.id.companyworkingtimetwo);
		// The font is loaded from assets once for the two summary labels; ShigongAdapter loads it
		// again for each cell.
		Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/longzhoufeng.ttf");
		companyworkingtimetwo.setTypeface(typeFace);
		wanttopaihao=(TextView)vip_one.findViewById(R.id.wanttopaihao);
		todaywashcarnum=(TextView)vip_one.findViewById(R.id.todaywashcarnum);
		minwashcarnum=(TextView)vip_one.findViewById(R.id.minwashcarnum);
		minwashcarnum.setTypeface(typeFace);
		wanttopaihao.setOnClickListener(this);
		home_leftrefre=(ImageView)vip_one.findViewById(R.id.home_leftrefre);
		home_leftrefre.setOnClickListener(this);
		textrecondment=(TextView) findViewById(R.id.textrecondment);
		shigonggridview=(GridView) vip_one.findViewById(R.id.shigonggridview);
		// Tapping a queue cell opens details for the user's own queued car, or starts queuing when
		// the tap lands on a free slot. Companies with blendMode "" or "1" only get a notice.
		shigong_paihao.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//根据预约类型进行判断
				if (listusermessage.size()!=0) {
					usermessage = listusermessage.get(0);
					String blendMode = usermessage.blendMode;
					if (blendMode.equals("")||blendMode.equals("1")) {
						textrecondment.setVisibility(View.VISIBLE);
						textrecondment.setText("该商家不支持预约洗车功能！");
						downmore.setVisibility(View.GONE);
						return;
					}
				}
				boolean ifInShigongAdapter= false;
				// Positions at or beyond the number of queue rows fetched are free slots drawn by
				// ShigongPaihaoAdapter.
				if (position<shigongpaihaolist.size()) {
					ifInShigongAdapter = true;
				}
				if (ifInShigongAdapter) {
					textrecondment.setVisibility(View.GONE);
					ShigongPaihao shigongPaihao = shigongpaihaolist.get(position);
					String iscarowner=shigongPaihao.iscarowner;
					String carid=shigongPaihao.carid;
					String timeout=shigongPaihao.timeout;
					//我的车：是否超时进入不同的详情
					if (iscarowner.equals("True")&&timeout.equals("")) {
						progressDialogs dialogvip=new progressDialogs(VipMessage.this,"请稍等");
						dialogvip.progressbarLogin();
						SharedPreferences sp=getSharedPreferences("nowcompany", MODE_PRIVATE);
						String companyid = sp.getString("companyid", "");
						String companyname = sp.getString("companyname", "");
						GetPaiHaoDetailInfo getpaihaoinfo=new GetPaiHaoDetailInfo(VipMessage.this, companyid, userid, companyname, carid,dialogvip,shigongpaihaolist.size(),usermessage.gongwei,shigonglist.size());
						getpaihaoinfo.execute("");
					}else if (iscarowner.equals("True")&&!timeout.equals("")){
						SharedPreferences sp=getSharedPreferences("nowcompany", MODE_PRIVATE);
						String companyid = sp.getString("companyid", "");
						String companyname = sp.getString("companyname", "");
						GetPaiHaoDetailInfo getpaihaoinfo=new GetPaiHaoDetailInfo(VipMessage.this, companyid, userid, companyname, carid,timeout,shigongpaihaolist.size(),usermessage.gongwei,shigonglist.size());
						getpaihaoinfo.execute("");
					}
				}else {
					// isclick is cleared once the queue request starts and only set back through
					// getclicks, so repeated taps cannot start a second PaihaoAble until then.
					if (isclick) {
						String whichclass="VipMessage";
						progressDialogs dialogs=new progressDialogs(VipMessage.this, "请稍后...");
						dialogs.progressbarLogin();
						SharedPreferences spspsp = getSharedPreferences("nowcompany",
								MODE_PRIVATE);
						String unitid = spspsp.getString("companyid", "");
						String companynames = spspsp
								.getString("companyname", "");
						PaihaoAble paihaoable=new PaihaoAble(unitid, VipMessage.this,whichclass,companynames,dialogs,usermessage.paiHaoCount,shigongpaihaolist.size(),usermessage.gongwei,shigonglist.size());
						paihaoable.execute("");
						isclick=false;
					}
				}
			}
		});
	}
	/**
	 * A short tap makes the row's company current: it is saved to preferences and comsd, the card
	 * fields are blanked, and its info is reloaded. A long tap offers to unfollow it.
	 */
	private void PoplisItemclick() {
		poplistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				progressDialogs dialogs=new progressDialogs(VipMessage.this, "请稍后...");
				dialogs.progressbarLogin();
				String companyids=listattration.get(arg2).companyid;
				String companyname=listattration.get(arg2).companyname;
				String isrelate=listattration.get(arg2).isrelates;
				SharedPreferences spp = getSharedPreferences("nowcompany",
						MODE_PRIVATE);
				Editor editst = spp.edit();
				editst.putString("companyid", companyids);
				editst.putString("companyname", companyname);
				editst.putString("isrelate",isrelate);
				editst.commit();
				comsd.setCompanyid(companyids);
				comsd.setIsrelate(isrelate);
				ratringbarofcomtwo.setRating(0);
				carcompanytwo.setText("");
				companyworkingtimetwo.setText("");
				mycardtwo.setText("");
				mymoneytwo.setText("");
			
				// The new progress dialog is handed to GetAttionMessage, which dismisses it when
				// the load finishes.
				GetAttionMessage getmesadsg=new GetAttionMessage(listattration.get(arg2).companyid,userid,isrelate,dialogs);
				getmesadsg.execute("http://www.carservice.example:8006/AppService/AppService.asmx");
				gridpop.dismiss();
				companyupanddown.setImageResource(R.drawable.companyup);
			}
		});
		poplistview.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				companyupanddown.setImageResource(R.drawable.companydown);
				new AlertDialog.Builder(VipMessage.this)
				.setTitle("是否取消对该商家的关注")
				.setMessage("取消后如果想再次关注，请在”周边“中查找对应商家，再次注册关注")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The delete request's reply has no toast (Myasytask shows one only for
						// adds), but its completion reloads the followed list.
						Myasytask myasytask=new Myasytask("删除", listattration.get(position).companyid, userid,adapter);
						myasytask.execute("http://www.carservice.example:8006/AppService/AppService.asmx");
						gridpop.dismiss();	
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						gridpop.dismiss();	
					}
				}).show();
				// Returning true consumes the long press, so the short-tap handler does not also
				// fire.
				return true;
			}
		});
	}
	/**
	 * The single adapter over listattration that the company popup and the follow tasks share.
	 * Tasks call notifyDataSetChanged on it, and it always reflects the list's current contents.
	 */
	final Myadapter adapter = new Myadapter(listattration, "Attration");
	/**
	 * Stores the x of ACTION_DOWN and the horizontal offset of each ACTION_MOVE. It returns true
	 * for every event, so a view it is attached to consumes all touches.
	 */
	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		private int mx;
		private float x;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				x = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				mx = (int) (event.getX() - x);
				break;
			default:
				break;
			}
			return true;
		}
	};
	/**
	 * Rows for the old-customer dialogs; each row shows an entry's message, which is a company
	 * name. getItem and getItemId are stubs, so callers can rely only on getView.
	 */
	class AttionAdapter extends BaseAdapter {
		ArrayList<IsOldUserNew> oldlist;

		public AttionAdapter(ArrayList<IsOldUserNew> listoldis) {
			oldlist=listoldis;
		}
		@Override
		public int getCount() {
			return oldlist.size();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			final View inflate=getLayoutInflater().inflate(R.layout.attationlist, null);
			TextView companynames=(TextView) inflate.findViewById(R.id.companynames);
			IsOldUserNew isOldUser = oldlist.get(position);
			String companyname=isOldUser.message;
			companynames.setText(companyname);
			return inflate;
		}
	}
	/**
	 * Required by OnItemClickListener; the lists bind their own anonymous listeners instead.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
	@Override
	public void onClick(View v) {
		// Every branch below that needs the current company reads it from the "nowcompany"
		// preferences rather than from fields.
		SharedPreferences sp=getSharedPreferences("nowcompany",MODE_PRIVATE);
		final String unitids = sp.getString("companyid", "");
		final String companyname = sp.getString("companyname", "");
		switch (v.getId()) {
		case R.id.relativeLayout5:
			Intent intentre=new Intent(this, ComboBuy.class);
			intentre.putExtra("unitid", unitids);
			startActivity(intentre);
			break;
		case R.id.wanttopaihao:
			// Checked in order: no followed company, no card info, then blendMode. "" shows a
			// notice, "2" starts queuing, and "1" falls through silently.
			if (listattration.size()==0) {
				Toast.makeText(this, "请先关注商家", Toast.LENGTH_SHORT).show();
				return;
			}else {
				if (listusermessage.size()==0) {
					Toast.makeText(this, "该商家没有此功能", Toast.LENGTH_SHORT).show();
					return;
				}else {
					Usermessage usermessages = listusermessage.get(0);
					String blendModes = usermessages.blendMode;
					if (blendModes.equals("")) {
						Toast.makeText(this, "该商家不支持此功能", Toast.LENGTH_SHORT).show();
						return;
					}else {
						if (blendModes.equals("2")) {
							if (isclick) {
								String whichclass="VipMessage";
								progressDialogs dialogs=new progressDialogs(this, "请稍后...");
								dialogs.progressbarLogin();
								SharedPreferences spspsp = getSharedPreferences("nowcompany",
										MODE_PRIVATE);
								String unitid = spspsp.getString("companyid", "");
								String companynames = spspsp.getString("companyname", "");
								PaihaoAble paihaoable=new PaihaoAble(unitid, this,whichclass,companynames,dialogs,usermessage.paiHaoCount,shigongpaihaolist.size(),usermessage.gongwei,shigonglist.size());
								paihaoable.execute("");
								isclick=false;
							}
						}
					}
				}
			}
			break;

		case R.id.youhuimore://更多优惠点击
			Intent intent3=new Intent(this, ComboBuy.class);
			intent3.putExtra("unitid", unitids);
			startActivity(intent3);
			break;
		case R.id.sharetocompany://分享商家
			SharedPreferences sps = getSharedPreferences("nowcompany",MODE_PRIVATE);
			String companyid = sps.getString("companyid", "");
			// The share link carries the current company id as its query parameter.
			String appurl="http://www.carservice.example:88/ShareCompany.aspx?id="+companyid+"";
			String content="新时代洗车神器，不瞎等！超便捷的预约服务，让您不再到店瞎等候，随时随地查询卡内余额，方便了解每一笔消费状态。";
			String titleName="车好了";
			String logoimg="http://www.carservice.example/images/applogo.png";
			ShareSDKMsg sharesdk=new ShareSDKMsg();
			sharesdk.showOnekeyshare(this, true, appurl, content, titleName, logoimg);
			break;
		case R.id.carnumbertwo:
			carselectupordown.setImageResource(R.drawable.carselectdown);
			PopofUsercar(carnumbertwo);
			break;
		case R.id.carcompanytwo:
			Intent intentcompan2=new Intent(this, CompanyMessage.class);
			intentcompan2.putExtra("companyinformationid", unitids);
			startActivity(intentcompan2);
			break;
		case R.id.mycardmsg:
			Intent mycardmsgintent=new Intent(this,MycardMessage.class);
			mycardmsgintent.putExtra("carid", nowcarid);//车牌号
			mycardmsgintent.putExtra("unitids", unitids);
			startActivity(mycardmsgintent);
			break;
		case R.id.unitmessage:
			HashMap<String, String> hashmap=new HashMap<String, String>();
			hashmap.put("AppUnitInfID", userid);
			hashmap.put("NeedContent", "");
			hashmap.put("UnitID", unitids);
			// Creates a request record for the company on the server, then opens the chat screen
			// with the id it returns. A null result means the call failed, and only a toast is
			// shown.
			ConnectToWebServerservice connectweb=new ConnectToWebServerservice("AddAppNeedMForUnit", hashmap,new Getresult() {
				@Override
				public Void getresult(SoapObject result) {
					if (result == null) {
						Toast.makeText(VipMessage.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
						return null;
					}
					String needid = result.getProperty("string").toString();
					Intent intent=new Intent(VipMessage.this, TalkingMsgfromVip.class);
					intent.putExtra("unitid", unitids);
					intent.putExtra("carid", nowcarid);
					intent.putExtra("needid", needid);
					// This second "carid" extra replaces the one put two lines above; it prefers
					// the car from the loaded company info.
					intent.putExtra("carid", usermessage == null ? nowcarid : usermessage.carid);
					intent.putExtra("companyname", companyname);
					startActivity(intent);
					return null;
				}
			});
			connectweb.execute("");
			break;
		case R.id.home_leftrefre:
			// Starts a manual refresh: the completion flags are cleared so the icon and dialog
			// return only after all three new tasks finish.
			dialog=new progressDialogs(VipMessage.this,"数据加载中,请稍后...");
			dialog.progressbarLogin();
			isgetwork=false;
			isgetpaiha=false;
			iswashtime=false;
			home_leftrefre.setVisibility(View.INVISIBLE);
			refresh_progress.setVisibility(View.VISIBLE);
			// No break follows, so execution falls through into default, which only breaks.
			getnewdata();
		 default:
			break;
		}
	}
	/**
	 * Records the current company ids before clearing, so that Attention's IfAttationChang can
	 * detect whether the current company was dropped.
	 */
	private void refesh() {
		for (int i = 0; i < listattration.size(); i++) {
			listatt.add(listattration.get(i).companyid);
		}
		listattration.clear();
		dialog=new progressDialogs(this,"数据加载中,请稍后...");
		dialog.progressbarLogin();
		Attention attention=new Attention(adapter);
		attention.execute("");
	}
	private boolean isclick=true;
	private int PAGEONE=0;
	@Override
protected void onResume() {
		super.onResume();
		// If the balance shown differs from the card money that IsAttrationChange holds, the
		// company info is reloaded to pick up the new balance.
		if (usermessage!=null) {
			String curScore = usermessage.curScore;
			IsAttrationChange instance = IsAttrationChange.getInstance();
			String cardmoney = instance.getCardmoney();
			if (curScore!=null&&!curScore.equals("")&&cardmoney!=null&&!cardmoney.equals("")) {
				if (!curScore.equals(cardmoney)) {
					SharedPreferences spps = getSharedPreferences(
							"nowcompany", MODE_PRIVATE);
					String companyid = spps
							.getString("companyid", "");
					String isrelate = spps
							.getString("isrelate", "");
					GetAttionMessage getmesadsg=new GetAttionMessage(companyid,userid,isrelate,dialog);
					getmesadsg.execute("");
				}
			}
		}
		IsAttrationChange ischanged = IsAttrationChange.getInstance();
		boolean ischangeds = ischanged.getisIsattchange();
		// Another screen sets this flag after follows change; it is cleared only once the reload
		// has started.
		if (ischangeds) {
			refesh();
			ischanged.setIsattchange(false);
		}
		JPushInterface.onResume(this);
		SharedPreferences sp_point = getSharedPreferences("stateofpoint", MODE_PRIVATE);
		boolean jisuan = sp_point.getBoolean("jisuan", false);
		boolean xiaoxi = sp_point.getBoolean("xiaoxi", false);
		boolean youhui = sp_point.getBoolean("youhui", false);
		// The red dot is shown if any of the three "stateofpoint" flags is set.
		if (jisuan||xiaoxi||youhui) {
			ShowPoint();
		}else {
			HindPoint();
		}
	}

	/**
	 * Toggles the company popup. With no followed companies, it shows a toast instead and clears
	 * the stored current company.
	 */
	private void Popshow(View v) {
	if (gridpop != null) {
		if (gridpop.isShowing()) {
			companyupanddown.setImageResource(R.drawable.companyup);
			gridpop.dismiss();
		} else {
			if (listattration.size() != 0) {
				poplistview.setAdapter(adapter);
				gridpop.showAsDropDown(v);
				companyupanddown.setImageResource(R.drawable.companydown);
			} else {
				Toast.makeText(VipMessage.this,"目前没有关注的商家，请关注商家！", Toast.LENGTH_SHORT).show();
				if (carcompanytwo!=null) {
					carcompanytwo.setText("");
				}
				if (carcompanytwo!=null) {
					carcompanytwo.setText("");	
				}
				SharedPreferences spps = getSharedPreferences(
						"nowcompany", MODE_PRIVATE);
				Editor edits = spps.edit();
				edits.putString("companyid", "");
				edits.putString("companyname", "");
				edits.putString("isrelate", "");
				edits.putString("ischeck", "");
				edits.commit();
				}
		}
		}
	}
	/**
	 * Toggles the car popup, building a fresh adapter over list_usercar on each opening.
	 */
	private void PopofUsercar(TextView textview) {
		if (selectcar != null) {
			if (selectcar.isShowing()) {
				selectcar.dismiss();
			} else {
				Myadapter carlistadapter=new Myadapter(list_usercar, "UserCarList");
				selectcarlistview.setAdapter(carlistadapter);
				selectcar.showAsDropDown(textview);
			}
		}
	}
	/**
	 * Loads the user's followed companies into listattration, then selects the current company and
	 * starts GetAttionMessage. With none followed, it resets the page and offers to switch tabs.
	 */
	class Attention extends AsyncTask<String, Void, String>{
		private AlertDialog dialogdialog;
		String isrelate;
		Myadapter adapter;

		public Attention(Myadapter adapter) {
			this.adapter=adapter;
		}
		@Override
		protected String doInBackground(String... params) {
			SoapObject soapObject=new SoapObject("http://zenvidor.com/", "GetAppUserAttentionByUserIDForAndroid");
			// The intent may carry no user id; the id kept in userfrom is used and also stored in
			// the activity field.
			if (userid==null||"".equals(userid)) {
				userid = userfrom.getUserid();
			}
			soapObject.addProperty("StrUserid", userid);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut = soapObject;
			new MarshalBase64().register(envelope);
			AndroidHttpTransport httpTranstation = new AndroidHttpTransport("http://www.carservice.example:8006/AppService/AppService.asmx");
			httpTranstation.debug = true;
			SoapObject getResponse;
			try {
				httpTranstation.call("http://zenvidor.com/GetAppUserAttentionByUserIDForAndroid", envelope);
				if (envelope.getResponse()!=null) {
					SoapObject getResponse2 = (SoapObject) envelope.getResponse();
					// The company rows are under property 1 and then property 0 of the reply.
					// ksoap2 prints an empty element as "anyType{}", which is how an empty list is
					// detected.
					getResponse = (SoapObject) getResponse2.getProperty(1);
					if (!getResponse.toString().equals("anyType{}")) {
						 getResponse = (SoapObject) getResponse.getProperty(0);
						if (listattration.size()!=0) 
							listattration.clear();
						if (!getResponse.toString().equals("anyType{}")) {
							for (int i = 0; i < getResponse.getPropertyCount(); i++) {
								SoapObject property = (SoapObject) getResponse.getProperty(i);
								String companyid=property.getProperty("CompanyInfoID").toString();
								String companyname=property.getProperty("CompanyInfoName").toString();
								// An empty name element also prints as "anyType{}" and is stored
								// as an empty name.
								if (companyname.equals("anyType{}")) {
									companyname="";
								}
								// Rows without Isrelate are treated as "false".
								if (property.hasProperty("Isrelate")) {
									isrelate=property.getProperty("Isrelate").toString();
								}else {
									isrelate="false";
								}
								Attration attra=new Attration(companyid, companyname,isrelate);
								listattration.add(attra);
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			// The real result is listattration, which this background thread fills; onPostExecute
			// reads it on the UI thread.
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (listattration.size() == 0) {
				if (dialog!= null) {
					dialog.dismissthedialog();
				}
				dialogdialog=new AlertDialog.Builder(VipMessage.this)
				.setTitle("目前没有关注的商家，是否到商家列表关注商家？")
				.setPositiveButton("前往关注", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainTabActivity parent = (MainTabActivity) getParent();
						// Tab 1 of the parent host is the company list where following happens.
						parent.setCurrentTab(1);
						dialogdialog.dismiss();
						}
				})
				.setNegativeButton("停留在此界面", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogdialog.dismiss();
					}
				}).create();
				dialogdialog.show();
				mymoneytwo.setText("0");
				carcompanytwo.setText("暂无商家");
				SharedPreferences spps = getSharedPreferences(
						"nowcompany", MODE_PRIVATE);
				Editor edits = spps.edit();
				edits.putString("companyid", "");
				edits.putString("companyname", "");
				edits.putString("isrelate", "");
				edits.putString("ischeck", "");
				edits.putString("carownid", "");
				edits.commit();
			} else {
			SharedPreferences spp = getSharedPreferences("nowcompany", MODE_PRIVATE);
			// Runs before companyid is read, so a current company that was just unfollowed is
			// cleared and the first followed company is chosen below.
			IfAttationChang(spp);
			String nowcompanyid = spp.getString("companyid", "");//当前商家ID
			String isrelate = spp.getString("isrelate", "");
			// An empty stored id, from a first run or a cleared company, selects the first
			// followed company and saves it as current.
			if ("".equals(nowcompanyid)) {//第一个商家
				Attration attration = listattration.get(0);
				GetAttionMessage getattmessage = new GetAttionMessage(attration.companyid,userid,attration.isrelates, null);
				getattmessage.execute("http://www.carservice.example:8006/AppService/AppService.asmx");
				comsd.setCompanyid(listattration.get(0).companyid);
				comsd.setIsrelate(attration.isrelates);
				Editor edit = spp.edit();
				edit.putString("companyid", listattration.get(0).companyid);
				edit.putString("companyname",listattration.get(0).companyname);
				edit.putString("isrelate",attration.isrelates);
				edit.commit();
			}else {
				GetAttionMessage getattmessage = new GetAttionMessage(nowcompanyid,userid,isrelate, null);
				getattmessage.execute("http://www.carservice.example:8006/AppService/AppService.asmx");
				comsd.setCompanyid(nowcompanyid);
				comsd.setIsrelate(isrelate);
			}
			}
		}
		/**
		 * Clears the stored current company if it was in listatt but is missing from the new list.
		 * For example, with listatt [a, b], new ids [b] and current a, the preferences are cleared
		 * and the caller then picks b.
		 */
		private void IfAttationChang(SharedPreferences spp) {
			ArrayList<String> list=new ArrayList<String>();
			for (int i = 0; i < listattration.size(); i++) {
				list.add(listattration.get(i).companyid);
			}
			 for (int i = 0; i < listatt.size(); i++) {
				boolean contains = list.contains(listatt.get(i));
					if (!contains) {
						String nowcompanyid = spp.getString("companyid", "");
						if (nowcompanyid.equals(listatt.get(i))) {
							SharedPreferences sppss = getSharedPreferences("nowcompany", MODE_PRIVATE);
							Editor editss = sppss.edit();
							editss.putString("companyid", "");
							editss.putString("companyname", "");
							editss.putString("isrelate", "");
							editss.putString("ischeck", "");
							editss.putString("carownid", "");
							editss.commit();
						}
					}
			}
		}
	}
	/**
	 * Always one row: the title and image of the first offer, or an empty row when there are no
	 * offers.
	 */
	class CompanyYouhuiAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return 1;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View inflate=getLayoutInflater().inflate(R.layout.companyyouhui, null);
			ImageView combouilpic=(ImageView) inflate.findViewById(R.id.combouilpic);
			TextView combonametitle=(TextView) inflate.findViewById(R.id.combonametitle);
			if (youhuinewlist.size()>0) {
				CompanyYouhuiNew companyYouhuiNew = youhuinewlist.get(0);
				String comboimage=companyYouhuiNew.comboimage;
				String comboname=companyYouhuiNew.comboname;
				combonametitle.setText(comboname);
				UilLoadPicture uil=new UilLoadPicture();
				uil.loadPicture(0, comboimage, combouilpic);
			}
			return inflate;
		}
	}
	private ArrayList<CompanyYouhuiNew> youhuinewlist=new ArrayList<CompanyYouhuiNew>();
	/**
	 * Loads the user's card and car info at one company into listusermessage, then fills the page
	 * according to the company's blendMode.
	 */
	class GetAttionMessage extends AsyncTask<String, Void, List<Usermessage>>{
		private String companyid;
		private String userid;
		private progressDialogs dialogs;
		private String isrelate;
		GetAttionMessage(String companyid,String userid,String isrelates,progressDialogs dialogs){
			this.companyid=companyid;	
			this.userid=userid;	
			this.isrelate=isrelates;
			this.dialogs=dialogs;
			}
		@Override
		protected List<Usermessage> doInBackground(String... params) {
			// Cleared at the start of each call, so the list holds only this call's rows; a failed
			// call leaves it empty.
			listusermessage.clear();
			SoapObject soapObject=new SoapObject("http://zenvidor.com/", "GetInfoByUserID");
			soapObject.addProperty("UserID", userid);
			soapObject.addProperty("CompanyID", companyid);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut = soapObject;
			envelope.dotNet = true;
			new MarshalBase64().register(envelope);
			AndroidHttpTransport transport = new AndroidHttpTransport("http://www.carservice.example:8006/AppService/AppService.asmx");
			try {
				transport.call("http://zenvidor.com/GetInfoByUserID",envelope);
				if (envelope.getResponse() != null) {
					SoapObject getResponse = (SoapObject) envelope.getResponse();
					String carandcustmessage = getResponse.getProperty("string").toString();
					if (carandcustmessage!=null&&! "".equals(carandcustmessage)) {
						getjsonmessage(carandcustmessage);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return listusermessage;
		}
		private void getjsonmessage(String carandcustmessage) {
			try {
				JSONArray jsonArray=new JSONArray(carandcustmessage);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject=jsonArray.getJSONObject(i);
					String carID=jsonObject.getString("CarID");
					String carInfoID = jsonObject.getString("CarInfoID");
					String shortName=jsonObject.getString("ShortName");
					String companyAddress=jsonObject.getString("companyAddress");
					String gongwei=jsonObject.getString("gongwei");
					String waitshigong=jsonObject.getString("waitshigong");
					String xingji=jsonObject.getString("identification");
					String curScore=jsonObject.getString("Position");//这个值就是余额
					String phone=jsonObject.getString("Phone");
					String businessdt=jsonObject.getString("businessdt");
					String carownID=jsonObject.getString("CarOwnID");
					String ischeck=jsonObject.getString("ischeck");
					String mycomboname=jsonObject.getString("mycomboname");
					String comboname=jsonObject.getString("comboname");//商家优惠
					String cardstockname=jsonObject.getString("cardstockname");
					String shigonging=jsonObject.getString("shigonging");//施工中的车辆
					String blendMode=jsonObject.getString("BlendMode");//配置的类型
					String paiHaoCount=jsonObject.getString("PaiHaoCount");
					// org.json returns JSON null as the text "null". The car info id, balance and
					// stars become "0", and the text fields become "". CarID, gongwei,
					// waitshigong, ischeck and PaiHaoCount are kept as received.
					if (carInfoID.equals("null")) {
						carInfoID = "0";
					}
					if (curScore.equals("null")) {
						curScore="0";
					}
					if (businessdt.equals("null")) {
						businessdt="";
					}
					if (xingji.equals("null")) {
						xingji="0";
					}
					if (companyAddress.equals("null")) {
						companyAddress="";
					}
					if (phone.equals("null")) {
						phone="";
					}
					if (businessdt.equals("null")) {
						businessdt="";
					}
					if (carownID.equals("null")) {
						carownID="";
					}
					if (mycomboname.equals("null")) {
						mycomboname="";
					}
					if(comboname.equals("null")){
						comboname="";
					}
					if (cardstockname.equals("null")) {
						cardstockname="";
					}
					if (shigonging.equals("null")) {
						shigonging="";
					}
					if (blendMode.equals("null")) {
						blendMode="";
					}
					Usermessage usermesage=new Usermessage(carID, shortName,	companyAddress, gongwei, waitshigong, xingji, curScore, phone, businessdt, carownID, mycomboname, comboname, cardstockname,ischeck,shigonging,blendMode,paiHaoCount,carInfoID);
					listusermessage.add(usermesage);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected void onPostExecute(List<Usermessage> result) {
			super.onPostExecute(result);
			//获得车辆的信息
			SharedPreferences sp=getSharedPreferences("nowcompany",MODE_PRIVATE);
			final String companyid = sp.getString("companyid", "");
			final String nowcompanyname = sp.getString("companyname", "");
			// The first row's car becomes the current car in NowCarID, which the bay and queue
			// requests then use. The customer's full car list is fetched for the car popup.
			if (listusermessage.size()>0) {
				NowCarID nowCarID=NowCarID.getinstence();
				nowCarID.setCarid(listusermessage.get(0).carid);
				nowCarID.setCarinforid(listusermessage.get(0).carInfoID);
				HashMap<String, String> hashmap=new HashMap<String, String>();
				hashmap.put("CustomerID", listusermessage.get(0).carownid);
				ConnectToWebServerservice connecttoweb=new ConnectToWebServerservice("GetCarListByCustomerId", hashmap, new Getresult() {
					
					@Override
					public Void getresult(SoapObject result) {
						// Cleared before parsing, so a failed call leaves the car popup empty
						// rather than stale.
						list_usercar.clear();
						if (result!= null) {
							String string = result.getProperty("string").toString();
							try {
								JSONArray jsonArray=new JSONArray(string);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject=jsonArray.getJSONObject(i);
									String carinfoid = jsonObject.getString("CarInfoID");
									String carid = jsonObject.getString("CarID");
									UserCarList usercarlist=new UserCarList(carinfoid, carid);
									list_usercar.add(usercarlist);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						return null;
					}
				});
				connecttoweb.execute("");
			}
			if (dialogs!= null) {
				dialogs.dismissthedialog();
			}
			// Both dialogs are dismissed: the one passed in, for a company switch, and the shared
			// dialog from the initial load.
			if (dialog!= null) {
				dialog.dismissthedialog();
			}
			// With no card info, the grids are reset to one blank bay and five free queue slots,
			// and the summary labels are cleared.
			if (listusermessage.size()==0) {
				shigonglist.clear();
				shigongpaihaolist.clear();
				ShigongAdapter shigongadapter=new ShigongAdapter(1);
				shigonggridview.setAdapter(shigongadapter);
				ShigongPaihaoAdapter paihaoadapter=new ShigongPaihaoAdapter("5");
				shigong_paihao.setAdapter(paihaoadapter);
				todaywashcarnum.setText("");
				minwashcarnum.setText("");
			}else if (listusermessage.size()>0) {
				usermessage = listusermessage.get(0);
				Editor edit = sp.edit();
				edit.putString("carownid",usermessage.carownid);
				edit.putString("ischeck",usermessage.ischeck);
				edit.putString("carownid",usermessage.carownid);
				edit.commit();
				 String blendMode=usermessage.blendMode;

				 String xingji = usermessage.xingji;
				 // An empty star rating becomes "0" before parsing as a float for the rating bar.
				 if (xingji.equals("")||xingji==null) {
					 xingji="0";
				 }
				 float xingjis=Float.valueOf(xingji);
				// "" or "1" fills only the static fields and shows the no-queue notice. "2" loads
				// bays, queue, wash time and offers. Any other value only updates the stored
				// preferences.
				if (blendMode.equals("")||blendMode.equals("1")) {//不支持预约
					ratringbarofcomtwo.setRating(xingjis);
					carcompanytwo.setText(usermessage.shortName);
					companyworkingtimetwo.setText(usermessage.businessdt);
					mycardtwo.setText(usermessage.mycomboname);
					mymoneytwo.setText(usermessage.curScore);
					ShigongAdapter shigongadapter=new ShigongAdapter(Integer.valueOf(usermessage.gongwei));
					shigonggridview.setAdapter(shigongadapter);
					ShigongPaihaoAdapter paihaoadapter=new ShigongPaihaoAdapter("0");
					shigong_paihao.setAdapter(paihaoadapter);
					textrecondment.setVisibility(View.VISIBLE);
					textrecondment.setText("该商家不支持预约洗车功能！");
					downmore.setVisibility(View.GONE);
				}else if (blendMode.equals("2")) {
					textrecondment.setVisibility(View.GONE);
					carnumbertwo.setText(usermessage.carid);//根据车辆排号
					MainTabActivity parent = (MainTabActivity) getParent();
					parent.SetMenuCardid(usermessage.carid);
					mymoneytwo.setText(usermessage.curScore);
					String gongwei =usermessage.gongwei;
					SetTheSecondPage(companyid, nowcompanyname, xingjis);//设置第二个页面
					//施工状态
					shigonglist.clear();
					GetWorks getwork=new GetWorks(gongwei);
					getwork.execute(companyid);
					//获取排号
					shigongpaihaolist.clear();
					String paiHaoCount=usermessage.paiHaoCount;
					GetPaihaoList getpaihao= new GetPaihaoList(companyid, userid, paiHaoCount);
					getpaihao.execute("");
					GetWashCarAvgTime getwash=new GetWashCarAvgTime( companyid);
					getwash.execute("");
					//获得优惠套餐
					GetComboCardThemeM getcombocard=new GetComboCardThemeM(companyid);
					getcombocard.execute("");
				}
			}
		}
		//设置第二个页面
			private void SetTheSecondPage(final String companyid, final String nowcompanyname,
				float xingjis) {
				// Names over 12 characters are cut. For example, a 15-character name shows its
				// first 12 characters followed by "...".
				if (nowcompanyname.length()>12) {
					carcompanytwo.setText(nowcompanyname.substring(0, 12)+"...");
				}else {
					carcompanytwo.setText(nowcompanyname);
				}
				ratringbarofcomtwo.setRating(xingjis);
				companyworkingtimetwo.setText(usermessage.businessdt);
				mycardtwo.setText(usermessage.mycomboname);
			}
	}
	/**
	 * Loads the company's offer themes into youhuinewlist and shows the first as a one-row
	 * summary. Each row's comboid and comboimage overwrite the task's fields, and comboname
	 * overwrites the activity's field.
	 */
	class GetComboCardThemeM extends AsyncTask<String, Void, String>{
		private String unitid;
		private String string;
		private String comboid;
		private String comboimage;
		public GetComboCardThemeM(String companyid) {
			this.unitid=companyid;
		}
		@Override
		protected String doInBackground(String... params) {
			SoapObject soapObject=new SoapObject( "http://zenvidor.com/", "GetComboCardThemeM");
			soapObject.addProperty("UnitID", unitid);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut = soapObject;
			new MarshalBase64().register(envelope);
			MyAndroidHttpTransport httpTransport = new MyAndroidHttpTransport("http://www.carservice.example:8006/AppService/AppService.asmx");
			httpTransport.debug = true;
			try {
				httpTransport.call("http://zenvidor.com/GetComboCardThemeM", envelope);
				if (envelope.getResponse() != null) {
					SoapObject getResponse = (SoapObject) envelope.getResponse();
					string = getResponse.getProperty("string").toString();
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
			// A null reply means the call failed or returned nothing, so a network toast is shown
			// and the old offers stay.
			if (string==null) {
				Toast.makeText(VipMessage.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
			}else{
				if (!"".equals(string)&&!string.equals("")) {
					youhuinewlist.clear();
					try {
						JSONArray jsonArray=new JSONArray(string);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject=jsonArray.getJSONObject(i);
							 comboid=jsonObject.getString("ComboCardThemeID");
							 comboname=jsonObject.getString("ThemeTitle");
							 comboimage=jsonObject.getString("ThemeImageUrl");
							 String unitid=jsonObject.getString("UnitID");
							 CompanyYouhuiNew youhuinew=new CompanyYouhuiNew(comboid, comboname, comboimage, unitid);
							 youhuinewlist.add(youhuinew);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					CompanyYouhuiAdapter youhuinewadapter=new CompanyYouhuiAdapter();
					// The height is fixed before the adapter is set. The list lives in a scroll
					// view, so it is sized to show every row.
					setListViewHeightBasedOnChildren(youhuinewadapter,VipMessage.this.companylistview);
					companylistview.setAdapter(youhuinewadapter);
				}
			}
		}
		@SuppressLint("NewApi")
		public void setListViewHeightBasedOnChildren(Adapter listAdapter, ListView listView) {
			if (listAdapter == null) {  
			    // pre-condition  
			    return;  
			}  
			int totalHeight = 0;  
			for (int i = 0; i < listAdapter.getCount(); i++) {  
			    View listItem = listAdapter.getView(i, null, listView);  
			    listItem.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, 
		                  LayoutParams.WRAP_CONTENT));  
			    listItem.measure(0,0);  
			    totalHeight += listItem.getMeasuredHeight();  
			}  
			   
			ViewGroup.LayoutParams params = listView.getLayoutParams();  
			params.height = totalHeight  
			         + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
			listView.setLayoutParams(params);
		}
	}
	/**
	 * Adds or removes a follow of one company according to the type string, then reloads the
	 * followed list through Attention.
	 */
	class Myasytask extends AsyncTask<String, Void, String> {
		String types;
		String companyids;
		String userids;
		Myadapter adapter;
		String success;
		public Myasytask(String string, String companyid, String userid,Myadapter adapter) {
			this.types=string;
			this.companyids=companyid;
			this.userids=userid;
			this.adapter=adapter;
		}

		@Override
		protected String doInBackground(String... params) {
			SoapObject soapObject=new SoapObject("http://zenvidor.com/", "AddOrDeleteUserCompAttention");
			soapObject.addProperty("type", types);
			soapObject.addProperty("CompanyID", companyids);
			soapObject.addProperty("StrUserInfoID", userids);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut = soapObject;
			envelope.dotNet = true;
			new MarshalBase64().register(envelope);
			MyAndroidHttpTransport transport=new MyAndroidHttpTransport("http://www.carservice.example:8006/AppService/AppService.asmx");
			try {
				transport.call("http://zenvidor.com/AddOrDeleteUserCompAttention", envelope);
				if (envelope.getResponse()!=null) {
					success = envelope.getResponse().toString();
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
			// Only the add type shows a toast.
			if (types.equals("新增")) {
				if (result.equals("1")) {
					Toast.makeText(VipMessage.this, types+"商家关注成功", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(VipMessage.this, types+"商家关注失败", Toast.LENGTH_SHORT).show();
				}
			}
			// The adapter is notified before the list is cleared and refilled; Attention's own
			// path decides what is shown next.
			adapter.notifyDataSetChanged();
			listattration.clear();
			Attention attion=new Attention(adapter);
			attion.execute("");
		}
	}
	/**
	 * One adapter class for two lists: "Attration" shows company names; any other classname casts
	 * the rows to UserCarList and shows car ids.
	 */
	class Myadapter extends BaseAdapter {
		ArrayList list;
		String classname;
		public Myadapter(ArrayList list,String classname) {
			this.classname=classname;
			this.list=list;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View inflate = getLayoutInflater().inflate(R.layout.list_attration, null);
			TextView companyname=(TextView)inflate.findViewById(R.id.attconpanyname);
			if (classname.equals("Attration")) {
				 companyname.setText(((Attration) list.get(position)).companyname);
			}else {
				companyname.setText(((UserCarList) list.get(position)).carid);
			}
			return inflate;
		}
	}
	/**
	 * Handles the app's push broadcast. The payload in the "author" extra is usually JSON with Key
	 * and Values; when it is not JSON, key stays null and values holds the raw text.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		private String key;
		private String values;
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.abel.action.broadcast")) {
				contentofrecieve = intent.getStringExtra("author");
				key = null;
				values = contentofrecieve;
				try {
					JSONObject jsonObject=new JSONObject(contentofrecieve);
					values = jsonObject.getString("Values");
					key = jsonObject.getString("Key");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A UserLogin push carries the login token of the latest session. If it differs
				// from the uidata stored in NowCarID, the user is asked how to proceed. The
				// other-login flag is set before the comparison, even when the tokens match.
				if ("UserLogin".equals(key)) {
					if (values!=null) {
						NowCarID getinstence = NowCarID.getinstence();
						String uidata = getinstence.getUidata();
						if (isFinishing()) {
							Log.d("yes", "yes");
						} else {
							final InstenceOfcantbackOtherLogin ofcantbackOtherLogin = InstenceOfcantbackOtherLogin
									.getinstence();
							ofcantbackOtherLogin.setIfotherlogin(true);
							if (!values.equals(uidata)) {
								new AlertDialog.Builder(VipMessage.this)
										.setTitle("您的账号在别处登录，是否重新登录？")
										.setPositiveButton("取消",new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															MainTabActivity parent = (MainTabActivity) getParent();
															parent.setnewuserlogin();
															ofcantbackOtherLogin.setIfotherlogin(false);
														}
						})
						.setNegativeButton("重新登录",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LoginUser login=new LoginUser(phonenumber, password, VipMessage.this,"SetPassword");
							login.execute("");
							finish();
							ofcantbackOtherLogin.setIfotherlogin(false);
							}
						})
				.setCancelable(false).show();
							}
						}
					}
				}
				// Pushed work-status texts and queue notices trigger a full getnewdata refresh,
				// compared against the raw payload as well as the parsed value.
				if (values!=null) {
					if (values.equals("您的车开始施工……")||values.equals("您的爱车已施工完成……请到收银台结算")) {
						getnewdata();
					}
					if (contentofrecieve.equals("排号通知操作成功")||contentofrecieve.equals("您的排号已取消")) {
						getnewdata();
					}
					// A PaiHao push reloads bays and queue only, using the bay count and slot
					// count from the company info already loaded.
					if ("PaiHao".equals(key)) {
						if (isFinishing()) {
							Log.d("yes", "yes");
						}else {
							dialog.progressbarLogin();
						}
						String companyid = getSharedPreferences("nowcompany", MODE_PRIVATE).getString(
								"companyid", "");
						shigonglist.clear();
						GetWorks getwork=new GetWorks(usermessage.gongwei);
						getwork.execute(companyid);
						shigongpaihaolist.clear();
						String paiHaoCount=usermessage.paiHaoCount;
						GetPaihaoList getpaihao= new GetPaihaoList(companyid, userid, paiHaoCount);
						getpaihao.execute("");
					}
				}
			}
		}
	}
	/**
	 * Re-enables the queue-start action that the queue and "want to queue" clicks disable after
	 * starting PaihaoAble.
	 */
	public void getclicks(boolean b) {
		this.isclick=b;
	}
	 /**
	  * Starts the bay, queue and wash-time loads for the current company. With no company info,
	  * the company id, slot count and bay count stay empty, and the tasks then skip the grids.
	  */
	 public void getnewdata() {
		 downmore.setVisibility(View.VISIBLE);
		 // Marks a pull-to-refresh in progress, so each GetWorks completion closes the refresh
		 // spinner.
		 scrotorefresh="refresh";
			String companyid="";
			String paiHaoCount="";
			String gongwei="";
			if (listusermessage.size()>0) {
				companyid=getSharedPreferences("nowcompany", MODE_PRIVATE).getString(
						"companyid", "");
				usermessage = listusermessage.get(0);
				paiHaoCount=usermessage.paiHaoCount;
				gongwei=usermessage.gongwei;
			}
			//施工状态
			shigonglist.clear();
			GetWorks getwork=new GetWorks(gongwei);
			getwork.execute(companyid);
			//获取排号
			shigongpaihaolist.clear();
			GetPaihaoList getpaihao= new GetPaihaoList(companyid, userid, paiHaoCount);
			getpaihao.execute("");
			//获取洗车平均时间
			GetWashCarAvgTime getwash=new GetWashCarAvgTime( companyid);
			getwash.execute("");
	}
	//是否拦截
	 public void getandlostpoint(boolean b) {
		 	// Passing true lets the scroll view intercept touches again; false stops it so a child
		 	// can handle the gesture.
		 	scrollViewtorefresh.requestDisallowInterceptTouchEvent(!b);
	 }
	/**
	 * Moves the view up by 10% of its own height over 500 ms with acceleration, then back,
	 * repeating forever.
	 */
	private void startAnimation(View view) {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -0.1F);
		animation.setDuration(500L);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		view.setAnimation(animation);
		animation.start();
	}
	
	/**
	 * Draws one cell per bay. Bays with a car in shigonglist show its plate and start time; the
	 * rest stay blank.
	 */
	class ShigongAdapter extends BaseAdapter{
		private int count = 0;
		public ShigongAdapter(int length) {
			this.count=length;
		}
		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View inflate=getLayoutInflater().inflate(R.layout.shigongadapter, null);
			TextView shigogncarid =(TextView) inflate.findViewById(R.id.shigong_carid);
			TextView shigong_start =(TextView) inflate.findViewById(R.id.shigong_start);
			ImageView shigong_img =(ImageView)inflate.findViewById(R.id.shigong_img);
			TextView shigongnum =(TextView) inflate.findViewById(R.id.shigongnum);
			boolean ifInShigongAdapter=false;
			if (position<shigonglist.size()) {
				ifInShigongAdapter = true;
			}
			if (ifInShigongAdapter) {
				shigongnum.setVisibility(View.VISIBLE);
				shigongnum.setText((position+1)+"");
				ShigongCar shigongCar = shigonglist.get(position);
				// Plates are compared upper-cased. The user's own car is shown in full on blue;
				// any other plate shows only its first five characters followed by "**".
				String carid=shigongCar.carid.toUpperCase();
				String workEndDate=shigongCar.workEndDate;
				NowCarID now=NowCarID.getinstence();
				String nowcarids=now.getCarid();
				if (nowcarids.toUpperCase().equals(carid)) {
					shigong_start.setBackgroundResource(R.color.mycarblue);
					shigogncarid.setBackgroundResource(R.color.mycarblue);
					shigogncarid.setTextColor(Color.WHITE);
					shigong_start.setTextColor(Color.WHITE);
					shigogncarid.setText(carid);
				}else {
					carid=carid.substring(0, 5);
					shigogncarid.setText(carid+"**");
				}
				// Takes the hour and minute after the first space of workEndDate. For example, "X
				// 08:30:00" gives time " 08:30:00", indexOf2 = 3, substring "30:00" and second =
				// 2, so hour is " 08" and minute is "30". The value needs a space and two colons
				// after it.
				int indexOf = workEndDate.indexOf(' ');
				String time = workEndDate.substring(indexOf);
				int indexOf2 = time.indexOf(':');
				String substring = time.substring(indexOf2+1);
				int second = substring.indexOf(':');
				String hour = time.substring(0, indexOf2);
				String minite=substring.substring(0, second);
				Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/longzhoufeng.ttf");
				shigong_start.setTypeface(typeFace);
				shigong_start.setText("始:"+hour+":"+minite);
				shigong_img.setBackgroundResource(R.drawable.shigong_shigong);
			}
			return inflate;
		}
	}
	/**
	 * One cell per queue slot, up to paiHaoCount. Slots below the fetched row count show a car;
	 * the rest are free slots that can be tapped to start queuing.
	 */
	class ShigongPaihaoAdapter extends BaseAdapter{
		private String paiHaoCount;
		public ShigongPaihaoAdapter(String paiHaoCount) {
			this.paiHaoCount=paiHaoCount;
		}
		@Override
		public int getCount() {
			// A slot count of "null" or empty gives no cells.
			if (paiHaoCount.equals("null")||paiHaoCount==null||paiHaoCount.equals("")) {
				return 0;
			}
			return Integer.valueOf(paiHaoCount);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View inflate=getLayoutInflater().inflate(R.layout.shigongpaihao, null);
			TextView shigong_carid =(TextView) inflate.findViewById(R.id.shigong_carid);
			TextView shigong_chaoshi=(TextView)inflate.findViewById(R.id.shigong_caoshi);
			ImageView shigong_img =(ImageView)inflate.findViewById(R.id.shigong_img);
			TextView paihaonum =(TextView) inflate.findViewById(R.id.paihaonum);
			Integer paihaocount=Integer.valueOf(paiHaoCount);
			// Drawing the last slot hides the "more" hint. For example, with 12 slots, drawing
			// position 11 hides it.
			if (paihaocount-1==position) {
				downmore.setVisibility(View.GONE);
			}
			boolean ifInPaihaoAdapter=false;
			if (position<shigongpaihaolist.size()) {
				ifInPaihaoAdapter = true;
			}
			if (ifInPaihaoAdapter) {
				paihaonum.setVisibility(View.VISIBLE);
				paihaonum.setText((position+1)+"");
				ShigongPaihao shigongPaihao = shigongpaihaolist.get(position);
				String carid=shigongPaihao.carid;
				String iscarowner=shigongPaihao.iscarowner;
				String isyuyue=shigongPaihao.isyuyue;
				String timeout=shigongPaihao.timeout;
				// The icon is assigned in order of precedence: other car, then reserved, then the
				// user's car with a timeout (labeled with the minutes held), then the user's car
				// without one; later assignments win.
				shigong_img.setBackgroundResource(R.drawable.shigong_otherscar);
				if (isyuyue.equals("True")) {
					shigong_img.setBackgroundResource(R.drawable.shigong_yuyue);
				}
				if (iscarowner.equals("True")&&!timeout.equals("")) {
					shigong_img.setBackgroundResource(R.drawable.shigong_chaoshi);
					shigong_chaoshi.setText("保留"+timeout+"分钟");
				}
				if (iscarowner.equals("True")&&timeout.equals("")) {
					shigong_img.setBackgroundResource(R.drawable.shigong_mycar);
				}
				if (iscarowner.equals("True")) {
					paihaonum.setTextColor(Color.WHITE);
					shigong_carid.setText(carid);
					shigong_carid.setBackgroundResource(R.color.mycarblue);
					shigong_carid.setTextColor(getResources().getColor(R.color.white));
				}else {
					// Other cars show only their first five characters followed by "**"; the
					// user's car is shown in full on blue.
					if (carid.length()>5) {
						carid=carid.substring(0, 5);
					}
					shigong_carid.setText(carid+"**");
				}
			}
			return inflate;
		}
	}
	/**
	 * Shows the red dot; onResume calls it when any notification flag is set.
	 */
	public void ShowPoint() {
		vipred_point.setVisibility(View.VISIBLE);
	}
	/**
	 * INVISIBLE, not GONE, so the dot keeps its space and the layout does not shift.
	 */
	public void HindPoint() {
		vipred_point.setVisibility(View.INVISIBLE);
	}
}
