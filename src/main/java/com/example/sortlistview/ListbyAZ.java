/*
 * Loads the brand list from the web service, groups the names under letters and lets the user
 * narrow the list by typing. A section letter comes first from the local Setcardatas list and
 * otherwise from the name's first character. The callback sorts brands and re-runs the filter,
 * which refills shown and refreshes the adapter. A tapped row returns its name and id and closes
 * the screen.
 */
package com.example.sortlistview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bradaza.R;
import com.welmerix.dataclass.Setcardatas;
import com.welmerix.myinterface.GetWebserverResult;
import com.zenvidor.analysis.ConnectToWebServerservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Car brand picker, A to Z: returns resultCode 0 with the brand's name (carname) and id (brandmodelsid).
 */
public class ListbyAZ extends Activity {
	/**
	 * Every loaded brand as {letter, name, BrandModelsID}, sorted by letter once loading ends.
	 */
	private ArrayList<String[]> brands = new ArrayList<String[]>();
	/**
	 * The rows the adapter shows: the brands in the same order, narrowed by the filter text.
	 */
	private ArrayList<String[]> shown = new ArrayList<String[]>();
	private HashMap<String, String> letters = new HashMap<String, String>();
	private BrandAdapter adapter = new BrandAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		Setcardatas setcardatas = new Setcardatas();
		setcardatas.Setcardata();
		String letter = "";
		// list mixes tag entries with names, and each name takes the last tag seen before it. So
		// ["A","Audi","B","BMW"] maps Audi to A and BMW to B, and any name that comes before the
		// first tag gets "".
		for (String name : setcardatas.list) {
			if (setcardatas.listtag.contains(name)) {
				letter = name;
			} else {
				letters.put(name, letter);
			}
		}
		ListView country_lvcountry = (ListView) findViewById(R.id.country_lvcountry);
		country_lvcountry.setAdapter(adapter);
		country_lvcountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("carname", shown.get(position)[1]);
				data.putExtra("brandmodelsid", shown.get(position)[2]);
				setResult(0, data);
				finish();
			}
		});
		((EditText) findViewById(R.id.filter_edit)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		GetBrandList();
	}

	/**
	 * Keeps a brand when its name contains the text or its letter equals the text, ignoring case.
	 * Empty text keeps every brand. Typing "b" keeps names containing "b" plus every brand under
	 * B.
	 */
	private void filter(String text) {
		shown.clear();
		for (String[] brand : brands) {
			if (brand[1].contains(text) || brand[0].equalsIgnoreCase(text)) {
				shown.add(brand);
			}
		}
		adapter.notifyDataSetChanged();
	}

	// 品牌列表：{首字母, 名称, BrandModelsID}
	private void GetBrandList() {
		new ConnectToWebServerservice("getBrandList", new HashMap<String, String>(), new GetWebserverResult.Getresult() {
			@Override
			public Void getresult(SoapObject result) {
				if (result == null) {
					Toast.makeText(ListbyAZ.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
					return null;
				}
				try {
					JSONArray jsonArray = new JSONArray(result.getProperty("string").toString());
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						String name = object.getString("Name");
						// A name missing from the local list falls back to its first character
						// upper-cased, or "#" when that is not A to Z, so "audi" gives A.
						String letter = letters.get(name);
						if (letter == null) {
							char first = name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
							letter = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
						}
						brands.add(new String[] { letter, name, object.getString("BrandModelsID") });
					}
				} catch (JSONException e) {
					// A JSON error stops the loop, and the rows parsed before it stay in brands.
					e.printStackTrace();
				}
				// The sort is stable, so server order holds within a letter, and "#" sorts before
				// "A".
				Collections.sort(brands, new Comparator<String[]>() {
					@Override
					public int compare(String[] a, String[] b) {
						return a[0].compareTo(b[0]);
					}
				});
				// Applies whatever is already typed in the box to the freshly loaded list.
				filter(((EditText) findViewById(R.id.filter_edit)).getText().toString());
				return null;
			}
		}).execute("");
	}

	class BrandAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return shown.size();
		}

		@Override
		public Object getItem(int position) {
			return shown.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item, null);
			}
			String[] brand = shown.get(position);
			TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
			catalog.setText(brand[0]);
			// The letter header shows only on the first row of each group. This depends on shown
			// keeping the sorted order.
			boolean first = position == 0 || !shown.get(position - 1)[0].equals(brand[0]);
			catalog.setVisibility(first ? View.VISIBLE : View.GONE);
			((TextView) convertView.findViewById(R.id.title)).setText(brand[1]);
			return convertView;
		}
	}
}
