/*
 * Shows a list of coupon entries fetched for the phone number saved in the "touserid" preferences.
 * onCreate reads that number, shows a progress dialog and starts an AppCarCardStock task, whose
 * background SOAP call turns each response entry into a MyYouhuiquan. onPostExecute copies the
 * entries into the activity's myyouhuilist, which both MyyouhuiAdapter and the item click handler
 * index by row position. Tapping a row opens MyYouhuiMessage with that entry's fields and sets
 * isturnto, so the next onResume starts another fetch.
 */
package com.welmerix.youhuiquan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bradaza.R;
import com.zenvidor.analysis.progressDialogs;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class UsedYouhuiquanActivity extends Activity {
	private ListView myjialistview;
	private MyyouhuiAdapter adapter;
	/**
	 * Shared by the task's onPostExecute, which replaces its contents, and by the adapter and
	 * click handler, which read it by row position; it is only changed on the UI thread.
	 */
	ArrayList<MyYouhuiquan> myyouhuilist= new ArrayList<MyYouhuiquan>();
	private progressDialogs dialog;
	private ImageView iv_orther;
	private String phonenumber;
	/**
	 * Set once an item has opened the detail screen, and cleared by onResume after it starts a new
	 * fetch, so returning from that screen reloads the list once.
	 */
	private boolean isturnto =false;
	@Override
	protected void onResume() {
		super.onResume();
		// On first launch onResume runs right after onCreate with this flag still false, so the
		// fetch started in onCreate is not repeated here.
		if(isturnto){
			// Reuses the dialog built in onCreate; a new one is only made if the field is null.
			if(dialog==null){
				 dialog = new progressDialogs(this, "请稍等...");
		    	 dialog.progressbarLogin();
			}
			// Reuses the number read in onCreate, so the reload queries the same mobile number.
			AppCarCardStock appcardstock = new AppCarCardStock(phonenumber);
			appcardstock.execute("");
			// Cleared after the task starts, so later resumes, such as returning from the
			// background, do not fetch again.
			isturnto=false;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_youhuiquan);
		this.Findview();
		dialog = new progressDialogs(this, "请稍等...");
    	dialog.progressbarLogin();
		// If no phonenumber entry is stored, an empty string is read and still sent as Mobile.
		SharedPreferences  sharepreference = getSharedPreferences("touserid", MODE_PRIVATE);
		phonenumber = sharepreference.getString("phonenumber", "");
		// The task runs off the UI thread; its entries reach the list only in onPostExecute, which
		// also dismisses the dialog.
		AppCarCardStock appcardstock = new AppCarCardStock(phonenumber);
		appcardstock.execute("");
	}
	private void Findview() {
		// The adapter is created here but attached to the list view only when onPostExecute
		// receives a non-empty result.
		adapter = new MyyouhuiAdapter();
		adapter.notifyDataSetChanged();
		myjialistview = (ListView)this.findViewById(R.id.myyouhuilistview);
		myjialistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the row position and indexes myyouhuilist directly, which matches
				// because getView draws rows from the same list in the same order.
				MyYouhuiquan myYouhuiquan = myyouhuilist.get(arg2);
				String cardStockName = myYouhuiquan.cardStockName;
				String limitDate = myYouhuiquan.limitDate;
				String remark = myYouhuiquan.remark;
				String cardstockmake = myYouhuiquan.cardstockmake;
				String picUrl = myYouhuiquan.picUrl;
				String cardStockId = myYouhuiquan.cardStockId;
				String address = myYouhuiquan.addresss;
				String phones = myYouhuiquan.phones;
				String companyname = myYouhuiquan.fullName;
				Intent intent = new Intent(UsedYouhuiquanActivity.this, MyYouhuiMessage.class);
				intent.putExtra("cardStockName", cardStockName);
				intent.putExtra("limitDate", limitDate);
				intent.putExtra("remark", remark);
				intent.putExtra("cardstockmake", cardstockmake);
				intent.putExtra("picUrl", picUrl);
				intent.putExtra("cardStockId", cardStockId);
				intent.putExtra("phonenumber", phonenumber);
				intent.putExtra("phone",phones);
				intent.putExtra("address",address);
				intent.putExtra("companyname",companyname);
				// carid is null when the response entry had no CarID.
				intent.putExtra("carid", myYouhuiquan.carid);
				
				UsedYouhuiquanActivity.this.startActivity(intent);
				// Set after the detail screen is started, so the onResume that follows the return
				// triggers a reload.
				isturnto=true;
			}
		});
		

		}
	/**
	 * Rows come straight from myyouhuilist; getItem and getItemId return placeholders, and the
	 * click handler reads the list itself.
	 */
	class MyyouhuiAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// An empty list reports zero rows and also shows a short toast.
			int count = 0;
			if(myyouhuilist.size()==0){
				Toast.makeText(UsedYouhuiquanActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
			}else
				count = myyouhuilist.size();
			return count;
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
			// Each row gets a freshly inflated layout; the view passed in arg1 is not reused.
			View contentview = getLayoutInflater().inflate(R.layout.youhuiquan, null);
			TextView quanname =(TextView)contentview.findViewById(R.id.quanname);
			TextView quantype =(TextView)contentview.findViewById(R.id.quantype);
			TextView companyname = (TextView)contentview.findViewById(R.id.companyname_youhui);
			TextView remark_content = (TextView)contentview.findViewById(R.id.remark_youhui);
			ImageView youhuiguoqi = (ImageView)contentview.findViewById(R.id.youhuiguoqi);
			// The youhuiguoqi image is hidden on every row of this list.
			youhuiguoqi.setVisibility(View.GONE);
			MyYouhuiquan myyouhuiquan = myyouhuilist.get(position);
			String cardStockName = myyouhuiquan.cardStockName;
			String remarks = myyouhuiquan.remark;
			String stockType = myyouhuiquan.stockType;
			String fullName = myyouhuiquan.fullName;
			// ksoap2 prints an empty element as "anyType{}", so these four fields are blanked
			// before display; carid is shown as received.
			if(cardStockName.equals("anyType{}")){
				cardStockName = "";
			}
			if(remarks.equals("anyType{}")){
				remarks="";
			}
			if(stockType.equals("anyType{}")){
				stockType="";
			}
			if(fullName.equals("anyType{}")){
				fullName="";
			}
			// stockType goes into quanname and cardStockName into quantype, crossed relative to
			// the view ids.
			quanname.setText(stockType);
			remark_content.setText(remarks);
			quantype.setText(cardStockName);
			companyname.setText(fullName);
			((TextView)contentview.findViewById(R.id.carnumber)).setText(myyouhuiquan.carid);
			return contentview;
		}

	}
	/**
	 * Calls the AppCarCardStock SOAP operation for one mobile number and returns the parsed
	 * entries; found collects them and is returned even when the call fails.
	 */
	class AppCarCardStock extends AsyncTask<String, Void, ArrayList<MyYouhuiquan>> {
		private String phonenumber;
		/**
		 * Each fetch builds a new task instance, so found starts empty every time.
		 */
		private ArrayList<MyYouhuiquan> found = new ArrayList<MyYouhuiquan>();
		public AppCarCardStock(String phonenumbers) {
			phonenumber = phonenumbers;
		}

		@Override
		protected ArrayList<MyYouhuiquan> doInBackground(String... params) {
			// 命名空间
			String url="http://tempuri.org/";
			// 调用的方法名称
			String methodName = "AppCarCardStock";
			// Webservice路径
			String wsdl = "http://api.carshop.example:8006/AppService/FastConstruct.asmx";
			// Mobile carries the stored phone number and State is always sent as 3.
			SoapObject request = new SoapObject(url, methodName);
			request.addProperty("Mobile", phonenumber);
			request.addProperty("State", 3);
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// dotNet makes ksoap2 use .NET-style encoding; the SOAP action used below is the
			// namespace followed by the method name.
			soapEnvelope.dotNet = true;
			soapEnvelope.setOutputSoapObject(request);
			soapEnvelope.bodyOut = request;
			soapEnvelope.dotNet = true;
			// Registers base64 marshalling on the envelope so byte-array values can be serialized.
			new MarshalBase64().register(soapEnvelope);
			AndroidHttpTransport httpTranstation = new AndroidHttpTransport(wsdl);
			httpTranstation.debug = true;
			String soapaction = url + methodName;
			try {
				httpTranstation.call(soapaction, soapEnvelope);
				// The response is cast to SoapObject, so a complex result with child entries is
				// expected.
				if (soapEnvelope.getResponse() != null) {
					SoapObject result = (SoapObject) soapEnvelope.getResponse();
					String anyType=result.toString();
					// An empty result prints as "anyType{}" and holds no entries, so the empty
					// list is returned at once.
					if(anyType.equals("anyType{}")){
						return found;
					}
					int propertyCount = result.getPropertyCount();
					// Each child property is one entry, and every field below follows the same
					// rule: its text when present and non-null, otherwise a single space; an entry
					// with no Phone, for example, gets phone " ".
					for (int i = 0; i < propertyCount; i++) {
						SoapObject soapObject = (SoapObject) result.getProperty(i);
						if(soapObject.hasProperty("FullName")){
							if(soapObject.getProperty("FullName")!=null){
								fullName = soapObject.getProperty("FullName").toString();
							}else{
								fullName=" ";
							}
						}else{
							fullName = " ";
						}
						if (soapObject.hasProperty("CardStockId")) {
							if(soapObject.getProperty("CardStockId") != null){
								cardStockId = soapObject.getProperty("CardStockId")
										.toString();
							}else{
								cardStockId = " ";
							}
						} else {
							cardStockId = " ";
						}
						if (soapObject.hasProperty("CardStockName")) {
							if(soapObject.getProperty("CardStockName") != null){
								cardStockName = soapObject.getProperty(
										"CardStockName").toString();
							}else{
								cardStockName = " ";
							}
						} else {
							cardStockName = " ";
						}
						if (soapObject.hasProperty("StockType")) {
							if(soapObject.getProperty("StockType") != null){
								stockType = soapObject.getProperty("StockType")
										.toString();
							}else{
								stockType = " ";
							}
						} else {
							stockType = " ";
						}
						if (soapObject.hasProperty("StockClass")) {
							if(soapObject.getProperty("StockClass") != null){
								stockClass = soapObject.getProperty("StockClass")
										.toString();
							}else{
								stockClass = " ";
							}
						} else {
							stockClass = " ";
						}
						if (soapObject.hasProperty("LimitDate")) {
							if(soapObject.getProperty("LimitDate") != null){
								limitDate = soapObject.getProperty("LimitDate").toString();
							}else{
								limitDate = " ";
							}
						} else {
							limitDate = " ";
						}
						if (soapObject.hasProperty("StockCate")) {
							if(soapObject.getProperty("StockCate") != null){
								stockCate = soapObject.getProperty("StockCate")
										.toString();
							}else{
								stockCate = " ";
							}
						} else {
							stockCate = " ";
						}
						if (soapObject.hasProperty("Unitid")) {
							if(soapObject.getProperty("Unitid") != null){
								unitid = soapObject.getProperty("Unitid").toString();
							}else{
								unitid = " ";
							}
						} else {
							unitid = " ";
						}
						if (soapObject.hasProperty("IsHPro")) {
							if(soapObject.getProperty("IsHPro") != null){
								isHPro = soapObject.getProperty("IsHPro").toString();
							}else{
								isHPro = " ";
							}
						} else {
							isHPro = " ";
						}
						if (soapObject.hasProperty("Sumamount")) {
							if(soapObject.getProperty("Sumamount") != null){
								sumamount = soapObject.getProperty("Sumamount").toString();
							}else{
								sumamount = " ";
							}
						} else {
							sumamount = " ";
						}
						if (soapObject.hasProperty("PicUrl")) {
							if(soapObject.getProperty("PicUrl") != null){
								picUrl = soapObject.getProperty("PicUrl").toString();
							}else{
								picUrl = " ";
							}
						} else {
							picUrl = " ";
						}
						if (soapObject.hasProperty("Remark")) {
							if(soapObject.getProperty("Remark") != null){
								remark = soapObject.getProperty("Remark").toString();
							}else{
								remark = " ";
							}
						} else {
							remark = " ";
						}
						if (soapObject.hasProperty("MapLng")) {
							if(soapObject.getProperty("MapLng") != null){
								mapLng = soapObject.getProperty("MapLng").toString();
							}else{
								mapLng = " ";
							}
						} else {
							mapLng = " ";
						}
						if (soapObject.hasProperty("MapLat")) {
							if(soapObject.getProperty("MapLat") != null){
								mapLat = soapObject.getProperty("MapLat").toString();
							}else{
								mapLat = " ";
							}
						} else {
							mapLat = " ";
						}
						
						if (soapObject.hasProperty("CardStockMake")) {
							if(soapObject.getProperty("CardStockMake") != null){
								cardstockmake = soapObject.getProperty("CardStockMake").toString();
							}else{
								cardstockmake = " ";
							}
						} else {
							cardstockmake = " ";
						}
						if (soapObject.hasProperty("Address")) {
							if(soapObject.getProperty("Address") != null){
								address = soapObject.getProperty("Address").toString();
							}else{
								address = " ";
							}
						} else {
							address = " ";
						}
						if (soapObject.hasProperty("Phone")) {
							if(soapObject.getProperty("Phone") != null){
								phone = soapObject.getProperty("Phone").toString();
							}else{
								phone = " ";
							}
						} else {
							phone = " ";
						}
						// The Valid value is kept in isdelete and ends up in the entry's isdeletes
						// field.
						if (soapObject.hasProperty("Valid")) {
							if(soapObject.getProperty("Valid") != null){
								isdelete = soapObject.getProperty("Valid").toString();
							}else{
								isdelete = " ";
							}
						} else {
							isdelete = " ";
						}
						// Arguments are positional; address, phone and isdelete are stored in
						// addresss, phones and isdeletes.
						MyYouhuiquan myyouhuiquan = new MyYouhuiquan(fullName,cardStockId, cardStockName, stockType, stockClass,
								limitDate, stockCate, unitid, isHPro, sumamount, picUrl, remark, mapLng,
								mapLat, cardstockmake, address, phone, isdelete);
						// CarID is optional: a missing one gives null rather than the single space
						// used for the other fields.
						myyouhuiquan.carid = soapObject.hasProperty("CarID") ? soapObject.getProperty("CarID").toString() : null;
						found.add(myyouhuiquan);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			
			return found;
		}
		/**
		 * Working fields for the parse loop; each is reassigned for every entry before the
		 * constructor call, so no value carries over between entries.
		 */
		private String cardStockName;
		private String stockType;
		private String unitid;
		private String stockClass;
		private String limitDate;
		private String stockCate;
		private String isHPro;
		private String sumamount;
		private String remark;
		private String mapLng;
		private String mapLat;
		private String cardstockmake;
		private String address;
		private String phone;
		private String isdelete;
		private String cardStockId;
		private String picUrl;
		private String fullName;
		@Override
		protected void onPostExecute(ArrayList<MyYouhuiquan> result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismissthedialog();
			}
			myyouhuilist.clear();
			myyouhuilist.addAll(result);
			adapter.notifyDataSetChanged();
			// With no entries a toast is shown and the adapter is left unattached; otherwise
			// setAdapter attaches it, and repeats that on each later reload.
			if(myyouhuilist.size()==0){
				Toast.makeText(UsedYouhuiquanActivity.this, "无优惠券信息", Toast.LENGTH_SHORT).show();
			}else{
				myjialistview.setAdapter(adapter);
			}
			
		}
		
	}
	/**
	 * One coupon's fields as strings from the response; a missing field holds a single space, and
	 * carid is set after construction.
	 */
	class MyYouhuiquan implements Serializable {
		private static final long serialVersionUID = 1L;
		String  fullName; //企业全称	
		String cardStockId;//优惠券ID	
		String cardStockName;//优惠券名称	
		String stockType;//优惠券类型	
		String stockClass;
		String  limitDate;//有效期	
		String stockCate;
		String unitid;
		String isHPro;
		String sumamount;
		String picUrl;//优惠券图片地址	
		String remark;//备注	
		String mapLng;//经纬度	
		String mapLat;//经纬度	
		String cardstockmake;
		String addresss;//地址	
		String phones;//联系电话
		String isdeletes;//服务端 Valid 字段
		String carid;
		
		public MyYouhuiquan( String fullName,String cardStockId, String cardStockName, String stockType,
				String stockClass, String limitDate, String stockCate,
				String unitid, String isHPro, String sumamount, String picUrl,
				String remark, String mapLng, String mapLat,
				String cardstockmake, String address, String phone,
				String isdelete) {
			// The isdelete argument, which holds the response's Valid value, is stored as
			// isdeletes.
			isdeletes=isdelete;
			this.fullName=fullName;
			this.cardStockId = cardStockId;
			this.cardStockName = cardStockName;
			this.stockType = stockType;
			this.stockClass = stockClass;
			this.limitDate = limitDate;
			this.stockCate = stockCate;
			this.unitid = unitid;
			this.isHPro = isHPro;
			this.sumamount = sumamount;
			this.picUrl = picUrl;
			this.remark = remark;
			this.mapLng = mapLng;
			this.mapLat = mapLat;
			this.cardstockmake = cardstockmake;
			this.addresss = address;
			this.phones = phone;
			
		}
		
	}
}
