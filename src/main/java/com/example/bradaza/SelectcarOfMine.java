/*
 * Loads the user's cars from the web service and lists them. GetCars shows the shared progress
 * dialog and sends the user id from the touserid preferences to getAppUserCars. It then rebuilds
 * list_car from the JSON reply and notifies CarAdapter. The footer button and a row tap both open
 * Mylovelycar for a result, passing the current count in listsize. A returned result code of 0
 * triggers another load.
 */
package com.example.bradaza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvidor.analysis.ConnectToWebServerservice;
import com.zenvidor.analysis.CustomandCarmessage;
import com.zenvidor.analysis.progressDialogs;
import com.welmerix.myinterface.GetWebserverResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * 我的爱车：用户的车辆列表，点击车辆进入Mylovelycar修改或删除，底部按钮添加车辆；从Mylovelycar返回后重新加载
 */
public class SelectcarOfMine extends Activity {
	private ListView select_listview;
	private ArrayList<CustomandCarmessage> list_car = new ArrayList<CustomandCarmessage>();
	/**
	 * Reads list_car directly, so every change to the list must be followed by
	 * notifyDataSetChanged.
	 */
	private CarAdapter adapter = new CarAdapter();
	private progressDialogs dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selectcar_of_mine);
		findViewById(R.id.iv_orther).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		select_listview = (ListView) findViewById(R.id.select_listview);
		View footview = getLayoutInflater().inflate(R.layout.selectfootview, null);
		// The footer becomes one extra row, placed after the cars.
		select_listview.addFooterView(footview);
		footview.findViewById(R.id.selectaddcar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelectcarOfMine.this, Mylovelycar.class);
				intent.putExtra("isaddcar", true);
				intent.putExtra("listsize", list_car.size());
				startActivityForResult(intent, 0);
			}
		});
		select_listview.setAdapter(adapter);
		select_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row sits at position list_car.size(); with two cars it is at 2. This
				// check keeps a tap on it from reading past the list.
				if (position < list_car.size()) {
					Intent intent = new Intent(SelectcarOfMine.this, Mylovelycar.class);
					intent.putExtra("customandCarmessage", list_car.get(position));
					intent.putExtra("listsize", list_car.size());
					intent.putExtra("isaddcar", false);
					startActivityForResult(intent, 0);
				}
			}
		});
		// Created once here, because GetCars shows it and the reply dismisses it on every reload.
		dialog = new progressDialogs(this, "数据加载中，请稍后...");
		GetCars();
	}

	private void GetCars() {
		dialog.progressbarLogin();
		HashMap<String, String> hashmap = new HashMap<String, String>();
		hashmap.put("AppUnitInfID", getSharedPreferences("touserid", MODE_PRIVATE).getString("userid", ""));
		new ConnectToWebServerservice("getAppUserCars", hashmap, new GetWebserverResult.Getresult() {
			@Override
			public Void getresult(SoapObject result) {
				dialog.dismissthedialog();
				if (result == null) {
					Toast.makeText(SelectcarOfMine.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
					return null;
				}
				// The list is emptied only once a reply arrives, so a failed call keeps the cars
				// already shown.
				list_car.clear();
				// If a JSON entry fails, the cars parsed before it are kept and still shown.
				try {
					JSONArray array = new JSONArray(result.getProperty("string").toString());
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						list_car.add(new CustomandCarmessage(obj.getString("CarInfoID"), obj.getString("CarID"), obj.getString("CarFramNum"),
								obj.getString("MotorNum"), obj.getString("CarBrand"), obj.getString("CarType"), obj.getString("BuyDT"),
								obj.getString("SafeLimitDT"), obj.getString("CurMileage"), obj.getString("CarColor")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
				return null;
			}
		}).execute("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 0 is Activity.RESULT_CANCELED, so leaving Mylovelycar with back also reloads, while
		// RESULT_OK (-1) does not.
		if (resultCode == 0) {
			GetCars();
		}
	}

	class CarAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list_car.size();
		}

		@Override
		public Object getItem(int position) {
			return list_car.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row shows only the value of getCarid.
			View view = getLayoutInflater().inflate(R.layout.select_mycar, null);
			((TextView) view.findViewById(R.id.select_carnum)).setText(list_car.get(position).getCarid());
			return view;
		}
	}
}
