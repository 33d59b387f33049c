/*
 * Shows the paged list of comments for one company, whose id arrives as the "companyid" intent
 * extra. GetData sends a page request (10 rows, page number, UnitID) through
 * ConnectToWebServerfast. Its callback parses the returned JSON array into TalkAbout rows, appends
 * them to talklist and closes both loading indicators of the DropRefreshListView. TalkaboutAdapter
 * reads talklist directly, so the list, the adapter and the page counter nextsize are shared by
 * the callback, the list listeners and the adapter. Pull-to-refresh goes back to page 1, and
 * load-more moves nextsize forward.
 */
package com.zenvidor.combomessage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.bradaza.R;
import com.zenvidor.analysis.ConnectToWebServerfast;
import com.zenvidor.analysis.DropRefreshListView;
import com.zenvidor.analysis.UilLoadPicture;
import com.welmerix.dataclass.TalkAbout;
import com.welmerix.myinterface.GetWebserverResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Companytalk extends Activity{
	
	private DropRefreshListView talklistview;
	/**
	 * Rows shown by TalkaboutAdapter; page 1 empties it and every later page appends to it.
	 */
	private ArrayList<TalkAbout> talklist=new ArrayList<TalkAbout>();
	private TalkaboutAdapter talkadapter;
	private String companyid;
	/**
	 * Number of the last page requested; it starts at 1 because onCreate asks for page 1.
	 */
	private int nextsize=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_companytalk);
		companyid=getIntent().getStringExtra("companyid");
		// findView has to run before the first request, since the response callback uses
		// talklistview.
		findView();
		GetData("1");
	}
	
	/**
	 * Asks the server for one page of 10 rows; pageindex is the page number as text, starting at
	 * "1".
	 */
	private void GetData(String pageindex){
		HashMap<String, String> hashmap=new HashMap<String, String>();
		hashmap.put("pageSize","10");
		hashmap.put("pageIndex",pageindex);
		hashmap.put("UnitID",companyid);
		// For page 1 the old rows are dropped and the adapter is told at once, so the list empties
		// before the reply arrives.
		if (pageindex.equals("1")) {
			talklist.clear();
			if (talkadapter!=null) {talkadapter.notifyDataSetChanged();}
		}
		ConnectToWebServerfast connecwebfast=new ConnectToWebServerfast("GetDataFCarNew", hashmap, new GetWebserverResult.Getresult(){
			
			@Override
			public Void getresult(SoapObject result) {
				// A null result or a JSON error adds no rows, but both loading indicators below
				// are still closed so the list does not stay stuck in a loading state. A failed
				// load-more leaves nextsize at the page before it, so that page is asked for again.
				if (result!=null) {
					// The reply's "string" property holds a JSON array with one object per
					// comment.
					String string=result.getProperty("string").toString();
					JSONArray jsonarray;
					try {
						jsonarray = new JSONArray(string);
						// If an object lacks one of these keys, getString throws and the loop
						// stops, but rows already added stay in talklist.
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject obj=jsonarray.getJSONObject(i);
							String username=obj.getString("UserName");
							String createdate=obj.getString("OperData");
							String content=obj.getString("Content");
							String picture=obj.getString("Picture");
							String servicetype=obj.getString("Servicetype");
							String unitID=obj.getString("UnitID");
							TalkAbout talk=new TalkAbout(username, createdate, content, picture, servicetype, unitID);
							talklist.add(talk);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if (nextsize>1) {
					nextsize--;
				}
				talklistview.onRefreshComplete();
				talklistview.onLoadMoreComplete();
				// The first response installs the adapter over talklist; later ones notify it.
				if (talkadapter==null) {
					talkadapter=new TalkaboutAdapter();
					talklistview.setAdapter(talkadapter);
				}else {talkadapter.notifyDataSetChanged();}
				
				return null;
			}
		});
		connecwebfast.execute("");
	}
	
	private void findView(){
		talklistview=(DropRefreshListView)findViewById(R.id.talklistview);
		talklistview.setStateWithShow(2);
		talklistview.setOnRefreshListener(new DropRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Resetting here makes the next load-more ask for page 2.
				nextsize=1;
				GetData("1");
			}
			
			@Override
			public void onLoadMore() {
				// The page number advances before the request is sent. A page that fails is
				// asked for again by the next load-more.
				nextsize++;
				GetData(String.valueOf(nextsize));
			}
		});
		ImageView iv_orther=(ImageView)findViewById(R.id.iv_orther);
		iv_orther.setImageResource(R.drawable.regist_back);
		iv_orther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Companytalk.this.finish();
			}
		});
		ImageView iv_refresh=(ImageView)findViewById(R.id.refresh_button);
		// Loading here comes only from the list's pull and load-more gestures, so the header
		// refresh button is hidden.
		iv_refresh.setVisibility(View.INVISIBLE);
		TextView tv_othershop=(TextView)findViewById(R.id.tv_othershop);
		tv_othershop.setText("商家更多评论内容");
	}
	
	/**
	 * Row source for talklistview that reads talklist by position; getItem returns null and
	 * getItemId returns 0 for every row, so row data must be taken from talklist itself.
	 */
	class TalkaboutAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return talklist.size();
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
			View view=getLayoutInflater().inflate(R.layout.companytalkabout, null);
			TextView talkname=(TextView)view.findViewById(R.id.talkname);
			TextView talkcontent=(TextView)view.findViewById(R.id.talkcontent);
			TextView talkdate=(TextView)view.findViewById(R.id.talkdate);
			TextView servertype=(TextView)view.findViewById(R.id.servertype);
			RelativeLayout pictureshow=(RelativeLayout)view.findViewById(R.id.pictureshow);
			ImageView pictureone=(ImageView)view.findViewById(R.id.pictureone);
			ImageView picturetwo=(ImageView)view.findViewById(R.id.picturetwo);
			ImageView picturethree=(ImageView)view.findViewById(R.id.picturethree);
			if (talklist.size()==0) {
				talkname.setText("暂无数据");
			}else {
				// Shows at most the first four characters of the user name plus "***": "abcdefg"
				// gives "abcd***" and "ab" gives "ab***".
				talkname.setText(talklist.get(position).userName.substring(0, Math.min(4, talklist.get(position).userName.length()))+"***");
				talkcontent.setText(talklist.get(position).content);
				String createdate=talklist.get(position).operData;
				// Values longer than 10 characters are cut just after the first space, which is
				// kept: "aaaaaaaaaa bbbbb" becomes "aaaaaaaaaa ". Shorter values, and values with
				// no space after the first character, are shown unchanged.
				if (createdate!=null&&!createdate.equals("")&&createdate.length()>10) {
					int spot=createdate.indexOf(' ');
					if (spot>0) {
						createdate=createdate.substring(0,spot+1);
					}
				}
				talkdate.setText(createdate);
				servertype.setText(talklist.get(position).servicetype);
				// Picture holds up to three image paths separated by '/'
				String picturepath=talklist.get(position).picture;
				if (picturepath.equals("")) {
					pictureshow.setVisibility(View.GONE);
				}else {
					// Splitting on '/': "a/b/c" loads a, b and c into the three image views, "a/b"
					// loads a and b, and a path with no '/' after its first character goes whole
					// to pictureone. In "a/b/c/d" the third view gets "c/d".
					int spot=picturepath.indexOf('/');
					if (spot>0) {
						String imageone=picturepath.substring(0, spot);
						if (imageone.length()>6) {
							UilLoadPicture logapic=new UilLoadPicture();
							logapic.loadPicture(0, "http://www.images.example:81/"+imageone, pictureone);
						}
						picturepath=picturepath.substring(spot+1);
						spot=picturepath.indexOf('/');
						if (spot>0) {
							imagetwo=picturepath.substring(0, spot);
							UilLoadPicture logapic=new UilLoadPicture();
							logapic.loadPicture(0, "http://www.images.example:81/"+imagetwo, picturetwo);
							String imagethree=picturepath.substring(spot+1);
							// A third part of at most 6 characters is not loaded.
							if (imagethree.length()>6) {
								logapic.loadPicture(0, "http://www.images.example:81/"+imagethree, picturethree);
							}
						}else {
							// With only two parts, the second is loaded only when it is longer
							// than 6 characters.
							if (picturepath.length()>6) {
								imagetwo="http://www.images.example:81/"+picturepath;
								UilLoadPicture logapic=new UilLoadPicture();
								logapic.loadPicture(0, imagetwo, picturetwo);
							}
						}
						UilLoadPicture logapic=new UilLoadPicture();
						logapic.loadPicture(0, "http://www.images.example:81/"+imageone, pictureone);
					}else {
						UilLoadPicture logapic=new UilLoadPicture();
						logapic.loadPicture(0, "http://www.images.example:81/"+picturepath, pictureone);
					}
				}
			}
			return view;
		}
		
		private String imagetwo;
		
	}
}
