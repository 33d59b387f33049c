/*
 * Shows the current user's coupons in a list. onCreate reads the stored phone number and starts
 * AppCarCardStock, which calls a SOAP service off the main thread and parses each returned element
 * into a MyYouhuiquan. onPostExecute then replaces myyouhuilist and refreshes the list through
 * MyyouhuiAdapter. Tapping a row opens MyYouhuiMessage with that coupon's fields as extras and
 * sets isturnto, so the next onResume fetches the list again to pick up any change made on the
 * detail screen.
 */
package com.welmerix.youhuiquan;

import android.app.Activity;
import android.content.Intent;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class YouhuiquanActivity extends Activity {
	private progressDialogs dialog;
	private ListView myjialistview;
	/**
	 * Backing list shared by the adapter, the click listener and onPostExecute. It is only
	 * replaced on the main thread in onPostExecute, so list positions always match the rows on
	 * screen.
	 */
	ArrayList<MyYouhuiquan> myyouhuilist = new ArrayList<MyYouhuiquan>();
	private MyyouhuiAdapter adapter = new MyyouhuiAdapter();
	private String phonenumber;
	/**
	 * Set to true only after a row click starts the detail screen. onResume clears it after
	 * reloading, so the onResume that follows onCreate, and any resume not coming back from the
	 * detail screen, does not fetch a second time.
	 */
	private boolean isturnto = false;
	
	private ImageView iv_orther;
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, but the flag is still false then, so only the
		// load started in onCreate runs.
		if(isturnto){
			if(dialog == null){
				dialog = new progressDialogs(YouhuiquanActivity.this, "请稍等...");
				dialog.progressbarLogin();
			}

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String day = df.format(new Date()); 
			// Uses the phone number read in onCreate. A new task is created for each load because
			// an AsyncTask instance can run only once.
			AppCarCardStock appcardstock= new AppCarCardStock(phonenumber);
			 appcardstock.execute("");
			 isturnto = false;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_youhuiquan);
		Findview();
		dialog = new progressDialogs(YouhuiquanActivity.this, "请稍等...");
		dialog.progressbarLogin();
		// If no number was saved, the empty string is still sent as the Mobile parameter.
		phonenumber = this.getSharedPreferences("touserid", MODE_PRIVATE).getString("phonenumber", "");
		AppCarCardStock appcardstock= new AppCarCardStock(phonenumber);
		 appcardstock.execute("");
	}
	private void Findview() {
		adapter.notifyDataSetChanged();
		myjialistview = (ListView)findViewById(R.id.myyouhuilistview);
		myjialistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long id) {
			// position indexes myyouhuilist directly. This holds because getView builds row n from
			// element n of the same list.
			MyYouhuiquan myYouhuiquan = myyouhuilist.get(position);
			String cardStockName = myYouhuiquan.cardStockName;
			String limitDate = myYouhuiquan.limitDate;
			String remark = myYouhuiquan.remark;
			String cardstockmake = myYouhuiquan.cardstockmake;
			String picUrl = myYouhuiquan.picUrl;
			String cardStockId = myYouhuiquan.cardStockId;
			String addresss = myYouhuiquan.addresss;
			String phones = myYouhuiquan.phones;
			String fullName = myYouhuiquan.fullName;
			String carid = myYouhuiquan.carid;
			Intent intent = new Intent(YouhuiquanActivity.this,MyYouhuiMessage.class);
			intent.putExtra("cardStockName", cardStockName);
			intent.putExtra("limitDate", limitDate);
			intent.putExtra("remark", remark);
			intent.putExtra("cardstockmake", cardstockmake);
			intent.putExtra("picUrl", picUrl);
			intent.putExtra("cardStockId", cardStockId);
			// The extra keys do not all match the field names: phones is sent as "phone", addresss
			// as "address" and fullName as "companyname". The activity's own phone number goes
			// along as "phonenumber".
			intent.putExtra("phonenumber", phonenumber);
			intent.putExtra("phone", phones);
			intent.putExtra("address", addresss);
			intent.putExtra("companyname", fullName);
			intent.putExtra("carid", carid);
			startActivity(intent);
			// The flag is set after startActivity so that returning from MyYouhuiMessage triggers
			// a reload in onResume.
			isturnto = true;
			}
		});
	}
	
	/**
	 * Adapter over myyouhuilist. getItem and getItemId return placeholders, so callers must read
	 * rows from the list by position.
	 */
	class MyyouhuiAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			int count = 0;
			// An empty list returns 0 and also shows a toast each time the framework asks for the
			// count.
			if(myyouhuilist.size() == 0){
				Toast.makeText(YouhuiquanActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
			}else{
				count = myyouhuilist.size();
			}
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
			View view = getLayoutInflater().inflate(R.layout.youhuiquan, null);
			TextView quanname = (TextView)view.findViewById(R.id.quanname);
			TextView quantype = (TextView)view.findViewById(R.id.quantype);
			TextView companyname = (TextView)view.findViewById(R.id.companyname_youhui);
			TextView remark = (TextView)view.findViewById(R.id.remark_youhui);
			ImageView youhuiguoqi =(ImageView)view.findViewById(R.id.youhuiguoqi);
			TextView carnumber = (TextView)view.findViewById(R.id.carnumber);
			youhuiguoqi.setVisibility(View.GONE);
			// Only stockType, cardStockName, remark, fullName and carid are shown. stockType goes
			// into the quanname view and cardStockName into quantype.
			MyYouhuiquan youhuiquan = myyouhuilist.get(position);
			carnumber.setText(youhuiquan.carid);
			String cardStockName =youhuiquan.cardStockName;
			String remark_content =  youhuiquan.remark;
			String stockType = youhuiquan.stockType;
			String fullName = youhuiquan.fullName;
			// "anyType{}" is the text ksoap2 gives for an empty element, so it is shown as blank.
			// Remark is already turned into " " during parsing, so for rows built by
			// AppCarCardStock that check never matches.
			if(cardStockName.equals("anyType{}")){
				cardStockName = "";
			}
			if(remark_content.equals("anyType{}")){
				remark_content = "";
			}
			if(stockType.equals("anyType{}")){
				stockType = "";
			}
			if(fullName.equals("anyType{}")){
				fullName = "";
			}
			quanname.setText(stockType);
			remark.setText(remark_content);
			quantype.setText(cardStockName);
			companyname.setText(fullName);
			return view;
		}
		
	}
	//我的优惠券
	class AppCarCardStock extends AsyncTask<String,Void,ArrayList<MyYouhuiquan>>{
		/**
		 * Scratch fields that hold one response row at a time. Every one is assigned on every loop
		 * pass before the MyYouhuiquan is built, so no value carries over from the previous row.
		 */
		private String fullName;
		private String carid;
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
		private String mapLng;
		private String mapLat;
		private String cardstockmake;
		private String address;
		private String phone;
		private String phonenumber;
		private String isdelete;
		private ArrayList<MyYouhuiquan> found = new ArrayList<MyYouhuiquan>();
		 public AppCarCardStock(String phonenumbers) {
			 phonenumber = phonenumbers;
		 }
		@Override
		protected ArrayList<MyYouhuiquan> doInBackground(String... params) {
			String nameSpace = "http://tempuri.org/";
			String methodName = "AppCarCardStock";
			SoapObject rpc = new SoapObject(nameSpace, methodName);
			rpc.addProperty("Mobile", phonenumber);
			// The request asks for the user's Mobile with State fixed at 1.
			rpc.addProperty("State", 1);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// dotNet makes ksoap2 encode the parameters the way an ASMX service expects. Without
			// it, the service may not bind Mobile and State.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);

			envelope.bodyOut = rpc; 
			envelope.dotNet = true;
			MarshalBase64 m = new MarshalBase64();
			// Registers Base64 marshalling of byte arrays on this envelope.
			m.register(envelope);

			String endPoints = "http://www.service.example:8006/AppService/FastConstruct.asmx";
			
			AndroidHttpTransport httpTranstation = new AndroidHttpTransport(endPoints);
			httpTranstation.debug = true;
			SoapObject carobj;
			try {
				// Synchronous network call. It is allowed here because doInBackground runs on a
				// worker thread.
				httpTranstation.call(nameSpace + methodName, envelope);
				if (envelope.getResponse() != null) {
				SoapObject xmlObj = (SoapObject)envelope.getResponse();
					// An empty result comes back as "anyType{}" and ends parsing with an empty
					// list. onPostExecute then shows the no-coupon toast.
					if(xmlObj.toString().equals("anyType{}")){
					return found;
				}
				// Each child of the response is one coupon record. Every element is cast to
				// SoapObject, so each must be a complex element.
				for(int i = 0 ; i < xmlObj.getPropertyCount() ; i++){
					carobj = (SoapObject)xmlObj.getProperty(i);
					// Each field follows the same rule: a missing or null property becomes a
					// single space " ". For example, a record with no Phone element gives phone "
					// ", and the detail screen receives " " as its "phone" extra.
					if(carobj.hasProperty("FullName")){
						if(carobj.getProperty("FullName") != null){
							fullName = carobj.getProperty("FullName").toString();
						}else{
							fullName = " ";
						}
					}else{
						fullName = " ";
					}
					if(carobj.hasProperty("CarID")){
						if(carobj.getProperty("CarID") != null){
							carid = carobj.getProperty("CarID").toString();
						}else{
							carid = " ";
						}
					}else{
						carid = " ";
					}
					if(carobj.hasProperty("CardStockId")){
						if(carobj.getProperty("CardStockId") != null){
							cardStockId = carobj.getProperty("CardStockId").toString();
						}else{
							cardStockId = " ";
						}
					}else{
						cardStockId = " ";
					}
					if(carobj.hasProperty("CardStockName")){
						if(carobj.getProperty("CardStockName") != null){
							cardStockName = carobj.getProperty("CardStockName").toString();
						}else{
							cardStockName = " ";
						}
					}else{
						cardStockName= " ";
					}
					if(carobj.hasProperty("StockType")){
						if(carobj.getProperty("StockType") != null){
							stockType = carobj.getProperty("StockType").toString();
						}else{
							stockType = " ";
						}
					}else{
						stockType = " ";
					}
					if(carobj.hasProperty("StockClass")){
						if(carobj.getProperty("StockClass") != null){
							stockClass = carobj.getProperty("StockClass").toString();
						}else{
							stockClass = " ";
						}
					}else{
						stockClass = " ";
					}
					if(carobj.hasProperty("LimitDate")){
						if(carobj.getProperty("LimitDate") != null){
							limitDate = carobj.getProperty("LimitDate").toString();
						}else{
							limitDate = " ";
						}
					}else{
						limitDate = " ";
					}
					if(carobj.hasProperty("StockCate")){
						if(carobj.getProperty("StockCate") != null){
							stockCate = carobj.getProperty("StockCate").toString();
						}else{
							stockCate = " ";
						}
					}else{
						stockCate = " ";
					}
					if(carobj.hasProperty("Unitid")){
						if(carobj.getProperty("Unitid") != null){
							unitid = carobj.getProperty("Unitid").toString();
						}else{
							unitid = " ";
						}
					}else{
						unitid = " ";
					}
					if(carobj.hasProperty("IsHPro")){
						if(carobj.getProperty("IsHPro") != null){
							isHPro = carobj.getProperty("IsHPro").toString();
						}else{
							isHPro = " ";
						}
					}else{
						isHPro = " ";
					}
					if(carobj.hasProperty("Sumamount")){
						if(carobj.getProperty("Sumamount") == null){
							sumamount = " ";
						}else{
							sumamount = carobj.getProperty("Sumamount").toString();
						}
					}else{
						sumamount = " ";
					}
					if(carobj.hasProperty("PicUrl")){
						if(carobj.getProperty("PicUrl") != null){
							picUrl = carobj.getProperty("PicUrl").toString();
						}else{
							picUrl = " ";
						}
					}else{
						picUrl = " ";
					}
					if(carobj.hasProperty("Remark")){
						if(carobj.getProperty("Remark") != null){
							remark = carobj.getProperty("Remark").toString();
						}else{
							remark = " ";
						}
						if(remark.equals("anyType{}")){
							remark = " ";
						}
					}else{
						remark = " ";
					}
					if(carobj.hasProperty("MapLng")){
						if(carobj.getProperty("MapLng") != null){
							mapLng = carobj.getProperty("MapLng").toString();
						}else{
							mapLng = " ";
						}
					}else{
						mapLng = " ";
					}
					if(carobj.hasProperty("MapLat")){
						if(carobj.getProperty("MapLat") != null){
							mapLat = carobj.getProperty("MapLat").toString();
						}else{
							mapLat = " ";
						}
					}else{
						mapLat = " ";
					}
					if(carobj.hasProperty("CardStockMake")){
						if(carobj.getProperty("CardStockMake") != null){
							cardstockmake = carobj.getProperty("CardStockMake").toString();
						}else{
							cardstockmake = " ";
						}
					}else{
						cardstockmake = " ";
					}
					if(carobj.hasProperty("Address")){
						if(carobj.getProperty("Address") != null){
							address = carobj.getProperty("Address").toString();
						}else{
							address = " ";
						}
					}else{
						address = " ";
					}
					if(carobj.hasProperty("Phone")){
						if(carobj.getProperty("Phone") != null){
							phone = carobj.getProperty("Phone").toString();
						}else{
							phone = " ";
						}
					}else{
						phone = " ";
					}
					// The Valid element is stored as isdelete and later becomes
					// MyYouhuiquan.isdeletes.
					if(carobj.hasProperty("Valid")){
						if(carobj.getProperty("Valid") != null){
							isdelete = carobj.getProperty("Valid").toString();
						}else{
							isdelete = " ";
						}
					}else{
						isdelete = " ";
					}
					// The arguments follow the constructor's order, with isdelete and carid last.
					// Swapping two of them would not fail to compile, because all are Strings.
					MyYouhuiquan youhuiquan = new MyYouhuiquan(fullName, cardStockId, cardStockName,
							stockType, stockClass,limitDate,  stockCate,  unitid,  isHPro,  sumamount, 
		 					 picUrl,  remark, mapLng, mapLat,  cardstockmake, address, phone,isdelete,carid); 
					found.add(youhuiquan);
				}
			}
			} catch (IOException e) {
				// On an I/O or XML parse error, found is still returned with whatever records were
				// parsed before the failure, possibly none.
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return found;
		}
		@Override
		protected void onPostExecute(ArrayList<MyYouhuiquan> result) {
			super.onPostExecute(result);
			// Runs on the main thread, so the list swap below cannot race with the adapter or the
			// click listener.
			if(dialog != null){
				dialog.dismissthedialog();
			}
			myyouhuilist.clear();
			myyouhuilist.addAll(result);
			// When the adapter is already attached from an earlier load, this refresh alone
			// updates the screen, including a drop to zero rows.
			adapter.notifyDataSetChanged();
			if(myyouhuilist.size() == 0){
				Toast.makeText(YouhuiquanActivity.this, "无优惠券信息", Toast.LENGTH_SHORT).show();
				if(dialog != null){
					dialog.dismiss();
				}
			}else{
				if(dialog != null){
					dialog.dismiss();
				}
				// The adapter is attached only when there is at least one coupon. On a first load
				// with no results, the ListView has no adapter and stays empty.
				myjialistview.setAdapter(adapter);
			}
		}
	}
	
	/**
	 * One coupon as parsed from the response. The fields are package-private so the adapter and
	 * the click listener can read them directly.
	 */
	class MyYouhuiquan implements Serializable{
		String fullName;
		String carid;
		String cardStockId;
		String cardStockName;
		String stockType;
		String stockClass;
		String limitDate;
		String stockCate;
		String unitid;
		String isHPro;
		String sumamount;
		String picUrl;
		String remark;
		String mapLng;
		String mapLat;
		String cardstockmake;
		String addresss;
		String phones;
		String isdeletes;
		private static final long serialVersionUID = 1L;
		public MyYouhuiquan(String fullName, String cardStockId, String cardStockName,
				String stockType, String stockClass, String limitDate, String stockCate,
				String unitid, String isHPro, String sumamount, String picUrl, String remark,
				String mapLng, String mapLat, String cardstockmake, String address, String phone,
				String isdelete,String carid) {
			super();
			// Constructor parameter names differ from three fields: address fills addresss, phone
			// fills phones and isdelete fills isdeletes.
			isdeletes = isdelete;
			this.fullName = fullName;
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
			this.carid = carid;
		}
		
	} 
}
