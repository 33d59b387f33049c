/*
 * Shows merchants near the user's stored position on a map and lets the user open one.
 * GetMapCompany queries the web service, optionally filtered by the search text, then refills
 * list_map and calls ShowMarkers. ShowMarkers redraws one marker for the user and one text marker
 * for each merchant. Tapping a marker records it in selected, and the detail button opens
 * CompanyMessage for it.
 */
package com.example.bradaza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.welmerix.dataclass.MynowPoint;
import com.welmerix.myinterface.GetWebserverResult;
import com.zenvidor.analysis.ConnectToWebServerservice;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * 地图：我附近的商家，点击标记选中商家，详情进入商家页面
 */
public class MapTest extends Activity implements View.OnClickListener {
	private MapView bmapsView;
	private TextView locations;
	private EditText selecttext;
	/**
	 * The merchant whose marker was tapped last. It is reset to null whenever the markers are
	 * redrawn, so it always belongs to the current list.
	 */
	private MapInformation selected;
	private ArrayList<MapInformation> list_map = new ArrayList<MapInformation>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map_test);
		bmapsView = (MapView) findViewById(R.id.bmapsView);
		locations = (TextView) findViewById(R.id.locations);
		selecttext = (EditText) findViewById(R.id.selecttext);
		findViewById(R.id.location).setOnClickListener(this);
		findViewById(R.id.iv_find).setOnClickListener(this);
		findViewById(R.id.iv_detail).setOnClickListener(this);
		GetMapCompany("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.location:
			// The location button clears the search box and reloads without a filter.
			selecttext.setText("");
			GetMapCompany("");
			break;
		case R.id.iv_find:
			GetMapCompany(selecttext.getText().toString());
			break;
		case R.id.iv_detail:
			if (selected == null) {
				Toast.makeText(this, "请先在地图上选择商家", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, CompanyMessage.class);
				intent.putExtra("companyinformationid", selected.companyinformationid);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	private void ShowMarkers() {
		MynowPoint point = MynowPoint.getInstance();
		bmapsView.clearMarkers();
		// Coordinates are given in microdegrees, so latitude 31.2304 becomes 31230400. The int
		// cast drops any remaining fraction.
		bmapsView.setCenter(new GeoPoint((int) (point.getLatitude() * 1E6), (int) (point.getLontitude() * 1E6)));
		TextView me = new TextView(this);
		me.setText("我");
		me.setTextColor(0xffe53935);
		bmapsView.addMarker(new GeoPoint((int) (point.getLatitude() * 1E6), (int) (point.getLontitude() * 1E6)), me);
		for (final MapInformation company : list_map) {
			TextView marker = new TextView(this);
			marker.setText(company.shortname);
			marker.setTextColor(0xff1e88e5);
			marker.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each listener captures its own final company.
					selected = company;
					locations.setText(company.fullname);
				}
			});
			GeoPoint geo = new GeoPoint((int) (Double.valueOf(company.mapLat) * 1E6), (int) (Double.valueOf(company.maplng) * 1E6));
			bmapsView.addMarker(geo, marker);
		}
		selected = null;
		locations.setText(list_map.size() == 0 ? "附近暂无商家" : "附近" + list_map.size() + "家商家");
	}

	// 获得附近商家的位置
	private void GetMapCompany(String search) {
		MynowPoint point = MynowPoint.getInstance();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Lat", String.valueOf(point.getLatitude()));
		map.put("Lng", String.valueOf(point.getLontitude()));
		// Asks for the first page of 50 merchants within range 50, sorted by the order value.
		map.put("Range", "50");
		map.put("pageSize", "50");
		map.put("pageIndex", "1");
		map.put("order", "距离");
		map.put("search", search);
		new ConnectToWebServerservice("getCompanyInfoByLngLat1", map, new GetWebserverResult.Getresult() {
			@Override
			public Void getresult(SoapObject result) {
				if (result == null) {
					// After a failed call, list_map and the markers keep their previous contents.
					Toast.makeText(MapTest.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
					return null;
				}
				list_map.clear();
				// If a JSON entry fails, the merchants parsed before it are kept and still drawn.
				try {
					JSONArray array = new JSONArray(result.getProperty("string").toString());
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						list_map.add(new MapInformation(obj.getString("CompanyInformationID"), obj.getString("FullName"), obj.getString("maplng"),
								obj.getString("maplat"), obj.getString("ShortName"), obj.getString("BGImage")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ShowMarkers();
				return null;
			}
		}).execute("");
	}
}
