/*
 * Shows one consumption record that arrives through the intent, and uploads the user's review of
 * it. onCreate fills the header texts and the list of the record's items, then wires the commit,
 * back and three picture buttons to onClick. A picture button opens the gallery with its slot
 * index as the request code. onActivityResult uses that index to show the chosen image and store
 * its compressed bytes. Commit sends the rating, the text, ids from the touserid preferences and
 * all three pictures to the web service, and closes the page on success.
 */
package com.example.bradaza;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Base64;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerix.dataclass.RecordMessage2;
import com.welmerix.myinterface.GetWebserverResult;
import com.zenvidor.analysis.BitmapChang;
import com.zenvidor.analysis.ConnectToWebServerfast;
import com.zenvidor.analysis.progressDialogs;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class ConsRecordsPinglun extends Activity implements View.OnClickListener {
	private String companyid;
	private String worksmid;
	private RatingBar recordratingBar;
	private EditText recordcompanycontent;
	private progressDialogs dialog;
	/**
	 * Index i of slots, pictures and the request code all refer to the same picture. onClick maps
	 * the buttons to 0, 1 and 2 in this order.
	 */
	private int[] slots = { R.id.get_picture1, R.id.get_picture2, R.id.get_picture3 };
	/**
	 * Each slot starts as a one-byte array, and Commit encodes that array for any slot left
	 * unfilled: Base64 of {1} is AQ==.
	 */
	private byte[][] pictures = { { 1 }, { 1 }, { 1 } };

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cons_records_pinglun);
		Intent intent = getIntent();
		companyid = intent.getStringExtra("companyid");
		worksmid = intent.getStringExtra("worksmid");
		ArrayList<RecordMessage2> arrayList = (ArrayList<RecordMessage2>) intent.getSerializableExtra("arrayList");
		((TextView) findViewById(R.id.timeofrecord)).setText(intent.getStringExtra("recordtime"));
		((TextView) findViewById(R.id.recordallmoney)).setText(intent.getStringExtra("sunmmonry"));
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		// Without the arrayList extra, the list view is simply shown empty.
		if (arrayList != null) {
			for (RecordMessage2 record : arrayList) {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("itemName", record.itemName);
				item.put("itemAmount", record.itemAmount);
				item.put("realNumber", record.realNumber);
				items.add(item);
			}
		}
		ListView recordlistview = (ListView) findViewById(R.id.recordlistview);
		recordlistview.setAdapter(new SimpleAdapter(this, items, R.layout.recordnews,
				new String[] { "itemName", "itemAmount", "realNumber" },
				new int[] { R.id.buytypes, R.id.decideAmount, R.id.sumAmount }));
		recordratingBar = (RatingBar) findViewById(R.id.recordratingBar);
		recordcompanycontent = (EditText) findViewById(R.id.recordcompanycontent);
		findViewById(R.id.recordcompanycommit).setOnClickListener(this);
		findViewById(R.id.recordback).setOnClickListener(this);
		for (int slot : slots) {
			findViewById(slot).setOnClickListener(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns no data, so the slot keeps its previous image and bytes.
		if (data == null || data.getData() == null) {
			return;
		}
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
			// A stream that cannot be decoded leaves the slot unchanged, and any failure is only
			// printed.
			if (bitmap != null) {
				((ImageView) findViewById(slots[requestCode])).setImageBitmap(bitmap);
				pictures[requestCode] = BitmapChang.compressBitmap(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recordback:
			finish();
			break;
		case R.id.get_picture1:
		case R.id.get_picture2:
		case R.id.get_picture3:
			// The button decides the request code: picture1 gives 0, picture2 gives 1, and
			// picture3 gives 2.
			int index = v.getId() == R.id.get_picture1 ? 0 : v.getId() == R.id.get_picture2 ? 1 : 2;
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), index);
			break;
		case R.id.recordcompanycommit:
			String content = recordcompanycontent.getText().toString();
			// Only an empty text is refused; text made of spaces is still sent.
			if (content.equals("")) {
				Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
			} else {
				Commit(content);
			}
			break;
		default:
			break;
		}
	}

	private void Commit(String content) {
		dialog = new progressDialogs(this, "正在上传评论，请稍后...");
		dialog.progressbarLogin();
		SharedPreferences sp = getSharedPreferences("touserid", MODE_PRIVATE);
		HashMap<String, String> hashmap = new HashMap<String, String>();
		hashmap.put("worksmid", worksmid);
		hashmap.put("Type", "1");
		// Preference values that are missing are sent as empty strings.
		hashmap.put("CarId", sp.getString("cardid", ""));
		hashmap.put("Content", content);
		hashmap.put("UnitId", companyid);
		// The rating is wrapped in a small JSON string, so progress 4 gives {"xingji":"4"}.
		hashmap.put("xingji", "{\"xingji\":\"" + recordratingBar.getProgress() + "\"}");
		hashmap.put("UserName", sp.getString("phonenumber", ""));
		hashmap.put("UserID", sp.getString("userid", ""));
		for (int i = 0; i < pictures.length; i++) {
			// Keys picture1 to picture3 carry each slot's bytes as unwrapped Base64.
			hashmap.put("picture" + (i + 1), Base64.encodeToString(pictures[i], Base64.NO_WRAP));
		}
		new ConnectToWebServerfast("SetDataFCarByWorksm", hashmap, new GetWebserverResult.Getresult() {
			@Override
			public Void getresult(SoapObject result) {
				dialog.dismissthedialog();
				// The dialog closes on every reply. A null result means the call failed. Any
				// answer other than "1" leaves the page open with no message.
				if (result == null) {
					Toast.makeText(ConsRecordsPinglun.this, "评论失败", Toast.LENGTH_SHORT).show();
				} else if ("1".equals(result.getProperty("string").toString())) {
					Toast.makeText(ConsRecordsPinglun.this, "评论成功", Toast.LENGTH_SHORT).show();
					finish();
				}
				return null;
			}
		}).execute("");
	}
}
