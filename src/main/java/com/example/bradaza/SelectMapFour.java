/*
 * Shows a list of nearby companies fetched page by page from a SOAP service using the device's
 * current position, sorted nearest first, with a filter popup that narrows the search. It runs as
 * the fourth tab (index 3) of an InsertFirstpage parent, whose tab widget anchors and toggles the
 * popup. onCreate loads cached rows from a local database first; it then polls GetMypoint until a
 * position with nonzero latitude exists, and then requests page 1. Each response goes through
 * getcompanyjson into list_company, which Myadapter renders and MyComporator sorts. The nextPage,
 * selectname and fromparent fields decide which page and search string later pull-to-refresh and
 * load-more requests send.
 */
package com.example.bradaza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zenvidor.analysis.DropRefreshListView;
import com.zenvidor.analysis.UilLoadPicture;
import com.zenvidor.analysis.progressDialogs;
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
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class SelectMapFour extends Activity implements View.OnClickListener{

	
	/**
	 * Search string passed in through refresh(); once set, refresh and load-more send it in place
	 * of the popup filter in selectname.
	 */
	private String fromparent = "";
	private DropRefreshListView listview;
	/**
	 * JSON filter string built by the popup's confirm button and reused by later refresh and
	 * load-more requests.
	 */
	private String selectname = "";
	/**
	 * Prefix joined to each company's relative logo path in getView.
	 */
	private String pictureURL = "http://www.carshop.example:88";
	/**
	 * Page 1 means the response replaces list_company; any higher page appends to it.
	 */
	private int nextPage = 1;// 下一次刷新的数据页
	private Myadapter adapter;
	/**
	 * Shared by the parser, the adapter and the comparator; it is re-sorted by distance after each
	 * company is added.
	 */
	private ArrayList<CompanyForjson> list_company = new ArrayList<CompanyForjson>();// 装所有的Bean类
	private progressDialogs dialog;// 自定义对话框
	private PopupWindow popWindow;// 弹出窗口;
	/**
	 * Checkbox states of the four popup filters, toggled in onClick and cleared after each
	 * confirm.
	 */
	private boolean yuyuewash = false;
	private boolean renzhegn = false;
	private boolean yejian = false;
	private boolean youhui = false;
	/**
	 * These views are looked up again each time showPopWindow builds a new popup, so onClick
	 * always changes the icons of the current popup.
	 */
	private TextView lastviews;
	private ImageView yuyuepic;
	private ImageView renzhengpic;
	private ImageView yejianpic;
	private ImageView youhuipic;
	private Button suretoselect;
	/**
	 * Labels for the checked filters; each stays empty unless its flag is set when the filter is
	 * confirmed.
	 */
	private String selectname1 = "";
	private String selectname2 = "";
	private String selectname3 = "";
	private String selectname4 = "";
	/**
	 * Current position, assigned only by GetMypoint; distance display, sorting and requests all
	 * read it.
	 */
	private MynowPoint point;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_map);
		// The cache task's onPostExecute calls Findview, so the list view is bound before any
		// network result arrives.
		new QueryCacheTask().execute();
		showPopWindow(this, ((InsertFirstpage) getParent()).getTabWidget()
				.getChildAt(3));
		// On a new instance only GetMypoint has assigned point, so here the location poll normally
		// runs first.
		if (point != null&&point.getLatitude() != 0) {
			GetCompanyInfoByLngLat getcompany = new GetCompanyInfoByLngLat(1, "");
			getcompany.execute("");
		}else {
			GetMypoint getmypoint = new GetMypoint();
			getmypoint.execute("");
		}
		
	}
	/**
	 * Runs after every cache load and every fetch, so it looks up the list and attaches its
	 * listeners again each time.
	 */
	private void Findview() {
		listview = (DropRefreshListView) findViewById(R.id.myrefresh);
		listview.setStateWithShow(2);
		listview.setOnRefreshListener(new DropRefreshListView.OnRefreshListener() {
			// Pull-to-refresh restarts at page 1, sending fromparent if refresh() set it, else the
			// popup filter, else an empty search.
			public void onRefresh() {
				if (fromparent == "") {
					nextPage = 1;
					if (selectname.equals("")) {
						new GetCompanyInfoByLngLat(nextPage, "").execute();
					}else {
						new GetCompanyInfoByLngLat(nextPage, selectname).execute();
						
					}
				} else {
					nextPage = 1;
					new GetCompanyInfoByLngLat(nextPage, fromparent).execute();
				}
			}

			@Override
			public void onLoadMore() {
				if (fromparent == "") {
					nextPage = nextPage + 1;
					if (selectname.equals("")) {
						new GetCompanyInfoByLngLat(nextPage, "").execute();
					}else {
						new GetCompanyInfoByLngLat(nextPage, selectname).execute();
						
					}
				} else {
					nextPage = nextPage + 1;
					new GetCompanyInfoByLngLat(nextPage, fromparent).execute();
				}
			}

		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) { 
				// The clicked position is shifted by one to index list_company, so position 1
				// opens the first company.
				CompanyForjson mapcompanyjson = list_company.get(arg2 - 1);
				Intent intent = new Intent(SelectMapFour.this,
						CompanyMessage.class);
				intent.putExtra("mapcompanyjson", mapcompanyjson);
				startActivity(intent);
			}
		});
		// Clicking the fourth tab switches to it and toggles the filter popup: it creates one if
		// none exists, dismisses it if it is showing, and otherwise builds a new one.
		final TabHost parent = ((InsertFirstpage) getParent()).getTabHost();
		((InsertFirstpage) getParent()).getTabWidget().getChildAt(3)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						parent.setCurrentTab(3);
						if (popWindow == null) {
							showPopWindow(
									SelectMapFour.this,
									((InsertFirstpage) getParent())
											.getTabWidget().getChildAt(3));
						} else if (popWindow.isShowing()) {
							popWindow.dismiss();
						} else {
							showPopWindow(
									SelectMapFour.this,
									((InsertFirstpage) getParent())
											.getTabWidget().getChildAt(3));
						}

					}
				});
	}
	// 显示popupwindows菜单
	private void showPopWindow(Context context, View parent) {
		// Each call inflates a fresh filter layout and replaces popWindow, so no popup view is
		// reused.
		View vPopWindow = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.mypopwindow, null, false);
		vPopWindow.setFocusable(true);
		vPopWindow.setFocusableInTouchMode(true);
		vPopWindow.setFocusableInTouchMode(true);
		vPopWindow.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Any key event dismisses a showing popup and is consumed. If the popup is not
				// showing, false lets the event pass on.
				boolean isShowing = false;
				if (popWindow.isShowing()) {
					popWindow.dismiss();
					isShowing = true;
				}
				return isShowing;
			}
		});
		RelativeLayout yueyuewash = (RelativeLayout) vPopWindow
				.findViewById(R.id.yueyuewash);
		RelativeLayout zhangguirenzheng = (RelativeLayout) vPopWindow
				.findViewById(R.id.zhangguirenzheng);
		RelativeLayout nightwash = (RelativeLayout) vPopWindow
				.findViewById(R.id.nightwash);
		RelativeLayout youhuiquan = (RelativeLayout) vPopWindow
				.findViewById(R.id.youhuiquan);
		lastviews = (TextView) vPopWindow.findViewById(R.id.lastviews);
		yuyuepic = (ImageView) vPopWindow.findViewById(R.id.yuyuepic);
		renzhengpic = (ImageView) vPopWindow.findViewById(R.id.renzhengpic);
		yejianpic = (ImageView) vPopWindow.findViewById(R.id.yejianpic);
		youhuipic = (ImageView) vPopWindow.findViewById(R.id.youhuipic);
		suretoselect = (Button) vPopWindow.findViewById(R.id.suretoselect);
		suretoselect.setOnClickListener(this);
		yueyuewash.setOnClickListener(this);
		zhangguirenzheng.setOnClickListener(this);
		nightwash.setOnClickListener(this);
		youhuiquan.setOnClickListener(this);
		lastviews.setOnClickListener(this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// Sized to the full display and focusable, so the popup covers the screen below the tab
		// and takes key events.
		popWindow = new PopupWindow(vPopWindow, width, height, true);
		popWindow.showAsDropDown(parent);
		popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popWindow.setTouchable(true);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The lastviews text closes the popup without applying filters.
		case R.id.lastviews:
			if (popWindow != null || popWindow.isShowing()) {
				popWindow.dismiss();
			}
			break;
		case R.id.yueyuewash:
			// Each filter row flips its flag and switches its icon between the select1 and select2
			// drawables.
			if (!yuyuewash) {
				yuyuepic.setBackgroundResource(R.drawable.select1);
				yuyuewash = true;
			} else {
				yuyuepic.setBackgroundResource(R.drawable.select2);
				yuyuewash = false;
			}
			break;
		case R.id.zhangguirenzheng:
			if (!renzhegn) {
				renzhengpic.setBackgroundResource(R.drawable.select1);
				renzhegn = true;
			} else {
				renzhengpic.setBackgroundResource(R.drawable.select2);
				renzhegn = false;
			}
			break;
		case R.id.nightwash:
			if (!yejian) {
				yejianpic.setBackgroundResource(R.drawable.select1);
				yejian = true;
			} else {
				yejianpic.setBackgroundResource(R.drawable.select2);
				yejian = false;
			}
			break;
		case R.id.youhuiquan:
			if (!youhui) {
				youhuipic.setBackgroundResource(R.drawable.select1);
				youhui = true;
			} else {
				youhuipic.setBackgroundResource(R.drawable.select2);
				youhui = false;
			}
			break;
		case R.id.suretoselect:
			// The filter string is rebuilt from the four flags. For example, with only the
			// night-wash box checked it becomes
			// {"yuyuewash":"","renzhegn":"","yejian":"夜间洗车","youhui":""}.
			selectname = "";
			popWindow.dismiss();
			if (yuyuewash) {
				selectname1 = "预约洗车";
			}
			if (renzhegn) {
				selectname2 = "车掌柜认证";
			}
			if (yejian) {
				selectname3 = "夜间洗车";
			}
			if (youhui) {
				selectname4 = "优惠券";
			}
			selectname = "{\"yuyuewash\":\"" + selectname1
					+ "\",\"renzhegn\":\"" + selectname2 + "\",\"yejian\":\""
					+ selectname3 + "\",\"youhui\":\"" + selectname4 + "\"}";
			// A confirmed filter always starts over at page 1, so the response replaces the list.
			nextPage = 1;
			GetCompanyInfoByLngLat getcompany = new GetCompanyInfoByLngLat(1, selectname);
			getcompany.execute("");
			// Flags and labels are reset after the request is built, so the next confirm only
			// sends boxes checked again.
			yuyuewash = false;
			renzhegn = false;
			yejian = false;
			youhui = false;
			selectname1 = "";
			selectname2 = "";
			selectname3 = "";
			selectname4 = "";
			// The dialog is created after execute, but onPostExecute runs on the main thread only
			// after this handler returns, so it can dismiss it.
			dialog = new progressDialogs(getParent(), "请稍等...");
			dialog.progressbarLogin();
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	/**
	 * 获取返回的商家信息的JSON数据
	 * 
	 * @param companystring
	 */
	public void getcompanyjson(String companystring) {
		JSONArray jsonArray;
		try {
			// onPostExecute already clears page 1 before calling this; clearing here keeps the
			// method correct when called on its own.
			if (nextPage == 1) {
				list_company.clear();
			}
			jsonArray = new JSONArray(companystring);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String fullName = jsonObject.getString("FullName");
				String shortName = jsonObject.getString("ShortName");
				String address = jsonObject.getString("Address");
				String gongwei= jsonObject.getString("gongwei");
				String waitshigong = jsonObject.getString("waitshigong");
				String identification = jsonObject.getString("identification");
				String cardstockname = jsonObject.getString("cardstockname");
				final String maplng = jsonObject.getString("maplng");
				final String maplat = jsonObject.getString("maplat");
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
				String isnightwash= jsonObject.getString("isnightwash");
				// org.json returns JSON null as the text "null" from getString, so these fields
				// are turned into empty strings for the adapter's checks. shortName, gongwei,
				// waitshigong and logoImage are not normalized.
				if (isnightwash.equals("null")) {
					isnightwash = "";
				}
				if (attentionstock.equals("null")) {
					attentionstock = "";
				}
				if (nowprice.equals("null")) {
					nowprice = "";
				}
				if (oldprice.equals("null")) {
					oldprice = "";
				}
				if (cardstockname.equals("null")) {
					cardstockname = "";
				}
				if (companyworktime.equals("null")) {
					companyworktime = "";
				}
				if (companyphone.equals("null")) {
					companyphone = "";
				}
				if (companyid.equals("null")) {
					companyid = "";
				}
				if (fullName.equals("null")) {
					fullName = "";
				}
				if (introduction.equals("null")) {
					introduction = "";
				}
				if (address.equals("null")) {
					address = "";
				}
				if (identification.equals("null")) {
					identification = "";
				}
				if (blendMode.equals("null")) {
					blendMode = "";
				}
				if (ischeck.equals("null")) {
					ischeck = "";
				}
				// Companies without both coordinates are dropped, because distance display and
				// sorting parse them as numbers.
				if (maplng.equals("null") || maplat.equals("null")) {
				}else {
					CompanyForjson companyjson;
					companyjson = new CompanyForjson(companyid, shortName,
							address,gongwei,waitshigong, identification, cardstockname, maplng, maplat,
							ischeck, logoImage, introduction, fullName,
							companyworktime, companyphone, nowprice, oldprice,
							blendMode,attentionstock,isnightwash);
					list_company.add(companyjson);
					if (list_company.size() != 0) {
						MyComporator comporator = new MyComporator();
						Collections.sort(list_company, comporator);
						// The adapter is created on the first parsed company; later companies only
						// notify it.
						if (adapter == null) {
							adapter = new Myadapter();
							listview.setAdapter(adapter);
						}else {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Public entry that sets the search string, empties the visible list at once and requests page
	 * 1.
	 */
	public void refresh(String nameofselect) {
		fromparent = nameofselect;
		list_company.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		nextPage = 1;
		GetCompanyInfoByLngLat getcompany = new GetCompanyInfoByLngLat(nextPage,nameofselect);
		getcompany.execute("");
	
	}
	/**
	 * Renders list_company rows; getCount reads the shared list directly, so any change to it
	 * needs a notify or new adapter.
	 */
	class Myadapter extends BaseAdapter {
		/**
		 * Kept as a field, so its value carries from one getView call to the next.
		 */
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
			// Holder pattern: a recycled row returns its stored ViewHold from the tag, and a new
			// row finds its views once and stores them.
			ViewHold viewHold = new ViewHold();
			View inflate;
			if (convertView != null) {
				inflate = convertView;
				viewHold = (ViewHold) inflate.getTag();
			} else {
				inflate = getLayoutInflater().inflate(R.layout.map_information, null);
				viewHold.companys = (TextView) inflate.findViewById(R.id.nameofcompany);
				viewHold.address = (TextView) inflate.findViewById(R.id.introduces);
				viewHold.logoimage = (ImageView) inflate.findViewById(R.id.logopicture);
				viewHold.back_img = (ImageView) inflate.findViewById(R.id.bg_img);
				viewHold.shangjiapoint = (TextView) inflate.findViewById(R.id.shangjiapoint);
				viewHold.gongwei = (TextView) inflate.findViewById(R.id.gongwei);
				viewHold.daishigong = (TextView) inflate.findViewById(R.id.daishigong);
				viewHold.ratingbars = (RatingBar) inflate.findViewById(R.id.ratingbars);
				viewHold.nowprices = (TextView) inflate.findViewById(R.id.nowprice);
				viewHold.bg_quan = (TextView) inflate.findViewById(R.id.bg_quan);
				viewHold.bg_ye = (TextView) inflate.findViewById(R.id.bg_ye);
				viewHold.bg_zheng = (TextView) inflate.findViewById(R.id.bg_zheng);
				viewHold.hasyuyue = (RelativeLayout) inflate.findViewById(R.id.hasyuyue);
				viewHold.isfirsttimeatt = (TextView) inflate.findViewById(R.id.isfirsttimeatt);
				inflate.setTag(viewHold);
			}
			// 商家距离计算
			if (point != null) {
				if (point.getLatitude() == 0) {
					distances = "--";
				} else {
					double mLat1 = point.getLatitude();
					double mLon1 = point.getLontitude();
					double mLat2 = Double.valueOf(list_company.get(position).maplat);
					double mLon2 = Double.valueOf(list_company.get(position).maplng);
					// Degrees are scaled to integer microdegrees for GeoPoint; for example,
					// 39.9087 becomes 39908700.
					GeoPoint pt1 = new GeoPoint((int) (mLat1 * 1e6),(int) (mLon1 * 1e6));
					GeoPoint pt2 = new GeoPoint((int) (mLat2 * 1e6),(int) (mLon2 * 1e6));
					double distance = DistanceUtil.getDistance(pt1, pt2) / 1000;// km
					// The distance is cut to its first five characters. For example, 12.3456789 km
					// is shown as "12.34" and 3.14159 km as "3.141", while "2.0" stays as it is.
					distances = String.valueOf(distance);
					distances = distances.substring(0, Math.min(5, distances.length()));
				}
			}
			if ("".equals(distances)) {
				distances = "--";
			}
			viewHold.shangjiapoint.setText(distances+ "km");
			CompanyForjson companyForjson = list_company.get(position);
			viewHold.companys.setText(companyForjson.shortname);
			viewHold.address.setText(companyForjson.address);
			final String cardstockname = companyForjson.cardstockname;
			final String gongwei = companyForjson.gongwei;
			String identification = companyForjson.identification;
			final String waitshigong = companyForjson.waitshigong;
			String logoim = companyForjson.logoImage;
			final String nowprice = companyForjson.nowprice;
			String attentionstock = companyForjson.attentionstock;
			String isnightwash = companyForjson.isnightwash;
			String ischeck = companyForjson.ischeck;
			final String blendMode = companyForjson.blendMode;
			viewHold.gongwei.setText(gongwei);
			viewHold.daishigong.setText(waitshigong);
			viewHold.isfirsttimeatt.setText(attentionstock);
			String imageurl = "";
			// An empty blendMode hides both the booking layout and the background image; any other
			// value shows them.
			if (blendMode.equals("")) {
				viewHold.hasyuyue.setVisibility(View.INVISIBLE);
				viewHold.back_img.setVisibility(View.INVISIBLE);
			}else {
				viewHold.back_img.setVisibility(View.VISIBLE);
				viewHold.hasyuyue.setVisibility(View.VISIBLE);
			}
			// Night-wash and certified badges need the exact text "true"; the coupon badge shows
			// for any non-empty cardstockname.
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
			// The currency sign is added only when a price exists, so an empty price shows
			// nothing.
			if ("".equals(nowprice)) {
				viewHold.nowprices.setText(nowprice);
			}else {
				viewHold.nowprices.setText("￥" + nowprice);
			}
			// An empty rating value becomes "0" so Float.valueOf gets a number.
			if ("".equals(identification)) {
				identification = "0";
			}
			viewHold.ratingbars.setRating(Float.valueOf(identification));
			// Nothing is loaded when the logo path is empty or equals the placeholder text.
			if ("".equals(logoim) || logoim.equals("暂无数据")) {

			} else {
				String imagepath = pictureURL + logoim;
				// 将路径中的反斜杠替换为斜杠
				for (int i = 0; i < imagepath.length(); i++) {
					char charAt = imagepath.charAt(i);
					if (charAt == '\\') {
						charAt = '/';
					}
					imageurl = imageurl + charAt;
				}
				UilLoadPicture uilLoadPicture = new UilLoadPicture();
				uilLoadPicture.loadPicture(0, imageurl, viewHold.logoimage);
			}
			return inflate;
		}
	}
	/**
	 * Caches one row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHold {
		TextView companys;
		TextView address;
		ImageView logoimage, back_img;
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
	}
	/**
	 * Orders companies by distance from the current point. point must be set and both companies
	 * need numeric coordinates.
	 */
	class MyComporator implements Comparator<CompanyForjson> {

		@Override
		public int compare(CompanyForjson lhs, CompanyForjson rhs) {
			double mapLat1 = Double.valueOf(lhs.maplat);
			double maplng1 = Double.valueOf(lhs.maplng);
			double mapLat2 = Double.valueOf(rhs.maplat);
			double maplng2 = Double.valueOf(rhs.maplng);
			double mLat = point.getLatitude();
			double mLon = point.getLontitude(); 
			GeoPoint pt1 = new GeoPoint((int) (mapLat1 * 1e6),(int) (maplng1 * 1e6));
			GeoPoint pt2 = new GeoPoint((int) (mapLat2 * 1e6),(int) (maplng2 * 1e6));
			GeoPoint pt = new GeoPoint((int) (mLat * 1e6),(int) (mLon * 1e6));
			// Both distances use the same microdegree conversion as getView, so the sort order
			// matches the distances shown.
			double distance1 = DistanceUtil.getDistance(pt1, pt);
			double distance2 = DistanceUtil.getDistance(pt2, pt);
			// Nearest first; equal distances keep their current order.
			return Double.compare(distance1, distance2);
		}
		
	}
	/**
	 * 异步加载本地缓存数据
	 */
	class QueryCacheTask extends AsyncTask<Void, Void, ArrayList<CompanyForjson>> {

		@Override
		protected ArrayList<CompanyForjson> doInBackground(Void... params) {
			return DBManager.getInstance(SelectMapFour.this).query();
		}

		@Override
		protected void onPostExecute(ArrayList<CompanyForjson> result) {
			// Binds the list view and listeners before the adapter is set, since listview is still
			// null on the first run.
			Findview();
			adapter = new Myadapter();
			// Cached rows are appended, not replacing what is in list_company. This task also runs
			// after a failed page-1 request.
			list_company.addAll(result);
			listview.setAdapter(adapter);
		}
	}
	/**
	 * Requests one page of companies around point with a search string, and hands the text
	 * response back on the main thread.
	 */
	class GetCompanyInfoByLngLat extends AsyncTask<String, Void, String> {
		private int nextpages;
		private String serch;
		/**
		 * Response text; it stays null when the call throws or returns no response, which
		 * onPostExecute treats as failure.
		 */
		private String property;
		public GetCompanyInfoByLngLat(int nextpage,String search) {
			this.nextpages = nextpage;
			this.serch = search;
		}

		@Override
		protected String doInBackground(String... params) {
			SoapObject soapObject = new SoapObject("http://shopservice.example/",
					"getCompanyInfoByLngLat1");
			// Request sends the current latitude and longitude, a range of 50, 10 rows per page,
			// the page number, distance ordering and the filter JSON.
			soapObject.addProperty("Lat", String.valueOf(point.getLatitude()));// 纬度
			soapObject.addProperty("Lng", String.valueOf(point.getLontitude()));// 经度
			soapObject.addProperty("Range", 50);// 范围
			soapObject.addProperty("pageSize", 10);// 每页条数
			soapObject.addProperty("pageIndex", nextpages);// 页码
			soapObject.addProperty("order", "距离");// 排序方式
			soapObject.addProperty("search",serch);// json格式的字符串
			final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);
			// dotNet makes ksoap2 encode the request the way an ASP.NET web service expects.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut = soapObject;
			envelope.dotNet = true;
			(new MarshalBase64()).register(envelope);
			final AndroidHttpTransport httpTranstation = new AndroidHttpTransport(
					"http://www.carshop.example:8006/AppService/AppService.asmx");
			httpTranstation.debug = true;
			try {
				httpTranstation.call(
						"http://shopservice.example/getCompanyInfoByLngLat1",
						envelope);
				if (envelope.getResponse() != null) {
					SoapObject result = (SoapObject) envelope.getResponse();
					// The service returns the company JSON array as the text of its string
					// property.
					property = result.getProperty("string")
							.toString();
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
				Findview();
			// Checks the activity's nextPage, not this task's own page, when deciding to clear the
			// list.
			if (nextPage == 1) {
				list_company.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			
			// Closes the progress dialog opened by a confirmed filter.
			if (dialog !=null) {
				dialog.dismissthedialog();
			}
			// On an empty or missing response a network warning is shown. Page 1 falls back to the
			// local cache; a failed load-more keeps the rows and its page is asked for again.
			if (result == null || result.equals("") || "".equals(result)) {
				listview.onRefreshComplete();
				listview.onLoadMoreComplete();
				// For example, if page 3 fails, nextPage goes back to 2, so the next load-more
				// asks for page 3 again.
				if (nextPage > 1) {
					nextPage--;
				} else {
					QueryCacheTask queryCacheTask = new QueryCacheTask();
					queryCacheTask.execute();
				}
				Toast.makeText(SelectMapFour.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			}else {
				getcompanyjson(result);
				listview.onLoadMoreComplete();
				listview.onRefreshComplete();
			}
		}
	}
	/**
	 * Reads the location singleton off the main thread and stores it in point.
	 */
	class GetMypoint extends AsyncTask<String, Void, MynowPoint> {
		@Override
		protected MynowPoint doInBackground(String... params) {
			// Sets the activity's point field here, so every later reader sees this instance.
			point = MynowPoint.getInstance();
			return point;
		}
		@Override
		protected void onPostExecute(MynowPoint result) {
			super.onPostExecute(result);
			// 未取得定位时继续重试
			if (point.getLatitude() == 0) {
				GetMypoint getmypoint = new GetMypoint();
				getmypoint.execute("");
			}else {
				GetCompanyInfoByLngLat getcompany = new GetCompanyInfoByLngLat(1, "");
				getcompany.execute("");
			}
		}
	}
	}
