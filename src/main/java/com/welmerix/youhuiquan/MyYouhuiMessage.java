/*
 * Shows one coupon's details taken from Intent extras and lets the user delete it. onCreate copies
 * the extras into fields, then Findview fills the text views, turns the expiry value into a
 * yyyy-MM-dd string, renders cardstockmake as a QR code and wires the back and delete buttons.
 * Confirming a deletion runs DeleteCardStock, which calls the DeleteCardStock SOAP operation with
 * the card stock id and car id. The screen closes when the server returns a non-empty string.
 */
package com.welmerix.youhuiquan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bradaza.R;
import com.google.zxing.WriterException;
import com.zxing.encoding.EncodingHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class MyYouhuiMessage extends Activity {
	private String cardStockName;
	private String cardStockId;
	private String carid;
	private String limitDate;
	private String remark;
	private String cardstockmake;
	private String picUrl;
	private String phone;
	private String address;
	private String companyname;
	private TextView stockquantype;
	private TextView stockquanlimit;
	private TextView stockquanremark;
	private TextView stockmade;
	private TextView companynameme;
	private TextView companyaddressme;
	private TextView companyphones;
	private ImageView imageerweima;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_youhui_message);
		// A missing extra comes back as null. Findview treats null and the literal "null" alike
		// for most fields, but cardStockName is shown as given.
		Intent intent = getIntent();
		cardStockName = intent.getStringExtra("cardStockName");
		limitDate = intent.getStringExtra("limitDate");
		remark = intent.getStringExtra("remark");
		cardstockmake = intent.getStringExtra("cardstockmake");
		picUrl = intent.getStringExtra("picUrl");
		cardStockId =intent.getStringExtra("cardStockId");
		phone =intent.getStringExtra("phone");
		address =intent.getStringExtra("address");
		companyname =intent.getStringExtra("companyname");
		carid =intent.getStringExtra("carid");
		Findview();
	}
		private void Findview() {
			stockquantype = (TextView) findViewById(R.id.stockquantype);
			stockquanlimit = (TextView) findViewById(R.id.stockquanlimit);
			stockquanremark = (TextView) findViewById(R.id.stockquanremark);
			stockmade = (TextView) findViewById(R.id.stockmade);
			companynameme = (TextView) findViewById(R.id.companynameme);
			companyaddressme = (TextView) findViewById(R.id.companyaddressme);
			companyphones = (TextView) findViewById(R.id.companyphones);
			imageerweima = (ImageView) findViewById(R.id.imageerweima);
			// Normalises every empty form of remark to "", including "anyType{}" from an empty
			// SOAP element.
			if(remark==null||remark.equals("null")||remark.equals("")||remark.equals("anyType{}")){
				remark="";
			}
			if(limitDate==null||limitDate.equals("null")){
				
				stockquanlimit.setText("--");
			}
		else {
			
			String format="";
			// Handles the .NET "/Date(ms)/" form: the text between the first "(" and the first ")"
			// is parsed as epoch milliseconds and formatted in the device time zone. For example,
			// "/Date(1000)/" gives data "1000" and Date(1000L). Any other string is used as is.
			if(limitDate.indexOf("/Date")>=0){
				 int first=limitDate.indexOf("(");//返回索引为第一个“(”的索引大小
				 int last=limitDate.indexOf(")");//返回索引为第一个“)”的索引大小
				 String data=limitDate.substring(first+1, last);//截取第一个（和第一个）中间的数
				 Date dates=new Date(Long.valueOf(data));
				 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				  format = formatter.format(dates);
			}else {
				format=limitDate;
			}
			// Keeps at most the first 10 characters, the yyyy-MM-dd part. Math.min keeps a shorter
			// string whole instead of letting substring throw.
			stockquanlimit.setText(format.substring(0, Math.min(10, format.length())));	
			}
			if(remark==null||remark.equals("null")){
				
				stockquanremark.setText("");
			}
		else {
			stockquanremark.setText(remark);		
			}
		    
			stockquantype.setText(cardStockName);
			if(cardstockmake==null||cardstockmake.equals("null")){
				
				stockmade.setText("");
			}
			else {
			stockmade.setText(cardstockmake);		
			}
			if(companyname==null||companyname.equals("null")){
				
				companynameme.setText("");
			}
			else {
			companynameme.setText(companyname);		
			}
			if(address==null||address.equals("null")){
				
				companyaddressme.setText("");
			}
			else {
			companyaddressme.setText(address);		
			}
			if(phone==null||phone.equals("null")){
				
				companyphones.setText("");
			}
			else {
			companyphones.setText(phone);		
			}
			Bitmap qrCodeBitmap;
			try {
				// Encodes cardstockmake with size argument 350; on WriterException the trace is
				// printed and the image view keeps no image.
				qrCodeBitmap = EncodingHandler.createQRCode(cardstockmake, 350);
				imageerweima.setImageBitmap(qrCodeBitmap);
			} catch (WriterException e) {
				e.printStackTrace();
			}
		  
			
			ImageView iv_orther = (ImageView) findViewById(R.id.iv_orther);
			TextView tv_othershop = (TextView) findViewById(R.id.tv_othershop);
			tv_othershop.setText("优惠券详情");
			iv_orther.setImageResource(R.drawable.regist_back);
			// The back icon just finishes this activity.
			iv_orther.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			final ImageView refresh_button = (ImageView) findViewById(R.id.refresh_button);
			// The title bar's refresh button is reused as the delete action.
			refresh_button.setImageResource(R.drawable.deletewhite);
			refresh_button.setOnClickListener(new View.OnClickListener() {
			private AlertDialog dialog;	
			private TextView delete_x;
			private Button sure_delete;

			@Override
				public void onClick(View v) {
				// show() runs before the window's setContentView, so the delete_youhui layout
				// replaces the dialog's default content; sure_delete and delete_x are then looked
				// up in that layout.
				dialog  = new AlertDialog.Builder(MyYouhuiMessage.this).create();
				dialog.show();
				dialog.getWindow().setContentView(R.layout.delete_youhui);
				dialog.getWindow().findViewById(R.id.sure_delete).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each tap starts a separate request using the carid extra.
						DeleteCardStock deleteCardStock=new DeleteCardStock(carid);
						deleteCardStock.execute("");
					}
				});
				dialog.getWindow().findViewById(R.id.delete_x).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				}
			});
	}
		/**
		 * Sends the deletion request off the UI thread and reports the outcome with a toast.
		 */
		class DeleteCardStock extends AsyncTask<String, Void, String>{
			private String property;
			String carids;
			
			public DeleteCardStock(String carid) {
				this.carids=carid;
			}
			
			@Override
			protected String doInBackground(String... params) {
				SoapObject requst = new SoapObject("http://tempuri.org/",
						"DeleteCardStock");
				// cardStockId comes from the activity's extras, and carids from the constructor.
				requst.addProperty("CardStockId", cardStockId);
				requst.addProperty("CarId", carids);
				SoapSerializationEnvelope envelope1 = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope1.dotNet = true;
				envelope1.setOutputSoapObject(requst);
				envelope1.bodyOut = requst;
				envelope1.dotNet = true;
				MarshalBase64 marshal1 = new MarshalBase64();
				marshal1.register(envelope1);
				AndroidHttpTransport http1 = new AndroidHttpTransport(
						"http://service.example:8006/AppService/FastConstruct.asmx");
				http1.debug = true;
				try {
					http1.call("http://tempuri.org/DeleteCardStock", envelope1);
					if (envelope1.getResponse() != null) {
						SoapObject obj = (SoapObject) envelope1.getResponse();
						// The reply sits in the response's "string" child; onPostExecute only
						// tests its text for null or empty.
						property = obj.getProperty("string").toString();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				// Stays null when the call throws or the response is null, and onPostExecute
				// reports that as a failure.
				return property;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Reads the field set in doInBackground, which holds the same value as result.
				if(property==null||property.equals("")){
					Toast.makeText(MyYouhuiMessage.this, "删除失败", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(MyYouhuiMessage.this, "删除成功", Toast.LENGTH_SHORT).show();
					// On success the activity finishes, returning to the previous screen.
					finish();
				}
				
			}
			
		}
}
