/*
 * Shows the current car's consumption records as an expandable list, one group per record, loaded
 * ten at a time from an ASMX SOAP service. ConsRecord fetches a page, merges it into list and
 * sorts the list by date in descending order. For every record it then starts
 * GetConsumingRecordsByWorksNum to fetch the item lines and GetCosetRecored to fetch any review.
 * Results go into recordhash and recordhashmaps under the key worksmid plus the record's position
 * in list, and OpenclassExdaapter reads them back by that key when drawing. nextpage is shared by
 * the load-more footer, refresh and the paging request, and isOne gates refresh taps.
 */
package com.example.bradaza;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenvidor.analysis.ConnectToWebServerfast;
import com.zenvidor.analysis.MyExPanadapter;
import com.zenvidor.analysis.UilLoadPicture;
import com.zenvidor.analysis.progressDialogs;
import com.welmerix.dataclass.Customrecord;
import com.welmerix.dataclass.NowCarID;
import com.welmerix.dataclass.RecordDataTalk;
import com.welmerix.dataclass.RecordMessage;
import com.welmerix.dataclass.RecordMessage2;
import com.welmerix.myinterface.GetWebserverResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

public class ConsRecords extends Activity implements OnClickListener {

	/**
	 * Progress dialog shown before each page load. It is dismissed either by a detail task
	 * finishing or by the empty-list branch in ConsRecord.
	 */
	private progressDialogs dialog;
	/**
	 * Car number sent as the carnum paging parameter, taken from the NowCarID singleton in
	 * onCreate.
	 */
	private String cardid;
	private ExpandableListView customlistview;
	/**
	 * Read from the launching intent and only forwarded to the review screen. It may be null if
	 * the extra is absent.
	 */
	private String companyid;
	/**
	 * Page index last requested. The load-more footer increments it and refresh resets it to 1.
	 * doInBackground reads this field directly when it sends PageIndex.
	 */
	private int nextpage=1;
	private OpenclassExdaapter openclassExdaapter;
	/**
	 * Item lines per record, keyed by worksmid concatenated with the record's index in list. For
	 * example, worksmid "A7" at index 0 gives the key "A70".
	 */
	HashMap<String, ArrayList<RecordMessage2>> recordhash=new HashMap<String, ArrayList<RecordMessage2>>();

	/**
	 * SOAP endpoint used by both paging and detail calls. Each SOAPAction is serviceNameSpace
	 * followed by the method name.
	 */
	private static final String serviceURL = "http://www.carservice.example:8006/AppService/AppService.asmx";
	private static final String serviceNameSpace = "http://carrecords.example/";
	/**
	 * Reviews keyed the same way as recordhash. A key is present only when the review had
	 * non-empty content, and the adapter treats its presence as "already reviewed".
	 */
	HashMap<String, RecordDataTalk> recordhashmaps=new HashMap<String, RecordDataTalk>();


	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cons_records);
		NowCarID nowcarid=NowCarID.getinstence();
		cardid = nowcarid.getCarid();
		Intent recordintent=getIntent();
		companyid = recordintent.getStringExtra("companyid");
		dialog = new progressDialogs(this, "请稍等的嘞");
		dialog.progressbarLogin();
		findview();
		// The first load always requests page 1, so onPreExecute clears every collection before
		// the page is merged.
		ConsRecord consrecord = new ConsRecord(nextpage);
		consrecord.execute("");

	}

	private ImageView refresh;
	private ImageView iv_orther;
	private TextView tv_othershop;
	private void findview() {
		customlistview = (ExpandableListView) findViewById(R.id.recordexpandableListView1);
		// Hides the default expand arrow. Groups are expanded programmatically in getGroupView
		// instead.
		customlistview.setGroupIndicator(null);
		View footview = getLayoutInflater().inflate(R.layout.record_footviews, null);
		// The footer must be added before setAdapter on older ListView versions. The adapter is
		// only set later, when the first detail task completes, so this order holds.
		customlistview.addFooterView(footview);
		TextView selectmore=(TextView)footview.findViewById(R.id.selectmore);
		selectmore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Load more: advances the shared page counter, and the new task appends its
				// records to list instead of clearing it.
				dialog.progressbarLogin();
				nextpage=nextpage+1;
				ConsRecord consrecord=new ConsRecord(nextpage);
				consrecord.execute("");
			}
		});
		
		refresh = (ImageView) findViewById(R.id.refresh_button);
		refresh.setOnClickListener(this);
		iv_orther=(ImageView) findViewById(R.id.iv_orther);
		iv_orther.setOnClickListener(this);
		iv_orther.setImageDrawable(getResources().getDrawable(R.drawable.regist_back));
		tv_othershop=(TextView)findViewById(R.id.tv_othershop);
		tv_othershop.setText("消费记录");


	}

	/**
	 * Fetches the review for one record through GetDataFCarByWorksm. The callback parses the JSON
	 * array in the "string" property and uses only its first element. A record with empty Content
	 * is never stored, so it still shows the review button. The callback does not notify the
	 * adapter, so a stored review appears on the next redraw.
	 */
	private void GetCosetRecored(String Worksmid, final int index) {
		HashMap<String, String> hashmap = new HashMap<String, String>();
		hashmap.put("worksmid", Worksmid);
		ConnectToWebServerfast connecttofast = new ConnectToWebServerfast("GetDataFCarByWorksm", hashmap,
				new GetWebserverResult.Getresult() {

					@Override
					public Void getresult(SoapObject result) {
						if (result != null) {
							String str = result.getProperty("string").toString();
							try {
								JSONArray jsonArray = new JSONArray(str);
								JSONObject object = jsonArray.getJSONObject(0);
								String picture = object.getString("Picture");
								String content = object.getString("Content");
								if (content != null && !content.equals("")) {
									RecordDataTalk recordtalks = new RecordDataTalk(picture, content);
									// Key matches the one the adapter builds from worksmid and
									// groupPosition, so index must be the record's position in
									// list.
									recordhashmaps.put(Worksmid+index, recordtalks);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						return null;
					}
				});
		connecttofast.execute("");
	}
	class ConsRecord extends AsyncTask<String,Void,List<Customrecord>>{
		private int nextpages;
		// This page's records, read on the task's thread and merged into list in onPostExecute.
		private ArrayList<Customrecord> page = new ArrayList<Customrecord>();
		public ConsRecord(int nextpage) {
			this.nextpages=nextpage;
		}
		@Override
		protected void onPreExecute() {
			// Only page 1 clears the list and both maps, on the UI thread with the list told. This
			// covers the first load and refresh; later pages append.
			if (nextpages==1) {
				list.clear();
				recordhash.clear();
				recordhashmaps.clear();
				if (openclassExdaapter != null) {
					openclassExdaapter.notifyDataSetChanged();
				}
			} 
		}
		@Override
		protected List<Customrecord> doInBackground(String... arg0) {
			// Requests one page of ten records for this car. The JSON text of the page comes back
			// in the response's "string" property.
			SoapObject soapObject = new SoapObject(serviceNameSpace, "newGetConsumingRecordsForAndroid");
			soapObject.addProperty("carnum", cardid);
			soapObject.addProperty("PageSize", "10");
			soapObject.addProperty("PageIndex", nextpage+"");
			SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// dotNet makes ksoap2 encode parameters the way ASMX services expect.
			soapSerializationEnvelope.dotNet = true;
			soapSerializationEnvelope.setOutputSoapObject(soapObject);
			soapSerializationEnvelope.bodyOut = soapObject;
			soapSerializationEnvelope.dotNet = true;
			// Registers base64 marshalling so byte-array values can be serialized in the envelope.
			new MarshalBase64().register(soapSerializationEnvelope);
			AndroidHttpTransport androidHttpTranstation = new AndroidHttpTransport(serviceURL);
			androidHttpTranstation.debug = true;
			try {
				androidHttpTranstation.call(serviceNameSpace + "newGetConsumingRecordsForAndroid", soapSerializationEnvelope);
				SoapObject response = (SoapObject) soapSerializationEnvelope.getResponse();
				String str = response.getProperty("string").toString();
				// Parses into page on this worker thread. The shared list is only changed later,
				// on the UI thread.
				goJSONk(str);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			// Returns this page only. onPostExecute merges it into list and starts detail and review
			// requests again for every record loaded so far, not just the new page.
			return page;
		}
		/**
		 * Builds one Customrecord per JSON element, with all fields read as strings. If a
		 * JSONException is thrown partway through, the records added before it stay in page.
		 */
		private void goJSONk(String str) {
			try {
				JSONArray jsonArray = new JSONArray(str);
				for (int i=0;i<jsonArray.length();i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Log.e("jsonObject", jsonObject.toString());
					String worksmid = jsonObject.getString("WorksMID");
					String shortname = jsonObject.getString("ShortName");
					String willcash = jsonObject.getString("WillCash");
					String payType = jsonObject.getString("PayType");
					String cashPay = jsonObject.getString("CashPay");
					String transferPay = jsonObject.getString("TransferPay");
					String prepayCardPay = jsonObject.getString("PrepayCardPay");
					String couponPay = jsonObject.getString("CouponPay");
					String brushPay = jsonObject.getString("BrushPay");
					String carNumber = jsonObject.getString("CarNumber");
					// buyTypes is read from the same PayType key as payType.
					String buyTypes = jsonObject.getString("PayType");
					String ctype = jsonObject.getString("ctype");
					String remark = jsonObject.getString("Remark");
					String date = jsonObject.getString("BalanceDT");
					Customrecord custmrecord = new Customrecord(worksmid, shortname, willcash, payType, cashPay,
							transferPay, prepayCardPay, couponPay, brushPay, carNumber, buyTypes, ctype, date, remark);
					page.add(custmrecord);
					MyComporator mycompaorator=new MyComporator();
					// Re-sorts page after each add. The merged list is sorted again in
					// onPostExecute, so the final order comes from that sort.
					Collections.sort(page, mycompaorator);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(List<Customrecord> result) {
			super.onPostExecute(result);
			list.addAll(result);
			// New-page records may sort between older ones, which shifts positions. That is why
			// the loop below re-requests every record under its new index.
			Collections.sort(list, new MyComporator());
			if (openclassExdaapter != null) {
				openclassExdaapter.notifyDataSetChanged();
			}
			// Lets the refresh button take taps again, since onClick cleared the flag when the
			// refresh started.
			isOne = true;
			if (list.size()==0) {
				Toast.makeText(ConsRecords.this, "暂无记录", Toast.LENGTH_SHORT).show();
				// No detail task will run to dismiss the dialog in this case, so it is dismissed
				// here.
				dialog.dismissthedialog();
			} else {
				for (int i=0;i<list.size();i++) {
					ArrayList<RecordMessage2> recordlist=new ArrayList<RecordMessage2>();
					// Each record gets a fresh list, and i is its position after sorting, so the
					// results land under the key the adapter looks up for group i.
					GetConsumingRecordsByWorksNum consure=new GetConsumingRecordsByWorksNum(list.get(i).worksmid,recordlist,i,list.get(i).ctype);
					consure.execute("");
					GetCosetRecored(list.get(i).worksmid, i);
				}
			}
		}
	} 
	/**
	 * Fetches the item lines of one record by WorksMID and ctype, then publishes them into
	 * recordhash on the UI thread.
	 */
	class GetConsumingRecordsByWorksNum extends AsyncTask<String, Void, String>{
		String worksNum;
		ArrayList<RecordMessage2> records;
		int index;
		private String ctype;
		public GetConsumingRecordsByWorksNum(String worksNum,ArrayList<RecordMessage2> recordlist,int index,String ctype){
			this.worksNum=worksNum;
			this.records=recordlist;
			this.index=index;
			this.ctype=ctype;
		}
		private String itemName;
		private String itemAmount;
		private String realNumber;
		@Override
		protected String doInBackground(String... arg0) {
			SoapObject soapObject = new SoapObject(serviceNameSpace, "newgetConsumingRecordsByWorksNum");
			soapObject.addProperty("WorksMID", worksNum);
			soapObject.addProperty("ctype",ctype);
			SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapSerializationEnvelope.dotNet = true;
			soapSerializationEnvelope.setOutputSoapObject(soapObject);
			soapSerializationEnvelope.bodyOut = soapObject;
			soapSerializationEnvelope.dotNet = true;
			new MarshalBase64().register(soapSerializationEnvelope);
			AndroidHttpTransport androidHttpTranstation = new AndroidHttpTransport(serviceURL);
			androidHttpTranstation.debug = true;
			try {
				androidHttpTranstation.call(serviceNameSpace + "newgetConsumingRecordsByWorksNum", soapSerializationEnvelope);
				if (soapSerializationEnvelope.getResponse() != null) {
					SoapObject response = (SoapObject) soapSerializationEnvelope.getResponse();
					// Each child of the response becomes one RecordMessage2. Missing ItemName,
					// ItemAmount or RealNumber properties become empty strings.
					for (int i = 0; i < response.getPropertyCount(); i++) {
						SoapObject soapchilds = (SoapObject) response.getProperty(i);
						if (soapchilds.hasProperty("ItemName")) {
							itemName = soapchilds.getProperty("ItemName").toString();
						} else {
							itemName = "";
						}
						if (soapchilds.hasProperty("ItemAmount")) {
							itemAmount = soapchilds.getProperty("ItemAmount").toString();
						} else {
							itemAmount = "";
						}
						if (soapchilds.hasProperty("RealNumber")) {
							realNumber = soapchilds.getProperty("RealNumber").toString();
						} else {
							realNumber = "";
						}
						RecordMessage2 recordmessage=new RecordMessage2(itemName, itemAmount, realNumber);
						records.add(recordmessage);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The list is stored even when empty or when the call failed. The group then shows
			// only the summary row.
			recordhash.put(worksNum+this.index, records);
			dialog.dismissthedialog();
			if (openclassExdaapter == null) {
				// The adapter is created on the first completed detail task, so the list stays
				// unbound until at least one record's details are in.
				openclassExdaapter = new OpenclassExdaapter();
				customlistview.setAdapter(openclassExdaapter);
			} else {
				openclassExdaapter.notifyDataSetChanged();
			}
		}
	}
	ArrayList<Customrecord> list = new ArrayList<Customrecord>();
	/**
	 * Orders records by the first ten characters of their date strings, in descending order. For
	 * example, "YYYY-MM-DD hh:mm" is cut to "YYYY-MM-DD", so records on the same day compare as 0
	 * and keep their order under Collections.sort. If either date is null, it returns -1000, which
	 * places arg0 first.
	 */
	class MyComporator implements Comparator<Customrecord>{

		@Override
		public int compare(Customrecord arg0, Customrecord arg1) {
			String balanceDt = arg0.date;
			String balanceDt2 = arg1.date;
			int dt = 0;
			if(balanceDt != null && balanceDt2 != null) {
				if (balanceDt.length() > 10) {
					balanceDt = balanceDt.substring(0, 10);
				}
				if(balanceDt2.length() > 10) {
					balanceDt2 = balanceDt2.substring(0,10);
				}
				dt = -balanceDt.compareTo(balanceDt2);
			} else {
				dt = -1000;
			}
			return dt;
		}

	}
	class OpenclassExdaapter extends MyExPanadapter{
		private TextView commit;
		private String buytypes;
		private String decideAmount;
		private String sumAmount;
		private View inflate;
		private String imagetwo;
		@Override
		public int getChildrenCount(int groupPosition) {
			// One extra child beyond the item lines is the summary row. For example, 3 items give
			// 4 children: positions 0 to 2 are items and 3 is the summary. A record whose details
			// have not arrived yet shows no children.
			return recordhash.get(list.get(groupPosition).worksmid+groupPosition)==null?0:recordhash.get(list.get(groupPosition).worksmid+groupPosition).size()+1;
		}

		@Override
		public RecordMessage getChild(int groupPosition, int childPosition) {
			return null;
		}

		private EditText commitcontent;
		@Override
		public View getChildView(final int groupPosition, int childPosition, boolean arg2, View arg3, ViewGroup arg4) {
			final ArrayList<RecordMessage2> arrayList = recordhash.get(list.get(groupPosition).worksmid+groupPosition);
			if (childPosition<recordhash.get(list.get(groupPosition).worksmid+groupPosition).size()) {
				RecordMessage2 child = arrayList.get(childPosition);
				buytypes = child.itemName;
				decideAmount = child.itemAmount;
				sumAmount = child.realNumber;
				inflate = getLayoutInflater().inflate(R.layout.recordnews, null);
				TextView buytypess = (TextView) inflate.findViewById(R.id.buytypes);
				TextView decideAmounts = (TextView) inflate.findViewById(R.id.decideAmount);
				TextView sumAmounts = (TextView) inflate.findViewById(R.id.sumAmount);
				decideAmounts.setText(decideAmount);
				buytypess.setText(buytypes);
				sumAmounts.setText(sumAmount);
			} else{
				inflate = getLayoutInflater().inflate(R.layout.recordnewfootview, null);
				TextView allmoney = (TextView) inflate.findViewById(R.id.allmoney);
				Button recordpingjia = (Button) inflate.findViewById(R.id.recordpingjia);
				TextView relleypay=(TextView)inflate.findViewById(R.id.relleypay);
				TextView paytypes=(TextView)inflate.findViewById(R.id.paytypes);
				TextView remarkmsg=(TextView)inflate.findViewById(R.id.remarkmsg);
				RelativeLayout pictureshow=(RelativeLayout)inflate.findViewById(R.id.pictureshow);
				ImageView pictureone=(ImageView)inflate.findViewById(R.id.pictureone);
				ImageView picturetwo=(ImageView)inflate.findViewById(R.id.picturetwo);
				ImageView picturethree=(ImageView)inflate.findViewById(R.id.picturethree);
				TextView talkcontent=(TextView)inflate.findViewById(R.id.talkcontent);
				TextView carnumber=(TextView)inflate.findViewById(R.id.carnumber);
				String buyTypes = list.get(groupPosition).buyTypes;
				// org.json returns the text "null" for a JSON null value, so that text is blanked
				// here.
				if (buyTypes.equals("null")) {
					buyTypes="";
				}
				paytypes.setText(buyTypes);
				allmoney.setText(list.get(groupPosition).willcash);
				// Both the total and the paid amount show willcash.
				relleypay.setText(list.get(groupPosition).willcash);
				remarkmsg.setText(list.get(groupPosition).remark);
				carnumber.setText(list.get(groupPosition).carNumber);
				// A stored review disables the button and shows the review text and up to three
				// images instead.
				if (recordhashmaps.containsKey(list.get(groupPosition).worksmid+groupPosition)) {
					pictureshow.setVisibility(View.VISIBLE);
					recordpingjia.setFocusable(false);
					recordpingjia.setClickable(false);
					recordpingjia.setText("已评论");
					recordpingjia.setBackgroundColor(getResources().getColor(R.color.grey));
					RecordDataTalk recordDataTalk = recordhashmaps.get(list.get(groupPosition).worksmid+groupPosition);
					String content = recordDataTalk.content;
					talkcontent.setText(content);
					String picturepath = recordDataTalk.picture;
					if (picturepath.equals("")) {
						pictureshow.setVisibility(View.GONE);
					} else {
						// picture paths are separated by '/'
						int indexOf = picturepath.indexOf("/");
						if (indexOf>0) {
							String imageone=picturepath.substring(0, indexOf);
							if (imageone.length()>6) {
								imageone="http://www.carservice.example:81/"+imageone;
								UilLoadPicture logapic=new UilLoadPicture();
								logapic.loadPicture(0, imageone, pictureone);
							}
							picturepath=picturepath.substring(indexOf+1);
							indexOf = picturepath.indexOf("/");
							if (indexOf>0) {
								imagetwo = picturepath.substring(0, indexOf);
								UilLoadPicture logapic=new UilLoadPicture();
								logapic.loadPicture(0, "http://www.carservice.example:81/"+imagetwo, picturetwo);
								String imagethree=picturepath.substring(indexOf+1);
								if (imagethree.length()>6) {
									logapic.loadPicture(0, "http://www.carservice.example:81/"+imagethree, picturethree);
								}
							} else{
								// Two-segment case: after the first cut, "one.jpg/two.jpg" leaves
								// "two.jpg", which has no '/' and is longer than 6 characters, so
								// it goes to picturetwo.
								if (picturepath.length()>6) {
									imagetwo="http://www.carservice.example:81/"+picturepath;
									UilLoadPicture logapic=new UilLoadPicture();
									logapic.loadPicture(0, imagetwo, picturetwo);
								}
								}
						} else {
							UilLoadPicture logapic=new UilLoadPicture();
							logapic.loadPicture(0, "http://www.carservice.example:81/"+picturepath, pictureone);
						}
					}
				} else {
					pictureshow.setVisibility(View.GONE);
					// No review yet: the button opens the review screen, passing this record's
					// item lines and summary values as extras.
					recordpingjia.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Customrecord customrecord = list.get(groupPosition);
							String worksmid = customrecord.worksmid;
							String SumMoney = list.get(groupPosition).willcash;
							String RecordTime = list.get(groupPosition).date;
							Intent intent = new Intent(ConsRecords.this, ConsRecordsPinglun.class);
							intent.putExtra("companyid", companyid);
							intent.putExtra("worksmid", worksmid);
							intent.putExtra("arrayList", arrayList);
							intent.putExtra("sunmmonry", SumMoney);
							intent.putExtra("recordtime", RecordTime);
							startActivity(intent);
						}
					});
				}
			}
			return inflate;
		}

		@Override
		public int getGroupCount() {
			return list.size();
		}

		@Override
		public View getGroupView(final int groupPosition, boolean arg1, View arg2, ViewGroup arg3) {
			// Expanding from inside getGroupView keeps every drawn group open, so all children are
			// always visible.
			customlistview.expandGroup(groupPosition);
			View inflate;
			// The first group uses a different layout from the rest, and both layouts provide
			// modifyDt1 and combomoney.
			if(groupPosition==0){
				inflate = getLayoutInflater().inflate(R.layout.record_footview, null);
			}else {
				inflate = getLayoutInflater().inflate(R.layout.record_child, null);
				
			}
			TextView modifyDt1 = (TextView) inflate.findViewById(R.id.modifyDt1);
			TextView combomoney = (TextView) inflate.findViewById(R.id.combomoney);
			String limitdate = list.get(groupPosition).date;
			String companyname = list.get(groupPosition).shortname;
			int indexOf = limitdate.indexOf(' ');
			// A date longer than 10 characters is cut at its first space. For example, "YYYY-MM-DD
			// hh:mm:ss" shows as "YYYY-MM-DD".
			if (limitdate.length() > 10) {
				modifyDt1.setText(limitdate.substring(0, indexOf));
			} else {
				modifyDt1.setText(limitdate);
			}

			combomoney.setText(companyname);
			return inflate;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the activity's resume and pause to the JPush SDK, as that library requires.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_orther:
			finish();
			break;
		case R.id.refresh_button:
			// A tap is taken only when the last refresh has loaded. ConsRecord sets isOne back.
			if (isOne) {
			refresh();
			try {
				// The sleep runs on the UI thread, so the task's onPostExecute cannot run before
				// isOne is cleared here. Its later reset to true therefore always comes after this
				// line.
				Thread.sleep(300);
				isOne = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * 功能描述：刷新界面，还原到首次进入的状态
	 */
	private void refresh() {
		// Page 1 makes the new task clear list and both maps in onPreExecute. The argument passed
		// to execute is not read by doInBackground.
		nextpage=1;
		dialog.progressbarLogin();
		ConsRecord consrecord=new ConsRecord(nextpage);
		consrecord.execute(serviceURL);
	}
	/**
	 * True while a refresh tap may start a load. It is cleared by onClick and set again when a
	 * page finishes loading.
	 */
	private boolean isOne = true;

}
