/*
 * Shows the coupon list that MyYouhuiquanActivity places under the 已过期 tab. onCreate reads the
 * stored phone number, shows a progress dialog and starts AppCarCardStock. That task calls the
 * AppCarCardStock SOAP operation off the UI thread and appends one MyYouhuiquan per returned
 * record to the activity-wide myyouhuilist. onPostExecute closes the dialog and, when that list is
 * non-empty, attaches MyyouhuiAdapter, which reads the same list by position. onResume repeats the
 * fetch only when isturnto is set, and clears the list first so records are not appended twice.
 */
package com.welmerix.youhuiquan;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

public class GuoqiYouhui extends Activity {
	/**
	 * Shared between the background task, which appends to it, and the adapter, which reads it by
	 * position. In the shown code it is cleared only in onResume before a refetch, so any other
	 * second fetch would duplicate every record.
	 */
	ArrayList<MyYouhuiquan>myyouhuilist=new ArrayList<MyYouhuiquan>();
	private MyyouhuiAdapter adapter;
	private ListView myjialistview;
	private ImageView iv_orther;
	private String phonenumber;
	/**
	 * Guards the refetch in onResume. It starts false, so the onResume that follows onCreate does
	 * not start a second request on top of the one onCreate already began.
	 */
	private boolean isturnto=false;
	private progressDialogs dialog;
	@Override
	protected void onResume() {
		super.onResume();
		if(isturnto){
			myyouhuilist.clear();
			// The dialog built in onCreate stays in this field, so a new one is created only when
			// it is null; onPostExecute dismisses it but does not clear the field.
			if (dialog == null) {
	            dialog = new progressDialogs(this, "请稍等...");
	            dialog.progressbarLogin();
	        }
			AppCarCardStock appcardstock=new AppCarCardStock(phonenumber);
			appcardstock.execute("");
			// Reset so later resumes do not fetch again until the flag is set anew.
			isturnto=false;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_youhuiquan);
		Findview();
		dialog = new progressDialogs(this, "请稍等...");
        dialog.progressbarLogin();
		// Reads the phone number saved in the "touserid" preferences; if none was stored, an empty
		// string is sent to the service.
		SharedPreferences sharedPreferences = getSharedPreferences("touserid", MODE_PRIVATE);// getSharedPreferences同时用于创建和读取
		phonenumber = sharedPreferences.getString("phonenumber", "");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String time= df.format(new Date());
		AppCarCardStock appcardstock=new AppCarCardStock(phonenumber);
		appcardstock.execute("");
	}
	private void Findview() {
		// The adapter exists before any data arrives, but it is attached to the list view only in
		// onPostExecute, after at least one record has been parsed.
		adapter = new MyyouhuiAdapter();
		adapter.notifyDataSetChanged();
		myjialistview =(ListView) findViewById(R.id.myyouhuilistview);
	}
	/**
	 * Fetches the coupon records for one phone number and builds MyYouhuiquan objects into the
	 * outer myyouhuilist. The String fields are scratch slots, overwritten for each record and
	 * then passed to the constructor.
	 */
	class AppCarCardStock extends AsyncTask<String, Void, ArrayList<MyYouhuiquan> > {
		private String FullName;
		private String CardStockName;
		private String StockType;
		private String StockClass;
		private String Unitid;
		private String LimitDate;
		private String CardStockId;
		private String StockCate;
		/**
		 * Shadows the activity's phonenumber; holds the value given to the constructor.
		 */
		private String phonenumber;
		private String IsHPro;
		private String Sumamount;
		 private String PicUrl;
		 private String Remark;
		 private String MapLng;
		 private String MapLat;
		 private String CardStockMake;
		 private String Phone;
		 private String Address;
		public AppCarCardStock(String phonenumber) {
			this.phonenumber=phonenumber;
		}
		@Override
		protected ArrayList<MyYouhuiquan>  doInBackground(String... params) {
			SoapObject requst = new SoapObject("http://tempuri.org/",
					"AppCarCardStock");
			requst.addProperty("Mobile", phonenumber);
			// Sends State 4 together with the mobile number; how that value selects records is
			// decided by the server.
			requst.addProperty("State", 4);
			SoapSerializationEnvelope envelope1 = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// dotNet makes ksoap2 encode the request the way .NET ASMX services expect, and
			// MarshalBase64 adds base64 byte-array support to the envelope.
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
				http1.call("http://tempuri.org/AppCarCardStock", envelope1);
				// The response is cast to SoapObject, and each of its children is treated as one
				// coupon record.
				if (envelope1.getResponse() != null) {
					SoapObject obj = (SoapObject) envelope1.getResponse();
					int Counts = obj.getPropertyCount();
					// ksoap2 renders an empty complex result as "anyType{}"; in that case nothing
					// is added and the list is returned unchanged.
					if (obj.toString().equals("anyType{}")) {
					}
					else {
					for (int i = 0; i < Counts; i++) {
						SoapObject property2 = (SoapObject) obj.getProperty(i);
						Log.e("property", property2.toString());
						// Every field below follows the same rule: absent or null becomes a single
						// space " ", otherwise its toString is used. A present but empty element
						// yields "anyType{}", which getView blanks only for the four fields it
						// shows. For example, a record without Remark gets remark " ".
						if(property2.hasProperty("FullName")){
							if (property2.getProperty("FullName") != null) {
								FullName = property2.getProperty("FullName")
										.toString();
							} else {
								FullName = " ";
							}
						}else {
							FullName = " ";
						}
						if(property2.hasProperty("CardStockId")){
							if (property2.getProperty("CardStockId") != null) {
								CardStockId = property2.getProperty("CardStockId")
										.toString();
							} else {
								CardStockId = " ";
							}
						}else {
							CardStockId = " ";
						}
						if(property2.hasProperty("CardStockName")){
							if (property2.getProperty("CardStockName") != null) {
								CardStockName = property2.getProperty("CardStockName")
										.toString();
							} else {
								CardStockName = " ";
							}
						}else {
							CardStockName = " ";
						}
						if(property2.hasProperty("StockType")){
							if (property2.getProperty("StockType") != null) {
								StockType = property2.getProperty("StockType")
										.toString();
							} else {
								StockType = " ";
							}
						}else {
							StockType = " ";
						}
						if(property2.hasProperty("StockClass")){
							if (property2.getProperty("StockClass") != null) {
								StockClass = property2.getProperty("StockClass")
										.toString();
							} else {
								StockClass = " ";
							}
						}else {
							StockClass = " ";
						}
						if(property2.hasProperty("LimitDate")){
							if (property2.getProperty("LimitDate") != null) {
								LimitDate = property2.getProperty("LimitDate")
										.toString();
							} else {
								LimitDate = " ";
							}
						}else {
							LimitDate = " ";
						}
						if(property2.hasProperty("StockCate")){
							if (property2.getProperty("StockCate") != null) {
								StockCate = property2.getProperty("StockCate")
										.toString();
							} else {
								StockCate = " ";
							}
						}else {
							StockCate = " ";
						}
						if(property2.hasProperty("Unitid")){
							if (property2.getProperty("Unitid") != null) {
								Unitid = property2.getProperty("Unitid")
										.toString();
							} else {
								Unitid = " ";
							}
						}else {
							Unitid = " ";
						}
						if(property2.hasProperty("IsHPro")){
							if (property2.getProperty("IsHPro") != null) {
								IsHPro = property2.getProperty("IsHPro")
										.toString();
							} else {
								IsHPro = " ";
							}
							}else {
								IsHPro = " ";
							}
						if(property2.hasProperty("Sumamount")){
							if (property2.getProperty("Sumamount") == null) {
								Sumamount = " ";
							 } else {
								 Sumamount = property2.getProperty("Sumamount")
		     							.toString();
	     					}
						}else {
							Sumamount = " ";
						} 
				         if(property2.hasProperty("PicUrl")){
				         if (property2.getProperty("PicUrl")!= null) {
				             PicUrl = property2.getProperty("PicUrl")
				        			.toString();
			    		} else {
			    			PicUrl = " ";
			    		}
				         }else {
				        	 PicUrl = " ";
						}

				         if(property2.hasProperty("Remark")){
				         if (property2.getProperty("Remark")!= null) {
				             Remark = property2.getProperty("Remark")
				        			.toString();
			    		} else {
			    			Remark = " ";
			    		}
				         }else {
				        	 Remark = " ";
						}

				         if(property2.hasProperty("MapLng")){
				         if (property2.getProperty("MapLng")!= null) {
				        	 MapLng = property2.getProperty("MapLng")
				        			.toString();
			    		} else {
			    			MapLng = " ";
			    		}
				         }else {
				        	 MapLng = " ";
						}
				         if(property2.hasProperty("MapLat")){
				         if (property2.getProperty("MapLat")!= null) {
				        	 MapLat = property2.getProperty("MapLat")
				        			.toString();
			    		} else {
			    			MapLat = " ";
			    		}
				         }else {
				        	 MapLat = " ";
						}
				         if(property2.hasProperty("CardStockMake")){
				         if (property2.getProperty("CardStockMake")!= null) {
				        	 CardStockMake = property2.getProperty("CardStockMake")
				        			.toString();
			    		} else {
			    			CardStockMake = " ";
			    		}
				         }else {
				        	 CardStockMake = " ";
						}
				         if(property2.hasProperty("Address")){
				         if (property2.getProperty("Address")!= null) {
				        	 Address = property2.getProperty("Address")
				        			.toString();
			    		} else {
			    			Address = " ";
			    		}
				         }else {
				        	 Address = " ";
						}
				         if(property2.hasProperty("Phone")){
				         if (property2.getProperty("Phone")!= null) {
				        	 Phone = property2.getProperty("Phone")
				        			.toString();
			    		} else {
			    			Phone = " ";
			    		}
				         }else {
				        	 Phone = " ";
						}
						
						
						// The argument order must match the constructor. Address comes before
						// Phone, and they land in addresss and phones.
						MyYouhuiquan myyouhuiquan = new MyYouhuiquan(
								FullName,CardStockId,CardStockName,StockType,StockClass,LimitDate,StockCate,Unitid,IsHPro,Sumamount,PicUrl,Remark,MapLng,MapLat,CardStockMake,Address,Phone);
						// Appends from the background thread; the adapter reads the list only once
						// onPostExecute has attached it on the UI thread.
						myyouhuilist.add(myyouhuiquan);
					}
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}

			return myyouhuilist;
		}

		@Override
		protected void onPostExecute(ArrayList<MyYouhuiquan> result) {
			super.onPostExecute(result);
			if (dialog != null) {
	            dialog.dismissthedialog();
			}
			// Tests myyouhuilist rather than result; they are the same object because
			// doInBackground returns the field.
			if(myyouhuilist.size()==0){
				Toast.makeText(GuoqiYouhui.this, "无优惠券信息",Toast.LENGTH_SHORT).show();
			}else{
			  myjialistview.setAdapter(adapter);
			}
		}	
		}
	/**
	 * List adapter over myyouhuilist. getItem returns null and getItemId returns 0, so code that
	 * needs a record must read it from the list by position.
	 */
	class MyyouhuiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// When the list is empty it shows a "暂无数据" toast and reports zero rows.
			if(myyouhuilist.size() == 0){
				Toast.makeText(GuoqiYouhui.this, "暂无数据", Toast.LENGTH_SHORT).show();
			}else {
				return myyouhuilist.size();
			}
			return 0;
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
			// Inflates a fresh row on every call, without reusing convertView and with a null
			// parent.
			View view = getLayoutInflater().inflate(R.layout.youhuiquan, null);
			TextView quanname=(TextView) view.findViewById(R.id.quanname);
			TextView quantype=(TextView) view.findViewById(R.id.quantype);
			TextView companyname=(TextView) view.findViewById(R.id.companyname_youhui);
			TextView remark=(TextView) view.findViewById(R.id.remark_youhui);
			ImageView youhuiguoqi=(ImageView) view.findViewById(R.id.youhuiguoqi);
			TextView textView1=(TextView) view.findViewById(R.id.textView1);
			TextView carnumber=(TextView) view.findViewById(R.id.carnumber);
			// The car-number label and value are hidden in this list.
			textView1.setVisibility(View.INVISIBLE);
			carnumber.setVisibility(View.INVISIBLE);
			MyYouhuiquan loaddata = myyouhuilist.get(position);
			String cardStockName = loaddata.cardStockName;
			String remark_content = loaddata.remark;
			String stockType = loaddata.stockType;
			String fullName = loaddata.fullName;
			// "anyType{}" is what an empty SOAP element turns into, so these four fields show
			// blank instead. A value filled with " " for a missing property still shows as a
			// space.
			if(cardStockName.equals("anyType{}")){
				cardStockName="";
			}
			if(remark_content.equals("anyType{}")){
				remark_content="";
			}
			if(stockType.equals("anyType{}")){
				stockType="";
			}
			if(fullName.equals("anyType{}")){
				fullName="";
			}
			 // stockType goes into the quanname view and cardStockName into quantype.
			 quanname.setText(stockType);
			 remark.setText(remark_content);
			 quantype.setText(cardStockName);
			 companyname.setText(fullName);
			return view;
		}

		
	}
	/**
	 * Holds one record's strings in the order the task parses them. Every field is non-null when
	 * built by AppCarCardStock, which substitutes " " for missing values.
	 */
	class MyYouhuiquan implements Serializable{
		private static final long serialVersionUID = 1L;
		String fullName;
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
		public MyYouhuiquan(String fullName, String cardStockId,
				String cardStockName, String stockType, String stockClass,
				String limitDate, String stockCate, String unitid,
				String isHPro, String sumamount, String picUrl, String remark,
				String mapLng, String mapLat, String cardstockmake,
				String address, String phone) {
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
		}
		 
	}
}
