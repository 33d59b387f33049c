/*
 * Shows a paged list of push messages for one phone number, fetched from a SOAP web service and
 * marked read when tapped. onCreate clears the red-dot preferences, shows a progress dialog and
 * starts GetUserPushMessage for page 1. That task builds JupshData rows on a background thread,
 * then appends them to jupshlist, sorts the whole list newest day first and re-attaches
 * Myjupshadapter on the main thread. Tapping a row records its position in listposition, sets its
 * icon to read, tells the server via SetReadUserPushMessage and opens JupushDetail. onResume then
 * refreshes the list once, so the read icon survives rebinding. The footer's nextpage view loads
 * the following page.
 */
package com.example.jpush;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.bradaza.R;
import com.zenvidor.analysis.progressDialogs;
import com.welmerix.dataclass.JupshData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class Jupushmessage extends Activity implements OnClickListener{
	/**
	 * Backing list for the adapter; it only grows, one page at a time, and is re-sorted after
	 * every append, so adapter positions refer to the sorted order.
	 */
	ArrayList<JupshData> jupshlist=new ArrayList<JupshData>();
	/**
	 * Adapter positions tapped in this activity; getView uses them to force the read icon even
	 * when a row's isRead value is not "true". Duplicates can be added and do no harm, since only
	 * contains is checked.
	 */
	ArrayList<Integer> listposition=new ArrayList<Integer>();
	private ListView listViewjupush;
	/**
	 * One-based page index sent as pageIndex; onClick increments it before each further load, so
	 * the first footer tap requests page 2.
	 */
	private int next=1;
	private progressDialogs progressDialogs;
	private Myjupshadapter adapter=new Myjupshadapter();
	/**
	 * Set after a row tap so that the next onResume calls notifyDataSetChanged exactly once, then
	 * reset.
	 */
	private boolean isfirsttime=false;//判断是否要刷新listview
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jupushmessage);
		// 看过消息列表后清除红点
		getSharedPreferences("stateofpoint", MODE_PRIVATE).edit().clear().commit();
		 progressDialogs = new progressDialogs(
					Jupushmessage.this, "数据加载中，请稍后...");
			progressDialogs.progressbarLogin();
			//获取传过来的手机号
			String phonenumber=getIntent().getStringExtra("phonenumber");
			GetUserPushMessage getusermessage=new GetUserPushMessage(next, phonenumber);
			// Calling Findview after execute still works, because onPostExecute is posted to the
			// main thread and so runs only after onCreate returns and listViewjupush is assigned.
			getusermessage.execute("");
			Findview();
	}

	private void Findview() {
		TextView tv_othershop=(TextView) findViewById(R.id.tv_othershop);
		tv_othershop.setText("消息");
		ImageView iv_orther=(ImageView) findViewById(R.id.iv_orther);
		iv_orther.setImageResource(R.drawable.regist_back);
		iv_orther.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView refresh_button=(ImageView) findViewById(R.id.refresh_button);
		refresh_button.setVisibility(View.INVISIBLE);
		//listview初始化
		listViewjupush=(ListView) findViewById(R.id.listViewjupush);
		// The footer sits at position jupshlist.size() in the ListView, which is why the item
		// click handler bails out for positions at or past that size; with 10 rows the footer is
		// position 10.
		View footview=this.getLayoutInflater().inflate(R.layout.morejupshmessage, null);
		TextView nextpage=(TextView) footview.findViewById(R.id.nextpage);
		nextpage.setOnClickListener(this);
		listViewjupush.addFooterView(footview);
		listViewjupush.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				//点击的是底部的“更多”视图，不是消息条目
				if(position>=jupshlist.size()){
					return;
				}
				//点击以后存储点击过的位置
				listposition.add(position);
				//点击过后，图片变色
				ImageView stockpic=(ImageView) arg1.findViewById(R.id.stockpic);
				// The icon changes on the tapped view at once; the position saved above keeps it
				// read when the row is rebound later.
				stockpic.setImageResource(R.drawable.jupshread);
				String pushID = jupshlist.get(position).pushID;
				// Fire-and-forget call; its result is ignored and a failure leaves only the local
				// read marking.
				SetReadUserPushMessage setuserpushmessage=new SetReadUserPushMessage(pushID);
				setuserpushmessage.execute("");
				Intent intent=new Intent(Jupushmessage.this, JupushDetail.class);
				intent.putExtra("pushid", pushID);
				startActivity(intent);
				isfirsttime=true;
			}
		});
	}

	/**
	 * 调用webservice接口，设置用户推送消息为已读
	 */
	class SetReadUserPushMessage extends AsyncTask<String, Void, String>{
           String pushid;
		public SetReadUserPushMessage(String pushID){
			pushid=pushID;
		}
		@Override
		protected String doInBackground(String... params) {
			SoapObject soapObject=new SoapObject("http://app-namespace.example/", "setReadUserPushMessage");
			soapObject.addProperty("PushID", pushid);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// dotNet makes ksoap2 write the parameters in the namespace-qualified form that .NET
			// ASMX services expect.
			envelope.dotNet=true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut=soapObject;
			envelope.dotNet=true;
			//序列化
			MarshalBase64 marshal=new MarshalBase64();
			marshal.register(envelope);
			AndroidHttpTransport transport=new AndroidHttpTransport("http://www.service-host.example:8006/AppService/AppService.asmx");
			try {
				transport.call("http://app-namespace.example/setReadUserPushMessage", envelope);
				if(envelope.getResponse()!=null){
					return null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}
	

	class GetUserPushMessage extends AsyncTask<String, Void, ArrayList<JupshData>>{
        /**
         * Page index copied at construction, so a later change to next does not affect a task
         * already running.
         */
        private int nextpage;
        String phonenumber;
        //声明页面需要的变量
     	private String isRead;
     	private String fullName;
     	private String pushSendTime;
     	private String pushContent;
     	private String content;
     	private String pushID;
		private String cardStockName;
		
		
		public GetUserPushMessage(int next, String phonenumber){
        	   nextpage=next;
        	   this.phonenumber=phonenumber;
           }

		@Override
		protected ArrayList<JupshData> doInBackground(String... params) {
			ArrayList<JupshData> rows=new ArrayList<JupshData>();
			SoapObject soapObject=new SoapObject("http://app-namespace.example/", "getUserPushMessage");
			soapObject.addProperty("Mobile", phonenumber);
			// Pages are fixed at 10 rows; the server decides which rows belong to pageIndex.
			soapObject.addProperty("pageSize", 10);
			soapObject.addProperty("pageIndex", nextpage);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet=true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut=soapObject;
			envelope.dotNet=true;
			//序列化
			MarshalBase64 marshal=new MarshalBase64();
			marshal.register(envelope);
			AndroidHttpTransport transport=new AndroidHttpTransport("http://www.service-host.example:8006/AppService/AppService.asmx");
			try {
				transport.call("http://app-namespace.example/getUserPushMessage", envelope);
				if(envelope.getResponse()!=null){
					SoapObject object=(SoapObject) envelope.getResponse();
					//判断是否有数据
					if(!object.toString().equals("anyType{}")){
						for (int i = 0; i < object.getPropertyCount(); i++) {
							SoapObject soapobj=(SoapObject) object.getProperty(i);
							if(soapobj.hasProperty("IsRead")){
							  isRead = soapobj.getProperty("IsRead").toString();
							}else{
								isRead="";
							}
							if(soapobj.hasProperty("FullName")){
							  fullName = soapobj.getProperty("FullName").toString();
							}else{
								fullName="";
							}
							if(soapobj.hasProperty("PushSendTime")){
							   pushSendTime = soapobj.getProperty("PushSendTime").toString();
							}else{
								pushSendTime="";
							}
							if(soapobj.hasProperty("pushContent")){
							   pushContent = soapobj.getProperty("pushContent").toString();
							}else{
								pushContent="";
							}
							if(soapobj.hasProperty("PushID")){
							  pushID = soapobj.getProperty("PushID").toString();
							}else{
								pushID="";
							}
							//判断推送消息是否是JSON格式的数据
							if(pushContent.indexOf("{")>=0){
							JSONObject jobj=new JSONObject(pushContent);
							//判断是否有CardStockName这个键值对
							if(jobj.has("CardStockName")){
								// Card messages show fixed text instead of their raw JSON.
								content = "您有一张卡券信息";
							}else{
								content=pushContent;
							}
							}else{
								content=pushContent;
							}
							//对传回来的具体时间进行切割取年月日
							String pushSendtime = pushSendTime.length()>=10 ? pushSendTime.substring(0, 10) : pushSendTime;
							JupshData jupshdata=new JupshData(isRead, fullName, pushSendtime, content,pushID);
							rows.add(jupshdata);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Never null: on any failure the list holds whatever rows were built, possibly none,
			// so onPostExecute can addAll safely.
			return rows;
		}

		@Override
		protected void onPostExecute(ArrayList<JupshData> result) {
			super.onPostExecute(result);
			jupshlist.addAll(result);
			//对得到的数据进行排序
			MyComparator  compareator=new MyComparator();
			// Sorting the whole list after each page means older pages and new rows interleave by
			// day, not by load order.
			Collections.sort(jupshlist, compareator);
			progressDialogs.dismissthedialog();
			// Re-attaching the same adapter makes the ListView rebind every row from the newly
			// sorted list.
			listViewjupush.setAdapter(adapter);
		}
	   }
	
	/**
	 * Orders rows by their date strings in reverse, so the newest day comes first: if time1 sorts
	 * before time2, compareTo is negative and the negation puts time1 after time2.
	 * Collections.sort is stable, so rows with the same day keep their relative order.
	 */
	public class MyComparator implements Comparator{
		@Override
		public int compare(Object arg0, Object arg1) {
			JupshData jupsh1 = (JupshData) arg0;
			JupshData jupsh2 = (JupshData) arg1;
			String time1 = jupsh1.pushSendTime;
			String time2 = jupsh2.pushSendTime;
			int flag = time1.compareTo(time2);
			return -flag;
		}
	}
	
	
	/**
	 * Only getCount and getView carry data; getItem always returns null and getItemId always
	 * returns 0.
	 */
	class Myjupshadapter extends BaseAdapter{
		

		@Override
		public int getCount() {
			return jupshlist.size();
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
			View view;
			ViewHole viewhole;
			// A recycled row already carries its ViewHole tag, so the findViewById lookups run
			// only when a new row is inflated.
			if(convertView!=null){
				view=convertView;
				viewhole=(ViewHole) view.getTag();
			}else{
				viewhole=new ViewHole();
				view=getLayoutInflater().inflate(R.layout.jupshmessage, null);
				viewhole.stockpic=(ImageView) view.findViewById(R.id.stockpic);
				viewhole.stockname=(TextView) view.findViewById(R.id.stockname);
				viewhole.pushtime=(TextView) view.findViewById(R.id.pushtime);
				viewhole.stockcontent=(TextView) view.findViewById(R.id.stockcontent);
				view.setTag(viewhole);
			}
			JupshData jupshData = jupshlist.get(position);
            String isReads = jupshData.isRead;
            String companyname = jupshData.fullName;
            String pushSendTime = jupshData.pushSendTime;
            String pushContent = jupshData.pushContent;
			viewhole.stockname.setText(companyname);
			viewhole.pushtime.setText(pushSendTime);
			viewhole.stockcontent.setText(pushContent);
			//判断是否已读
			if(isReads.equals("true")){
				viewhole.stockpic.setImageResource(R.drawable.jupshread);
			}else{
				viewhole.stockpic.setImageResource(R.drawable.jupshunread);
			}
			//对点击过的修改图片
			if(listposition.size()!=0){
				if(listposition.contains(position)){
					viewhole.stockpic.setImageResource(R.drawable.jupshread);
				}
			}
			return view;
		}
		
	}
	
	/**
	 * Holds the four child views of one row so recycled rows skip the lookups.
	 */
	class ViewHole{
		        ImageView stockpic;
				TextView stockname;
				TextView pushtime;
				TextView stockcontent;
	}
	/**
	 * Only the footer's nextpage view is handled; other ids fall through with no effect.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextpage:
			//点击按钮后，页面加一
			next=next+1;
			//获取保存的手机号
			SharedPreferences shared=getSharedPreferences("touserid",MODE_PRIVATE);
	        // Defaults to "" when no number has been saved, and that empty value is sent as
	        // Mobile.
	        String phonenumber=shared.getString("phonenumber", "");
	        // A new dialog is created for each load; onPostExecute dismisses whichever one the
	        // field holds at that moment.
	        progressDialogs=new progressDialogs(Jupushmessage.this, "数据加载中，请稍后...");
	        progressDialogs.progressbarLogin();
	        GetUserPushMessage getusermessage=new GetUserPushMessage(next, phonenumber);
	        getusermessage.execute("");
			break;
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(isfirsttime){
			adapter.notifyDataSetChanged();
			isfirsttime=false;
		}
	}
	
	
}
