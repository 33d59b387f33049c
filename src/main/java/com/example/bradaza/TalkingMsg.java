/*
 * Runs the chat screen for one conversation: messages are read from a local SQLite table named by
 * the launching intent and shown in a list with one layout for user rows and one for boss rows.
 * New text, or a single camera or gallery picture, is sent to a SOAP service through AddAppNeedM;
 * pictures first pass through Setimagechang, which compresses them off the main thread and puts
 * the bytes in pictulist. When the reply arrives the message is stored locally with a success or
 * failure mark, then query is reloaded and the adapter is notified. A broadcast with action
 * "com.huihui.ruhui" triggers the same reload, and query is the shared list that TalkingAdapter
 * reads directly.
 */
package com.example.bradaza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvidor.analysis.BitmapChang;
import com.zenvidor.analysis.ConnectionUrl;
import com.zenvidor.analysis.progressDialogs;

import cymetia.db.GetTableforTalkhelp;
import cymetia.db.TalkingData;
import cymetia.db.TalkingHelper;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Back, picture and send taps all route through this class's onClick, which tells them apart by
 * view id.
 */
public class TalkingMsg extends Activity implements OnClickListener {
	private Button btn_service_back;
	private TextView titlename, comit_message;
	private EditText content_edittext;
	private ImageView submit_picture;
	private AlertDialog dialogofwash;
	/**
	 * All four are read from intent extras in onCreate; tablename picks the SQLite table, and
	 * needid and companyid are sent with every outgoing message.
	 */
	private String tablename, carid,needid,companyid;// needid是反回的id ,companyid上传需要的数据
	/**
	 * Shared scratch value written by getItemViewType and read back in getView within the same
	 * call chain.
	 */
	private int type;
	/**
	 * The two type constants must stay 0 and 1 because getViewTypeCount returns 2, and ListView
	 * expects view types in the range 0 to count minus one.
	 */
	private static final int TYPE_USER = 0;
	private static final int TYPE_BOSS = 1;
	private TalkingHelper talkhelp;
	private TalkingAdapter adapter;
	/**
	 * Replaced, not edited, on every reload, so each replacement must be followed by
	 * notifyDataSetChanged or the list keeps drawing the old rows.
	 */
	private ArrayList<TalkingData> query;// 数据源
	/**
	 * Cleared before each send, so it holds at most one compressed picture at a time even though
	 * AddAppNeedM can read up to three.
	 */
	private ArrayList<byte[]> pictulist = new ArrayList<byte[]>();// 图片
	/**
	 * Raw gallery image bytes, used only to decode a Bitmap for compression.
	 */
	private byte[] mContents;
	private MyAdapterReceiver myadapterReceive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.service_talking);
		Intent intent = getIntent();
		tablename = intent.getStringExtra("tablename");
		carid = intent.getStringExtra("carid");
		needid=intent.getStringExtra("needid");
		companyid=intent.getStringExtra("companyid");
		// The table is loaded before findView so that query is non-null when the ListView first
		// asks the adapter for its count.
		talkhelp = new TalkingHelper(TalkingMsg.this, tablename);// 链接SQLITE
		query = talkhelp.query();// 数据源
		findView();
	}

	private void findView() {
		// 注册广播接收者
		IntentFilter intentFilter = new IntentFilter();
		// The receiver registered here is unregistered in onDestroy, so the two calls must stay
		// paired.
		intentFilter.addAction("com.huihui.ruhui");
		myadapterReceive = new MyAdapterReceiver();
		registerReceiver(myadapterReceive, intentFilter);

		titlename = (TextView) findViewById(R.id.titlename);
		btn_service_back = (Button) findViewById(R.id.btn_service_back);
		btn_service_back.setOnClickListener(this);
		titlename.setText("正与" + carid + "商家聊天");
		titlename.setTextSize(16);
		comit_message = (TextView) findViewById(R.id.comit_message);
		ListView lv_service_list_view = (ListView)findViewById(R.id.lv_service_list_view);
		adapter = new TalkingAdapter();
		lv_service_list_view.setAdapter(adapter);
		content_edittext = (EditText) findViewById(R.id.content_edittext);
		// Shows the send label when the field has text and the picture button when it is empty;
		// submit_picture is assigned further down, which works because the watcher only fires on
		// later edits.
		content_edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (content_edittext.getText().toString().equals("")) {
					comit_message.setVisibility(View.INVISIBLE);
					submit_picture.setVisibility(View.VISIBLE);
				} else {
					comit_message.setVisibility(View.VISIBLE);
					submit_picture.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		submit_picture = (ImageView) findViewById(R.id.submit_picture);
		submit_picture.setOnClickListener(this);
		comit_message.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myadapterReceive);
		super.onDestroy();
	}

	class MyAdapterReceiver extends BroadcastReceiver {
		// 广播 刷新adapter
		public void onReceive(Context context, Intent intent) {
			// Rebuilds the helper and requeries only when the adapter exists, so a broadcast that
			// arrives before findView finishes does nothing.
			if (intent.getAction().equals("com.huihui.ruhui")
					&& adapter != null) {
				talkhelp = new TalkingHelper(TalkingMsg.this, tablename);// 链接SQLITE
				query = talkhelp.query();// 数据源
				adapter.notifyDataSetChanged();

			}
		}
	}

	/**
	 * Does the same reload as the broadcast receiver, for callers that hold a reference to this
	 * activity.
	 */
	public void refreshadapter() {
		// 刷新adapter
		if (adapter != null) {
			Log.e("adapter", "adapter");
			talkhelp = new TalkingHelper(TalkingMsg.this, tablename);// 链接SQLITE
			query = talkhelp.query();// 数据源
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_service_back:
			finish();
			break;
		case R.id.submit_picture:
			ShowDialog();
			break;
		case R.id.comit_message:
			String content = content_edittext.getText().toString();
			// Empty text is rejected with a toast and nothing is sent.
			if(content.equals("")){
			    Toast.makeText(TalkingMsg.this, "不能发送空消息", Toast.LENGTH_SHORT).show();
			}else{
			   // Clearing the list means a text message goes with placeholder picture slots rather
			   // than a picture sent earlier, and its local picture path is "".
			   pictulist.clear();
			   AddAppNeedM sendmesage = new AddAppNeedM(content,companyid,"");
			   sendmesage.execute("");
			   // Clearing the field after sending fires the TextWatcher, which swaps the send
			   // label back to the picture button.
			   content_edittext.setText("");
			}
			break;
		default:
			break;
		
		}

	}

	/**
	 * Offers camera (request code 0) or gallery (request code 1); onActivityResult branches on
	 * those same codes, and each option closes the chooser after launching.
	 */
	private void ShowDialog() {
		View inflate = getLayoutInflater().inflate(R.layout.waiter_photo, null);
		RelativeLayout waiterphoto = (RelativeLayout) inflate
				.findViewById(R.id.waiterphoto);
		waiterphoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, 0);
				dialogofwash.dismiss();
			}
		});
		RelativeLayout waitercamera = (RelativeLayout) inflate
				.findViewById(R.id.waitercamera);
		waitercamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 1);
				dialogofwash.dismiss();
			}
		});
		dialogofwash = new AlertDialog.Builder(TalkingMsg.this).setView(inflate)
				.create();
		dialogofwash.show();

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		ContentResolver resolver = getContentResolver();

		// A null result, as from a cancelled pick, does nothing; otherwise the progress dialog is
		// dismissed by Setimagechang.onPostExecute on success or by the error branches below.
		if (data != null) {
			final progressDialogs dialog = new progressDialogs(TalkingMsg.this,"请稍后...");
			dialog.progressbarLogin();
			if (requestCode == 1) {// 获取相册
				try {
					// 获得图片的uri

					Uri originalUri = data.getData();

					// 将图片内容解析成字节数组
					GetPicture getpic = new GetPicture();
					// The file path is kept for local display of the sent picture, while the bytes
					// are read through the content resolver and decoded to a Bitmap for
					// compression.
					String getpicpath =getpic.getpicpath(originalUri, TalkingMsg.this);
					mContents =GetPicture
							.readStream(resolver.openInputStream(Uri
									.parse(originalUri.toString())));
					// 将字节数组转换为ImageView可调用的Bitmap对象
					Bitmap myBitmap = GetPicture.getPicFromBytes(mContents, null);
					if (myBitmap != null) {
						Setimagechang setimage = new Setimagechang(myBitmap,
								dialog,getpicpath);
						setimage.execute("");

					} else {
						dialog.dismissthedialog();
						Toast.makeText(TalkingMsg.this, "消息发送失败", Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					System.out.println(e.getMessage());
					dialog.dismissthedialog();
					Toast.makeText(TalkingMsg.this, "消息发送失败", Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == 0) {
				// The camera branch runs only when external storage is mounted; the thumbnail in
				// the "data" extra is written as a quality-100 JPEG under
				// ConnectionUrl.ALBUM_PATH, named with a 14-digit yyyyMMddHHmmss timestamp.
				String sdStatus = Environment.getExternalStorageState();
				if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
					Bundle bundle = data.getExtras();
					Bitmap bitmap = (Bitmap) bundle.get("data");
					FileOutputStream b = null;
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					Date date = new Date();
					String str = sdf.format(date);
					String fileName = ConnectionUrl.ALBUM_PATH + str + ".jpg";
					try {
						b = new FileOutputStream(fileName);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b); // 把数据写入文件
						if (bitmap != null) {

							Setimagechang setimage = new Setimagechang(bitmap,
									dialog,fileName);
							setimage.execute("");

						}

					} catch (FileNotFoundException e) {
						e.printStackTrace();
						dialog.dismissthedialog();
						Toast.makeText(TalkingMsg.this, "消息发送失败", Toast.LENGTH_SHORT).show();
					} finally {
						// The stream is flushed and closed whether or not the write succeeded;
						// close errors are only printed.
						try {
							if (b != null) {
								b.flush();
								b.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				}

			}
		}
	}

	/**
	 * Compresses the picture in the background, then, on the UI thread, puts the single result in
	 * pictulist and starts AddAppNeedM with empty text and the local path.
	 */
	class Setimagechang extends AsyncTask<String, Void, byte[]> {
		Bitmap mbitmap;
		progressDialogs dialog;
		private String picturepath;

		public Setimagechang(Bitmap myBitmap, progressDialogs dialog, String getpicpath) {
			this.mbitmap = myBitmap;
			this.dialog = dialog;
			this.picturepath=getpicpath;
		}

		@Override
		protected byte[] doInBackground(String... params) {
			return BitmapChang.compressBitmap(mbitmap);
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the upload starts, so the upload itself shows no
			// progress indicator.
			dialog.dismissthedialog();
			pictulist.clear();
			pictulist.add(result);
			AddAppNeedM addneed = new AddAppNeedM("",companyid,picturepath);
			addneed.execute("");
			if (mbitmap != null) {
				// Recycled only after compression has returned its bytes, because the upload uses
				// those bytes and not the Bitmap.
				mbitmap.recycle();
			}
			

		}

	}

	/**
	 * Sends one chat message, text or picture, to the SOAP method SendNeedMassage, then records
	 * the outcome in the local table.
	 */
	class AddAppNeedM extends AsyncTask<String, Void, String> {
		// 发表聊天消息
		byte[] picone = {1};
		byte[] pictwo ={1} ;
		byte[] picthree = {1};
		String contentss;

		private String result;
		private String picturepath;
		private String companyid;

		public AddAppNeedM(String needcontents,String unitId, String picturepath) {
			this.contentss = needcontents;
			this.companyid =unitId;
			this.picturepath=picturepath;
		}

		@Override
		protected String doInBackground(String... params) {

			// Slots are filled in order, so with the usual single picture only picture1 carries
			// real data.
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
			SoapObject soapObject = new SoapObject("http://service.example/", "SendNeedMassage");
			soapObject.addProperty("NeedID", needid);
			soapObject.addProperty("UserFrom", "user");
			soapObject.addProperty("picture1", picone);
			soapObject.addProperty("picture2", pictwo);
			soapObject.addProperty("picture3", picthree);
			soapObject.addProperty("unitid", companyid);
			soapObject.addProperty("NeedContent", contentss);
			soapObject.addProperty("appindex", "");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// Treats the target as a .NET service, which changes how ksoap2 serializes the
			// envelope.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut = soapObject;
			envelope.dotNet = true;
			// Registering MarshalBase64 lets the byte[] picture properties be serialized as
			// base64.
			new MarshalBase64().register(envelope);
			AndroidHttpTransport httpTranstation = new AndroidHttpTransport(
					"http://www.service.example:8006/AppService/AppService.asmx");
			httpTranstation.debug = true;
			try {
				httpTranstation.call("http://service.example/SendNeedMassage", envelope);
				if (envelope.getResponse() != null) {
					// Reads the "string" property of the response; on a network or parse error,
					// result stays null.
					result = ((SoapObject) envelope.getResponse()).getProperty(
							"string").toString();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty reply only shows a toast and stores nothing; any other reply stores
			// the message as sent by "user" with a yy-MM-dd HH-mm-ss time.
			if (result == null || "".endsWith(result) || result.equals("")) {
				Toast.makeText(TalkingMsg.this, "上传失败,请检查是否登录或网络是否连接", Toast.LENGTH_SHORT).show();
			} else {
				Date date = new Date(System.currentTimeMillis());
				SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd HH-mm-ss");
				String datetime = df.format(date);
				// Only the exact reply "True" is marked 成功; any other non-empty reply is stored as
				// 失败, which SetUsermsg shows with the failure icon.
				if (result.equals("True")) {
					TalkingData talkingData = new TalkingData(carid, contentss, picturepath, datetime, "user", "成功");
						GetTableforTalkhelp gettable = GetTableforTalkhelp
								.getinstence();
						// The shared GetTableforTalkhelp instance is pointed at this table only on
						// the success path.
						gettable.setTablename(tablename);
						talkhelp = new TalkingHelper(TalkingMsg.this, tablename);
						talkhelp.insert(talkingData);
						query = talkhelp.query();// 数据源
						adapter.notifyDataSetChanged();
				} else {
					TalkingData talkingData = new TalkingData(carid, contentss, picturepath, datetime, "user", "失败");
					talkhelp = new TalkingHelper(TalkingMsg.this, tablename);// 链接SQLITE
					talkhelp.insert(talkingData);
					query = talkhelp.query();// 数据源
					adapter.notifyDataSetChanged();
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Reads query directly, so its count and rows always match the list most recently assigned by
	 * a reload.
	 */
	private class TalkingAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return query.size();
		}

		@Override
		public Object getItem(int position) {

			return query.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			TalkingData talkingData = query.get(position);
			// Only comfrom "boss" gets the boss layout; every other value, including "user", gets
			// the user layout.
			if (talkingData.comfrom.equals("boss")) {
				type = TYPE_BOSS;
			} else {
				type = TYPE_USER;
			}
			return type;
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows are not selectable, but picture and failure icons inside them still take taps
			// through their own listeners.
			return false;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// 获取改对象的信息
			TalkingData talkingData = query.get(position);
			final String picture = talkingData.picture;
			String content = talkingData.content;
			String issend = talkingData.issend;
			// 在qu此对数据进行判断
			type = getItemViewType(position);
			// A new row inflates the layout for its type and keeps its views in a holder set as
			// the tag; because there are two view types, a recycled convertView always has the
			// same type, so its tag matches the holder class cast below.
			if (convertView == null) {
				switch (type) {
				case TYPE_USER:
					ViewHolderRight vhright = new ViewHolderRight();
					convertView = getLayoutInflater().inflate(
							R.layout.view_service_boss_list, null);
					vhright.sendfalsesf = (ImageView) convertView
							.findViewById(R.id.sendfalse);
					vhright.showpicture= (ImageView) convertView.findViewById(R.id.showpicture);
					vhright.tvContent = (TextView) convertView
							.findViewById(R.id.tv_service_content);
					SetUsermsg(vhright, picture, content, issend);
					convertView.setTag(vhright);
					break;

				case TYPE_BOSS:
					ViewHolderLeft vhleft = new ViewHolderLeft();
					convertView = getLayoutInflater().inflate(
							R.layout.view_service_user_list, null);
					vhleft.showpicture= (ImageView) convertView.findViewById(R.id.showpicture);
					vhleft.tvContent = (TextView) convertView
							.findViewById(R.id.tv_service_content);
					SetBossmsg(vhleft, picture, content);
					convertView.setTag(vhleft);

					break;

				default:
					break;
				}
			} else {
				switch (type) {
				case TYPE_USER:

					ViewHolderRight vhright = (ViewHolderRight) convertView
							.getTag();
					SetUsermsg(vhright, picture, content, issend);
					break;
				case TYPE_BOSS:
					ViewHolderLeft vhleft = (ViewHolderLeft) convertView
							.getTag();
					SetBossmsg(vhleft, picture, content);

					break;
				default:
					break;
				}

			}
			return convertView;
		}

		class ViewHolderRight {
			TextView tvContent;
			ImageView showpicture,sendfalsesf;

		}

		class ViewHolderLeft {

			TextView tvContent;
			ImageView showpicture;
		}

		private void SetUsermsg(ViewHolderRight vhright,
				final String picture, String content, String issend) {
			// The failure icon is shown only for rows marked 失败, and tapping it shows a toast.
			if (issend.equals("失败")) {
				vhright.sendfalsesf.setVisibility(View.VISIBLE);
				vhright.sendfalsesf.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 Toast.makeText(TalkingMsg.this, "消息发送失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			vhright.tvContent.setText(content);
				// An empty path hides the image; otherwise the file is decoded only when
				// ExistSDCard returns true, and a tap decodes it again and opens SetBigpic.
				if(!picture.equals("")&&!"".equals(picture)){
					vhright.showpicture.setVisibility(View.VISIBLE);
					GetPictureAndStore getpic = new GetPictureAndStore(picture);
					boolean existSDCard = getpic.ExistSDCard();//判断图片是否存在SD
					if(existSDCard){
						Bitmap bitmap = BitmapFactory.decodeFile(picture);
						 vhright.showpicture.setImageBitmap(bitmap); 
					}
					
				  vhright.showpicture.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 Bitmap bitmap = BitmapFactory.decodeFile(picture);
						 SetBigpic(bitmap);
					}
				});
				}else{
					vhright.showpicture.setVisibility(View.GONE);
				}
			}
		
		/**
		 * Shows the bitmap in a dialog that closes when the image view is tapped.
		 */
		private void SetBigpic(Bitmap bitmap) {
			View view11 = getLayoutInflater().inflate(R.layout.bigpicture, null);
			ImageView imageView1 = (ImageView) view11.findViewById(R.id.imageView1);
			imageView1.setImageBitmap(bitmap);
			final  AlertDialog alertdialog = new AlertDialog.Builder(TalkingMsg.this).setView(view11).create();
			alertdialog.show();
			view11.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertdialog.dismiss();
				}
			});
			
		}
		
		/**
		 * Fills a boss row the same way as a user row, but without the failure icon.
		 */
		private void SetBossmsg(ViewHolderLeft vhleft,final String picture, String content) {
			vhleft.tvContent.setText(content);
			if(!picture.equals("")&&!"".equals(picture)){
				vhleft.showpicture.setVisibility(View.VISIBLE);
				GetPictureAndStore getpic = new GetPictureAndStore(picture);
				boolean existSDCard = getpic.ExistSDCard();//判断图片是否存在SD
				if(existSDCard){
					Bitmap bitmap = BitmapFactory.decodeFile(picture);
					vhleft.showpicture.setImageBitmap(bitmap); 
				}
				vhleft.showpicture.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 Bitmap bitmap = BitmapFactory.decodeFile(picture);
						 SetBigpic(bitmap);
					}
				});
				
			}else{
				vhleft.showpicture.setVisibility(View.GONE);
			}
		}
	}

}
