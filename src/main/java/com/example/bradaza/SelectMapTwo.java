/*
 * Shows a paged, pull-to-refresh list of companies around the position held by the MynowPoint
 * singleton, drawn from a SOAP web service and seeded from a local database cache. Start-up runs
 * the cache query and then either fetches page 1 or polls MynowPoint until it reports a nonzero
 * latitude. Each fetch is a GetCompanyInfoByLngLat task whose JSON reply getcompanyjson parses
 * into the shared list_company, which MyComporator sorts by rating and Myadapter draws. The page
 * counter nextPage and the search term fromparent are shared by the refresh listener, refresh()
 * and the tasks, so a change to one of these paths means checking the others.
 */
package com.example.bradaza;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.zenvidor.analysis.DropRefreshListView.OnRefreshListener;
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

public class SelectMapTwo extends Activity implements OnClickListener {

	private DropRefreshListView listview;
	private MynowPoint point;
	private String fromparent = "";
	/**
	 * Single adapter instance that reads list_company directly, so the list view shows changes to
	 * that list only after notifyDataSetChanged or setAdapter.
	 */
	private Myadapter adapter = new Myadapter();
	/**
	 * Prefix for logo paths from the server; getView appends the path after turning its
	 * backslashes into slashes.
	 */
	private String pictureURL = "http://www.carwash.example:88";
	/**
	 * Last page requested. Pull-to-refresh and refresh() reset it to 1, load-more adds one, and a
	 * failed load-more takes that one back. A value of 1 also means the list is replaced rather
	 * than extended.
	 */
	private int nextPage = 1;
	/**
	 * Rows shown by Myadapter, filled by the cache query and by getcompanyjson and reordered after
	 * each successful fetch.
	 */
	private ArrayList<CompanyForjson> list_company = new ArrayList<CompanyForjson>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_map);
		Findview();
		
		// The cached rows are shown while the network request is pending; a page-1 reply replaces
		// them.
		new QueryCacheTask().execute();

		// A zero latitude is treated as no position yet, the same test GetMypoint and getView use.
		if (point != null && point.getLatitude() != 0) {
			GetCompanyInfoByLngLat getcompany = new GetCompanyInfoByLngLat(1,
					"");
			getcompany.execute("");
		} else {
			GetMypoint getmypoint = new GetMypoint();
			getmypoint.execute("");
		}

	}

	private void Findview() {
		listview = (DropRefreshListView) findViewById(R.id.myrefresh);
		listview.setStateWithShow(2);
		listview.setOnRefreshListener(new OnRefreshListener() {

			// Pull-down restarts at page 1 with the current search term; load-more asks for the
			// next page, and its reply is added to the rows already shown.
			@Override
			public void onRefresh() {
				if (fromparent == "") {
					nextPage = 1;
					new GetCompanyInfoByLngLat(1, "").execute();
				} else {
					nextPage = 1;
					new GetCompanyInfoByLngLat(1, fromparent).execute();
				}
			}

			@Override
			public void onLoadMore() {
				if (fromparent == "") {
					nextPage++;
					new GetCompanyInfoByLngLat(nextPage, "").execute();
				} else {
					nextPage++;
					new GetCompanyInfoByLngLat(nextPage, fromparent).execute();
				}
			}
		});

		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The click position is one ahead of the list index, so position 1 opens
				// list_company.get(0). The chosen company is passed whole as an extra to
				// CompanyMessage.
				CompanyForjson mapcompanyjson = list_company.get(arg2 - 1);
				Intent intent = new Intent(SelectMapTwo.this,
						CompanyMessage.class);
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
		// Refreshes the position used by the fetch task and the distance column each time the
		// screen comes back.
		point = MynowPoint.getInstance();

		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		JPushInterface.onPause(this);
	}

	/**
	 * Parses the JSON array from the service into CompanyForjson rows, replacing the list on page
	 * 1 and appending otherwise. org.json returns a JSON null as the text "null", so most text
	 * fields are turned into "" here; rows with no longitude or latitude are dropped because
	 * getView parses both as numbers. A missing key throws JSONException, which stops the loop and
	 * keeps only the rows added before it.
	 */
	public void getcompanyjson(String companystring) {
		try {
			if (nextPage == 1) {
				list_company.clear();
			}
			JSONArray jsonArray = new JSONArray(companystring);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String fullName = jsonObject.getString("FullName");
				String shortName = jsonObject.getString("ShortName");
				String address = jsonObject.getString("Address");
				String gongwei = jsonObject.getString("gongwei");
				String waitshigong = jsonObject.getString("waitshigong");
				String identification = jsonObject.getString("identification");
				String cardstockname = jsonObject.getString("cardstockname");
				String maplng = jsonObject.getString("maplng");
				String maplat = jsonObject.getString("maplat");
				String ischeck = jsonObject.getString("ischeck");
				String logoImage = jsonObject.getString("BGImage");
				String introduction = jsonObject.getString("Introduction");
				String companyid = jsonObject.getString("CompanyInformationID");
				String companyworktime = jsonObject.getString("businessdt");
				String companyphone = jsonObject.getString("Phone");
				String nowprice = jsonObject.getString("ServicePrice");
				String oldprice = jsonObject.getString("Oldprice");
				String blendMode = jsonObject.getString("BlendMode");
				String attentionstock = jsonObject.getString("attentionstock");
				String isnightwash = jsonObject.getString("isnightwash");
				
				if(isnightwash.equals("null")){
					isnightwash = "";
				}
				if(attentionstock.equals("null")){
					attentionstock = "";
				}
				
				if (nowprice.equals("null")) {
					nowprice = "";
				}
				if(oldprice.equals("null")){
					oldprice = "";
				}
				if(companyworktime.equals("null")){
					companyworktime = "";
				}
				if(companyphone.equals("null")){
					companyphone = "";
				}
				if(companyid.equals("null")){
					companyid = "";
				}
				if(fullName.equals("null")){
					fullName = "";
				}
				if(introduction.equals("null")){
					introduction = "";
				}
				if(address.equals("null")){
					address = "";
				}
				if(identification.equals("null")){
					identification = "";
				}
				if(blendMode.equals("null")){
					blendMode = "";
				}
				
				
				if (!maplng.equals("null")&&!maplat.equals("null")) {
					CompanyForjson companyjson = new CompanyForjson(companyid,
							shortName, address, gongwei, waitshigong,
							identification, cardstockname, maplng, maplat,
							ischeck, logoImage, introduction, fullName,
							companyworktime, companyphone, nowprice, oldprice,blendMode,attentionstock,isnightwash);
					list_company.add(companyjson);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 得到数据后的刷新
	public void refresh(String nameofselect) {

		// Starts a new search: stores the term for later refresh and load-more calls, empties the
		// list at once so old rows disappear, and fetches page 1 filtered by the term.
		fromparent = nameofselect;
		list_company.clear();
		adapter.notifyDataSetChanged();
		nextPage = 1;
		GetCompanyInfoByLngLat getcompany = new GetCompanyInfoByLngLat(
				nextPage, nameofselect);
		getcompany.execute("");

	}

	/**
	 * Holds a row's views so a recycled row skips findViewById; it is stored in the row's tag.
	 */
	class ViewHold {
		TextView companys;
		TextView address;
		ImageView logoimage;
		TextView shangjiapoint;
		TextView gongwei;
		TextView daishigong;
		RatingBar ratingbars;
		TextView nowprices;
		TextView bg_quan;
		TextView bg_ye;
		TextView bg_zheng;
		RelativeLayout hasyuyue;
		TextView isfirsttimeatt;
		ImageView back_img;
	}

	class Myadapter extends BaseAdapter {

		/**
		 * Distance text for the row being drawn, in kilometres or "--".
		 */
		private String distances;
		private View inflate;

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
			ViewHold viewHold = new ViewHold();

			// Recycled rows keep their ViewHold in the tag; new rows are inflated and the holder
			// is filled once.
			if (convertView != null) {
				inflate = convertView;
				viewHold = (ViewHold) inflate.getTag();
			} else {

				inflate = getLayoutInflater()
						.inflate(R.layout.map_information, null);
				viewHold.companys = (TextView) inflate
						.findViewById(R.id.nameofcompany);
				viewHold.address = (TextView) inflate
						.findViewById(R.id.introduces);
				viewHold.logoimage = (ImageView) inflate
						.findViewById(R.id.logopicture);
				viewHold.back_img = (ImageView) inflate.findViewById(R.id.bg_img);
				
				viewHold.shangjiapoint = (TextView) inflate
						.findViewById(R.id.shangjiapoint);
				viewHold.gongwei = (TextView) inflate.findViewById(R.id.gongwei);
				viewHold.daishigong = (TextView) inflate
						.findViewById(R.id.daishigong);
				viewHold.ratingbars = (RatingBar) inflate
						.findViewById(R.id.ratingbars);

				viewHold.nowprices = (TextView) inflate
						.findViewById(R.id.nowprice);

				viewHold.bg_quan = (TextView) inflate.findViewById(R.id.bg_quan);
				viewHold.bg_ye = (TextView) inflate.findViewById(R.id.bg_ye);
				viewHold.bg_zheng = (TextView) inflate
						.findViewById(R.id.bg_zheng);
				viewHold.hasyuyue = (RelativeLayout) inflate
						.findViewById(R.id.hasyuyue);

				viewHold.isfirsttimeatt = (TextView) inflate
						.findViewById(R.id.isfirsttimeatt);

				inflate.setTag(viewHold);
			}
            
			// Both points go to GeoPoint in millionths of a degree, DistanceUtil gives metres, and
			// dividing by 1000 yields kilometres cut to five characters. For example, 12345.678 m
			// becomes 12.345678 and is shown as 12.34km. A zero latitude shows --km.
			if (point != null) {
				if(point.getLatitude()==0){
					distances = "--";
				}else{
				double mLat1 = point.getLatitude();
				double mLon1 = point.getLontitude();
				double mLat2 = Double.valueOf(list_company.get(position).maplat);
				double mLon2 = Double.valueOf(list_company.get(position).maplng);
				GeoPoint pt1 = new GeoPoint((int) (mLat1 * 1E6),
						(int) (mLon1 * 1E6));
				GeoPoint pt2 = new GeoPoint((int) (mLat2 * 1E6),
						(int) (mLon2 * 1E6));
				distances = String
						.valueOf((DistanceUtil.getDistance(pt1, pt2)) / 1000);
				distances = distances.substring(0, Math.min(5, distances.length()));
				}
			} 

			if ("".equals(distances)) {
				distances = "--";
			}
			viewHold.shangjiapoint.setText(distances + "km");

			CompanyForjson companyForjson = list_company.get(position);
			viewHold.companys.setText(companyForjson.shortname);
			viewHold.address.setText(companyForjson.address);
			String cardstockname = companyForjson.cardstockname;
			String gongwei = companyForjson.gongwei;
			String identification = companyForjson.identification;
			String waitshigong = companyForjson.waitshigong;
			String logoim = companyForjson.logoImage;
			String nowprice = companyForjson.nowprice;
			String attentionstock = companyForjson.attentionstock;
			String isnightwash = companyForjson.isnightwash;

			String ischeck = companyForjson.ischeck;
			String blendMode = companyForjson.blendMode;

			viewHold.gongwei.setText(gongwei);
			viewHold.daishigong.setText(waitshigong);
			viewHold.isfirsttimeatt.setText(attentionstock);
			
			String imageurl = "";
			
			// Each badge depends on one field: a non-empty blendMode shows hasyuyue and back_img,
			// an isnightwash of "true" shows bg_ye, a non-empty cardstockname shows bg_quan, and
			// an ischeck of "true" shows bg_zheng. INVISIBLE keeps the layout space, and because
			// rows are recycled every badge is set on each call.
			if(blendMode.equals("")){
				viewHold.hasyuyue.setVisibility(View.INVISIBLE);
				viewHold.back_img.setVisibility(View.INVISIBLE);
			}else{
				viewHold.back_img.setVisibility(View.VISIBLE);
				viewHold.hasyuyue.setVisibility(View.VISIBLE);
			}
			if (isnightwash.equals("true")) {
				viewHold.bg_ye.setVisibility(View.VISIBLE);
			} else {
				viewHold.bg_ye.setVisibility(View.INVISIBLE);
			}
			if (cardstockname.equals("")) {
				viewHold.bg_quan.setVisibility(View.INVISIBLE);
			} else {
				viewHold.bg_quan.setVisibility(View.VISIBLE);
			}
			if (ischeck.equals("true")) {
				viewHold.bg_zheng.setVisibility(View.VISIBLE);
			} else {
				viewHold.bg_zheng.setVisibility(View.INVISIBLE);
			}
			// An empty price is shown as blank rather than as a bare currency sign.
			if ("".equals(nowprice)) {

				viewHold.nowprices.setText(nowprice);

			} else {
				viewHold.nowprices.setText("￥" + nowprice);
			}
			// An empty rating becomes 0 so Float.valueOf has a number to parse.
			if ("".equals(identification)) {
				identification = "0";
			}
			viewHold.ratingbars.setRating(Float.valueOf(identification));
			// Logos load only when the path is neither empty nor the server's no-data placeholder.
			// For example, a path \logo\a.png is requested as pictureURL followed by /logo/a.png.
			if (!("".equals(logoim)) && !(logoim.equals("暂无数据"))) {
				String imagepath = pictureURL + logoim;
				// Turn backslashes of the server path into URL slashes
				for (int i = 0; i < imagepath.length(); i++) {
					char charAt = imagepath.charAt(i);
					if (charAt == '\\') {
						charAt = '/';
					}
					imageurl += charAt;
				}
				UilLoadPicture uilLoadPicture = new UilLoadPicture();
				uilLoadPicture.loadPicture(0, imageurl, viewHold.logoimage);
			}
			return inflate;
		}

	}

	/**
	 * Fetches one page of companies from the SOAP service off the main thread and merges it into
	 * the list on the main thread. The page number and search term are copied at construction, so
	 * later changes to nextPage or fromparent do not affect a running request.
	 */
	class GetCompanyInfoByLngLat extends AsyncTask<String, Void, String> {

		private String property;
		int nextpages;
		private String fromname;

		public GetCompanyInfoByLngLat(int nextPage, String nameofselect) {
			nextpages = nextPage;
			fromname = nameofselect;
		}

		@Override
		protected String doInBackground(String... params) {

			// The request sends the current longitude and latitude as text, a range of 50, 10 rows
			// per page, the page index, the sort-order text and the search term, which is empty
			// for an unfiltered list.
			SoapObject soapObject = new SoapObject("http://ns.example/",
					"getCompanyInfoByLngLat1");
			soapObject.addProperty("Lng", String.valueOf(point.getLontitude()));
			soapObject.addProperty("Lat", String.valueOf(point.getLatitude()));
			soapObject.addProperty("Range", 50);
			soapObject.addProperty("pageSize", 10);
			soapObject.addProperty("pageIndex", nextpages);
			soapObject.addProperty("order", "星级");
			soapObject.addProperty("search", fromname);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// dotNet mode makes ksoap2 encode the call in the way ASP.NET services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut = soapObject;
			envelope.dotNet = true;
			(new MarshalBase64()).register(envelope);

			AndroidHttpTransport httpTranstation = new AndroidHttpTransport(
					"http://www.carwash.example:8006/AppService/AppService.asmx");
			httpTranstation.debug = true;
			// The JSON text comes back in the response's string property. On IOException or
			// XmlPullParserException, property stays null, which onPostExecute treats as a failed
			// request.
			try {
				httpTranstation
						.call("http://ns.example/getCompanyInfoByLngLat1",
								envelope);
				if (envelope.getResponse() != null) {
					property = ((SoapObject) envelope.getResponse())
							.getProperty("string").toString();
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
			
			// Page 1 replaces the rows, so they are cleared before the outcome is known. Both the
			// refresh and load-more indicators are closed whatever the result.
			if (nextPage == 1) {
				list_company.clear();
				adapter.notifyDataSetChanged();
			}
			
			listview.onRefreshComplete();
			listview.onLoadMoreComplete();

			// An empty or missing response shows a network warning. On page 1 it falls back to the
			// cached companies; a failed load-more keeps the rows and its page is asked for again.
			if (result == null || result.equals("") || "".equals(result)) {
				if (nextPage == 1) {
					new QueryCacheTask().execute();
				} else {
					nextPage--;
				}
				Toast.makeText(SelectMapTwo.this, "请检查网络连接", Toast.LENGTH_SHORT)
						.show();
			} else {

				// Every row, including those from earlier pages, is sorted again by rating, so a
				// new page's rows are merged into the order rather than added at the end.
				getcompanyjson(result);
				if (list_company.size() != 0) {

					MyComporator comporator = new MyComporator();
					Collections.sort(list_company, comporator);

					if (adapter == null) {
						listview.setAdapter(adapter);
						
					} else {
						adapter.notifyDataSetChanged();
						
					}
				}
			}
		}
	}

	/**
	 * Orders companies by their identification value parsed as a number, treating "null" and "" as
	 * 0. The two fields are scratch values rewritten on every compare call.
	 */
	class MyComporator implements Comparator<CompanyForjson> {
		double identification1;
		double identification2;

		@Override
		public int compare(CompanyForjson lhs, CompanyForjson rhs) {

			if (lhs.identification.equals("null") || "".equals(lhs.identification)) {
				identification1 = 0;
			} else {
				identification1 = Double.valueOf(lhs.identification);
			}
			if (rhs.identification.equals("null") || "".equals(rhs.identification)) {
				identification2 = 0;
			} else {
				identification2 = Double.valueOf(rhs.identification);
			}

			// Sorts by identification, highest first; equal ratings keep their relative order, since
			// Collections.sort is stable.
			return Double.compare(identification2, identification1);
		}
	}

	/**
	 * Reads the MynowPoint singleton off the main thread. While its latitude is 0, it starts
	 * another GetMypoint at once, so it keeps polling until a position appears; then it fetches
	 * the current page with no search term.
	 */
	class GetMypoint extends AsyncTask<String, Void, MynowPoint> {

		@Override
		protected MynowPoint doInBackground(String... params) {
			point = MynowPoint.getInstance();
			return point;
		}

		@Override
		protected void onPostExecute(MynowPoint result) {
			super.onPostExecute(result);
			if (point.getLatitude() == 0) {
				GetMypoint getmypoint = new GetMypoint();
				getmypoint.execute("");
			} else {
				GetCompanyInfoByLngLat getcompany = new GetCompanyInfoByLngLat(
						nextPage, "");
				getcompany.execute("");
			}
		}
	}
	
	/**
	 * Loads the companies saved by DBManager, appends them to list_company and binds the adapter
	 * to the list view. It runs at start-up and after a failed page-1 fetch, which has already
	 * cleared the list.
	 */
	class QueryCacheTask extends AsyncTask<Void, Void, ArrayList<CompanyForjson>> {

		@Override
		protected ArrayList<CompanyForjson> doInBackground(Void... params) {
			return DBManager.getInstance(SelectMapTwo.this).query();
		}

		@Override
		protected void onPostExecute(ArrayList<CompanyForjson> result) {
			list_company.addAll(result);
			listview.setAdapter(adapter);
		}
	}
}
