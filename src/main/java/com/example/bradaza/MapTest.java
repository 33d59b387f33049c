package com.example.bradaza;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.welmerix.dataclass.MynowPoint;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 地图：我附近的商家，点击标记选中商家，详情进入商家页面
 */
public class MapTest extends Activity implements View.OnClickListener {
	private MapView bmapsView;
	private TextView locations;
	private EditText selecttext;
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
		((ImageView) findViewById(R.id.location)).setOnClickListener(this);
		((ImageView) findViewById(R.id.iv_find)).setOnClickListener(this);
		((ImageView) findViewById(R.id.iv_detail)).setOnClickListener(this);
		new GetMapCompany("").execute("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.location:
			selecttext.setText("");
			new GetMapCompany("").execute("");
			break;
		case R.id.iv_find:
			new GetMapCompany(selecttext.getText().toString()).execute("");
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
	class GetMapCompany extends AsyncTask<String, Void, String> {
		private String search;

		public GetMapCompany(String search) {
			this.search = search;
		}

		@Override
		protected String doInBackground(String... str) {
			MynowPoint point = MynowPoint.getInstance();
			SoapObject soapObject = new SoapObject("http://service.example/", "getCompanyInfoByLngLat1");
			soapObject.addProperty("Lat", String.valueOf(point.getLatitude()));
			soapObject.addProperty("Lng", String.valueOf(point.getLontitude()));
			soapObject.addProperty("Range", 50);
			soapObject.addProperty("pageSize", 50);
			soapObject.addProperty("pageIndex", 1);
			soapObject.addProperty("order", "距离");
			soapObject.addProperty("search", search);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut = soapObject;
			new MarshalBase64().register(envelope);
			AndroidHttpTransport transport = new AndroidHttpTransport("http://www.app.example:8006/AppService/AppService.asmx");
			transport.debug = true;
			try {
				transport.call("http://service.example/getCompanyInfoByLngLat1", envelope);
				if (envelope.getResponse() != null) {
					return ((SoapObject) envelope.getResponse()).getProperty("string").toString();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				Toast.makeText(MapTest.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
				return;
			}
			list_map.clear();
			try {
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					list_map.add(new MapInformation(obj.getString("CompanyInformationID"), obj.getString("FullName"), obj.getString("maplng"),
							obj.getString("maplat"), obj.getString("ShortName"), obj.getString("BGImage")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ShowMarkers();
		}
	}
}
