/*
 * Shows a distance-sorted list of nearby businesses for the current location in a pull-to-refresh
 * list hosted inside a parent activity. Cached rows are read from the local database at startup
 * while GetMypoint obtains a location. Once a non-zero latitude is known, GetCompanyInfoByLngLat
 * fetches one page over SOAP, and getcompanyjson parses the JSON reply into list_company, caches
 * new first-page entries, re-sorts by distance and notifies the adapter. Pull-down re-runs
 * location lookup, load-more asks for the next page with the current filter, and refresh(String)
 * restarts at page 1 with a new filter. The tasks share point, nextPage, fromparent and both
 * lists, and they read nextPage at completion rather than the page they were built with.
 */
package com.example.bradaza;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zenvidor.analysis.DropRefreshListView;
import com.zenvidor.analysis.UilLoadPicture;
import com.welmerix.dataclass.CompanyForjson;
import com.welmerix.dataclass.MynowPoint;

import cymetia.db.DBManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class SelectMap extends Activity implements View.OnClickListener{
	/**
	 * Filled by GetMypoint; a latitude of 0 is read as "not located yet" in onCreate,
	 * GetMypoint.onPostExecute and getView.
	 */
	private MynowPoint point;
	private DropRefreshListView listview;
	/**
	 * Filter text set by refresh(); empty means no filter, otherwise it is sent as the search term
	 * on every later page request.
	 */
	private String fromparent = "";
	/**
	 * Created with the activity, so QueryCacheTask can attach it and later changes only need
	 * notifyDataSetChanged.
	 */
	private Myadapter adapter = new Myadapter();
	private String pictureURL = "http://www.carservice.example:88";
	/**
	 * 1-based index of the last requested page; load-more advances it, refresh and GetMypoint
	 * reset it to 1, and a failed later page steps it back.
	 */
	private int nextPage = 1;
	private ArrayList<CompanyForjson> list_company = new ArrayList<CompanyForjson>();
	/**
	 * Rows loaded by QueryCacheTask; getcompanyjson checks it with contains, which relies on
	 * CompanyForjson's equals, to avoid inserting cached entries again.
	 */
	private ArrayList<CompanyForjson> list_db = new ArrayList<CompanyForjson>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏   
		this.setContentView(R.layout.activity_select_map);
		Findview();
		// Started before any network request so cached rows can appear while location and network
		// calls are still pending.
		QueryCacheTask task = new QueryCacheTask();
		task.execute();
		// point has no initial value, so on first creation this branch always runs and the
		// business request waits until GetMypoint has a fix.
		if (point==null||point.getLatitude() == 0) {//第一次进来
			GetMypoint get = new GetMypoint();
			get.execute("");	
		} else {
			//获得附近商家
			GetCompanyInfoByLngLat getcompany = new GetCompanyInfoByLngLat(1, "");
			getcompany.execute("");
		}
		
	}

	/**
	 * Looks up the list and installs its listeners; each GetCompanyInfoByLngLat.onPostExecute
	 * calls it again, which replaces the listeners with equivalent ones.
	 */
	private void Findview() {
		listview = (DropRefreshListView) findViewById(R.id.myrefresh);
		listview.setStateWithShow(2);
		listview.setOnRefreshListener(new DropRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {// 下拉刷新
				// The cast requires the hosting parent activity to be an InsertFirstpage; any
				// other host throws ClassCastException here.
				InsertFirstpage parent = (InsertFirstpage) SelectMap.this.getParent();
				// 刷新主页
				parent.freshlocal();
				// 刷新
				new GetMypoint().execute("");
			}

			@Override
			public void onLoadMore() {// 加载更多
				// Both branches increment nextPage before building the task, so after page 1 the
				// request is for page 2; they differ only in the search term.
				if (fromparent == "") {// 没有过筛选
					nextPage++;
					new GetCompanyInfoByLngLat(nextPage, "").execute();
				} else {// 有过筛选
					nextPage++;
					new GetCompanyInfoByLngLat(nextPage, fromparent).execute();
				}
			}
		});
		// listview的点击事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			// The -1 maps a list position back to list_company, so position 1 opens entry 0, which
			// assumes a single header row above the data.
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 获取商家json对象
				CompanyForjson mapcompanyjson = list_company.get(arg2-1);
				// 跳转界面
				Intent intent = new Intent(SelectMap.this, CompanyMessage.class);
				// 把对象传入
				intent.putExtra("mapcompanyjson", mapcompanyjson);
				// Putting the object in the Intent requires CompanyForjson to be Serializable or
				// Parcelable.
				startActivity(intent);
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		// No view ids are handled, so every click falls through to default and does nothing.
		switch (v.getId()) {
		default:
			break;
		}
	}

	// onResume是当界面存在在屏幕上的时候执行
	@Override
	protected void onResume() {//后台数据恢复
		super.onResume();
		// JPush推送数据统计
		JPushInterface.onResume(this);
	}

	// onpause,当界面消失的时候执行，但是又不能说是不在屏幕上，因为一个界面也有可能是直接被一个透明或者对话框主题的activity覆盖的。
	@Override
	protected void onPause() {//后台数据挂起
		super.onPause();
		// JPush推送数据统计
		JPushInterface.onPause(this);
	}

	// 获得商家数据
	public void getcompanyjson(String companystring) {
		JSONArray jsonarray;
		try {
			// Page 1 replaces the rows; later pages append. A key missing from any object throws
			// JSONException, ending the loop but keeping rows already added.
			if(nextPage==1){
				list_company.clear();
			}
			jsonarray = new JSONArray(companystring);
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject obj = jsonarray.getJSONObject(i);
				String fullName = obj.getString("FullName");// 4写成全名
				String shortName = obj.getString("ShortName");// 5商家名字
				String address = obj.getString("Address");//1 商家地址
				String gongwei = obj.getString("gongwei");//1 工位数目
				String waitshigong = obj.getString("waitshigong");//1 可等待数目
				String identification = obj.getString("identification");// 7商家认证状态
				String cardstockname = obj.getString("cardstockname");//1 是否有卡券
				String maplng = obj.getString("maplng");//1 商家所在地的经度
				String maplat = obj.getString("maplat");//1 商家所在地的纬度
				String ischeck = obj.getString("ischeck");//1 店面认证状态位  true:已认证;false:未认证
				String logoImage = obj.getString("BGImage");//6 商家背景图
				String introduction = obj.getString("Introduction");// 3 商城介绍
				String companyid = obj.getString("CompanyInformationID");// 2商家id号
				String companyworktime = obj.getString("businessdt");//1 商家营业时间
				String companyphone = obj.getString("Phone");//1 商家电话
				String nowprice = obj.getString("ServicePrice");//2 实际的消费价格
				String oldprice = obj.getString("Oldprice");//2 原价
				String blendMode = obj.getString("BlendMode");//1 是否有优惠活动
				String attentionstock = obj.getString("attentionstock");
				String isnightwash = obj.getString("isnightwash");//夜洗
				// org.json's getString returns the text "null" for a JSON null, so these fields
				// turn it into "". shortName, gongwei, waitshigong and logoImage are kept as they
				// arrive.
				attentionstock = attentionstock.equals("null") ? "" :attentionstock;
				nowprice = nowprice.equals("null") ? "" :nowprice;
				oldprice = oldprice.equals("null") ? "" :oldprice;
				isnightwash = isnightwash.equals("null") ? "" :isnightwash;
				cardstockname = cardstockname.equals("null") ? "" :cardstockname;
				companyworktime = companyworktime.equals("null") ? "" :companyworktime;
				companyphone = companyphone.equals("null") ? "" :companyphone;
				companyid = companyid.equals("null") ? "" :companyid;
				fullName = fullName.equals("null") ? "" :fullName;
				introduction = introduction.equals("null") ? "" :introduction;
				address  = address.equals("null") ? "" :address;
				identification = identification.equals("null") ? "" :identification;
				blendMode = blendMode.equals("null") ? "" :blendMode;
				ischeck  = ischeck.equals("null") ? "" :ischeck;
				// 坐标不能为空，空了不能计算出距离。
				// 容错处理////////
				if (!maplng.equals("null") && !maplat.equals("null")) {
					CompanyForjson companyjson = new CompanyForjson(companyid,
							shortName, address, gongwei, waitshigong,
							identification, cardstockname, maplng, maplat,
							ischeck, logoImage, introduction, fullName,
							companyworktime, companyphone,nowprice,
							oldprice, blendMode, attentionstock,isnightwash);
					// Only first-page rows are cached. list_db is not updated after an insert, so
					// the check covers only what QueryCacheTask loaded.
					if(nextPage==1){
						if(!list_db.contains(companyjson)){
							DBManager.getInstance(SelectMap.this).insert(companyjson);
						}
					}
					list_company.add(companyjson);
					// Sorting after every added row keeps the whole list, including earlier pages
					// and cached rows, ordered by distance from point.
					if (list_company.size() != 0) {
						MyComporator comparator = new MyComporator();
						Collections.sort(list_company, comparator);
						if (adapter == null) {
							adapter = new Myadapter();
							listview.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}

				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 筛选界面返回后，重新刷新
	public void refresh(String nameofselect) {
		// Rows are cleared and the adapter notified at once, so old results disappear before page
		// 1 with the new filter arrives.
		fromparent = nameofselect;
		list_company.clear();
		adapter.notifyDataSetChanged();
		nextPage = 1;
		GetCompanyInfoByLngLat getcompany = new GetCompanyInfoByLngLat(nextPage,
				nameofselect);
		getcompany.execute("");
	}

	// 根据经纬度获得商家数据
	class GetCompanyInfoByLngLat extends AsyncTask<String, Void, String> {
		/**
		 * nextpages is the page captured at construction; property stays null when the call throws
		 * or returns no response.
		 */
		private int nextpages; // 需要访问的网页页数
		private String serch;
		private String property;
		public GetCompanyInfoByLngLat(int nextPage, String nameofselect) {
			this.nextpages = nextPage;
			this.serch = nameofselect;
		}

		// 在后台执行
		@Override
		protected String doInBackground(String... str) {
			SoapObject getCompanyInfoByLngLat = new SoapObject(
					"http://soapservice.example/", "getCompanyInfoByLngLat1");
			// point must be non-null here, and it is read on the background thread; the 10 in
			// pageSize is the number of rows per page.
			getCompanyInfoByLngLat.addProperty("Lat",
					String.valueOf(point.getLatitude()));
			getCompanyInfoByLngLat.addProperty("Lng",
					String.valueOf(point.getLontitude()));
			getCompanyInfoByLngLat.addProperty("Range", 50);
			getCompanyInfoByLngLat.addProperty("pageSize", 10);
			getCompanyInfoByLngLat.addProperty("pageIndex", nextpages);
			getCompanyInfoByLngLat.addProperty("order", "距离");
			getCompanyInfoByLngLat.addProperty("search", serch);
			SoapSerializationEnvelope soapenvelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// dotNet makes ksoap2 encode parameters the way an ASP.NET .asmx service expects.
			soapenvelope.dotNet = true;
			soapenvelope.setOutputSoapObject(getCompanyInfoByLngLat);

			soapenvelope.bodyOut = getCompanyInfoByLngLat;
			soapenvelope.dotNet = true;
			// Registers base64 marshalling so byte arrays can be serialized in the envelope.
			new MarshalBase64().register(soapenvelope);
			AndroidHttpTransport tranfarstation = new AndroidHttpTransport(
					"http://www.carservice.example:8006/AppService/AppService.asmx");
			tranfarstation.debug = true;
			try {
				tranfarstation.call("http://soapservice.example/getCompanyInfoByLngLat1",
						soapenvelope);
				if (soapenvelope.getResponse() != null) {
					SoapObject response = (SoapObject) soapenvelope.getResponse();
					// The "string" property carries the JSON array text that getcompanyjson
					// parses.
					property = response.getProperty("string").toString();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			// null here means the call failed or had no response, which onPostExecute treats as a
			// network error.
			return property;
		}

		@Override
		// 当在后台执行完毕之后 则执行
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Findview();
			// This reads the activity's nextPage, not this task's nextpages, so a refresh started
			// meanwhile decides whether the list is cleared.
			if(nextPage==1){
				list_company.clear();
				adapter.notifyDataSetChanged();
			}
			// On an empty result it shows a network toast. A failed page 1 reloads the cache, which
			// appends to the cleared lists; a failed load-more keeps the rows and its page is asked
			// for again.
			if(result!=null&&(!result.equals(""))&&(!"".equals(result))){
				getcompanyjson(result);
				listview.onLoadMoreComplete();
				listview.onRefreshComplete();
			}else{
				listview.onRefreshComplete();
				listview.onLoadMoreComplete();
				Toast.makeText(SelectMap.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
				// Example: load-more raised nextPage to 3 and failed, so it drops back to 2 and
				// the next load-more asks for page 3 again.
				if(nextPage>1){
					nextPage--;
				}else{
					QueryCacheTask task = new QueryCacheTask();
					task.execute();
				}
			}
		}
	}

	// 获得我的坐标点
	class GetMypoint extends AsyncTask<String, Void, MynowPoint> {
		// 在后台执行
		@Override
		protected MynowPoint doInBackground(String... str) {
			// The location is read off the UI thread and stored in the shared field that later
			// tasks and the comparator use.
			point = MynowPoint.getInstance();
			return point;
		}

		@Override
		// 当在后台执行完毕之后
		protected void onPostExecute(MynowPoint result) {
			super.onPostExecute(result);
			// 如果百度没有定位到是没有坐标的,则继续访问百度定位
			// 安卓的定位可能不到位
			if (point.getLatitude() == 0.00) {
				new GetMypoint().execute("");
			}else{
				// Both branches restart at page 1, keeping any active filter.
				if (fromparent == "") {// 没有过筛选
					nextPage = 1;
					new GetCompanyInfoByLngLat(1, "").execute();
				} else {// 有过筛选
					nextPage=1;
					new GetCompanyInfoByLngLat(1, fromparent).execute();
				}
			}
			
		}
	}

	// 距离排序
	class MyComporator implements Comparator<CompanyForjson> {
		@Override
		public int compare(CompanyForjson company1, CompanyForjson company2) {

			// 所有经纬度获取
			double latitude1 = Double.valueOf(company1.maplat);
			double lontitude1 = Double.valueOf(company1.maplng);
			double latitude2 = Double.valueOf(company2.maplat);
			double lontitude2 = Double.valueOf(company2.maplng);
			double mylatitude = point.getLatitude();
			double mylontitude = point.getLontitude();
			// 新建经纬点
			GeoPoint companypoint1 = new GeoPoint((int) (latitude1 * 1E6),
					(int) (lontitude1 * 1E6));
			GeoPoint companypoint2 = new GeoPoint((int) (latitude2 * 1E6),
					(int) (lontitude2 * 1E6));

			GeoPoint mypoint = new GeoPoint((int) (mylatitude * 1E6),
					(int) (mylontitude * 1E6));

			// 根据与自己点的距离比较排序
			double distancestr1 = DistanceUtil.getDistance(companypoint1,
					mypoint);
			// Both distances are recomputed on every comparison, not cached per row.
			double distancestr2 = DistanceUtil.getDistance(companypoint2,
					mypoint);
			// Nearest first; equal distances keep their current order.
			return Double.compare(distancestr1, distancestr2);
		}
	}

	class Myadapter extends BaseAdapter {
		/**
		 * Held between getView calls rather than per row, and set only while point is non-null.
		 */
		private String distances;

		@Override
		public int getCount() {
			return list_company.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders; onItemClick reads list_company directly
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View layout = null;
			ViewHold viewHold = new ViewHold();
			// A recycled row reuses the holder stored as its tag; a new row inflates
			// map_information and stores the looked-up views in a holder.
			if (convertView != null) {
				layout = convertView;
				viewHold = (ViewHold) layout.getTag();
			} else {
				layout = getLayoutInflater().inflate(
						R.layout.map_information, null);
				viewHold.companys = (TextView) layout
						.findViewById(R.id.nameofcompany);
				viewHold.address = (TextView) layout
						.findViewById(R.id.introduces);
				viewHold.logoimage = (ImageView) layout
						.findViewById(R.id.logopicture);
				viewHold.back_img = (ImageView) layout.findViewById(R.id.bg_img);
				viewHold.shangjiapoint = (TextView) layout
						.findViewById(R.id.shangjiapoint);
				viewHold.gongwei = (TextView) layout.findViewById(R.id.gongwei);
				viewHold.daishigong = (TextView) layout
						.findViewById(R.id.daishigong);
				viewHold.ratingbars = (RatingBar) layout
						.findViewById(R.id.ratingbars);
				viewHold.nowprices = (TextView) layout.findViewById(R.id.nowprice);
				viewHold.bg_quan = (TextView) layout.findViewById(R.id.bg_quan);
				viewHold.bg_ye = (TextView) layout.findViewById(R.id.bg_ye);
				viewHold.bg_zheng = (TextView) layout.findViewById(R.id.bg_zheng);
				viewHold.hasyuyue = (RelativeLayout) layout.findViewById(R.id.hasyuyue);
				viewHold.isfirsttimeatt = (TextView) layout.findViewById(R.id.isfirsttimeatt);
				layout.setTag(viewHold);
			}
			// 算出来距离
			if (point != null) {
				if (point.getLatitude() == 0) {
					distances = "--";
				} else {
					double myLat = point.getLatitude(), myLng = point
							.getLontitude();
					double companyLat = Double.valueOf(list_company
							.get(position).maplat);
					double companyLng = Double.valueOf(list_company
							.get(position).maplng);
					GeoPoint mypoint, companypoint;
					mypoint = new GeoPoint((int) (myLat * 1E6),
							(int) (myLng * 1E6));
					companypoint = new GeoPoint((int) (companyLat * 1E6),
							(int) (companyLng * 1E6));
					// The distance is divided by 1000 so it reads as kilometres, e.g. 1234.5678
					// gives 1.2345678, which is cut to "1.234".
					double distancestr = DistanceUtil.getDistance(mypoint,
							companypoint) / 1000;
					distances = String.valueOf(distancestr);
					int length = distances.length();
					// 截取前5位，不足5位则整段保留
					distances = distances.substring(0, Math.min(5, length));
				}
			}
			// Covers a row bound before any distance was computed, showing "--km".
			distances = (distances == null || "".equals(distances))?"--":distances;
			viewHold.shangjiapoint.setText(distances+"km");
			// 商家数据传入
			CompanyForjson companyforjson = list_company.get(position);
			final String companyname = companyforjson.shortname;
			final String address = companyforjson.address;
			String havekaquan = companyforjson.cardstockname;
			String gongweis = companyforjson.gongwei;
			String identification = companyforjson.identification;
			String daishigong = companyforjson.waitshigong;
			String nowprice = companyforjson.nowprice;
			String attentionstock = companyforjson.attentionstock;
			String isnightwash = companyforjson.isnightwash;
			String ischeck = companyforjson.ischeck;
			String blendMode = companyforjson.blendMode;
			// 名字
			viewHold.companys.setText(companyname);
			// 描述
			viewHold.address.setText(address);
			// 工位，待施工
			viewHold.gongwei.setText(gongweis);
			viewHold.daishigong.setText(daishigong);
			// 首次关注
			viewHold.isfirsttimeatt.setText(attentionstock);
			//是否有活动
			if(blendMode.equals("")){
				viewHold.hasyuyue.setVisibility(View.INVISIBLE);
				viewHold.back_img.setVisibility(View.INVISIBLE);
			}else{
				viewHold.back_img.setVisibility(View.VISIBLE);
				viewHold.hasyuyue.setVisibility(View.VISIBLE);
			}
			//是否有夜
			if(isnightwash.equals("true")){
				viewHold.bg_ye.setVisibility(View.VISIBLE);
			}else{
				viewHold.bg_ye.setVisibility(View.INVISIBLE);
			}
			//是否有券
			if(havekaquan.equals("")){
				viewHold.bg_quan.setVisibility(View.INVISIBLE);
			}else{
				viewHold.bg_quan.setVisibility(View.VISIBLE);
			}
			//店面是否认证
			if(ischeck.equals("true")){
				viewHold.bg_zheng.setVisibility(View.VISIBLE);
			}else{
				viewHold.bg_zheng.setVisibility(View.INVISIBLE);
			}
			//当前价格
			if("".equals(nowprice)){
				viewHold.nowprices.setText(nowprice);
			}else{
				viewHold.nowprices.setText("￥"+nowprice);
			}
			// 认证  
			if ("".equals(identification)) {
				// The value becomes the star rating; any non-numeric text other than empty makes
				// Float.valueOf throw NumberFormatException.
				identification = "0";
			}
			viewHold.ratingbars.setRating(Float.valueOf(identification));
			// 图片路径重组：拼上服务器地址，反斜杠换成斜杠
			String imageurl = "";
			String logoim = companyforjson.logoImage;
			// No image is requested for an empty path or the placeholder text; otherwise the
			// relative path is appended to pictureURL.
			if (!"".equals(logoim) && !logoim.equals("暂无数据")) {
				logoim = pictureURL + logoim;
				for (int i = 0; i < logoim.length(); i++) {
					int c = logoim.charAt(i);
					// A backslash becomes a slash. For example "\Upload\a.jpg" becomes
					// pictureURL + "/Upload/a.jpg".
					if (c == '\\') {
						c='/';
					}
					// The URL is rebuilt one character at a time with the separators switched.
					imageurl = imageurl +String.valueOf((char) c);
				}

				UilLoadPicture loadPicture = new UilLoadPicture();
				loadPicture.loadPicture(0, imageurl, viewHold.logoimage);
			}

			return layout;
		}

	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	class ViewHold {
		TextView companys, address, shangjiapoint, gongwei, daishigong,nowprices;
		ImageView logoimage,back_img;
		RatingBar ratingbars;
		TextView bg_quan,bg_ye,bg_zheng,isfirsttimeatt;
		RelativeLayout hasyuyue;
	}

	/**
	 * Reads cached businesses from the database on a background thread.
	 */
	class QueryCacheTask extends AsyncTask<Void, Void, ArrayList<CompanyForjson>>{
		@Override
		protected ArrayList<CompanyForjson> doInBackground(Void... params) {
			return DBManager.getInstance(SelectMap.this).query();
		}
		@Override
		protected void onPostExecute(ArrayList<CompanyForjson> result) {
			// Results are appended without clearing or sorting, so cached rows follow any rows
			// already in the list; setAdapter then rebinds the list from the top.
			list_db.addAll(result);
			list_company.addAll(result);
			listview.setAdapter(adapter);
		}
		
	}
}
