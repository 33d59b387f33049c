/*
 * Lets a signed-in user post a request made of a text, up to three photos and a validity period of
 * one to seven days to a SOAP web service. Tapping a photo slot stores that slot in imageviewturn
 * and opens a chooser for the camera (request 0) or the gallery (RESULT). onActivityResult shows
 * the returned bitmap in the slot and starts Setimagechang, which compresses it in the background
 * into pictulist. The commit button reads the chosen period and the text, checks the text and the
 * saved user id, and starts AddAppNeedM, which sends everything with the location read in onCreate
 * and reports the answer.
 */
package com.example.bradaza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvidor.analysis.BitmapChang;
import com.zenvidor.analysis.GridPop;
import com.zenvidor.analysis.progressDialogs;
import com.welmerix.dataclass.MynowPoint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class WaiterToCustomer extends Activity implements OnClickListener {
	/**
	 * Popup holding the list of validity choices; MywaiteraAdapter fills its list from
	 * stringArray.
	 */
	private GridPop gridpop;
	/**
	 * Progress dialog of the current submission; AddAppNeedM.onPostExecute dismisses it through
	 * this field.
	 */
	private progressDialogs dialog;
	private ImageView check_picture1;
	private ImageView check_picture2;
	private ImageView check_picture3;
	@SuppressWarnings("deprecation")
	private ImageView imageviewturn;
	private static final int RESULT = 1;
	private static final int PHOTO_CAPTURE = 17;
	private byte[] mContents;// 照片
	private ListView poplistview;
	/**
	 * Labels for one to seven days, shared by the adapter rows and the item-click handler.
	 */
	private ArrayList<String> stringArray;
	private Button waiteroftime;
	/**
	 * Compressed photos in completion order, one entry per slot: a slot's new picture replaces the
	 * one it held.
	 */
	private ArrayList<byte[]> pictulist = new ArrayList<>();
	private AlertDialog dialogofwash;
	/**
	 * Location taken once in onCreate and sent as Lat and Lng, so later moves are not reflected.
	 */
	private double latitude;
	private double lontitude;
	private String waiter;
	private String userid;
	private EditText needcontent;
	Uri imageUri = Uri.fromFile(new File(Environment
			.getExternalStorageDirectory(), "image.jpg"));

	/** 照片的directory */
	private static String photoPath = "/sdcard/Welmerix/";
	/** 照片的名字 */
	@SuppressWarnings("unused")
	private static String photoName = photoPath + "first.jpg";

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_waiter_to_customer);
		MynowPoint mypoint = MynowPoint.getInstance();
		latitude = mypoint.getLatitude();
		lontitude = mypoint.getLontitude();
		waiter = getIntent().getStringExtra("waiter");
		SharedPreferences preferences = getSharedPreferences("touserid",
				MODE_PRIVATE);
		// Empty when no user id was saved, in which case commit stops with a login prompt.
		userid = preferences.getString("userid", "");
		Findview();

	}

	/**
	 * Hides two layout parts, routes the three slots and the commit text to this activity's
	 * onClick, and ties the period button to the popup.
	 */
	private void Findview() {
		gridpop = new GridPop(this, R.layout.pop_list);
		RelativeLayout iv_orther = (RelativeLayout) findViewById(R.id.iv_orther);
		iv_orther.setVisibility(View.GONE);
		RelativeLayout title_map = (RelativeLayout) findViewById(R.id.title_map);
		title_map.setVisibility(View.GONE);
		TextView waiter_commit = (TextView) findViewById(R.id.waiter_commit);
		waiter_commit.setOnClickListener(this);
		check_picture1 = (ImageView) findViewById(R.id.check_picture1);
		check_picture2 = (ImageView) findViewById(R.id.check_picture2);
		check_picture3 = (ImageView) findViewById(R.id.check_picture3);
		check_picture1.setOnClickListener(this);
		check_picture2.setOnClickListener(this);
		check_picture3.setOnClickListener(this);
		needcontent = (EditText) findViewById(R.id.needcontent);
		waiteroftime = (Button) findViewById(R.id.waiteroftime);
		waiteroftime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A second tap closes the open popup; opening it swaps in the highlighted
				// background, which an item click restores.
				if (gridpop != null) {
					if (gridpop.isShowing()) {
						gridpop.dismiss();
					} else {
						waiteroftime.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.youxiaotime2));
						gridpop.showAsDropDown(v);
					}
				}
			}
		});
		stringArray = new ArrayList<>();
		// Seven labels, so list positions 0 to 6 mean 1 to 7 days.
		for (int i = 1; i <= 7; i++) {
			stringArray.add("有效期" + i + "天");
		}
		poplistview = gridpop.getAllItemGrid();
		MywaiteraAdapter adapter = new MywaiteraAdapter();
		poplistview.setAdapter(adapter);
		poplistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen label becomes the button text, from which commit later pulls the day
				// count.
				waiteroftime.setText(stringArray.get(position));
				gridpop.dismiss();
				waiteroftime.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.youxiaotime1));

			}
		});
	}

	@Override
	public void onClick(View v) {

		// Each slot is remembered before the chooser opens so the picture comes back to that slot.
		switch (v.getId()) {
		case R.id.check_picture1:
			imageviewturn = check_picture1;
			ShowDialog();
			break;
		case R.id.check_picture2:
			imageviewturn = check_picture2;
			ShowDialog();
			break;
		case R.id.check_picture3:
			imageviewturn = check_picture3;
			ShowDialog();
			break;
		case R.id.waiter_commit:
			// The dialog is shown before validation, so each early return below must dismiss it.
			dialog = new progressDialogs(WaiterToCustomer.this, "正在发出需求，请稍后...");
			dialog.progressbarLogin();
			String holdtime = waiteroftime.getText().toString();
			// Each single-digit match overwrites holdtime; for the label with 3 days the loop
			// leaves "3", while a text with no digit is sent unchanged.
			Pattern p = Pattern.compile("[0-9]");
			Matcher m = p.matcher(holdtime);
			while (m.find()) {
				holdtime = m.group(0);
			}
			String needcontents = needcontent.getText().toString();
			if (needcontents.equals("")) {
				Toast.makeText(this, "请输入您的需求", Toast.LENGTH_SHORT).show();
				dialog.dismissthedialog();
				return;
			}
			if (userid.equals("")) {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				dialog.dismissthedialog();
				return;
			}
			// The need type is always sent as an empty string.
			AddAppNeedM needhelp = new AddAppNeedM(holdtime, "", needcontents);
			needhelp.execute("");
			break;

		}

	}

	/**
	 * Each option starts its activity and closes the chooser through dialogofwash, which is set
	 * once the dialog is shown.
	 */
	private void ShowDialog() {

		LayoutInflater inflater = getLayoutInflater();
		View mview = inflater.inflate(R.layout.waiter_photo, null);
		RelativeLayout waiterphoto = (RelativeLayout) mview
				.findViewById(R.id.waiterphoto);
		waiterphoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// Request code 0 selects the camera branch in onActivityResult.
				startActivityForResult(intent, 0);
				dialogofwash.dismiss();
			}
		});

		RelativeLayout waitercamera = (RelativeLayout) mview
				.findViewById(R.id.waitercamera);

		waitercamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// RESULT (1) selects the gallery branch.
				startActivityForResult(intent, RESULT);
				dialogofwash.dismiss();
			}
		});
		AlertDialog dialog = new AlertDialog.Builder(WaiterToCustomer.this)
				.setView(mview).create();
		dialog.show();
		dialogofwash = dialog;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		ContentResolver resolver = getContentResolver();

		// With a null intent nothing happens and no progress dialog is opened.
		if (data != null) {
			final progressDialogs dialog = new progressDialogs(
					WaiterToCustomer.this, "图片压缩中，请稍后...");
			dialog.progressbarLogin();
			if (requestCode == RESULT) {
				try {
					Uri originalUri = data.getData(); // 获得图片的uri

					// The whole image is read into memory before decoding.
					mContents = readStream(resolver.openInputStream(Uri
							.parse(originalUri.toString())));
					Bitmap myBitmap = getPicFromBytes(mContents, null);

					// A null bitmap clears the slot; no compression runs and the dialog is closed.
					imageviewturn.setImageBitmap(myBitmap);
					if (myBitmap != null) {
						Setimagechang setimage = new Setimagechang(myBitmap,
								dialog);
						setimage.execute("");
					} else {
						dialog.dismissthedialog();
					}

				} catch (Exception e) {

					// Failures are only printed, and the dialog is closed so the screen is not
					// left blocked.
					System.out.println(e.getMessage());
					dialog.dismissthedialog();
				}
			} else if (requestCode == 0) {

				// 检测sd是否可用
				String sdStatus = Environment.getExternalStorageState();
				if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
					// 相机回传图片处理
					Bundle bundle = data.getExtras();
					// The camera result carries its bitmap in the "data" extra.
					Bitmap bitmap = (Bitmap) bundle.get("data");
					FileOutputStream b = null;
					File file = new File("/sdcard/myImage/");
					file.mkdirs();// 创建文件夹
					// The 14-digit timestamp name means two captures in the same second write the
					// same file.
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					Date date = new Date();
					String str = format.format(date);
					String fileName = "/sdcard/myImage/" + str + ".jpg";

					try {
						b = new FileOutputStream(fileName);
						// This full-quality JPEG copy is kept on storage only; the upload uses the
						// compressed bytes from Setimagechang.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
					} catch (FileNotFoundException e) {
						e.printStackTrace();

					} finally {
						if (b != null) {
							try {
								b.flush();
								b.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// Inside finally, so the slot is updated and compressed even when the file
						// could not be opened.
						if (data != null) {
							if (imageviewturn != null) {
								Bundle extras = data.getExtras();
								Bitmap cameraBitmap = (Bitmap) extras
										.get("data");
								imageviewturn.setImageBitmap(cameraBitmap);
								Setimagechang setimage = new Setimagechang(
										cameraBitmap, dialog);
								setimage.execute("");
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Null bytes give null; null options mean default decoding, and undecodable bytes also yield
	 * null.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	/**
	 * Only getCount and getView matter to the list; each row is inflated anew, without reusing
	 * convertView.
	 */
	class MywaiteraAdapter extends BaseAdapter {
		@Override
		public int getCount() {

			return stringArray.size();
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

			View inflate = getLayoutInflater().inflate(R.layout.pop_item_list,
					null);
			TextView time_name = (TextView) inflate
					.findViewById(R.id.time_name);

			time_name.setText(stringArray.get(position));

			return inflate;
		}
	}

	/**
	 * Compresses off the UI thread, then stores the bytes in pictulist; the slot keeps showing the
	 * source bitmap.
	 */
	class Setimagechang extends AsyncTask<String, Void, byte[]> {
		Bitmap mbitmap;
		progressDialogs dialog;
		/**
		 * Captured at construction, so a later tap on another slot cannot redirect this result.
		 */
		ImageView slot = imageviewturn;

		public Setimagechang(Bitmap myBitmap, progressDialogs dialog) {
			this.mbitmap = myBitmap;
			this.dialog = dialog;
		}

		@SuppressWarnings("static-access")
		@Override
		protected byte[] doInBackground(String... params) {
			BitmapChang bitmapchange = new BitmapChang();
			return bitmapchange.compressBitmap(mbitmap);
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			dialog.dismissthedialog();
			// getTag returns Object, so remove(Object) matches the earlier array by identity; on a
			// slot's first picture the tag is null and nothing is removed. Replacing slot 2's
			// picture drops its old array and appends the new one at the end.
			pictulist.remove(slot.getTag());
			slot.setTag(result);
			pictulist.add(result);
		}

	}

	class AddAppNeedM extends AsyncTask<String, Void, String> {
		/**
		 * One-byte placeholders are sent for any picture position with no photo.
		 */
		byte[] picone = new byte[] { 1 };
		byte[] pictwo = new byte[] { 1 };
		byte[] picthree = new byte[] { 1 };
		String holdtimes;
		String needtypes;
		String needcontentss;
		private String result;

		public AddAppNeedM(String holdtime, String needtype, String needcontents) {
			this.holdtimes = holdtime;
			this.needtypes = needtype;
			this.needcontentss = needcontents;

		}

		@Override
		protected String doInBackground(String... params) {
			// Positions follow list order, which is completion order, not slot order; with two
			// photos picture3 keeps its placeholder.
			if (pictulist.size() == 3) {
				picone = pictulist.get(0);
				pictwo = pictulist.get(1);
				picthree = pictulist.get(2);
			} else if (pictulist.size() == 2) {
				picone = pictulist.get(0);
				pictwo = pictulist.get(1);
			} else if (pictulist.size() == 1) {
				picone = pictulist.get(0);
			}

			String NAMESPACE = "http://service.example/";
			String METHOD_NAME = "AddAppNeedM";
			SoapObject soapRequest = new SoapObject(NAMESPACE, METHOD_NAME);

			// 设备向服务器传递的参数
			soapRequest.addProperty("AppUnitInfID", userid);
			soapRequest.addProperty("NeedContent", needcontentss);
			soapRequest.addProperty("picture1", picone);
			soapRequest.addProperty("picture2", pictwo);
			soapRequest.addProperty("picture3", picthree);
			soapRequest.addProperty("Lng", String.valueOf(lontitude));
			soapRequest.addProperty("Lat", String.valueOf(latitude));
			soapRequest.addProperty("type", needtypes);
			soapRequest.addProperty("limitdt", holdtimes);
			soapRequest.addProperty("appindex", "");

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// MarshalBase64 lets the byte[] properties be sent as base64; dotNet selects the .NET
			// encoding style.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapRequest);
			envelope.bodyOut = soapRequest;
			envelope.dotNet = true;
			MarshalBase64 mbas = new MarshalBase64();
			mbas.register(envelope);
			String URL = "http://api.example:8006/AppService/AppService.asmx";
			AndroidHttpTransport httpTranstation = new AndroidHttpTransport(URL);
			httpTranstation.debug = true;
			try {
				String SOAP_ACTION = NAMESPACE + METHOD_NAME;
				httpTranstation.call(SOAP_ACTION, envelope);

				if (envelope.getResponse() != null) {
					SoapObject soapObject = (SoapObject) envelope.getResponse();

					// Reads the response property "string"; on an IO or parse error result stays
					// null.
					result = soapObject.getProperty("string").toString();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismissthedialog();
			// Only "True" counts as success; any other non-empty answer shows no message and keeps
			// the input.
			if (result == null || result.equals("")) {
				Toast.makeText(WaiterToCustomer.this, "上传失败", Toast.LENGTH_SHORT)
						.show();
			} else if (result.equals("True")) {
				Toast.makeText(WaiterToCustomer.this, "上传成功", Toast.LENGTH_SHORT)
						.show();
				// Clearing empties the list, but the slots' tags still hold their old arrays, so a
				// later remove on them finds nothing.
				pictulist.clear();
				check_picture1.setImageBitmap(null);
				check_picture2.setImageBitmap(null);
				check_picture3.setImageBitmap(null);
				waiteroftime.setText("");

			}

		}
	}

}
