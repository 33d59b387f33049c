/*
 * Shows the coupons offered by one merchant. onCreate records today's date as yyyy-MM-dd, reads
 * the merchant id from the launching intent, shows a progress dialog and starts a background task
 * that calls a SOAP web service with that id. The task turns each returned record into a
 * Youhuiquan, keeps only those whose expiry date sorts after today, and appends them to the
 * activity's list. When the task finishes, the dialog is dismissed and the list is bound to the
 * ListView, or a toast appears if nothing was kept. Tapping a row opens YouhuiMsg with that coupon
 * and the merchant id.
 */
package com.welmerix.youhuiquan;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.example.bradaza.R;
import com.example.bradaza.YouhuiMsg;
import com.zenvidor.analysis.ShangjiaAdapter;
import com.zenvidor.analysis.progressDialogs;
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

/**
 * 商家优惠卡的界面显示
 */
public class ShangjiayouhuiActivity extends Activity {
 private LocationClient mLocationClient;
 private ListView shangjialistview;
 private progressDialogs dialog;
 private String unitid;
 private ImageView iv_orther;
 /**
  * Filled by the background task and handed to the adapter as the same object, so a row position
  * in the ListView indexes this list directly.
  */
 private ArrayList<Youhuiquan> youhuilist=new ArrayList<Youhuiquan>();
 /**
  * Today's date in fixed-width yyyy-MM-dd form. It is set before the task starts because
  * doInBackground compares each expiry date against it as a plain string.
  */
 private String data;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shangjiayouhui);

		FindView();

		dialog=new progressDialogs(ShangjiayouhuiActivity.this, "数据加载中，请稍后...");
		dialog.progressbarLogin();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		Date curDate=new Date();
		data=sdf.format(curDate);
		// Read under the key "unintid" as spelled; if the extra is absent this is null and is
		// still sent to the service.
		unitid=getIntent().getStringExtra("unintid");
		AppCardStockFUnit cardstockunit=new AppCardStockFUnit(unitid);
		// Must run after data is set, since the task reads it on its worker thread.
		cardstockunit.execute("");
	}

	private void FindView() {
		 ImageView refresh=(ImageView) findViewById(R.id.refresh_button);
		 refresh.setVisibility(View.INVISIBLE);
		  shangjialistview=(ListView) findViewById(R.id.shangjiayouhuilistview);
		 TextView titletext=(TextView) findViewById(R.id.tv_othershop);
		 titletext.setText("商家优惠劵");
		 iv_orther=(ImageView) findViewById(R.id.iv_orther);
		 iv_orther.setImageResource(R.drawable.regist_back);
		 iv_orther.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		 shangjialistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			private String cardStockId;

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
				 // Works only because youhuilist is the list the adapter displays, so position
				 // matches the tapped row.
				 Youhuiquan youhuiquan=youhuilist.get(position);
				 Intent intent=new Intent(ShangjiayouhuiActivity.this,YouhuiMsg.class);
				 intent.putExtra("youhuiquan", youhuiquan);
				 intent.putExtra("unitid", unitid);
				 startActivity(intent);

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时销毁定位
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}


	/**
	 * Fetches the merchant's coupon records off the UI thread, maps each into a Youhuiquan and
	 * returns the activity's shared list for onPostExecute to display.
	 */
	class AppCardStockFUnit extends AsyncTask<String, Void, ArrayList<Youhuiquan>>{
		   /**
		    * The merchant id sent in the request; the unitid field below is overwritten per record
		    * and shadows the activity's field of the same name.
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
			private String mapLng;
			private String mapLat;
		   public AppCardStockFUnit(String unitid){
			   this.unitids=unitid;
		   }
		@Override
		protected ArrayList<Youhuiquan> doInBackground(String... params) {

			String nameSpace="http://tempuri.org/";
			String methodName="AppCardStockFUnit";
			//跟WEBservice相同即可
			String endPoint="http://www.carservice.example:8006/AppService/FastConstruct.asmx";

			SoapObject soapObject = new SoapObject(nameSpace, methodName);

			// The property name must match the service's parameter name exactly.
			soapObject.addProperty("Unitid",unitids);

			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);

			// Makes ksoap2 encode the request in the form .NET services expect.
			envelope.dotNet=true;

			envelope.setOutputSoapObject(soapObject);

			envelope.bodyOut=soapObject;

			envelope.dotNet=true;

			MarshalBase64 marshalBase64=new MarshalBase64();

			// Registers base64 handling so byte arrays in the envelope can be serialized.
			marshalBase64.register(envelope);

			AndroidHttpTransport httpTranstation=new AndroidHttpTransport(endPoint);

			httpTranstation.debug=true;

			try {
				// The SOAP action is the namespace followed by the method name.
				httpTranstation.call(nameSpace+methodName, envelope);
			    if(envelope.getResponse() != null){


			    SoapObject response= (SoapObject) envelope.getResponse();


			  // ksoap2 prints a response element with no children as anyType{}, so an empty result
			  // returns the still-empty list.
			  if(response.toString().equals("anyType{}")) return youhuilist;

				// Each child of the response is one coupon record, read field by field below.
				for (int j = 0; j < response.getPropertyCount(); j++) {
					SoapObject rsp = (SoapObject) response.getProperty(j);

					// Every field follows the same rule: a missing or null property becomes a
					// single space, so no field passed to Youhuiquan is null.
					if(rsp.hasProperty("FullName")){
						if(rsp.getProperty("FullName")!=null){
							fullName=rsp.getProperty("FullName").toString();
						}else{
							fullName=" ";
						}
					}else{
						fullName=" ";
					}
					if(rsp.hasProperty("CardStockId")){
						if(rsp.getProperty("CardStockId")!=null){
							cardStockId=rsp.getProperty("CardStockId").toString();
						}else{
							cardStockId=" ";
						}
					}else{
						cardStockId=" ";
					}
					if(rsp.hasProperty("CardStockName")){
						if(rsp.getProperty("CardStockName")!=null){
							cardStockName=rsp.getProperty("CardStockName").toString();
						}else{
							cardStockName=" ";
						}
					}else{
						cardStockName=" ";
					}
					if(rsp.hasProperty("StockType")){
						if(rsp.getProperty("StockType")!=null){
							stockType=rsp.getProperty("StockType").toString();
						}else{
							stockType=" ";
						}
					}else{
						stockType=" ";
					}
					if(rsp.hasProperty("StockClass")){
						if(rsp.getProperty("StockClass")!=null){
							stockClass=rsp.getProperty("StockClass").toString();
						}else{
							stockClass=" ";
						}
					}else{
						stockClass=" ";
					}
					if(rsp.hasProperty("LimitDate")){
						if(rsp.getProperty("LimitDate")!=null){
							limitDate=rsp.getProperty("LimitDate").toString();
						}else{
							limitDate=" ";
						}
					}else{
						limitDate=" ";
					}

					if(rsp.hasProperty("StockCate")){
						if(rsp.getProperty("StockCate")!=null){
							stockCate=rsp.getProperty("StockCate").toString();
						}else{
							stockCate=" ";
						}
					}else{
						stockCate=" ";
					}
					// This sets the task's own field from the record, leaving the activity's
					// unitid, used by the click listener, unchanged.
					if(rsp.hasProperty("Unitid")){
						if(rsp.getProperty("Unitid")!=null){
							unitid=rsp.getProperty("Unitid").toString();
						}else{
							unitid=" ";
						}
					}else{
						unitid=" ";
					}
					if(rsp.hasProperty("IsHPro")){
						if(rsp.getProperty("IsHPro")!=null){
							isHPro=rsp.getProperty("IsHPro").toString();
						}else{
							isHPro=" ";
						}
					}else{
						isHPro=" ";
					}
					if(rsp.hasProperty("Sumamount")){
						if(rsp.getProperty("Sumamount")!=null){
							sumamount=rsp.getProperty("Sumamount").toString();
						}else{
							sumamount=" ";
						}
					}else{
						sumamount=" ";
					}
					if(rsp.hasProperty("PicUrl")){
						if(rsp.getProperty("PicUrl")!=null){
							picUrl=rsp.getProperty("PicUrl").toString();
						}else{
							picUrl=" ";
						}
					}else{
						picUrl=" ";
					}
					if(rsp.hasProperty("Remark")){
						if(rsp.getProperty("Remark")!=null){
							remark=rsp.getProperty("Remark").toString();
						}else{
							remark=" ";
						}
					}else{
						remark=" ";
					}
					if(rsp.hasProperty("MapLng")){
						if(rsp.getProperty("MapLng")!=null){
							mapLng=rsp.getProperty("MapLng").toString();
						}else{
							mapLng=" ";
						}
					}else{
						mapLng=" ";
					}
					if(rsp.hasProperty("MapLat")){
						if(rsp.getProperty("MapLat")!=null){
							mapLat=rsp.getProperty("MapLat").toString();
						}else{
							mapLat=" ";
						}
					}else{
						mapLat=" ";
					}
					    String limitdates=limitDate;
					    // Trims a value like yyyy-MM-ddTHH:mm:ss to its date part; the full
					    // limitDate is still stored. A missing date stays " ", which sorts before
					    // any digit, so the comparison below drops that coupon. A coupon expiring
					    // today compares equal and is dropped too.
					    if(limitdates.length()>=10)
					    limitdates= limitdates.substring(0, 10);
						// 只保留有效期晚于今天的优惠券
						if(data.compareTo(limitdates)<0){
					   Youhuiquan youhuiquan= new Youhuiquan(fullName, cardStockId, cardStockName, stockType, stockClass, limitDate,
							   stockCate, unitid, isHPro, sumamount, picUrl, remark, mapLng, mapLat);
					   youhuilist.add(youhuiquan);
						}
			    }
					  }
			} catch (IOException e) {
				// On a network or parse failure the error is only printed and the records added so
				// far are returned.
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}


			// Returns the activity's list itself, so result and youhuilist are the same object in
			// onPostExecute.
			return youhuilist;
		}

		@Override
		protected void onPostExecute(ArrayList<Youhuiquan> result) {
			super.onPostExecute(result);
			// The dialog is dismissed first, so it closes whether or not any coupons were found.
			dialog.dismissthedialog();
			if(result.size()==0){
				Toast.makeText( ShangjiayouhuiActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
			}else{
			// Receives today's date as well as the list.
			ShangjiaAdapter adapter=new ShangjiaAdapter(ShangjiayouhuiActivity.this, youhuilist, data);
		    shangjialistview.setAdapter(adapter);
			}


		}


	}


}
