/*
 * Shows companies near the device's current location as a pull-to-refresh list, fetched ten at a
 * time from a SOAP web service, with distance, price, rating and badge views per row. On start,
 * cached rows from the local database are shown while a task waits for a nonzero latitude, and
 * then page 1 is requested. Pulling down reloads page 1, load-more asks for the next page, and
 * refresh(String) restarts the list with a search term. Each finished request parses its JSON
 * array into list_company, sorts it and notifies the adapter, which reads the same list and point
 * to build rows. nextPage, fromparent and list_company are shared by the listeners and every task
 * callback, and tapping a row opens CompanyMessage with that company.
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

public class SelectMapThree extends Activity implements View.OnClickListener{

	private DropRefreshListView listview;
	/**
	 * Current location singleton; it is reassigned in onResume and by GetMypoint, and a latitude
	 * of 0 is treated as "no fix yet".
	 */
	private MynowPoint point;
	/**
	 * Search text sent as the service's search parameter; an empty string means no filter.
	 */
	private String fromparent="";
	private Myadapter adapter=new Myadapter();
	/**
	 * Base address that is prepended to each relative logo path before the image is loaded.
	 */
	private String pictureURL="http://www.service.example:88";
	/**
	 * Page index most recently requested: refresh resets it to 1, load-more increments it, and a
	 * failed load-more decrements it again.
	 */
	private int nextPage=1;
	/**
	 * Backing list for the adapter, which indexes it directly by row position.
	 */
	private ArrayList<CompanyForjson> list_company=new ArrayList<CompanyForjson>();
	
	


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_map);
		
		Findview();
		
		// Cached rows are appended first so the list has content before any network reply arrives.
		new QueryCacheTask().execute();
		
		// On a fresh instance point is still null here, because onResume runs after onCreate, so
		// the location poll normally runs first.
		if(point==null||point.getLatitude()==0){
			GetMypoint getmypoint=new GetMypoint();
			getmypoint.execute("");
		}else {
			GetCompanyInfoByLngLat getcompany=new GetCompanyInfoByLngLat(1,"");
			getcompany.execute("");
		}
	

	}

	private void Findview() {
		
		listview=(DropRefreshListView) findViewById(R.id.myrefresh);
		
		
		listview.setStateWithShow(2);
		listview.setOnRefreshListener(new DropRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Either branch ends up sending the current search text, since the else branch
				// passes fromparent itself.
				if(fromparent=="")
				{
					nextPage=1;
					new GetCompanyInfoByLngLat(nextPage,"").execute();
					
				}
				else{
					nextPage=1;
					new GetCompanyInfoByLngLat(nextPage,fromparent).execute();
					
				}
				
			}
			
			@Override
			public void onLoadMore() {
				if(fromparent=="")
				{
					nextPage++;
					new GetCompanyInfoByLngLat(nextPage,"").execute();
				}
				else {
					nextPage++;
					new GetCompanyInfoByLngLat(nextPage,fromparent).execute();
				}
				
				
			}
		});
		//为listview设置点击事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The company index is the clicked position minus one, so view position 0 does not
				// map to a company.
				CompanyForjson mapcompanyjson = list_company.get(arg2-1);
				Intent intent=new Intent(SelectMapThree.this,CompanyMessage.class);
				intent.putExtra("mapcompanyjson", mapcompanyjson);
				startActivity(intent);
			}
		});	

	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();

		// The location is re-read on every resume, so the distances in rebuilt rows follow the
		// latest point.
		point = MynowPoint.getInstance();
		JPushInterface.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	
	/**
	 * Parses one page of JSON into list_company, starting from an empty list when page 1 is
	 * current. getString throws if a key is missing, which ends the loop; rows already added are
	 * kept.
	 */
	public  void getcompanyjson(String companystring){

		try {
			if(nextPage==1){
				list_company.clear();
				
			}
			
			JSONArray jsonarray=new JSONArray(companystring);
			
			for(int i=0;i<jsonarray.length();i++){
				JSONObject json1=jsonarray.getJSONObject(i);

				
				String fullName=json1.getString("FullName");
				
				String shortName=json1.getString("ShortName");
				
				String address=json1.getString("Address");
				String gongwei=json1.getString("gongwei");
				String waitshigong=json1.getString("waitshigong");
				String identification=json1.getString("identification");
				String cardstockname=json1.getString("cardstockname");
				
				
				String maplng=json1.getString("maplng");
				
				String maplat=json1.getString("maplat");

				String ischeck=json1.getString("ischeck");
				String logoImage=json1.getString("BGImage");
				String introduction=json1.getString("Introduction");
				String companyid=json1.getString("CompanyInformationID");
				String companyworktime=json1.getString("businessdt");
				String nowprice=json1.getString("ServicePrice");
				String oldprice=json1.getString("Oldprice");
				String companyphone=json1.getString("Phone");
				String blendMode=json1.getString("BlendMode");
				String attentionstock=json1.getString("attentionstock");
				String isnightwash=json1.getString("isnightwash");
				
				
				// The literal text "null" in these fields is turned into an empty string so the
				// adapter's empty checks hide the matching views. shortName, gongwei, waitshigong,
				// cardstockname, ischeck and logoImage are stored as received.
				if(isnightwash.equals("null")){
					isnightwash="";
				}
				if(attentionstock.equals("null")){
					attentionstock="";
				}
				if(nowprice.equals("null")){
					nowprice="";
				}
				if(oldprice.equals("null")){
					oldprice="";
				}
				if(companyworktime.equals("null")){
					companyworktime="";
				}
				if(companyphone.equals("null")){
					companyphone="";
				}
				if(companyid.equals("null")){
					companyid="";
				}
				if(fullName.equals("null")){
					fullName="";
				}
				if(introduction.equals("null")){
					introduction="";
				}
				if(address.equals("null")){
					address="";
				}
				if(identification.equals("null")){
					identification="";
				}
				if(blendMode.equals("null")){
					blendMode="";
				}
				
				// Rows without coordinates are dropped because the adapter parses maplat and
				// maplng as doubles to compute the distance.
				if(maplng.equals("null")||maplat.equals("null")){
					continue;
				}
				CompanyForjson companyjson=new CompanyForjson(companyid,shortName, address, gongwei, waitshigong, identification, cardstockname, maplng, maplat, ischeck, logoImage, introduction, fullName, companyworktime, companyphone, nowprice, oldprice,blendMode,attentionstock,isnightwash);
				list_company.add(companyjson);
		
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	

		
	} 
	/**
	 * Starts a new search: it clears the shown rows at once, then requests page 1 filtered by
	 * nameofselect.
	 */
	public void refresh(String nameofselect){
		fromparent=nameofselect;
		list_company.clear();
		adapter.notifyDataSetChanged();
		nextPage=1;
		GetCompanyInfoByLngLat getcompany=new GetCompanyInfoByLngLat(nextPage,nameofselect);
		getcompany.execute("");
		
	}


	/**
	 * Fetches one page of companies within range 50 of point and hands the raw JSON string to
	 * onPostExecute. The result is null when the call throws or the response is empty.
	 */
	class GetCompanyInfoByLngLat extends AsyncTask<String, Void, String>{
		private String property;
		int nextpage=1;
		private String fromname="";
		public GetCompanyInfoByLngLat(int nextPage ,String  nameofselect) {
			// The page is captured when the task is built, so later changes to nextPage don't
			// alter this request.
			nextpage=nextPage;
			fromname=nameofselect;
		}

		@Override
		protected String doInBackground(String... params) {
			SoapObject soapobject=new SoapObject("http://api.example/", "getCompanyInfoByLngLat1");
			soapobject.addProperty("Lng", String.valueOf(point.getLontitude()));
			soapobject.addProperty("Lat", String.valueOf(point.getLatitude()));
			// The range, a page size of 10 and a fixed order key are sent with every request; only
			// the page and the search text vary.
			soapobject.addProperty("Range", 50);
			soapobject.addProperty("pageSize", 10);
			soapobject.addProperty("pageIndex", nextpage);
			soapobject.addProperty("order", "工位");
			soapobject.addProperty("search", fromname);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);//soap1.1
			// dotNet makes ksoap2 encode the parameters in the form an ASMX service expects.
			envelope.dotNet=true;
			envelope.setOutputSoapObject(soapobject);
			envelope.bodyOut=soapobject;
			envelope.dotNet=true;
			
			new MarshalBase64().register(envelope);
			
			AndroidHttpTransport httpTranstation=new AndroidHttpTransport("http://www.service.example:8006/AppService/AppService.asmx");
			httpTranstation.debug=true;

			try {
				httpTranstation.call("http://api.example/getCompanyInfoByLngLat1",envelope);
				if (envelope.getResponse() != null) {
					// result 就是我们的结果集
					SoapObject soapObject = (SoapObject) envelope.getResponse();
					// The reply's child named "string" holds the JSON array as text.
					property = soapObject.getProperty("string").toString();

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
			// This reads the activity's nextPage, not this task's copy, so a reload clears the
			// rows before the new page or the cache is added.
			if(nextPage==1){
				list_company.clear();
				adapter.notifyDataSetChanged();
				
			}
			
			// Both loading states are ended whichever gesture started the request.
			listview.onRefreshComplete();
			listview.onLoadMoreComplete();

			// A null result means the call failed or the response was empty; on page 1 cached rows
			// are shown instead, and a failed load-more keeps the rows and its page is asked for again.
			if(result==null||result.equals("")||"".equals(result))
			{
				if(nextPage==1){
					new QueryCacheTask().execute();
				}else{
					nextPage--;
				}
				Toast.makeText(SelectMapThree.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
				
			}else {
				getcompanyjson(result);

				// An empty parse leaves the list untouched and skips sorting and the adapter
				// update.
				if(list_company.size()==0){
					return;
				}else {
					// The whole accumulated list is re-sorted after each page, so rows from
					// earlier pages can move.
					MyComporator comporator = new MyComporator();
					Collections.sort(list_company,comporator);

				}
				if(adapter==null){
					listview.setAdapter(adapter);
				}else {
					adapter.notifyDataSetChanged();
				}
			}
		}

	}
	//需要一个异步任务来获取位置信息
	class GetMypoint extends AsyncTask<String, Void, MynowPoint>{

		@Override
		protected MynowPoint doInBackground(String... params) {
			  point = MynowPoint.getInstance();
			return point;
		}
		@Override
		protected void onPostExecute(MynowPoint result) {

			super.onPostExecute(result);
			if(point.getLatitude()==0)
			{
				GetMypoint getmypoint=new GetMypoint();
				getmypoint.execute("");
			}else
			{
				GetCompanyInfoByLngLat getcompany=new GetCompanyInfoByLngLat(nextPage,"");
				getcompany.execute("");
			}
		}

	}
	/**
	 * Sorts in descending order of gongwei minus waitshigong. For example, 5 and 2 give 3 and 4
	 * and 3 give 1, so compare returns -(3-1) = -2 and the first company is listed first. Both
	 * fields must parse as integers or Integer.valueOf throws.
	 */
	class MyComporator implements Comparator<CompanyForjson>{

		@Override
		public int compare(CompanyForjson lhs, CompanyForjson rhs) {
			int leftworkplace = Integer.valueOf(lhs.gongwei);
			int leftlastworkplace = Integer.valueOf(lhs.waitshigong);
			int rightworkplace = Integer.valueOf(rhs.gongwei);
			int rightlastworkplace = Integer.valueOf(rhs.waitshigong);
			int leftwashplace = leftworkplace-leftlastworkplace;
			int rightwashplace = rightworkplace-rightlastworkplace;

			return -(leftwashplace-rightwashplace);
		}
	}
	/**
	 * Builds one row per entry in list_company; getItem and getItemId are not used by the click
	 * handler, which reads the list directly.
	 */
	class Myadapter extends BaseAdapter{

		private String distances;
		
		@Override
		public int getCount() {
			return list_company.size();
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
			View view =null;
			
			ViewHold viewHold=new ViewHold();
			
			// A recycled row already carries its ViewHold in its tag, so findViewById runs only
			// when a row is first inflated.
			if(convertView!=null){
				
				view=convertView;
				viewHold=(ViewHold) view.getTag();
			}else {
				   view = getLayoutInflater().inflate(R.layout.map_information, null);
						viewHold.companys=(TextView) view.findViewById(R.id.nameofcompany );
						viewHold.address=(TextView) view.findViewById(R.id.introduces);
						viewHold.logoimage=(ImageView) view.findViewById(R.id.logopicture);
						viewHold.back_img=(ImageView) view.findViewById(R.id.bg_img);
						viewHold.shangjiapoint=(TextView) view.findViewById(R.id.shangjiapoint);
						
						
						viewHold.gongwei=(TextView) view.findViewById(R.id.gongwei);
						viewHold.daishigong=(TextView) view.findViewById(R.id.daishigong);
						viewHold.ratingbars=(RatingBar) view.findViewById(R.id.ratingbars);
						viewHold.nowprices=(TextView) view.findViewById(R.id.nowprice);
						
						
						viewHold.bg_quan=(TextView) view.findViewById(R.id.bg_quan);
						viewHold.bg_ye=(TextView) view.findViewById(R.id.bg_ye);
						viewHold.bg_zheng=(TextView) view.findViewById(R.id.bg_zheng);
						viewHold.hasyuyue=(RelativeLayout) view.findViewById(R.id.hasyuyue);
						viewHold.isfirsttimeatt=(TextView) view.findViewById(R.id.isfirsttimeatt);
						view.setTag(viewHold);
			}
			
		
			if(point!=null){
				if(point.getLatitude()==0){
					distances="--";
				}else {
					double location1x=point.getLatitude();
					double location1y=point.getLontitude();
					double location2x = Double.valueOf(list_company.get(position).maplat);
					double location2y = Double.valueOf(list_company.get(position).maplng); 

					// GeoPoint takes microdegrees, so each coordinate is multiplied by 1e6 and cut
					// to an int.
					GeoPoint pt1 = new GeoPoint((int) (location1x * 1e6),(int) (location1y * 1e6)); 
					GeoPoint pt2 = new GeoPoint((int) (location2x * 1e6),(int) (location2y * 1e6));
					// 得到两点之间的距离
					String distancetext = String.valueOf(DistanceUtil.getDistance(pt1, pt2)/1000);
					distances = distancetext.length() > 5 ? distancetext.substring(0, 5) : distancetext;
				}
			}
			
			if("".equals(distances)){
				distances="--";
			}
			viewHold.shangjiapoint.setText(distances+"km");

			CompanyForjson companyForjson = list_company.get(position);
			viewHold.companys.setText(companyForjson.shortname);
			viewHold.address.setText(companyForjson.address);
			
			String cardstockname=companyForjson.cardstockname;
			String gongwei=companyForjson.gongwei;
			String identification=companyForjson.identification;
			String waitshigong=companyForjson.waitshigong;
			
			String logoim = companyForjson.logoImage;
			String nowprice=companyForjson.nowprice;
			String attentionstock=companyForjson.attentionstock;
			
			
			String isnightwash=companyForjson.isnightwash;
			String ischeck=companyForjson.ischeck;
			String blendMode=companyForjson.blendMode;
			
			viewHold.gongwei.setText(gongwei);
			viewHold.daishigong.setText(waitshigong);
			viewHold.isfirsttimeatt.setText(attentionstock);
			
			// An empty blendMode hides both the booking layout and its background image.
			if(blendMode.equals("")){
				viewHold.hasyuyue.setVisibility(View.INVISIBLE);
				viewHold.back_img.setVisibility(View.INVISIBLE);
			}else {
				viewHold.back_img.setVisibility(View.VISIBLE);
				viewHold.hasyuyue.setVisibility(View.VISIBLE);
			}
			
			if(isnightwash.equals("true")){
				viewHold.bg_ye.setVisibility(View.VISIBLE);
			}else {
				viewHold.bg_ye.setVisibility(View.INVISIBLE);
			}
			
			if(cardstockname.equals("")){
				viewHold.bg_quan.setVisibility(View.INVISIBLE);
			}else {
				viewHold.bg_quan.setVisibility(View.VISIBLE);
			}
			if(ischeck.equals("true")){
				viewHold.bg_zheng.setVisibility(View.VISIBLE);
			}else {
				viewHold.bg_zheng.setVisibility(View.INVISIBLE);
			}
			// The currency sign is added only when a price exists, so an empty price shows
			// nothing.
			if("".equals(nowprice)){
				viewHold.nowprices.setText(nowprice);
			}else {
				viewHold.nowprices.setText("￥"+nowprice);
			}
			
			// An empty identification becomes a rating of 0; any other value must parse as a
			// float.
			if("".equals(identification)){
				identification="0";
			}
			
			viewHold.ratingbars.setRating(Float.valueOf(identification));
			
			
			String imageurl="";
			// Only a non-empty path that differs from the marker string is loaded.
			if(!"".equals(logoim)&&!logoim.equals("暂无数据")){
				//将链接连接在一起，然后调用loadpicture方法就可以了。
				
				String imagepath = pictureURL+logoim;
				
				for(int i=0;i<imagepath.length();i++)
				{
					char charAt = imagepath.charAt(i);
					if(charAt=='\\'){
						charAt='/';
					}
					imageurl =imageurl+charAt ;
				}

				UilLoadPicture uilLoadPicture = new UilLoadPicture();
				uilLoadPicture.loadPicture(0, imageurl,  viewHold.logoimage);
			}
			return view;
		}
	}
	
	/**
	 * Holds one row's child views; it is stored as the row's tag so that recycled rows can reuse
	 * them.
	 */
	class ViewHold{

		TextView companys;
		TextView address;
		ImageView logoimage;
		ImageView back_img;
		TextView shangjiapoint;
		TextView gongwei;
		TextView daishigong;
		RatingBar ratingbars;
		TextView nowprices;

		RelativeLayout hasyuyue;
		TextView bg_ye;
		TextView bg_quan;
		TextView bg_zheng;
		TextView isfirsttimeatt;
	}
	
	
	/**
	 * Reads cached companies from the local database in the background and appends them to
	 * list_company. It runs at start and again when a page-1 request returns nothing.
	 */
	class QueryCacheTask extends AsyncTask<Void, Void, ArrayList<CompanyForjson>>{

		@Override
		protected ArrayList<CompanyForjson> doInBackground(Void... params) {
			return DBManager.getInstance(SelectMapThree.this).query();
		}

		@Override
		protected void onPostExecute(ArrayList<CompanyForjson> result) {
			list_company.addAll(result);
			// The adapter is set again after each cache load, so the list redraws from the
			// combined rows.
			listview.setAdapter(adapter);
		}
	}
}
