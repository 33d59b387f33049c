/*
 * Shows a merchant's combo packages in an expandable list, one group per combo, with the combo's
 * items as children. onCreate shows a progress dialog and runs Myasytasks, which calls the
 * getComboMForAndroid SOAP method for the unitid passed in the intent. Its onPostExecute fills
 * list_combo and then starts one ConmessageMyasytask for each combo. Each of these fetches the
 * combo's items by ComboMid and stores them in hashs under that id. The adapter reads both
 * collections: list_combo gives the groups, and hashs gives each group's children once its task
 * has finished.
 */
package com.example.bradaza;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenvidor.analysis.MyExPanadapter;
import com.zenvidor.analysis.progressDialogs;
import com.zenvidor.model.Combo;
import com.welmerix.dataclass.ComboMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class ComboBuy extends Activity implements View.OnClickListener {
	/**
	 * Both tasks send their SOAP requests to this single endpoint.
	 */
	private static final String serviceURL = "http://app-service.example:8006/AppService/AppService.asmx";
	private ExpandableListView comboexpandableListView;
	private OpenclassExdaapter openclassExdaapter;
	private progressDialogs dialog;
	/**
	 * This maps a combo's combomid to its item list. An entry appears only after that combo's item
	 * task finishes, so the adapter treats a missing entry as zero children.
	 */
	HashMap<String, ArrayList<ComboListMess>> hashs = new HashMap<String, ArrayList<ComboListMess>>();
	String ComboName, ComboMid;
	Handler handler;
	boolean isOne = true;
	private String unitid;
	ArrayList<ComboMessage> list_combo = new ArrayList<ComboMessage>();
	Combo combo;
	int rowTal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.combo_buy);
		// The dialog is shown before the first request and is dismissed in the tasks'
		// onPostExecute methods.
		dialog = new progressDialogs(this, "数据加载中，请稍后...");
		dialog.progressbarLogin();
		findView();
		// unitid must be set before the task starts, because doInBackground reads this field to
		// build its request.
		unitid = getIntent().getStringExtra("unitid");
		Myasytasks myasytask = new Myasytasks();
		myasytask.execute(serviceURL);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.combo_buy, menu);
		return true;
	}

	private void findView() {
		findViewById(R.id.secondtitle_imgNext).setVisibility(View.INVISIBLE);
		comboexpandableListView = (ExpandableListView) findViewById(R.id.comboexpandableListView);
		// A null indicator removes the default expand arrow, and getGroupView keeps every group
		// expanded anyway.
		comboexpandableListView.setGroupIndicator(null);
		openclassExdaapter = new OpenclassExdaapter();
		comboexpandableListView.setAdapter(openclassExdaapter);
		ImageView iv = (ImageView) findViewById(R.id.secondtitle_imgBack);
		// 初始化监听器
		iv.setOnClickListener(new View.OnClickListener() {
			// 单击事件处理
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv = (TextView) findViewById(R.id.secondtitle_tv_theme);
		tv.setText("商家套餐");

	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	// 异步任务获取套餐信息
	class Myasytasks extends AsyncTask<String, Void, List<ComboMessage>> {

		@Override
		protected List<ComboMessage> doInBackground(String... params) {
			// 本任务自己的列表，在onPostExecute中交给适配器
			ArrayList<ComboMessage> combos = new ArrayList<ComboMessage>();
			// The method name and namespace are joined below to form the SOAPAction string passed
			// to call().
			String methodName = "getComboMForAndroid";
			String softwareNameSpace = "http://soap-service.example/";
			SoapObject soapObject = new SoapObject(softwareNameSpace, methodName);
			// 这些建立在已经知道Web服务的命名空间，方法的名称，还有方法参数的名称的基础上
			soapObject.addProperty("UnitID", unitid);
			// 设置需调用WebService接口需要传入的参数，参数名称需要和WebService保持一致
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// 获得一个SoapSerializationEnvelope对象，envelope是用来存放访问WebService的参数的,并可以对传入参数格式化，直接使用SoapSerializationEnvelope.VER11即可，
			// 并设置.net标志
			envelope.dotNet = true;
			// 设置是否调用的是.Net开发的WebService为true
			envelope.setOutputSoapObject(soapObject);
			// 封装需要调用的Web Service信息
			envelope.bodyOut = soapObject;
			envelope.dotNet = true;
			// 用MarshalBase64来转换字节数组，否则在接受数据时会出错
			(new MarshalBase64()).register(envelope);

			AndroidHttpTransport httpTranstation = new AndroidHttpTransport(serviceURL);
			// 创建AndroidHttpTransport请求对象，构造方法的参数就是需调用WebService接口的url
			httpTranstation.debug = true;
			// 必须设置true，才能查看(看dump里面有没有)
			try {
				// This blocking network call is allowed here only because doInBackground runs off
				// the UI thread.
				httpTranstation.call(softwareNameSpace + methodName, envelope);
				// 第一个参数是在调用WebService的某个方法时，将相应方法的命名空间和方法名称拼装在一起并当作字符串传进来
				// 作用相当于从XXX命名空间下找XXX方法
				if (envelope.getResponse()!=null) {
					SoapObject result = (SoapObject) envelope.getResponse();// 获得WebService返回的数据，getResponse()方法返回的就是WebService返回的SoapObject，只不过需要向下转型
					// The service reports an empty result with the literal text anyType{} in the
					// first property, and the code then returns the still-empty list.
					if(result.getProperty(0).equals("anyType{}")){//如果获取不到套餐信息，则返回空列表
						return combos;
					}
					// The combo rows sit two levels down, at property 1 and then property 0. Each
					// level is checked for anyType{} before the code goes deeper.
					SoapObject so1=(SoapObject)result.getProperty(1);
					if(so1.getProperty(0).equals("anyType{}")){//如果获取不到套餐信息，则返回空列表
						return combos;
					}
					SoapObject so2=(SoapObject)so1.getProperty(0);
					if(so2.getProperty(0).equals("anyType{}")){//如果获取不到套餐信息，则返回空列表
						return combos;
					}
						// 遍历套餐信息
						for (int i = 0; i < so2.getPropertyCount(); i++) {
							SoapObject so3 = (SoapObject) so2.getProperty(i);
								// A combo with an empty name comes back as anyType{}, and this is
								// shown as a blank name.
								String comboname = so3.getProperty("ComboName").toString();//套餐名称
								if (comboname.equals("anyType{}")) {
									comboname = "";
								}
								String combocost = so3.getProperty("ComboMoney").toString();//套餐总价
								String combomid = so3.getProperty("ComboMID").toString();//套餐ID
								String operaterdt = so3.getProperty("OperaterDt").toString();//套餐时间
								ComboMessage combomessage = new ComboMessage(comboname, combocost, combomid, operaterdt);
								combos.add(combomessage);
						}
				}
			} catch (Exception e) {
			} catch (Throwable e) {
			}
			// Both catch blocks swallow every error, so a failed or partly parsed response yields
			// whatever rows were added before the failure, possibly none.
			return combos;
		}

		@Override
		protected void onPostExecute(List<ComboMessage> result) {
			super.onPostExecute(result);
			// Clearing and refilling list_combo on the UI thread keeps the adapter's group list
			// consistent with the notify call that follows.
			list_combo.clear();
			list_combo.addAll(result);
			openclassExdaapter.notifyDataSetChanged();
			dialog.dismissthedialog();
			// An empty result, whether from no combos or from a swallowed error, only shows a
			// short 暂无记录 toast.
			if (result.size()==0) {
				Toast.makeText(ComboBuy.this, "暂无记录", Toast.LENGTH_SHORT).show();
			} else {
				isOne = true;
				
			//遍历套餐，通过套餐Id获取其内部项目信息
				for (int i = 0; i < result.size(); i++) {
					ArrayList<ComboListMess> listcomboms = new ArrayList<ComboListMess>();
					String combomids = result.get(i).combomid;
					ConmessageMyasytask combomessage = new ConmessageMyasytask(combomids, listcomboms);
					combomessage.execute("");
				
				}
			}

		}

	}

	// 异步任务，根据套餐Id获取套餐内项目信息
	class ConmessageMyasytask extends AsyncTask<String, Void, ArrayList<ComboListMess>> {
		/**
		 * These are fields, not locals. A row that sets only limitdata or only serviceTimes keeps
		 * the other value from the row parsed before it in the same task.
		 */
		private String combomid, itemName, buyType, limitdata, serviceTimes, limitUnit;
		ArrayList<ComboListMess> listcomboms;
		ComboListMess combo;

		public ConmessageMyasytask(String combomids, ArrayList<ComboListMess> listcomboms) {
			combomid = combomids;
			this.listcomboms = listcomboms;
		}

		@Override
		protected ArrayList<ComboListMess> doInBackground(String... params) {
			String methodName = "getComboSByComboMidForAndroid";
			String softwareNameSpace = "http://soap-service.example/";
			SoapObject soapObject = new SoapObject(softwareNameSpace, methodName);
			soapObject.addProperty("ComboMid", combomid);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut = soapObject;
			envelope.dotNet = true;
			(new MarshalBase64()).register(envelope);
			AndroidHttpTransport httpTranstation = new AndroidHttpTransport(serviceURL);
			httpTranstation.debug = true;
			try {
				httpTranstation.call(softwareNameSpace + methodName, envelope);
				SoapObject result = (SoapObject) envelope.getResponse();// 获得WebService返回的数据，getResponse()方法返回的就是WebService返回的SoapObject，只不过需要向下转型
				// Here emptiness is tested on the whole object's text, not on its first property
				// as Myasytasks does. The nesting is the same: property 1, then property 0.
				if (result != null && !result.toString().equals("anyType{}")) {
					SoapObject so1 = (SoapObject) result.getProperty(1);
					if (!so1.toString().equals("anyType{}")) {
						SoapObject so2 = (SoapObject) so1.getProperty(0);
						if (!so2.toString().equals("anyType{}")) {
							// 遍历套餐项目信息
							for (int i = 0; i < so2.getPropertyCount(); i++) {
								SoapObject so3 = (SoapObject) so2.getProperty(i);
								if (!so3.toString().equals("anyType{}")) {
									if (so3.hasProperty("ItemName")) {
										itemName = so3.getProperty("ItemName").toString();// 项目名称
									} else {
										itemName = "";
									}
									if (so3.hasProperty("BuyType")) {
										buyType = so3.getProperty("BuyType").toString();// 购买类型
									} else {
										buyType = "";
									}
									// Rows bought by 期限 get limitdata as Limits joined with
									// LimitUnit, for example 3 and 月 become 3月. All other rows try
									// to read ServiceTimes instead.
									if (buyType.equals("期限")) {//按期限购买
										String limits = so3.getProperty("Limits").toString();// 期限
										if (so3.hasProperty("LimitUnit")) {// 期限单位
											limitUnit = so3.getProperty("LimitUnit").toString();
										} else {
											limitUnit = "";
										}
										limitdata = limits + limitUnit;
									} else if (so3.hasProperty("ServiceTimes")) {
										serviceTimes = so3.getProperty("ServiceTimes").toString();// 服务次数
									} else {
										serviceTimes = "";
									}

									combo = new ComboListMess(itemName, buyType, limitdata, serviceTimes);
									listcomboms.add(combo);
									
								}

							}

						}
					}
				}
			} catch (IOException e) {// 网络出错
				e.printStackTrace();
				
			} catch (XmlPullParserException e) {// 获取数据解析出错
				e.printStackTrace();
				
			}
			// Only IOException and XmlPullParserException are caught. On those errors the rows
			// added so far are still returned and stored.
			return listcomboms;
		}

		@Override
		protected void onPostExecute(ArrayList<ComboListMess> result) {
			super.onPostExecute(result);
			//装入map集合
			hashs.put(combomid, result);
			// Every item task calls this when it finishes, so the dialog is dismissed as soon as
			// the first one completes.
			dialog.dismiss();
			openclassExdaapter.notifyDataSetChanged();// 通知适配器数据改变
		}
	}

	// 套餐项目信息
	class ComboListMess {
		public ComboListMess(String itemName, String buyType, String limitdata, String serviceTimes) {
			this.itemName = itemName;
			this.buyType = buyType;
			this.limitdata = limitdata;
			this.serviceTimes = serviceTimes;
		}

		String itemName, buyType, limitdata, serviceTimes;
	}

	// 套餐列表适配器类,继承MyExPanadapter
	class OpenclassExdaapter extends MyExPanadapter {
		// 得到子item需要关联的数据
		@Override
		public ComboListMess getChild(int groupPosition, int childPosition) {
			// The group position selects the combo id, and hashs supplies its items. This assumes
			// the combo's item task has already finished.
			String combomids = list_combo.get(groupPosition).combomid;
			ArrayList<ComboListMess> arrayList = hashs.get(combomids);
			return arrayList.get(childPosition);
		}
		

		// 设置子item的组件
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			View inflate;
			// getChildrenCount reports one row more than there are items, so the last child
			// position lands in the else branch and shows the remark layout.
			if (childPosition<hashs.get(list_combo.get(groupPosition).combomid).size()) {
				// 得到每个子item的信息
				ComboListMess child = getChild(groupPosition, childPosition);
				String buyType = child.buyType;
				String itemNames = child.itemName;
				String limitdata = child.limitdata;
				String serviceTimes = child.serviceTimes;

				// A missing or empty limit becomes a single space, so the date TextView never
				// shows null.
				if (limitdata == null || "".equals(limitdata) || limitdata.equals("")) {
					limitdata = " ";
				}
				inflate = getLayoutInflater().inflate(R.layout.combocild, null);// 引入窗口配置文件
				TextView itemname = (TextView) inflate.findViewById(R.id.itemname);
				TextView stopdate = (TextView) inflate.findViewById(R.id.stopdate);
				itemname.setText(itemNames);
				// Count-based items show the number followed by 次. Every other buy type shows
				// limitdata, even when it is blank.
				if (buyType.equals("次数")) {
					stopdate.setText(serviceTimes + "次");
				} else {
					stopdate.setText(limitdata);
				}
			} else {
				// This extra trailing row uses the shuoming layout with its text cleared.
				inflate = getLayoutInflater().inflate(R.layout.shuoming, null);// 引入窗口配置文件
				TextView remarkofremark = (TextView) inflate.findViewById(R.id.remarkofremark);
				remarkofremark.setText("");
			}
			return inflate;

		}

		// 设置子item的个数
		@Override
		public int getChildrenCount(int groupPosition) {
			// For example, a combo with three items reports 4 children: three items plus the
			// remark row. A combo whose task has not finished reports 0.
			return hashs.get(list_combo.get(groupPosition).combomid)==null?0:hashs.get(list_combo.get(groupPosition).combomid).size()+1;
		}

		// 得到总的group的数目
		@Override
		public int getGroupCount() {
			return list_combo.size();
		}


		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View inflate;
			// Expanding the group inside getGroupView forces every group that is drawn to stay
			// open.
			comboexpandableListView.expandGroup(groupPosition);
			// 根据位置选择组布局
			if (groupPosition == 0) {
				inflate = getLayoutInflater().inflate(R.layout.combo_shangjia, null);// 引入窗口配置文件
			} else {
				inflate = getLayoutInflater().inflate(R.layout.combo_shangjia1, null);// 引入窗口配置文件
			}

			String combodate = list_combo.get(groupPosition).operaterdt;
			if (combodate.equals("anyType{}")) {
				combodate = "";
			} else {
				// Only the first ten characters of OperaterDt are kept. A shorter value would
				// throw StringIndexOutOfBoundsException here.
				combodate = combodate.substring(0, 10);
			}
			TextView companyname = (TextView) inflate.findViewById(R.id.companyname);
			TextView combodatelimit = (TextView) inflate.findViewById(R.id.combogroup);
			TextView combomoney = (TextView) inflate.findViewById(R.id.combomoney);
			combodatelimit.setText(combodate);
			// The price is shown as it was received, with 元 appended.
			combomoney.setText(list_combo.get(groupPosition).combomoney + "元");
			companyname.setText(list_combo.get(groupPosition).comboname);
			
			return inflate;

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}

	}

}
