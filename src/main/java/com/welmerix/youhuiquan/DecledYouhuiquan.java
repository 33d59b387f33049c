/*
 * Lists the coupons held by the phone number saved in the "touserid" preferences. onCreate shows a
 * progress dialog and starts AppCarCardStock. That task calls the AppCarCardStock SOAP operation
 * off the UI thread and turns each returned element into a MyYouhuiquan. Its onPostExecute then
 * replaces the shared list field's contents and notifies MyyouhuiAdapter. Tapping a row opens
 * ShangjiaMessageActivity with that coupon's fields and sets isturnto, so the next onResume runs
 * the query again.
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

public class DecledYouhuiquan extends Activity {
	/**
	 * Backing data for both the adapter and the click handler. Only onPostExecute replaces its
	 * contents, so row positions index straight into it.
	 */
	ArrayList<MyYouhuiquan> list = new ArrayList<>();
	private ImageView iv_orther;
	private progressDialogs dialog;
	private ListView myjialistview;
	private MyyouhuiAdapter adapter;
	/**
	 * Set when a detail screen is launched; onResume uses it to reload once on return, then clears
	 * it. It starts false, so the first onResume does not repeat onCreate's load.
	 */
	private boolean isturnto = false;
	/**
	 * Read once in onCreate, empty if never stored, then reused for every query and passed on to
	 * the detail screen.
	 */
	private String phonenumber;

	protected void onResume() {
		super.onResume();
		if (isturnto) {
			// onCreate always assigns dialog and nothing here clears it, so on return this branch
			// is skipped. The existing dialog is dismissed again by onPostExecute without
			// progressbarLogin being called here.
			if (dialog == null) {
				dialog = new progressDialogs(DecledYouhuiquan.this, "请稍等...");
				dialog.progressbarLogin();
			}
			// 根据服务器查询优惠卷
			AppCarCardStock appcardstock = new AppCarCardStock(phonenumber);
			// An AsyncTask instance can run only once, so a fresh task is built for each query.
			// The string argument is not read by doInBackground.
			appcardstock.execute("");
			isturnto = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features are fixed once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_youhuiquan);
		// Creates the adapter before the task starts, because onPostExecute notifies it.
		Findview();

		// 加载优惠卷
		dialog = new progressDialogs(DecledYouhuiquan.this, "请稍等...");
		dialog.progressbarLogin();

		SharedPreferences user = getSharedPreferences("touserid", MODE_PRIVATE);
		phonenumber = user.getString("phonenumber", "");
		// 根据服务器查询优惠卷
		AppCarCardStock appcardstock = new AppCarCardStock(phonenumber);
		appcardstock.execute("");
	}

	/**
	 * Builds the adapter and wires row clicks. The adapter is attached to the ListView only later,
	 * in onPostExecute, and only when results are non-empty.
	 */
	private void Findview() {
		adapter = new MyyouhuiAdapter();
		adapter.notifyDataSetChanged();
		myjialistview = (ListView) findViewById(R.id.myyouhuilistview);
		myjialistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the clicked row's position, which matches the index in list because
				// getView draws row n from list.get(n).
				MyYouhuiquan myyouhui = list.get(arg2);

				String stockType = myyouhui.stockType;
				String stockClass = myyouhui.stockClass;
				String sumamount = myyouhui.sumamount;
				String remark = myyouhui.remark;
				String picurl = myyouhui.picUrl;
				String limitDate = myyouhui.limitDate;
				String cardStockId = myyouhui.cardStockId;
				String unitid = myyouhui.unitid;
				String fullName = myyouhui.fullName;

				Intent intent = new Intent(DecledYouhuiquan.this,
						ShangjiaMessageActivity.class);
				intent.putExtra("stockType", stockType);
				intent.putExtra("limitDate", limitDate);
				intent.putExtra("remark", remark);
				intent.putExtra("stockClass", stockClass);
				intent.putExtra("picUrl", picurl);
				intent.putExtra("cardStockId", cardStockId);
				intent.putExtra("phonenumber", phonenumber);
				intent.putExtra("unitid", unitid);
				intent.putExtra("sumamount", sumamount);
				// This key is lowercase fullname, unlike the other keys, which match the field
				// names; the receiving screen must read it under this spelling.
				intent.putExtra("fullname",  fullName );
				startActivity(intent);
				// Set after startActivity so that onResume, on return, triggers a fresh query.
				isturnto = true;
			}
		});
	}

	/**
	 * 查找优惠券
	 * 
	 */
	class AppCarCardStock extends AsyncTask<String, Void, ArrayList<MyYouhuiquan>> {
		private String phonenumber;
		/**
		 * Scratch values overwritten for every element in the loop. Each one is assigned before
		 * its MyYouhuiquan is built, so nothing carries over from the previous element.
		 */
		private String fullName;// 发布厂家/商家全称
		private String cardStockId;// 卡券编号
		private String cardStockName;// 卡券名称
		private String stockType;// 卡券类型 折扣券 代金券 抵用券
		private String stockClass;// 卡券类别 0=优惠券；1=服务券 3=打折销售
		private String limitDate;// 使用有效期
		private String stockCate;// 卡券分类
		private String unitid;// 发布源ID 卡券对上当ID
		private String isHPro;// 是否APP推荐
		private String sumamount;// 卡券金额
		private String picUrl;// 卡券介绍图片
		private String remark;// 备注
		private String mapLng;//店铺经纬度
		private String mapLat;//店铺经纬度
		private String cardstockmake;//店铺介绍
		private String address;//店铺地址
		private String phone;//店铺电话
		private String isdelete;//是否删除
		/**
		 * Accumulates parsed coupons. Because a new task is built per query, it starts empty each
		 * time.
		 */
		private ArrayList<MyYouhuiquan> found = new ArrayList<>();

		public AppCarCardStock(String phonenumber) {
			this.phonenumber = phonenumber;
		}

		@Override
		protected ArrayList<MyYouhuiquan> doInBackground(String... arg0) {
			// Namespace and operation name; their concatenation is also the SOAPAction passed to
			// call.
			String url = "http://tempuri.org/";
			String method = "AppCarCardStock";

			SoapObject soap = new SoapObject(url, method);
			soap.addProperty("Mobile", phonenumber);
			// State is sent as the integer 2 with every request.
			soap.addProperty("State", 2);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// dotNet switches ksoap2 to the encoding ASMX services expect. setOutputSoapObject
			// already sets bodyOut, so the later assignments leave the envelope as it is.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soap);
			envelope.bodyOut = soap;
			envelope.dotNet = true;

			// Registers Base64 marshalling so byte arrays in the envelope can be serialized.
			MarshalBase64 marshall = new MarshalBase64();
			marshall.register(envelope);
			AndroidHttpTransport httpTranstation = new AndroidHttpTransport(
					"http://www.service-host.example:8006/AppService/FastConstruct.asmx");
			// debug keeps the raw request and response dumps on the transport object.
			httpTranstation.debug = true;

			try {
				// A blocking network call, which is allowed here because doInBackground runs off
				// the UI thread.
				httpTranstation.call(url + method, envelope);
				if (envelope.getResponse() != null) {
					SoapObject result = (SoapObject) envelope.getResponse();
					// ksoap2 prints an element with no children as anyType{}, so an empty result
					// returns the still-empty list.
					if (result.toString().equals("anyType{}")) {
						return found;
					}
					MyYouhuiquan myyouhuiquan;
					SoapObject confirm;
					// Each child of the result is one coupon element. A child that is not a
					// SoapObject throws ClassCastException, which the catches below do not handle.
					for (int i = 0; i < result.getPropertyCount(); i++) {
						confirm = (SoapObject) result.getProperty(i);

						// Every field follows the same rule: a missing or null property becomes a
						// single space. So no MyYouhuiquan field is ever null, which getView
						// relies on when it calls equals. For example, an element without Remark
						// yields remark " ".
						if (confirm.hasProperty("FullName")) {
							if (confirm.getProperty("FullName") != null) {
								fullName = confirm.getProperty("FullName")
										.toString();
							} else {
								fullName = " ";
							}
						} else {
							fullName = " ";
						}
						
						if (confirm.hasProperty("CardStockId")) {
							if (confirm.getProperty("CardStockId") != null) {
								cardStockId = confirm.getProperty("CardStockId")
										.toString();
							} else {
								cardStockId = " ";
							}
						} else {
							cardStockId = " ";
						}

						if (confirm.hasProperty("CardStockName")) {
							if (confirm.getProperty("CardStockName") != null) {
								cardStockName = confirm
										.getProperty("CardStockName")
										.toString();
							} else {
								cardStockName = " ";
							}
						} else {
							cardStockName = " ";
						}

						if (confirm.hasProperty("StockType")) {
							if (confirm.getProperty("StockType") != null) {
								stockType = confirm.getProperty("StockType")
										.toString();
							} else {
								stockType = " ";
							}
						} else {
							stockType = " ";
						}

						if (confirm.hasProperty("StockClass")) {
							if (confirm.getProperty("StockClass") != null) {
								stockClass = confirm.getProperty("StockClass")
										.toString();
							} else {
								stockClass = " ";
							}
						} else {
							stockClass = " ";
						}

						if (confirm.hasProperty("LimitDate")) {
							if (confirm.getProperty("LimitDate") != null) {
								limitDate = confirm.getProperty("LimitDate")
										.toString();
							} else {
								limitDate = " ";
							}
						} else {
							limitDate = " ";
						}

						if (confirm.hasProperty("StockCate")) {
							if (confirm.getProperty("StockCate") != null) {
								stockCate = confirm.getProperty("StockCate")
										.toString();
							} else {
								stockCate = " ";
							}
						} else {
							stockCate = " ";
						}

						if (confirm.hasProperty("Unitid")) {
							if (confirm.getProperty("Unitid") != null) {
								unitid = confirm.getProperty("Unitid")
										.toString();
							} else {
								unitid = " ";
							}
						} else {
							unitid = " ";
						}

						if (confirm.hasProperty("IsHPro")) {
							if (confirm.getProperty("IsHPro") != null) {
								isHPro = confirm.getProperty("IsHPro")
										.toString();
							} else {
								isHPro = " ";
							}
						} else {
							isHPro = " ";
						}

						if (confirm.hasProperty("Sumamount")) {
							if (confirm.getProperty("Sumamount") != null) {
								sumamount = confirm.getProperty("Sumamount")
										.toString();
							} else {
								sumamount = " ";
							}
						} else {
							sumamount = " ";
						}

						if (confirm.hasProperty("PicUrl")) {
							if (confirm.getProperty("PicUrl") != null) {
								picUrl = confirm.getProperty("PicUrl")
										.toString();
							} else {
								picUrl = " ";
							}
						} else {
							picUrl = " ";
						}

						if (confirm.hasProperty("Remark")) {
							if (confirm.getProperty("Remark") != null) {
								remark = confirm.getProperty("Remark")
										.toString();
							} else {
								remark = " ";
							}
						} else {
							remark = " ";
						}
						
						if (confirm.hasProperty("MapLng")) {
							if (confirm.getProperty("MapLng") != null) {
								mapLng = confirm.getProperty("MapLng")
										.toString();
							} else {
								mapLng = " ";
							}
						} else {
							mapLng = " ";
						}
						
						if (confirm.hasProperty("MapLat")) {
							if (confirm.getProperty("MapLat") != null) {
								mapLat = confirm.getProperty("MapLat")
										.toString();
							} else {
								mapLat = " ";
							}
						} else {
							mapLat = " ";
						}
						
						if (confirm.hasProperty("CardStockMake")) {
							if (confirm.getProperty("CardStockMake") != null) {
								cardstockmake = confirm.getProperty("CardStockMake")
										.toString();
							} else {
								cardstockmake = " ";
							}
						} else {
							cardstockmake = " ";
						}
						
						if (confirm.hasProperty("Address")) {
							if (confirm.getProperty("Address") != null) {
								address = confirm.getProperty("Address")
										.toString();
							} else {
								address = " ";
							}
						} else {
							address = " ";
						}
						
						if (confirm.hasProperty("Phone")) {
							if (confirm.getProperty("Phone") != null) {
								phone = confirm.getProperty("Phone")
										.toString();
							} else {
								phone = " ";
							}
						} else {
							phone = " ";
						}
						
						// The Valid property is stored in isdelete and from there in
						// MyYouhuiquan.deletes.
						if (confirm.hasProperty("Valid")) {
							if (confirm.getProperty("Valid") != null) {
								isdelete = confirm.getProperty("Valid")
										.toString();
							} else {
								isdelete = " ";
							}
						} else {
							isdelete = " ";
						}

						// All eighteen arguments are strings, so their order must match the
						// constructor's parameters exactly; the compiler cannot catch a swap.
						myyouhuiquan = new MyYouhuiquan(fullName
								,cardStockId, cardStockName, stockType,
								stockClass, limitDate, stockCate, unitid,
								isHPro, sumamount, picUrl, remark,mapLng,mapLat,cardstockmake,address,phone,isdelete);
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

		@Override
		protected void onPostExecute(ArrayList<MyYouhuiquan> result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismissthedialog();
			}
			// Clearing before addAll replaces rather than appends, so repeated reloads from
			// onResume do not duplicate rows.
			list.clear();
			list.addAll(result);
			adapter.notifyDataSetChanged();

			// On an empty result the adapter is not attached. On a first load that leaves the
			// ListView with no adapter; on a reload, the notify above has already emptied the old
			// rows.
			if (list.size() == 0) {
				Toast.makeText(DecledYouhuiquan.this, "无优惠券信息",
						Toast.LENGTH_SHORT).show();

			} else {
				myjialistview.setAdapter(adapter);
			}
		}

	}

	// 优惠券对象
	class MyYouhuiquan implements Serializable{
		private static final long serialVersionUID = 1L;
		String fullName;//发布厂家/商家全称
		String cardStockId;//卡券编号
		String cardStockName;//卡券名称
		String stockType;//卡券类型 折扣券 代金券 抵用券
		String stockClass;//卡券类别 0=优惠券；1=服务券 3=打折销售
		String limitDate;//使用有效期
		String stockCate;//卡券分类
		String unitid;//发布源ID 卡券对上当ID
		String isHPro;//是否APP推荐
		String sumamount;//卡券金额
		String picUrl;//卡券介绍图片
		String remark;//备注
		String mapLng;//店铺经纬度
		String mapLat;//店铺经纬度
		String cardstockmake;//店铺介绍
		/**
		 * addresss, phones and deletes receive the constructor's address, phone and isdelete
		 * parameters.
		 */
		String addresss;//店铺地址
		String phones;//店铺电话
		String deletes;//是否删除

		public MyYouhuiquan(String fullName,String cardStockId, String cardStockName,
				String stockType, String stockClass, String limitDate,
				String stockCate, String unitid, String isHPro,
				String sumamount, String picUrl, String remark, String mapLng,
				String mapLat,String cardstockmake,String address,String phone,String isdelete) {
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
			this.deletes = isdelete;
		}
	}

	// 优惠券的适配器
	class MyyouhuiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns list.size(). When the list is empty it also shows a toast, and since the
			// ListView calls getCount whenever it lays out or is notified, the toast can appear
			// more than once.
			int a = 0;
			if (list.size() == 0) {
				Toast.makeText(DecledYouhuiquan.this, "暂无数据",
						Toast.LENGTH_SHORT).show();
			} else {
				a = list.size();
			}
			return a;
		}

		@Override
		public Object getItem(int arg0) {
			// Returns null rather than the coupon; the click handler reads list directly instead.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0; nothing here reads ids.
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {

			// A new row view is inflated on every call; arg1, the recycled view, is not used.
			View v = getLayoutInflater().inflate(R.layout.youhuiquan, null);

			TextView quanname = (TextView) v.findViewById(R.id.quanname); // 优惠劵名称
			TextView quantype = (TextView) v.findViewById(R.id.quantype); // 优惠劵类型
																			// 代金或折扣
			TextView companyname = (TextView) v.findViewById(R.id.companyname_youhui);// 公司名称
			TextView youhui_remark = (TextView) v.findViewById(R.id.remark_youhui); // 备注
			ImageView youhuiguoqi = (ImageView) v.findViewById(R.id.youhuiguoqi);// 优惠卷过期
			TextView textView1 = (TextView) v.findViewById(R.id.textView1);
			TextView carnumbers = (TextView) v.findViewById(R.id.carnumber);

			// These two views are hidden in this list, and the same image is drawn on every row.
			textView1.setVisibility(View.INVISIBLE);
			carnumbers.setVisibility(View.INVISIBLE);
			youhuiguoqi.setImageResource(R.drawable.youhuidelete);

			MyYouhuiquan myyouhui = list.get(arg0);
			
			
			// The local names are crossed: quantype_con holds cardStockName and is shown in
			// quantype, while quanname_con holds stockType and is shown in quanname.
			String quantype_con = myyouhui.cardStockName; // 卡券名称
			String remark_con = myyouhui.remark; // 备注
			String quanname_con = myyouhui.stockType; // 卡券类型
			String companyname_con = myyouhui.fullName;
			// A value whose element was present but empty arrives as anyType{} and is shown blank.
			// A single space from the missing-or-null rule is displayed as it is.
			if (quantype_con.equals("anyType{}")) {
				quantype_con = "";
			}
			if (remark_con.equals("anyType{}")) {
				remark_con = "";
			}

			if (quanname_con.equals("anyType{}")) {
				quanname_con = "";
			}

			if (companyname_con.equals("anyType{}")) {
				companyname_con = "";
			}
			
			quanname.setText(quanname_con);
			youhui_remark.setText(remark_con);
			quantype.setText(quantype_con);
			companyname.setText(companyname_con);
			return v;
		}

	}

}
