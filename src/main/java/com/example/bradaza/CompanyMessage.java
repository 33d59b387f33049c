/*
 * Displays one car-wash merchant: its fixed details, coupons, packages and reviews, and lets the
 * user follow or unfollow it, book through it and share it. onCreate reads the launching Intent
 * and preferences, then starts several AsyncTask SOAP calls whose onPostExecute handlers fill the
 * ListViews on the UI thread. All of those calls read the shared companyid field, so GetData must
 * set it first. Merchant details come either whole from a serialized CompanyForjson extra or, when
 * only an id is passed, from GetCompanyInfo, which fills the same fields before SetCustomermessage
 * paints them. Share outcomes from ShareSDK are routed back through handleMessage.
 */
package com.example.bradaza;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.tencent.qq.QQ;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zenvidor.analysis.HasActivity;
import com.zenvidor.analysis.PaihaoAble;
import com.zenvidor.analysis.Popshow;
import com.zenvidor.analysis.ShareSDKMsg;
import com.zenvidor.analysis.UilLoadPicture;
import com.zenvidor.analysis.progressDialogs;
import com.zenvidor.combomessage.Companytalk;
import com.zenvidor.model.CouponModel;
import com.welmerix.dataclass.ComboMessage;
import com.welmerix.dataclass.CompanyForjson;
import com.welmerix.dataclass.IsAttrationChange;
import com.welmerix.dataclass.MynowPoint;
import com.welmerix.dataclass.TalkAbout;
import com.welmerix.dataclass.Youhuiquan;
import com.welmerix.information.ShowInformation;
import com.welmerix.youhuiquan.ShangjiayouhuiActivity;

import java.io.IOException;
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
 * Implements OnClickListener for every tappable view bound in Findview, PlatformActionListener for
 * share results, and Handler.Callback so UIHandler can deliver those results to handleMessage.
 */
public class CompanyMessage extends Activity implements View.OnClickListener, PlatformActionListener, Handler.Callback {

	private TextView wanttowashcar;
	/**
	 * Non-null only when the Intent carried a bare merchant id; null selects the path where all
	 * details arrive in mapcompanyjson.
	 */
	private String companyinformationid;
	private String serviceNameSpace;
	private TextView moreproduct,talkmore;
	private ImageView logoimagelogo;
	private TextView topoftheview;
	/**
	 * Message.what value used for every share callback; the outcome itself travels in arg1.
	 */
	private static final int MSG_ACTION_CCALLBACK = 2;
	private TextView tv_othershop,tv_othershop2,refresh_button,youhuimore,bg_quan;
	private String address;

	private String fullName;
	private String gongwei;
	private String identification;
	private String maplng;
	private String maplat;
	private String ischeck;
	private String logoImage;
	private String companymobile;
	private String waitshigong;
	private String companyworktime;
	/**
	 * Merchant id sent as the unit id by every SOAP request here. GetData sets it from the Intent
	 * extra or from the JSON object, and GetCompanyInfo later overwrites it with the id the server
	 * returns.
	 */
	private String companyid;
	/**
	 * Read from preferences with default ""; an empty value means no login, which gates the follow
	 * lookup, booking and the follow button.
	 */
	private String userid;
	private CompanyForjson mapcompanyjson;
	private TextView companyname;
	private TextView compnyaddress;
	private TextView laugertimes;
	private TextView laygermobile;
	private TextView ischeckoook;
	private TextView ischeckok;
	private TextView howlong;
	private TextView gongweishu;
	private TextView daishigong;
	private TextView howstart;
	private RatingBar ratingbar_vip;
	private ListView companymes_youhui;
	private ListView companymes_product;
	private MynowPoint mynowPoint;
	private String phonenumber;
	private HasActivity instance;
	/**
	 * Progress dialog created when booking starts; MyasytaskAdd and the login branch dismiss it if
	 * it exists.
	 */
	private progressDialogs prodiag;
	private String guanzhumethod;
	private String type;
	/**
	 * Car id read from the "nowmycarid" preference in onCreate, "" when absent.
	 */
	private String cardid;
	private ListView talkaboutlistview;
	/**
	 * Guard so repeated booking taps start at most one booking MyasytaskAdd at a time; it is
	 * cleared on tap and set again when that task finishes or through getclicks.
	 */
	private boolean isclick=true;
	/**
	 * Booking mode: null until details are loaded, "" when the merchant has none, and "1" or "2"
	 * to allow booking; only "2" goes on to queueing after the automatic follow.
	 */
	private String blendMode;
	/**
	 * Holds the coupon-stock name; any non-empty value shows the bg_quan badge.
	 */
	private String ishasstock;
	/**
	 * Compared with "true" to show the night-wash marker.
	 */
	private String isnightwash;
	/**
	 * Package rows appended by Myasytasks and read by MyproduvtAdapter and by the package item
	 * click.
	 */
	ArrayList<ComboMessage> list_combo=new ArrayList<ComboMessage>();
	/**
	 * Logo URL built by SetCustomermessage by appending one character at a time, so it starts
	 * empty.
	 */
	private String imageurl="";
	private String serviceURL;
	ArrayList<Companylist> list=new ArrayList<Companylist>();
	/**
	 * Coupon rows appended by AppCardStockFUnit and read by position in YouhuiAdapter and the
	 * coupon item click.
	 */
	ArrayList<Youhuiquan> youhuilist=new ArrayList<Youhuiquan>();
	/**
	 * Review rows; GetDataFCar clears and refills this list on each run, and TalkaboutAdapter
	 * reads it.
	 */
	ArrayList<TalkAbout> talklist=new ArrayList<TalkAbout>();
	/**
	 * Ids of the merchants the user follows, filled by Attention and scanned for companyid.
	 */
	ArrayList<Attrations> list_attration=new ArrayList<Attrations>();
	private ImageView iv_orther;
	boolean isFirst=true;
	List<CouponModel> list_coupons=new ArrayList<CouponModel>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.companymessagenew);
		// Shared HasActivity singleton; its first flag is cleared as soon as this screen opens.
		instance=HasActivity.getInstance();
		instance.setIsfirst(false);
		// Namespace and endpoint shared by GetCompanyInfo, Myasytasks, MyasytaskAdd and Attention;
		// the coupon, review and comment tasks use their own namespace and endpoint.
		serviceNameSpace="http://service.example/";
		serviceURL="http://www.app.example:8006/AppService/AppService.asmx";
		SharedPreferences sp2 = getSharedPreferences("nowmycarid", Context.MODE_PRIVATE);
		 cardid = sp2.getString("nowmycarid", "");
		// Runs before Findview because it sets companyid and the detail fields. In the id-only
		// case it also starts GetCompanyInfo, whose onPostExecute can only run after onCreate
		// returns, by which time Findview has bound the views.
		GetData();
		Findview();			//找控件
		//商家信息随意图传入时直接显示
		if(companyinformationid==null)
		{
			// Details copied from the serialized extra are already present, so they are painted at
			// once; the id-only case paints in GetCompanyInfo.onPostExecute instead.
			SetCustomermessage();
		}
		// Follow status is looked up only for a logged-in user.
		if(!"".equals(userid))
		{
			Attention attentiontask=new Attention(userid);
			attentiontask.execute("");			//当用户没有登录的时候不判断
		}
		// The coupon, package and review tasks are started right away; in the id-only case they
		// send the id from the Intent, because the server-returned id is only written later.
		AppCardStockFUnit appcardstcok=new AppCardStockFUnit(companyid);
		appcardstcok.execute("");
		
		Myasytasks myasytask=new Myasytasks();
		myasytask.execute("");
		//获取评价说说
		 type="2";
		GetDataFCar getdatafcar=new GetDataFCar(type,cardid,companyid);
		getdatafcar.execute("");

	}


	
	//获取意图传递的信息
	private void GetData() {
		// Kept for the distance calculation, although SetCustomermessage fetches the singleton
		// again itself.
		mynowPoint=MynowPoint.getInstance();
		Intent intent=getIntent();
		companyinformationid=intent.getStringExtra("companyinformationid");
		
		if(companyinformationid==null)
		{
			// Without an id the Intent must carry this extra; every detail field is copied from
			// it, including cardstockname into ishasstock.
			mapcompanyjson=(CompanyForjson) intent.getSerializableExtra("mapcompanyjson");
			address=mapcompanyjson.address;
			companyid=mapcompanyjson.companyid;
			companymobile=mapcompanyjson.companyphone;
			companyworktime=mapcompanyjson.companyworktime;
			fullName=mapcompanyjson.fullName;
			gongwei=mapcompanyjson.gongwei;
			identification=mapcompanyjson.identification;
			ischeck=mapcompanyjson.ischeck;
			logoImage=mapcompanyjson.logoImage;
			maplat=mapcompanyjson.maplat;
			maplng=mapcompanyjson.maplng;
			waitshigong=mapcompanyjson.waitshigong;
			blendMode=mapcompanyjson.blendMode;
			ishasstock=mapcompanyjson.cardstockname;
			 isnightwash=mapcompanyjson.isnightwash;
		}else{
		// Only the id is known here, so the details are requested now and painted later.
		companyid=companyinformationid;
		GetCompanyInfo getcompanyinfo=new GetCompanyInfo();
		getcompanyinfo.execute("");
		}
		
		// userid and phonenumber default to "" when the user has never logged in.
		SharedPreferences sp = getSharedPreferences("touserid", Context.MODE_PRIVATE);
		 userid=sp.getString("userid", "");
		 phonenumber=sp.getString("phonenumber", "");

	}
	
	//找控件
	private void Findview() {
		topoftheview=(TextView) findViewById(R.id.topoftheview);
		wanttowashcar=(TextView) findViewById(R.id.wanttowashing);
		companyname=(TextView) findViewById(R.id.companyname);
		compnyaddress=(TextView) findViewById(R.id.compnyaddress);
		laugertimes=(TextView) findViewById(R.id.laugertimes);
		laygermobile=(TextView) findViewById(R.id.laygermobile);
		// Tapping the phone number dials it (see onClick).
		laygermobile.setOnClickListener(this);
		howlong=(TextView) findViewById(R.id.howlong);
		ischeckoook=(TextView) findViewById(R.id.ischeckoook);
		ischeckok=(TextView) findViewById(R.id.ischecked);
		iv_orther=(ImageView) findViewById(R.id.iv_orther);
		bg_quan=(TextView) findViewById(R.id.bg_quan);
		refresh_button=(TextView) findViewById(R.id.refresh_button);
		gongweishu=(TextView) findViewById(R.id.gongweishu);
		daishigong=(TextView) findViewById(R.id.daishigong);
		howstart=(TextView) findViewById(R.id.howstart);
		youhuimore=(TextView) findViewById(R.id.youhuimore);
		ratingbar_vip=(RatingBar) findViewById(R.id.ratingbar_vip);
		companymes_youhui=(ListView) findViewById(R.id.companymes_youhui);
		moreproduct=(TextView) findViewById(R.id.moreproduct);
		talkmore=(TextView) findViewById(R.id.talkmore);
		talkaboutlistview=(ListView) findViewById(R.id.companymes_talkabout);
		companymes_product=(ListView) findViewById(R.id.companymes_product);
		tv_othershop=(TextView) findViewById(R.id.tv_othershop);
		// All of these taps go through onClick, which tells them apart by view id.
		iv_orther.setOnClickListener(this);
		refresh_button.setOnClickListener(this);
		youhuimore.setOnClickListener(this);
		moreproduct.setOnClickListener(this);
		talkmore.setOnClickListener(this);
		wanttowashcar.setOnClickListener(this);
		tv_othershop.setText("商家详细信息");
		ImageView sharetocompany=(ImageView) findViewById(R.id.sharetocompany);
		sharetocompany.setVisibility(View.VISIBLE);
		sharetocompany.setOnClickListener(this);
		// iv_orther acts as the back button; onClick finishes the activity when it is tapped.
		iv_orther.setImageDrawable(getResources().getDrawable(R.drawable.regist_back));
		companymes_youhui.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// When the list is empty, YouhuiAdapter still reports one placeholder row, so this
				// guard keeps a tap on it from indexing an empty list. Otherwise the row position
				// maps straight into youhuilist, because only its first four entries are shown.
				if(youhuilist.size()!=0)
				{
					Youhuiquan youhuiquan=youhuilist.get(position);
					Intent intent=new Intent(CompanyMessage.this,YouhuiMsg.class);
					intent.putExtra("youhuiquan", youhuiquan);
					intent.putExtra("unitid", youhuiquan.unitid);
					startActivity(intent);
				}
			}
		});
		companymes_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same placeholder guard for packages; the extra joins name and price, e.g. name
				// "A" and price "30" give "A  ￥30".
				if(list_combo.size()!=0)
				{
					Intent intent=new Intent(CompanyMessage.this,ShowInformation.class);
					intent.putExtra("Inforcontent", list_combo.get(position).comboname+"  ￥"+list_combo.get(position).combomoney);
					intent.putExtra("companyName", fullName);
					String imageurl = "";
					String imagepath = "http://www.app.example:88"+ logoImage;
					for (int i = 0; i < imagepath.length(); i++) {
						char content = imagepath.charAt(i);
						if (content == '\\') {
							content = '/';
						}
						imageurl = imageurl + content;
					}
					intent.putExtra("image", imageurl);
					startActivity(intent);
				}
			}
		});
		// Rebinds the same view id that tv_othershop already holds.
		tv_othershop2=(TextView) findViewById(R.id.tv_othershop);
	}


// 设置固定信息 
	private void SetCustomermessage() {	
		// Paints whatever the detail fields hold, so it must run after Findview and after either
		// GetData's copy from the extra or GetCompanyInfo's parse.
		laygermobile.setText(companymobile);
		laugertimes.setText(companyworktime);
		compnyaddress.setText(address);  //	地址。
		companyname.setText(fullName);
		// An empty latitude (GetCompanyInfo maps "null" to "") shows "--" instead of a distance; a
		// non-empty one must parse as a double, and so must maplng.
		if("".equals(maplat)){	howlong.setText("--");		
		}else{	
			MynowPoint mynowPoint=MynowPoint.getInstance();
			double mLat1=mynowPoint.getLatitude();
			double mLon1=mynowPoint.getLontitude();
			double mLat2=Double.valueOf(maplat);
			double mLon2=Double.valueOf(maplng);
			// Baidu GeoPoint takes integer microdegrees, so 31.2345678 degrees becomes 31234567
			// once the cast truncates.
			GeoPoint pt1 = new GeoPoint((int) (mLat1 * 1e6), (int) (mLon1 * 1e6));  
		    GeoPoint pt2 = new GeoPoint((int) (mLat2 * 1e6), (int) (mLon2 * 1e6));  
		    // DistanceUtil returns metres; dividing by 1000 gives kilometres, e.g. 2345.6 m
		    // becomes 2.3456.
		    double distances=DistanceUtil.getDistance(pt1, pt2)/1000.0;	
			String distance=String.valueOf(distances);
			// Keeps at most five characters instead of rounding: 2.3456 shows "2.345", 0.8 stays
			// "0.8", and 12345.6 shows "12345".
			distance=distance.substring(0, Math.min(5, distance.length()));			//求出距离		
			howlong.setText(distance+"km");			}		//显示距离这个地方。

		// Only a real path is loaded; "" and the placeholder "暂无数据" leave the logo view untouched.
		if(!logoImage.equals("")&&!"".equals(logoImage)&&!logoImage.equals("暂无数据")){
			String imagepath="http://www.app.example:88"+logoImage;
			for(int i=0;i<imagepath.length();i++){
				char content=imagepath.charAt(i);
				if(content=='\\')
				{ 	content='/';		}
				imageurl=imageurl+content;			}
			logoimagelogo=(ImageView) this.findViewById(R.id.logoimage);
			UilLoadPicture loadpic=new UilLoadPicture();
			loadpic.loadPicture(0, imageurl, logoimagelogo);
			}
	
		// Each flag is compared with a literal, so isnightwash, ishasstock and ischeck must be
		// non-null Strings by this point.
		if(isnightwash.equals("true"))
		{
			ischeckok.setVisibility(View.VISIBLE);
		}else{
			ischeckok.setVisibility(View.INVISIBLE);
		}
		
		// Any non-empty coupon-stock name shows the badge.
		if(ishasstock.equals(""))
		{
			bg_quan.setVisibility(View.INVISIBLE);
		}else{
			bg_quan.setVisibility(View.VISIBLE);
		}
		
		if(ischeck.equals("true"))
		{
			ischeckoook.setVisibility(View.VISIBLE);
		}else{
			ischeckoook.setVisibility(View.INVISIBLE);
		}

		gongweishu.setText(gongwei);
		daishigong.setText(waitshigong);
		// identification doubles as the star rating. "" shows zero; any other value must parse as
		// a float, e.g. "4.5" sets the rating to 4.5. GetCompanyInfo turns a JSON "null" into "0"
		// so that it parses.
		if("".equals(identification))
		{
			ratingbar_vip.setRating(0);
			 howstart.setText("0");	
		}else{
		ratingbar_vip.setRating(Float.valueOf(identification));
		 howstart.setText(identification);
		}
		
		}

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the tapped view; ids not listed fall through to default.
		switch (v.getId()) {
		case R.id.laygermobile:							//打电话
			String companytel=laygermobile.getText().toString();
			// Only text of eleven characters or fewer is dialled; longer text is ignored.
			// ACTION_DIAL opens the dialler prefilled and needs no call permission.
			if(companytel.length()<=11)
			{
	        Intent intents= new Intent("android.intent.action.DIAL", Uri.parse("tel:"+ companytel));  
	        intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	        startActivity(intents); 
			}
			break;
		case R.id.wanttowashing:				//预约洗车
			// Booking needs a login; the break at the end of this branch skips every booking
			// request.
			if("".equals(userid))
			{
				new AlertDialog.Builder(this).setTitle("您还没有登录!").setPositiveButton("跳转到登录界面", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
			
								// Before LoginCar starts, this class, companyinformationid and
								// mapcompanyjson are passed to HasActivity, and this activity then
								// finishes.
								instance.setActivity(CompanyMessage.class);		
								instance.setCompanyinformationid(companyinformationid);
								instance.setMapcompanyjson(mapcompanyjson);
								instance.setIsfirst(false);
								Intent intent=new Intent(CompanyMessage.this,LoginCar.class);
								startActivity(intent);
								finish();
							} 
				}).setNegativeButton("留在本页", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();						
					}
				}).show();
				// A progress dialog left over from an earlier booking tap is dismissed.
				if(prodiag!=null)
				{	prodiag.dismissthedialog();	}
				break;
			}
			
			// yuyue
			SharedPreferences sp = getSharedPreferences("isshangjiayuyuefirst", Context.MODE_PRIVATE);
			// One-time hint: the flag defaults to false and is set right after the dialog is
			// shown, so the hint appears only on the first booking tap.
			boolean isFirst = sp.getBoolean("isshangjiayuyuefirst", false);
			if(!isFirst)
			{
				new AlertDialog.Builder(this)
				.setTitle("友情提示")
				.setMessage("预约成功后请点击我的商家查看卡内余额、消费记录等信息")
				.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}

				}).show();
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("isshangjiayuyuefirst", true);
				edit.commit();
			}
			
			// The IsAttrationChange flag is set before any request, whatever the outcome.
			IsAttrationChange ischangeds=IsAttrationChange.getInstance();
			ischangeds.setIsattchange(true);
			// null means the details never loaded (for example GetCompanyInfo failed), while ""
			// means the merchant has no booking mode.
			if(blendMode==null){
				Toast.makeText(this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
			}else if(blendMode.equals("")){
				Toast.makeText(this, "该商家不支持此功能", Toast.LENGTH_SHORT).show();
			}else{		
			// Modes "1" and "2" run identical code here and only diverge in
			// MyasytaskAdd.onPostExecute, where only "2" starts queueing. Any other value does
			// nothing.
			if(blendMode.equals("2")){
				prodiag=new progressDialogs(this, "请稍后...");
				prodiag.progressbarLogin();
				// A new progress dialog is made on every tap, but a second request is sent only
				// when no earlier one is still running.
				if(isclick)
				{
				MyasytaskAdd myadd=new MyasytaskAdd(userid, "新增", "自动关注");
				myadd.execute("");
				isclick=false;
				}
			}else if(blendMode.equals("1")){
				prodiag=new progressDialogs(this, "请稍后...");
				prodiag.progressbarLogin();
				if(isclick)
				{
				MyasytaskAdd myadd=new MyasytaskAdd(userid, "新增", "自动关注");
				myadd.execute("");
				isclick=false;
				}
				
			}
			}
			break;
		case R.id.youhuimore:							//查看更多优惠
		// The extra key here is "unintid", unlike the "unitid" key passed to the other screens.
		Intent intent=new Intent(this,ShangjiayouhuiActivity.class);
		intent.putExtra("unintid", companyid);
		startActivity(intent);
			break;
		case R.id.moreproduct:				
		Intent intent3=new Intent(this,ComboBuy.class);
		intent3.putExtra("unitid", companyid);
		startActivity(intent3);
			break;
		case R.id.talkmore:				//更多评论
			Intent intent2=new Intent(this,Companytalk.class);
			intent2.putExtra("companyid", companyid);
			startActivity(intent2);
			break;
		case R.id.iv_orther:
			finish();
			break;
			
		case R.id.refresh_button:
			// Not logged in: same HasActivity handoff as the booking dialog, then LoginCar.
			if (userid.equals("")) {
				Toast.makeText(this, "请登入后关注商家", Toast.LENGTH_SHORT).show();
				instance.setActivity(CompanyMessage.class);
				instance.setCompanyinformationid(companyinformationid);
				instance.setMapcompanyjson(mapcompanyjson);
				instance.setIsfirst(false);
				Intent intenttel = new Intent(this, LoginCar.class);
				startActivity(intenttel);
				finish();
			} else {
				IsAttrationChange ischanged = IsAttrationChange.getInstance();
				ischanged.setIsattchange(true);

				// The button text is the follow state. "关注" means not followed, so the request
				// adds; any other text means followed, so it deletes. Attention and MyasytaskAdd
				// keep this text in step with the server.
				String string = refresh_button.getText().toString();
				if (string.equals("关注")) {
					guanzhumethod = "新增";
				} else {
					guanzhumethod = "删除";
					// 当删除的时候 清空本地存的商家
					SharedPreferences spps = getSharedPreferences("nowcompany",Context.MODE_PRIVATE);
					// If the merchant being unfollowed is the one saved under "nowcompany", its
					// saved id and name are blanked.
					String companyids = spps.getString("companyid", "");
					if (companyids.equals(companyid)) {
						SharedPreferences.Editor edits = spps.edit();
						edits.putString("companyid", "");
						edits.putString("companyname", "");
						edits.commit();
					}
				}
				
				// The empty third argument marks a manual follow change, as opposed to the booking
				// path's "自动关注".
				MyasytaskAdd attention = new MyasytaskAdd(userid, guanzhumethod, "");
				attention.execute("");
			}
			break;
		case R.id.sharetocompany:
			// The share link carries companyid as its query value.
			String appurl="http://www.app.example:88/ShareCompany.aspx?id="+companyid;
			String content="新时代洗车神器，不瞎等！超便捷的预约服务，让您不再到店瞎等候，随时随地查询卡内余额，方便了解每一笔消费状态。" ;
			String titleName="车好了";
			String logoimg="http://www.app.example/images/applogo.png";
			ShareSDKMsg sharesdk=new ShareSDKMsg();
			sharesdk.showOnekeyshare(CompanyMessage.this, true, appurl, content, titleName, logoimg);
			
			// The QQ platform's listener is this activity, so QQ share outcomes arrive at
			// onComplete, onError or onCancel.
			Platform platform = ShareSDK.getPlatform(this, QQ.NAME);
			platform.setPlatformActionListener(this);
			break;
		default:
			break;
		}
	}
	

	
		
	//商家列表的信息
	class Companylist{
		/**
		 * Plain holder of six strings, all set by the constructor.
		 */
		String companynames;
		String companynature;
		String logoimage;
		String introduction;
		String phone;
		String address;
		public Companylist(String companynames, String companynature,
				String logoimage, String introduction, String phone,
				String address) {
			super();
			this.companynames = companynames;
			this.companynature = companynature;
			this.logoimage = logoimage;
			this.introduction = introduction;
			this.phone = phone;
			this.address = address;
		}
	}
	
	// 获取商家信息的联网类
	class GetCompanyInfo extends AsyncTask<String, Void, String>
	{
		/**
		 * Raw JSON text from the response, null if the call failed or returned nothing;
		 * onPostExecute tests this field rather than its argument.
		 */
		private String property;
		@Override
		protected String doInBackground(String... params) {
			// Sends getCompanyInfo with UnitID taken from the Intent id.
			SoapObject soapObject=new SoapObject(serviceNameSpace, "getCompanyInfo");
			soapObject.addProperty("UnitID", companyinformationid);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// dotNet makes ksoap2 encode the body the way an ASMX service expects; setting it a
			// second time has no further effect.
			envelope.dotNet=true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut=soapObject;
			envelope.dotNet=true;
			new MarshalBase64().register(envelope);
			AndroidHttpTransport httpTranstation=new AndroidHttpTransport(serviceURL);
			httpTranstation.debug=true;
			try {
				httpTranstation.call(serviceNameSpace+"getCompanyInfo", envelope);	
				if(envelope.getResponse()!=null){
				SoapObject result=(SoapObject) envelope.getResponse();
				// The response wraps the JSON text in a property named "string".
				property = result.getProperty("string").toString();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return property;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On failure only a toast appears and the detail fields stay null, so a later booking
			// tap finds blendMode null and shows the network message.
			if(property == null)
			{
				Toast.makeText(CompanyMessage.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
			}else{
				getcustomermessage(property);
			SetCustomermessage();
			}
		}
		
		//解析客人信息的json串
		private void getcustomermessage(String customermessage) {
			try {
				// Expects a JSON array. Every element overwrites the same fields, so with several
				// elements the last one wins, and an empty array leaves everything unset.
				JSONArray jsonArray=new JSONArray(customermessage);			
				for(int i=0;i<jsonArray.length();i++){					
					JSONObject jsonObject=jsonArray.getJSONObject(i);
					// Replaces companyid with the id the server returns.
					companyid=jsonObject.getString("companyinformationid");
					fullName=jsonObject.getString("fullname");
					address=jsonObject.getString("address");
					identification=jsonObject.getString("identification");
					maplng=jsonObject.getString("maplng");
					maplat=jsonObject.getString("maplat");
					ischeck=jsonObject.getString("ischeck");
					logoImage=jsonObject.getString("BGImage");
					companymobile=jsonObject.getString("Phone");
					gongwei=jsonObject.getString("gongwei");
					waitshigong=jsonObject.getString("waitshigong");
					companyworktime=jsonObject.getString("businessdt");
					ishasstock = jsonObject.getString("cardstockname");
					isnightwash = jsonObject.getString("isnightwash");
					blendMode=jsonObject.getString("BlendMode");
					//判断不为空的方法
					if(fullName.equals("null"))
					{
						fullName="";
					}
					
					if(address.equals("null"))
					{
						address="";
					}
					
					if(identification.equals("null"))
					{
						identification="0";
					}
					
					if(maplng.equals("null"))
					{
						maplng="";
					}
					
					if(maplat.equals("null"))
					{
						maplat="";
					}
					
					if(ischeck.equals("null"))
					{
						ischeck="";
					}
					
					if(logoImage.equals("null"))
					{
						logoImage="";
					}
					
					if(companymobile.equals("null"))
					{
						companymobile="";
					}
					
					if(gongwei.equals("null"))
					{
						gongwei="";
					}
					
					if(waitshigong.equals("null"))
					{
						waitshigong="";
					}
					
					if(companyworktime.equals("null"))
					{
						companyworktime="";
					}
					if(blendMode.equals("null"))
					{
						blendMode="";
					}
				}
			} catch (JSONException e) {
				// A parse error ends the loop; fields read before it keep their new values, and
				// SetCustomermessage still runs.
				e.printStackTrace();
			}		
			
		}
		
	}

	/**
	 * 将ScrollView中的ListView完全显示
	 * @param listAdapter
	 * @param listView
	 * 根据子项的数量给listView设置高度
	 */
	@SuppressLint("NewApi")
	public void setListViewHeightBasedOnChildren(Adapter listAdapter,
			ListView listView) {
		if (listAdapter == null) { // 适配器为空
			return;
		}
		// 定义一个变量，用来设置listView的总高度
		int totalHeight = 0;
		// 根据数据项循环，有几个数据项就循环几次
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Each row is built fresh from the adapter, given wrap-content params, and measured
			// with 0 specs (MeasureSpec.UNSPECIFIED), so it reports its natural height.
			View listItem = listAdapter.getView(i, null, listView); // 重新计算一次item项的宽高
			listItem.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
					ActionBar.LayoutParams.WRAP_CONTENT)); // 计算子项view 的宽高
			listItem.measure(0, 0); // 统计所有子项的总高度
			totalHeight = totalHeight + listItem.getMeasuredHeight();
		}
		// 设置listView的参数
		ViewGroup.LayoutParams params = listView.getLayoutParams(); // listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// Height is the sum of the rows plus one divider between each pair, e.g. three rows of 80
		// px with a 2 px divider give 240 + 2×2 = 244 px. It works from the adapter alone, so
		// callers run it before setAdapter. All the adapters here report at least one row, so the
		// divider term never goes negative.
		listView.setLayoutParams(params);
	}
		
		
		
		
		
	//优惠券的适配器
		class YouhuiAdapter extends BaseAdapter
		{

			/**
			 * Shows at most four coupons: 0 coupons give one placeholder row, 2 give 2, and 7 give
			 * 4.
			 */
			@Override
			public int getCount() {			
				if(youhuilist.size()==0)
				{
					return 1;
				}else if(youhuilist.size()<4){
					return youhuilist.size();
				}
				else{
				return 4;
				}
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			/**
			 * Inflates a new row on every call and ignores convertView; with at most four rows
			 * this stays small.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view=getLayoutInflater().inflate(R.layout.companygridview, null);
				TextView stockType=(TextView) view.findViewById(R.id.stockType);
				TextView cardStockName=(TextView) view.findViewById(R.id.cardStockName);
				TextView stockClass=(TextView) view.findViewById(R.id.stockClass);
				TextView sumamount=(TextView) view.findViewById(R.id.sumamount);
				if(youhuilist.size()==0)
				{
					cardStockName.setText("暂无数据");
				}else{
				Youhuiquan youhuiquan=youhuilist.get(position);
				cardStockName.setText(youhuiquan.cardStockName);
				stockType.setText(youhuiquan.stockType);
				
				// Server text "null" blanks the class. A sumamount of "null" or "" blanks the
				// price; any other value gets a ￥ prefix.
				if(youhuiquan.stockClass.equals("null"))
				{
					stockClass.setText("");
				}else{
					stockClass.setText(youhuiquan.stockClass);
				}
				
				if(youhuiquan.sumamount.equals("null")||"".equals(youhuiquan.sumamount))
				{
					sumamount.setText("");
				}else{
					sumamount.setText("￥"+youhuiquan.sumamount);
				}
				}
	
				return view;
			}
			
		}
		
		//获取商家优惠券的联网类
		class AppCardStockFUnit extends AsyncTask<String, Void, ArrayList<Youhuiquan>>
		{
			/**
			 * Stored id; the request itself reads the activity's companyid.
			 */
			String unitids;
			private String fullName;
			private String cardStockId;
			private String cardStockName;
			private String stockType;
			private String stockClass;
			private String limitDate;
			private String stockCate;
			private String unitid;
			private String isHPro;
			private String sumamount;
			private String picUrl;
			private String remark;
			private String MapLng;
			private String MapLat;
			
			public AppCardStockFUnit(String unitid) {				//传过来是公司ID
				this.unitids=unitid;
			}
			
			@Override
			protected ArrayList<Youhuiquan> doInBackground(String... params) {		//网络数据
				// Uses a different namespace and endpoint from serviceURL.
				SoapObject soapObject=new SoapObject("http://tempuri.org/", "AppCardStockFUnit");
				soapObject.addProperty("Unitid", companyid);
				SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet=true;
				envelope.setOutputSoapObject(soapObject);
				envelope.bodyOut=soapObject;
				envelope.dotNet=true;
				new MarshalBase64().register(envelope);
				AndroidHttpTransport httpTranstation=new AndroidHttpTransport("http://www.app.example:8006/AppService/FastConstruct.asmx");
				httpTranstation.debug=true;
				try {
					httpTranstation.call("http://tempuri.org/AppCardStockFUnit", envelope);	
					if(envelope.getResponse()!=null)
					{
						SoapObject result=(SoapObject) envelope.getResponse();		
						// "anyType{}" is how ksoap2 prints an empty SoapObject; an empty result
						// returns the list unchanged.
						if(result.toString().equals("anyType{}"))
						{
							return youhuilist;
						}
						// Each child is one coupon. Every field is read with hasProperty and then
						// a null check, falling back to a single space, so each Youhuiquan gets
						// all fourteen values.
						for(int i=0;i<result.getPropertyCount();i++)
						{		
							SoapObject soapObject2=(SoapObject) result.getProperty(i);
							if(soapObject2.hasProperty("FullName"))
							{
							if(soapObject2.getProperty("FullName")!=null)
							{	fullName=soapObject2.getProperty("FullName").toString();
							}else{
								fullName=" ";
							}
							}else{
									fullName=" ";
								}
							
							if(soapObject2.hasProperty("CardStockId"))
							{
							if(soapObject2.getProperty("CardStockId")!=null)
							{cardStockId=soapObject2.getProperty("CardStockId").toString();
							}else{
							cardStockId=" ";	
							}
							}else{
								cardStockId=" ";	
							}
							
							if(soapObject2.hasProperty("CardStockName"))
							{
							if(soapObject2.getProperty("CardStockName")!=null){
							cardStockName=soapObject2.getProperty("CardStockName").toString();
							}else{
								cardStockName=" ";
							}
							}else{
								cardStockName=" ";
							}
							
							if(soapObject2.hasProperty("StockType"))
							{
							if(soapObject2.getProperty("StockType")!=null)
							{stockType=soapObject2.getProperty("StockType").toString();
							}else{
								stockType=" ";
							}}else{
								stockType=" ";
							}
							
							if(soapObject2.hasProperty("StockClass"))
							{
							if(soapObject2.getProperty("StockClass")!=null)
							{stockClass=soapObject2.getProperty("StockClass").toString();
							}else{
								stockClass=" ";
							}}else{
								stockClass=" ";
							}
							
							if(soapObject2.hasProperty("LimitDate"))
							{if(soapObject2.getProperty("LimitDate")!=null)
							{limitDate=soapObject2.getProperty("LimitDate").toString();
							}else{
								limitDate=" ";
							}
							}else{
								limitDate=" ";
							}
							
							
							if(soapObject2.hasProperty("StockCate"))
							{if(soapObject2.getProperty("StockCate")!=null)
							{stockCate=soapObject2.getProperty("StockCate").toString();
							}else{
								stockCate=" ";
							}
							}else{
								stockCate=" ";
							}
							
							if(soapObject2.hasProperty("Unitid"))
							{if(soapObject2.getProperty("Unitid")!=null)
							{unitid=soapObject2.getProperty("Unitid").toString();
							}else{
								unitid=" ";
							}
							}else{
								unitid=" ";
							}
							
							if(soapObject2.hasProperty("IsHPro"))
							{
								if(soapObject2.getProperty("IsHPro")!=null)
							{isHPro=soapObject2.getProperty("IsHPro").toString();
							}else{
								isHPro=" ";
							}
							}else{
								isHPro=" ";
							}
							
							if(soapObject2.hasProperty("Sumamount"))
							{if(soapObject2.getProperty("Sumamount")==null)
							{
					             sumamount=" ";
							}else{
							sumamount=soapObject2.getProperty("Sumamount").toString();
							}
							}else{
								sumamount=" ";
							}
							
							if(soapObject2.hasProperty("PicUrl"))
							{
								if(soapObject2.getProperty("PicUrl")!=null)
							{
							picUrl=soapObject2.getProperty("PicUrl").toString();
							}else{
								picUrl=" ";
							}
							}else{
								picUrl=" ";
							}
							
							if(soapObject2.hasProperty("Remark"))
							{
								if(soapObject2.getProperty("Remark")!=null)
							{remark=soapObject2.getProperty("Remark").toString();
							}else{
								remark=" ";
							}
							}else{
								remark=" ";
							}
							
							
							if(soapObject2.hasProperty("MapLng"))
							{
								if(soapObject2.getProperty("MapLng")!=null)
							{MapLng=soapObject2.getProperty("MapLng").toString();
							}else{
								MapLng=" ";
							}
							}else{
								MapLng=" ";
							}
							
							
							if(soapObject2.hasProperty("MapLat"))
							{
								if(soapObject2.getProperty("MapLat")!=null)
							{MapLat=soapObject2.getProperty("MapLat").toString();
							}else{
								MapLat=" ";
							}
							}else{
								MapLat=" ";
							}
							Youhuiquan youhuiquan=new Youhuiquan(fullName, cardStockId, cardStockName, stockType, stockClass, limitDate, stockCate, unitid, isHPro, sumamount, picUrl, remark,MapLng,MapLat);
							// Appends to the shared youhuilist without clearing it first.
							youhuilist.add(youhuiquan);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				
				return youhuilist;
			}
			
			/**
			 * Runs on the UI thread: sizes the ListView from the adapter, then attaches it.
			 */
			@Override
			protected void onPostExecute(ArrayList<Youhuiquan> result) {
				super.onPostExecute(result);
				YouhuiAdapter youhuiadapter=new YouhuiAdapter();
				setListViewHeightBasedOnChildren(youhuiadapter,companymes_youhui); 
				companymes_youhui.setAdapter(youhuiadapter);		//设置listview的适配器
				
				//第一次点击弹出窗体
				SharedPreferences sp = getSharedPreferences("attationopenfirst", Context.MODE_PRIVATE);
				// One-time tutorial popup: the flag is written before the popup is shown, so it
				// appears only on the first coupon load for any merchant.
				boolean isattationopenfirst = sp.getBoolean("isattationopenfirst", false);
				if(!isattationopenfirst)
				{
				SharedPreferences.Editor edit = sp.edit();
					edit.putBoolean("isattationopenfirst", true);
					edit.commit();
				Popshow popshow=new Popshow(CompanyMessage.this, R.layout.firstshow, R.drawable.attationshow);
				RelativeLayout getpopview = popshow.getpopview();
				getpopview.setOnClickListener( new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popshow.dismiss();
						
					}
				});
				// Anchored below the top bar view; a tap anywhere in the popup's root layout
				// dismisses it.
				popshow.showAsDropDown(topoftheview);
				}
			}
			
		}
		
		
	
		//获取商家套餐的联网类
		class Myasytasks extends AsyncTask<String, Void, List<ComboMessage>>
		{
			
			@Override
			protected List<ComboMessage> doInBackground(String... params) {
				SoapObject soapObject=new SoapObject(serviceNameSpace, "getComboMForAndroid");
				soapObject.addProperty("UnitID", companyid);
				SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet=true;
				envelope.setOutputSoapObject(soapObject);
				envelope.bodyOut=soapObject;
				envelope.dotNet=true;
				new MarshalBase64().register(envelope);
				AndroidHttpTransport httpTranstation=new AndroidHttpTransport(serviceURL);
				httpTranstation.debug=true;
				try {
					httpTranstation.call(serviceNameSpace+"getComboMForAndroid", envelope);	
					if(envelope.getResponse()!=null)
					{
						SoapObject result=(SoapObject) envelope.getResponse();	
						if(result.getProperty(0).equals("anyType{}"))
						{
							return list_combo;
						}
						// The rows sit two levels down: property 1 of the result, then that
						// object's property 0. Each level that looks empty returns the list as it
						// is.
						SoapObject objecttow = (SoapObject) result.getProperty(1);
						if(objecttow.getProperty(0).equals("anyType{}"))
						{
							return list_combo;
						}
						SoapObject objectthree = (SoapObject) objecttow.getProperty(0);
						if(objectthree.getProperty(0).equals("anyType{}"))
						{
							return list_combo;
						}
						for(int i=0;i<objectthree.getPropertyCount();i++)
						{	
							SoapObject objectfour = (SoapObject) objectthree.getProperty(i);
						// Each row needs ComboName, ComboMoney, ComboMID and OperaterDt; a missing
						// one throws and is swallowed below, and rows added so far are kept.
						String comboname = objectfour.getProperty("ComboName").toString();
						  String combocost = objectfour.getProperty("ComboMoney").toString();
						  String combomid = objectfour.getProperty("ComboMID").toString();
						  String operaterdt = objectfour.getProperty("OperaterDt").toString();
						  ComboMessage combomessage=new ComboMessage(comboname, combocost, combomid, operaterdt);
						  list_combo.add(combomessage);
						}
					}
				} catch (Exception e) {
					
				} catch (Throwable e) {
					
				}
				
				// Every exception and error is swallowed, so onPostExecute always runs with
				// whatever list_combo holds.
				return list_combo;
			}
			
			@Override
			protected void onPostExecute(List<ComboMessage> result) {
				super.onPostExecute(result);
				// Sized first and then attached, in the same order as the coupon list.
				MyproduvtAdapter myproudvtadates=new MyproduvtAdapter();
				setListViewHeightBasedOnChildren(myproudvtadates,companymes_product); 
				companymes_product.setAdapter(myproudvtadates);		//设置listview的适配器
			}	
			
		}
		
		
		class MyproduvtAdapter extends BaseAdapter
		{

			@Override
			public int getCount() {
				
				// Same capping as coupons: a placeholder row when empty, otherwise at most four
				// packages.
				if(list_combo.size()==0)
				{
					return 1;
				}else if(list_combo.size()<4){
					return list_combo.size();
				}
				else{
				return 4;
				}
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
				View view=getLayoutInflater().inflate(R.layout.companygridview, null);
				TextView cardStockName=(TextView) view.findViewById(R.id.cardStockName);
				TextView stockClass=(TextView) view.findViewById(R.id.stockClass);
				TextView sumamount=(TextView) view.findViewById(R.id.sumamount);
				ImageView toright=(ImageView) view.findViewById(R.id.toright);
				// Package rows share the coupon row layout, so the arrow is hidden here.
				toright.setVisibility(View.INVISIBLE);
				if(list_combo.size()==0)
				{
					cardStockName.setText("暂无数据");
				}else{
				ComboMessage comnbomessage=list_combo.get(position);
				cardStockName.setText(comnbomessage.comboname);
					// Shows the first ten characters of a non-empty OperaterDt as the validity
					// line; an empty value leaves that line blank.
					if(!comnbomessage.operaterdt.equals("")){
						stockClass.setText("有效时间: "+comnbomessage.operaterdt.substring(0, 10));
					}
					sumamount.setText("￥"+comnbomessage.combomoney);
				}
				return view;
			}
		}
		
		
		
	
		//获取评价数据的联网类
		class GetDataFCar extends AsyncTask<String, Void, ArrayList<TalkAbout>>
		{
			/**
			 * Stored constructor arguments; the request reads the activity's companyid.
			 */
			String companyids;
			String cardids;
			String types;
			public GetDataFCar(String type,String cardid, String companyid) {
				this.types=type;
				this.cardids=cardid;
				this.companyids=companyid;
			}

			@Override
			protected ArrayList<TalkAbout> doInBackground(String... params) {
				// Cleared first, so a reload started by SetDataFCar replaces the reviews instead
				// of appending to them.
				talklist.clear();
				SoapObject soapObject = new SoapObject(
						"http://tempuri.org/", "GetDataFCarNew");
				// Asks for the first page of six reviews, which TalkaboutAdapter can show in full.
				soapObject.addProperty("pageSize", 6);
				soapObject.addProperty("pageIndex", 1);
				soapObject.addProperty("UnitID", companyid);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(soapObject);
				envelope.bodyOut = soapObject;
				envelope.dotNet = true;
				new MarshalBase64().register(envelope);
				AndroidHttpTransport httpTranstation = new AndroidHttpTransport(
						"http://www.app.example:8006/AppService/FastConstruct.asmx");
				httpTranstation.debug = true;
				try {
					httpTranstation.call(
							"http://tempuri.org/GetDataFCarNew", envelope);
					if(envelope.getResponse()!=null)
					{
					SoapObject result = (SoapObject) envelope
							.getResponse();
					if(result!=null)
					{
					// The JSON text sits in the "string" property. Each object must have all six
					// keys, or a JSONException ends the loop and the earlier rows are kept.
					String string = result.getProperty("string")
							.toString();
					JSONArray jsonArray=new JSONArray(string);
					for(int i=0;i<jsonArray.length();i++)
					{
						JSONObject jsonObject=jsonArray.getJSONObject(i);
						String userName=jsonObject.getString("UserName");
						String operData=jsonObject.getString("OperData");
						String content=jsonObject.getString("Content");
						String picture=jsonObject.getString("Picture");
						String servicetype=jsonObject.getString("Servicetype");
						String unitID=jsonObject.getString("UnitID");
						TalkAbout talk=new TalkAbout(userName, operData, content, picture,
								servicetype, unitID);
						talklist.add(talk);
					}
					}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return talklist;
			}
			@Override
			protected void onPostExecute(ArrayList<TalkAbout> result) {
				super.onPostExecute(result);
				// No adapter is attached when no review arrived, so the list keeps its layout
				// default.
				if(result.size()!=0)
				{
				TalkaboutAdapter talkabout=new TalkaboutAdapter();
				setListViewHeightBasedOnChildren(talkabout,talkaboutlistview); 
				talkaboutlistview.setAdapter(talkabout);		//设置listview的适配器
				}
			}
		}
		
		
		class TalkaboutAdapter extends BaseAdapter
		{
			/**
			 * Second picture's path or URL, used only within one getView call.
			 */
			private String imagetwo;

			@Override
			public int getCount() {
				// 0 reviews give one placeholder row, 1 to 6 show them all, and more than 6 show
				// only 4; the request asks for six, so the last branch is reached only with a
				// larger response.
				if(talklist.size()==0)
				{
					return 1;
				}else if(talklist.size()<=6){
					return talklist.size();
				}else{
					return 4;	
				}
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
				View view=getLayoutInflater().inflate(R.layout.companytalkabout, null);
				TextView talkname=(TextView) view.findViewById(R.id.talkname);
				TextView talkcontent=(TextView) view.findViewById(R.id.talkcontent);
				TextView talkdate=(TextView) view.findViewById(R.id.talkdate);
				TextView servertype=(TextView) view.findViewById(R.id.servertype);
				RelativeLayout pictureshow=(RelativeLayout) view.findViewById(R.id.pictureshow);
				ImageView pictureone=(ImageView) view.findViewById(R.id.pictureone);
				ImageView picturetwo=(ImageView) view.findViewById(R.id.picturetwo);
				ImageView picturethree=(ImageView) view.findViewById(R.id.picturethree);
				if(talklist.size()==0)
				{
					talkname.setText("暂无数据");
				}else{
					String userName=talklist.get(position).userName;
					// Masks the reviewer as the first four characters plus "***", e.g. "zhangsan"
					// shows "zhan***" and "ab" shows "ab***".
					talkname.setText(userName.substring(0,Math.min(4,userName.length()))+"***");
				talkcontent.setText(talklist.get(position).content);
				String operData=talklist.get(position).operData;
				// Values longer than ten characters are cut just after the first space, which is
				// kept, e.g. "abcd efghijk" becomes "abcd "; shorter values are shown as they are.
				if(operData!=null&&!operData.equals("")&&operData.length()>10)
				{
					int indexOf = operData.indexOf(' ');
					if(indexOf>0)
					{
						operData = operData.substring(0,indexOf+1);
					}
				}
				talkdate.setText(operData);
				servertype.setText(talklist.get(position).servicetype);
				
				//图片路径以'/'分隔
				String picturepath=talklist.get(position).picture;
				// picture holds up to three paths joined by '/'; an empty value hides the whole
				// picture row.
				if(picturepath.equals(""))
				{
					pictureshow.setVisibility(View.GONE);
				}else{
					// Trace for "aaaaaaa.jpg/bb.png/ccccccc.jpg": one is 11 and pic_one is
					// "aaaaaaa.jpg", which is loaded. The rest becomes "bb.png/ccccccc.jpg", two
					// is 6, "bb.png" goes to the second view and "ccccccc.jpg" to the third.
					int one = picturepath.indexOf('/');
					if(one>0)
					{
						String pic_one= picturepath.substring(0, one);
						// Segments of six characters or fewer are skipped for the first and third
						// pictures; in the three-path case the second picture is loaded whatever
						// its length.
						if(pic_one.length()>6)
						{
						UilLoadPicture logapic=new UilLoadPicture();
						logapic.loadPicture(0, "http://www.app.example:81/"+pic_one, pictureone);
						}
						picturepath=picturepath.substring(one+1);
						int two = picturepath.indexOf('/');
						if(two>0)
						{
							imagetwo=picturepath.substring(0, two);
							UilLoadPicture logapic=new UilLoadPicture();
							logapic.loadPicture(0, "http://www.app.example:81/"+imagetwo, picturetwo);
							String pic_three=picturepath.substring(two+1);
							if(pic_three.length()>6)
							{		
									logapic.loadPicture(0, "http://www.app.example:81/"+pic_three, picturethree);
							}
						}else{
							// Exactly two paths: the remainder becomes the second picture when it
							// is longer than six characters.
							if(picturepath.length()>6){
								imagetwo="http://www.app.example:81/"+picturepath;
								UilLoadPicture logapic=new UilLoadPicture();
								logapic.loadPicture(0, imagetwo, picturetwo);
							}
						}
						// The first picture is requested again here, whatever its length.
						UilLoadPicture logapic=new UilLoadPicture();
						logapic.loadPicture(0, "http://www.app.example:81/"+pic_one, pictureone);
					}else{
						// No '/' after the first character: the whole string is one path for the
						// first picture, and a leading '/' also lands here.
						UilLoadPicture logapic=new UilLoadPicture();
						logapic.loadPicture(0, "http://www.app.example:81/"+picturepath, pictureone);
					}
				}
				}
				return view;
			}
		}


		/**
		 * Lets other code reset the booking guard.
		 */
		public void getclicks(boolean isclicks)
		{
			isclick=isclicks;
		}
		
		// 更新关注信息
		class MyasytaskAdd extends AsyncTask<String, Void, String>
		{
			String userids;
			String method;
			String isowns;
			/**
			 * Raw response text, null when the call failed.
			 */
			String success;
			
			/**
			 * methods is the type sent to the server ("新增" or "删除"); isowns is "自动关注" on the
			 * booking path and "" from the follow button.
			 */
			public MyasytaskAdd(String userids,String methods,String isowns) {
				this.userids=userids;
				this.method=methods;
				this.isowns=isowns;
			}
			
			@Override
			protected String doInBackground(String... params) {
				
				// A single remote method handles both add and delete, selected by the type
				// property.
				SoapObject soapObject=new SoapObject(serviceNameSpace, "AddOrDeleteUserCompAttention");
				soapObject.addProperty("type",method);
				soapObject.addProperty("CompanyID", companyid);
				soapObject.addProperty("StrUserInfoID", userids);
				SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet=true;
				envelope.setOutputSoapObject(soapObject);
				envelope.bodyOut=soapObject;
				envelope.dotNet=true;
				new MarshalBase64().register(envelope);
				AndroidHttpTransport httpTranstation=new AndroidHttpTransport(serviceURL);
				try {
					httpTranstation.call(serviceNameSpace+"AddOrDeleteUserCompAttention", envelope);	
					if(envelope.getResponse()!=null)
					{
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
				// Reopens the booking guard whatever the outcome.
				isclick=true;
				// Failure: closes the progress dialog if there is one and shows a failure toast.
				if(success==null||"".equals(success)||success.equals(""))
				{
					if(prodiag!=null){prodiag.dismissthedialog();	}
					Toast.makeText(CompanyMessage.this, "操作未成功", Toast.LENGTH_SHORT).show();
				}else{
				// The service answers "1" on success; any other text counts as a failure of the
				// chosen method.
				if(result.equals("1"))
				{
					// Booking path: the follow is automatic, and only mode "2" continues to
					// queueing.
					if(isowns.equals("自动关注"))
					{
						if(blendMode.equals("2"))
						{
							refresh_button.setText("取消关注");
							String whichclass="CompanyMessage";
							progressDialogs pd=new progressDialogs(CompanyMessage.this, "请稍后...");
							pd.progressbarLogin();
							// Passes the merchant id, this activity, its class name, the name, a
							// new dialog, gongwei and waitshigong, which must be an integer string
							// or Integer.valueOf throws.
							PaihaoAble paihao=new PaihaoAble(companyid, CompanyMessage.this, whichclass, fullName, pd,"3",0,gongwei,Integer.valueOf(waitshigong));
							paihao.execute("");
						}else{
							Toast.makeText(CompanyMessage.this, "该商家不支持预约洗车功能", Toast.LENGTH_SHORT).show();
						}
						// The dialog from onClick is closed here in both modes; on this path
						// prodiag is always set, because onClick creates it before starting the
						// task.
						prodiag.dismissthedialog();		
					}else{
						if(method.equals("新增"))
						{
							// After a manual follow, a prompt offers to leave for the user's
							// merchant list. The flag is set only when the button labelled "确定"
							// (the negative button) is chosen, so the prompt returns on later
							// follows until then.
							SharedPreferences spps = getSharedPreferences("firstattion", Context.MODE_PRIVATE);
							boolean isfirstattion = spps.getBoolean("isfirstattion", false);
							if(!isfirstattion)
							{
							new AlertDialog.Builder(CompanyMessage.this).setTitle("是否跳转到我的商家，查看卡余额、消费记录等信息？").setPositiveButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {	}
							}).setNegativeButton("确定", new DialogInterface.OnClickListener() {	
								@Override
								public void onClick(DialogInterface dialog, int which) {
									SharedPreferences.Editor edit2 = spps.edit();
									edit2.putBoolean("isfirstattion", true);
									edit2.commit();
									// The activity stored in HasActivity must be an
									// InsertFirstpage or the cast throws; its setparentcurtent
									// runs before this screen finishes.
									Activity activity = instance.getTheactivity();
									((InsertFirstpage)activity).setparentcurtent();
									finish();
								}
							}).show();
							}
							// The label flips, so the next tap on the button deletes.
							refresh_button.setText("取消关注");
							
							Toast.makeText(CompanyMessage.this, "新增商家关注成功", Toast.LENGTH_SHORT).show();
						}else{
							refresh_button.setText("关注");
							Toast.makeText(CompanyMessage.this, "删除商家关注成功", Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					// The failure toast names the method that was tried.
					if(method.equals("新增"))
					{
						Toast.makeText(CompanyMessage.this, "新增商家关注失败", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(CompanyMessage.this, "删除商家关注失败", Toast.LENGTH_SHORT).show();
					}
				}
				}
			}
		}
							
		
		//评价操作的联网类
				class SetDataFCar extends AsyncTask<String, Void, String> {
					/**
					 * Text of the first response property, null if the call failed.
					 */
					private String result;
					String contents;
					String companyids;
					String types;
					String methods;
					private String numstarts;
					private String carids;

					/**
					 * Stores the arguments; the remote method name comes from method and is also
					 * used to build the SOAP action.
					 */
					public SetDataFCar(String type, String content,
							String companyid, String method,
							String numstart, String carid) {
						this.types = type;
						this.contents = content;
						this.companyids = companyid;
						this.methods = method;
						this.numstarts = numstart;
						this.carids = carid;
					}

					@Override
					protected String doInBackground(String... params) {
						SoapObject soapObject = new SoapObject(
								"http://tempuri.org/", methods);
						// The properties are filled as written: CarId from the activity's cardid,
						// UserID from numstarts and UserName from carids.
						soapObject.addProperty("Type", types);
						soapObject.addProperty("CarId", cardid);
						soapObject.addProperty("Content", contents);
						soapObject.addProperty("UnitId", companyids);
						soapObject.addProperty("UserID", numstarts);
						soapObject.addProperty("UserName", carids);

						SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
								SoapEnvelope.VER11);
						envelope.dotNet = true;
						envelope.setOutputSoapObject(soapObject);
						envelope.bodyOut = soapObject;
						envelope.dotNet = true;
						new MarshalBase64().register(envelope);
						AndroidHttpTransport httpTranstation = new AndroidHttpTransport(
								"http://www.app.example:8006/AppService/FastConstruct.asmx");
						httpTranstation.debug = true;
						try {
							httpTranstation.call("http://tempuri.org/" + methods,
									envelope);
							if (envelope.getResponse() != null) {
								SoapObject result1 = (SoapObject) envelope
										.getResponse();
								result = result1.getProperty(0).toString();
								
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
						// A null result means no response. Only method "SetDataFCar" counts as a
						// success and reloads the reviews; any other method shows the failure
						// toast.
						if(result==null)
						{
							Toast.makeText(CompanyMessage.this, "评论失败", Toast.LENGTH_SHORT).show();
						}else {
							if (methods.equals("SetDataFCar")) {
								Toast.makeText(CompanyMessage.this, "评论成功", Toast.LENGTH_SHORT).show();
								type = "2";
								GetDataFCar getdatafcar = new GetDataFCar(type,
										cardid, companyid);
								getdatafcar.execute("");
							} else {
								Toast.makeText(CompanyMessage.this, "评论失败", Toast.LENGTH_SHORT).show();
							}
						}
					}

				}
		
	
	/**
	 * JPush statistics are reported in matching onResume and onPause pairs.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	//分享回调
	@Override
	public void onCancel(Platform arg0, int arg1) {//取消事件
		// Each share callback is packed into a Message and posted through UIHandler to
		// handleMessage. Here arg1 3 means cancel, arg2 is the action and obj is the platform.
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 3;
		msg.arg2 = arg1;
		msg.obj = arg0;
		UIHandler.sendMessage(msg, this);
	}
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {//分享事件已经完成  比如内容已经跳转到第三方平台上面了
		// arg1 1 marks completion.
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}
	@Override
	public void onError(Platform arg0, int arg1, Throwable t) {//分享失败
		// arg1 2 marks an error; obj carries the Throwable instead of the platform.
		t.printStackTrace();
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 2;
		msg.arg2 = arg1;
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	}
	@Override
	public boolean handleMessage(Message msg) {
		
		// Switches on arg1, the outcome code set by the three callbacks; msg.what is always
		// MSG_ACTION_CCALLBACK here.
		switch(msg.arg1) {
		// Success is only logged.
		case 1: {
			// 成功
			Log.e("分享成功", "分享成功");
		} break;
		case 2: {
			// 失败
			Toast.makeText(CompanyMessage.this, "分享失败", 10000).show();
		} break;
		case 3: {
			// 取消
			Toast.makeText(CompanyMessage.this, "分享取消", 10000).show();
			}
			break;
		}
		// Returns false, which reports the message as not handled.
		return false;
	}
	
	class Attention extends AsyncTask<String, Void, ArrayList<Attrations>>
	{
		String userids;
		
		public Attention(String userid) {
			this.userids=userid;
		}
		 //登录了的时候才判断
		@Override
		protected ArrayList<Attrations> doInBackground(String... params) {
			// Returns null when there is no user, but onCreate starts this task only with a
			// non-empty userid.
			if(userids!=null&&!"".equals(userids))
			{
			SoapObject soapObject = new SoapObject(serviceNameSpace,"GetAppUserAttentionByUserIDForAndroid");
				soapObject.addProperty("StrUserid", userids);
				 SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				 envelope.dotNet = true;
				envelope.setOutputSoapObject(soapObject);
				envelope.bodyOut = soapObject;
				new MarshalBase64().register(envelope);
				AndroidHttpTransport httpTranstation = new AndroidHttpTransport(serviceURL);
				httpTranstation.debug = true;
				try {
					httpTranstation.call(serviceNameSpace+"GetAppUserAttentionByUserIDForAndroid",
							envelope);
					if (envelope.getResponse() != null) {
						SoapObject result = (SoapObject) envelope.getResponse();
						 // Rows sit under property 1 and then property 0; empty levels return the
						 // list unchanged.
						 SoapObject objecttwo = (SoapObject) result.getProperty(1);
						if(objecttwo.toString().equals("anyType{}")){
							return list_attration;
						}
						 SoapObject objecttthree = (SoapObject) objecttwo.getProperty(0);
						if(objecttthree.toString().equals("anyType{}")){
							return list_attration;
						}
						for(int i=0;i<objecttthree.getPropertyCount();i++){
							 SoapObject objectfour = (SoapObject) objecttthree.getProperty(i);
							// Only CompanyInfoID is kept from each row.
							String companyid = objectfour.getProperty("CompanyInfoID").toString();
							Attrations attra=new Attrations(companyid);
							list_attration.add(attra);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				
			
			return list_attration;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Attrations> result) {
			super.onPostExecute(result);
			
			// Reads the field rather than result. Any entry equal to companyid switches the label
			// to the followed state; otherwise the layout's label stays.
			if(list_attration.size()!=0)
			{
				for(int i=0;i<list_attration.size();i++)
				{
					String companyids=list_attration.get(i).companyid;
					if(companyids.equals(companyid))
					{
						refresh_button.setText("取消关注");
					}
				}
			}
		
		}	
	}
	
	/**
	 * Holder for the id of one followed merchant.
	 */
	class Attrations
	{
		String companyid;

		public Attrations(String companyid) {
			this.companyid = companyid;
		}
	}
}
