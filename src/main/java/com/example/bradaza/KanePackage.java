/*
 * Shows the combos passed in through the intent as an expandable list, one group per combo, with
 * each combo's items fetched from a SOAP web service. onCreate sorts the combos and then starts
 * one SubComboConn per combo. Each task stores its item list in hashchild under the combo's
 * ComboMID. The first task to finish creates and attaches OpenclassExdaapter, and each later one
 * refreshes it. The adapter reads listcombo for the groups and hashchild for the children, adding
 * one footer row per group that shows the combo's remark.
 */
package com.example.bradaza;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zenvidor.analysis.MyExPanadapter;
import com.zenvidor.model.Combo;
import com.welmerix.dataclass.KanePacka;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 卡内套餐
 */
public class KanePackage extends Activity implements View.OnClickListener {
	private ExpandableListView kanepack_list;
	private ArrayList<Combo> listcombo;
	private OpenclassExdaapter openclassExdaapter;
	/**
	 * Keyed by ComboMID. A combo has no entry until its task finishes, and the adapter counts a
	 * missing entry as zero children.
	 */
	HashMap<String, ArrayList<KanePacka>> hashchild = new HashMap<String, ArrayList<KanePacka>>();
    Handler handler;
    String ComboName;
    TableLayout table;
    TableRow tr;
	TextView tv_theme;
	int width,height;
	ImageView imgv_return;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kane_package);
		findView();

		Intent intent = getIntent();
		// The caller must put a serializable list under "list_combo", because the sort and the
		// loop below use it straight away.
		listcombo = (ArrayList<Combo>) intent.getSerializableExtra("list_combo");
		MyComporator compor = new MyComporator();
		// The list is sorted before any task starts, so group positions stay fixed while results
		// arrive.
		Collections.sort(listcombo, compor);
       
       // Tasks may finish in any order. Each result is stored under its own combo ID, so the order
       // does not matter.
       for (int i = 0; i < listcombo.size(); i++) {
    	   String comboMID = listcombo.get(i).getComboMID();
    	   ArrayList<KanePacka> kanlist = new ArrayList<KanePacka>();
    	   SubComboConn subcomboConn = new SubComboConn(comboMID, kanlist);
    	   subcomboConn.execute("");
       }
	}

	private void findView() {
		kanepack_list = (ExpandableListView) findViewById(R.id.mycomboexpandableListView);
		// Removes the default expand arrow. getGroupView expands every group anyway.
		kanepack_list.setGroupIndicator(null);
		ImageView iv = (ImageView) findViewById(R.id.secondtitle_imgBack);
		iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						KanePackage.this.finish();
					}
				});
		TextView tv = (TextView) findViewById(R.id.secondtitle_tv_theme);
		tv.setText("套餐内容");//设置头部标题
		ImageView mImg = (ImageView) findViewById(R.id.secondtitle_imgNext);
		mImg.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
	
	/**
	 * Orders combos ascending by the first ten characters of getModifyDt1, compared as plain
	 * strings. If either value is null it returns 0. For example, "abcdefghijXYZ" and "abcdefghij"
	 * are both cut to "abcdefghij" and compare equal.
	 */
	class MyComporator implements Comparator<Combo> {

		@Override
		public int compare(Combo lhs, Combo rhs) {
			int i = 0;
			String balanceDt = lhs.getModifyDt1();
			String balanceDt2 = rhs.getModifyDt1();
			if (balanceDt != null && balanceDt2 != null) {
				if (balanceDt.length() > 10) {
					balanceDt = balanceDt.substring(0, 10);
				}
				if (balanceDt2.length() > 10) {
					balanceDt2 = balanceDt2.substring(0, 10);
				}
				Log.e("balanceDt", balanceDt);
				i = balanceDt.compareTo(balanceDt2);
			}
			return i;
		}
	}

	class OpenclassExdaapter extends MyExPanadapter{

		private View inflate;

		@Override
		public int getGroupCount() {
			return listcombo.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			
			// Adds one child after the items for the footer row. For example, three items give
			// four children: positions 0 to 2 are items and position 3 is the footer. A combo
			// whose task has not finished gives 0.
			return hashchild.get(listcombo.get(groupPosition).getComboMID()) == null ? 0 : hashchild.get(listcombo.get(groupPosition).getComboMID()).size()+1;
		}

		@Override
		public KanePacka getChild(int groupPosition, int childPosition) {
		
			return null;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
	
			// Positions below the item count draw an item row, and the single position after them
			// draws the footer.
			if (childPosition < hashchild.get(listcombo.get(groupPosition).getComboMID()).size()) {
				String combomids = listcombo.get(groupPosition).getComboMID();   //获取每个套餐的 套餐卡标识 查找相应的套餐详细内容
				ArrayList<KanePacka> arrayList = hashchild.get(combomids);
				KanePacka child = arrayList.get(childPosition);
				String buyType = child.buyTypes;
				String itemNames = child.itemNames;
				String limitdata = child.stopDts;
				String serviceTimes = child.serviceTimes;

				// An empty or null stop value becomes one space, so the length check and setText
				// below get non-null text.
				if (limitdata == null || "".equals(limitdata) || limitdata.equals("")) 
				{
					limitdata = " ";
				}
				// A new view is inflated on every call, and convertView is not reused.
				inflate = getLayoutInflater().inflate(R.layout.combocild, null);
				TextView itemname = (TextView) inflate.findViewById(R.id.itemname);
				TextView stopdate = (TextView) inflate.findViewById(R.id.stopdate);
				itemname.setText(itemNames);
				// "次数" items show their service count with "次" appended. For example, "5" is shown
				// as "5次".
				if(buyType.equals("次数")){
					stopdate.setText(serviceTimes+"次");
				}else {
					// All other items show the stop value, cut to its first ten characters when it
					// is longer.
					stopdate.setText(limitdata.length() > 10 ? limitdata.substring(0, 10) : limitdata);//判断是多次的则显示多少次，期限的则显示期限	
				}
			}else {
			final	KanePacka child = getChild(groupPosition, childPosition-1);
				inflate = getLayoutInflater().inflate(R.layout.recordnewfootview2, null);
				TextView allmoney = (TextView) inflate.findViewById(R.id.allmoney);
				Button recordpingjia = (Button) inflate.findViewById(R.id.recordpingjia);
				String remark = listcombo.get(groupPosition).getRemark();
				// A missing remark can come through as the literal text "null", which is shown as
				// blank.
				if (remark.equals("null")) {
					remark="";
				}
				allmoney.setText(remark);
				// The button is hidden, so the footer only shows the remark.
				recordpingjia.setVisibility(View.INVISIBLE);
				recordpingjia.setOnClickListener(new View.OnClickListener() { // 点击评价按钮
					public void onClick(View v) {
						Intent intent = new Intent(KanePackage.this, ConsRecordsPinglun.class);
						intent.putExtra("companyid", child.unitid);
						startActivity(intent);
					}
				});
			}
			return inflate;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Expands each group as it is drawn, so all items are always visible.
			kanepack_list.expandGroup(groupPosition);
	View inflate ;
	// The first group uses its own layout, and every other group shares the second one.
	if (groupPosition == 0) {
		inflate	= getLayoutInflater().inflate(R.layout.combo_newgroup2, null);
	}else {
		inflate	= getLayoutInflater().inflate(R.layout.combo_newgroup, null);
	}
		TextView comboname = (TextView) inflate.findViewById(R.id.combogroup);
		TextView companyname = (TextView) inflate.findViewById(R.id.companyname);
		TextView combomoney = (TextView) inflate.findViewById(R.id.combomoney);
		comboname.setText(listcombo.get(groupPosition).getComboName());
		combomoney.setText(listcombo.get(groupPosition).getComboMoney());
		companyname.setText(listcombo.get(groupPosition).getCompanyname());
			return inflate;
		}
	}
	
	/**
	 * Fetches the items of one combo. The list passed in is filled on a background thread and
	 * handed to onPostExecute on the main thread.
	 */
	class SubComboConn extends AsyncTask<String, Void, ArrayList<KanePacka>> {
		private String buyDt,stopDt,serviceTimes;
		String ComboMid;
		private ArrayList<KanePacka> kanlist;
		public SubComboConn(String ComboMid, ArrayList<KanePacka> kanlist) {
			this.ComboMid = ComboMid;
			this.kanlist = kanlist;
		}
	
		@Override
		protected ArrayList<KanePacka> doInBackground(String... params) {
			final String NAMESPACE = "http://soap-service.example/";// 命名控件 前半段网址
			final String METHOD_NAME = "getComboCardByCardMidForAndroid";//方法名
			final String SOAP_ACTION = NAMESPACE + METHOD_NAME;
			SoapObject soapout = new SoapObject(NAMESPACE, METHOD_NAME);
			soapout.addProperty("ComboCardMid", ComboMid);//方法里的参数名
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;//.net开发的
			envelope.setOutputSoapObject(soapout);
			envelope.bodyOut = soapout;
			envelope.dotNet = true;
			new MarshalBase64().register(envelope);
			AndroidHttpTransport httpTranstation = new AndroidHttpTransport("http://app-backend.example:8006/AppService/AppService.asmx");//方法地址
			httpTranstation.debug = true;

			try {
				httpTranstation.call(SOAP_ACTION, envelope);
				if (envelope.getResponse() != null) {
					SoapObject result = (SoapObject) envelope.getResponse();
					// The response is read as nested objects: property 1 of the result, then its
					// property 0, whose children are one item each. Each "anyType{}" check stops
					// at an empty level and leaves the list empty.
					if (!result.getProperty(0).equals("anyType{}")) {   // 判断获取的数据是否为空
						SoapObject	so1 = (SoapObject) result.getProperty(1);
				
						if (!(so1.toString()).equals("anyType{}")) { // 第一次截取到的信息是否为空
							SoapObject so2 = (SoapObject) so1.getProperty(0);
					
							if (!so2.toString().equals("anyType{}")) { // 第二次截取到的信息是否为空
								//将第二次截取到的超级对象以属性的别名拿到子项的值 
								for (int i = 0; i <so2.getPropertyCount(); i++) {		
									SoapObject so3 = (SoapObject) so2.getProperty(i);
									buyDt = stopDt = serviceTimes = "";// 每个项目重新取值，不沿用上一项的
									String itemName = so3.getProperty("ItemName").toString();
									String buyType = so3.getProperty("BuyType").toString();
									String unitid  = so3.getProperty("UnitID").toString();
									// "期限" items take ModifyDt and StopDt when present. Every
									// other buy type takes only ServiceTimes.
									if (buyType.equals("期限")) {
										if (so3.hasAttribute("ModifyDt")) {
											buyDt = so3.getProperty("ModifyDt").toString();
										}
										if (so3.hasProperty("StopDt")) {
											stopDt = so3.getProperty("StopDt").toString();
										} 							
									}else if (so3.hasProperty("ServiceTimes")) {
										serviceTimes = so3.getProperty("ServiceTimes").toString();
									}
									KanePacka kanpacka = new KanePacka(itemName, buyType, buyDt, stopDt,serviceTimes,unitid);
									kanlist.add(kanpacka);
								}
	
							}
						}
					}
				}
			} catch (IOException e) {
				// Network and parse failures are only logged. The list is still returned and
				// stored, including any items added before the failure.
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return kanlist;
		}
		@Override
		protected void onPostExecute(ArrayList<KanePacka> result) {
			super.onPostExecute(result);
			// An empty result is stored too, so that combo shows only its footer row.
			hashchild.put(ComboMid, result);
			// Only the first task to finish attaches the adapter. Later tasks call
			// notifyDataSetChanged so the new counts are redrawn.
			if (openclassExdaapter == null) {
				openclassExdaapter = new OpenclassExdaapter();
				kanepack_list.setAdapter(openclassExdaapter);
			}else {
				openclassExdaapter.notifyDataSetChanged();
			}
		}
	}
	
  @Override
protected void onResume() {
	super.onResume();
	// JPush is told when this activity resumes, and onPause below tells it when the activity
	// pauses.
	JPushInterface.onResume(this);
}
	  @Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

}
