/*
 * Lets a logged-in user post a service need and follow company replies, on two pages held in a
 * ViewFlipper: a form at index 0 and a conversation list at index 1. onCreate reads the saved user
 * id and the current location, wires the views, loads stored conversations on a background task
 * and registers a receiver for incoming chat. A photo slot click records the slot in imageviewturn
 * and opens the camera or gallery. onActivityResult decodes the returned image, and Setimagechang
 * compresses it into pictulist, which AddAppNeedM later sends by SOAP. Each incoming chat message
 * is fetched, saved locally and shown by rebuilding the list adapter.
 */
package com.example.bradaza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zenvidor.analysis.BitmapChang;
import com.zenvidor.analysis.ConnectToWebServerservice;
import com.zenvidor.analysis.ConnectionUrl;
import com.zenvidor.analysis.GridPop;
import com.zenvidor.analysis.MyImageView;
import com.zenvidor.analysis.progressDialogs;
import com.welmerix.dataclass.MynowPoint;
import com.welmerix.myinterface.GetWebserverResult;

import cymetia.db.CompanyData;
import cymetia.db.CompanyManager;
import cymetia.db.GetTableforTalkhelp;
import cymetia.db.TalkingData;
import cymetia.db.TalkingHelper;
import cymetia.db.UserNameManager;
import cymetia.db.UserNametoData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class HomeTheseond extends Activity implements OnClickListener {

	/**
	 * Holds the two pages; showNext toggles between them because exactly two children are added in
	 * onCreate.
	 */
	private ViewFlipper vfFling;

	private String cardid;

	/**
	 * Popup that lists the validity choices; it is anchored under waiteroftime when shown.
	 */
	private GridPop gridpop;

	/**
	 * The photo slot that the next camera or gallery result is written into; it must be set before
	 * ShowDialog starts an activity for a result.
	 */
	private MyImageView imageviewturn;

	private View activity_waiter;

	private View weizhangfootview;

	private ListView homecompanyanswer;

	private Button waiteroftime;

	private ListView poplistview;

	private ArrayList<String> stringArray;

	/**
	 * Raw bytes of the last image read from the gallery, kept before decoding.
	 */
	private byte[] mContents;

	private MyImageView check_picture1;

	private MyImageView check_picture2;

	private MyImageView check_picture3;

	private AlertDialog dialogofwash;

	private progressDialogs dialog;

	private TextView waiter_commit;

	private RelativeLayout waiterofbanpen;

	private RelativeLayout waiterofzhuanghuang;

	private RelativeLayout waiterofpeijian;

	private RelativeLayout waiterofkuaixiu;

	private TextView title_shangjia;

	private TextView title_xuqiu;

	private ImageView bgbanpen;

	private ImageView bgzhuanghuang;

	private ImageView bgpeijian;

	private ImageView bgkuaixiu;

	private TextView tebanpen;

	private TextView tezhuanghuang;

	private TextView tepeijian;

	private TextView tekuaixiu;

	/**
	 * Compressed photo bytes, at most one entry per slot, because each slot's tag holds the array
	 * it contributed and Setimagechang removes that same array before adding a new one.
	 */
	private ArrayList<byte[]> pictulist = new ArrayList<byte[]>();

	private TextView needcontent;

	/**
	 * True while the first title tab is highlighted; the two title handlers act only when the
	 * state differs, so repeated clicks on the active tab never flip the page.
	 */
	private boolean isselect = true;

	/**
	 * Local guess of whether the parent shows its menu; it is overwritten by the parent's setMenu
	 * answer whenever that answer is non-empty.
	 */
	private boolean isshowmenu = true;

	private String waiter;

	/**
	 * The four category flags below are set by onClick so that at most one is true; all start
	 * false, so a need sent without choosing a category carries an empty type.
	 */
	private boolean isbanpen = false;

	private boolean iszhuanghaugn = false;

	private boolean ispeijian = false;

	private boolean iskuaixiu = false;

	/**
	 * Conversation rows shown by NeedAdapter; filled by GetSqlNeedHelp and replaced when a new
	 * chat message arrives.
	 */
	private ArrayList<CompanyData> needlist = new ArrayList<CompanyData>();

	/**
	 * The 26 lowercase letters that userName draws from.
	 */
	private String[] useren = new String[] { "a", "b", "c", "d", "e", "f",
			"g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s",
			"t", "u", "v", "w", "x", "y", "z" };

	/**
	 * Empty when no user id was saved, in which case submitting a need is refused.
	 */
	private String userid;

	private TalkBroadcastRecieve talkbroadcast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_waiter);
		vfFling = (ViewFlipper) findViewById(R.id.viewFlipper1);
		activity_waiter = View.inflate(this, R.layout.activity_waiter_to_customer ,
				null);
		weizhangfootview = View.inflate(this, R.layout.home_companyanswer,
				null);
		vfFling.addView(activity_waiter, 0);
		vfFling.addView(weizhangfootview, 1);
		// User id and card id come from the "touserid" preferences; both default to an empty
		// string.
		SharedPreferences spsp = getSharedPreferences("touserid",
				Context.MODE_PRIVATE);
		userid = spsp.getString("userid", "");
		cardid = spsp.getString("cardid", "");
		userid = spsp.getString("userid", "");
		MynowPoint mypoint = MynowPoint.getInstance();
		// Location is read once here, so a need sent later carries the position from when this
		// activity was created.
		latitude = mypoint.getLatitude();
		lontitude = mypoint.getLontitude();
		waiter = getIntent().getStringExtra("waiter");
		Findview();
		// Started after Findview because its onPostExecute sets an adapter on homecompanyanswer,
		// which Findview assigns.
		GetSqlNeedHelp getsqlneed = new GetSqlNeedHelp();
		getsqlneed.execute("");
		ReceiveFromBoss();

	}

	/**
	 * Registers TalkBroadcastRecieve for the "com.boss.talk" action; onDestroy unregisters it.
	 */
	private void ReceiveFromBoss() {
		IntentFilter intenttalkfilter = new IntentFilter();
		intenttalkfilter.addAction("com.boss.talk");
		talkbroadcast = new TalkBroadcastRecieve();
		registerReceiver(talkbroadcast, intenttalkfilter);
	}

	/**
	 * Builds a five-letter name by prepending a random letter five times, each from a new Random;
	 * for example, picks c, a, t give "tac", with 26^5 possible results.
	 */
	public String userName() {
		String everyname = "";
		for (int i = 0; i < 5; i++) {
			Random random = new Random();
			int randomuser = random.nextInt(useren.length);
			everyname = useren[randomuser] + everyname;
		}
		return everyname;
	}

	/**
	 * Finds and wires every view on both pages, sets the initial tab colours, and builds the
	 * validity popup with its seven choices.
	 */
	private void Findview() {
		vipred_point =(ImageView) findViewById(R.id.vipred_point);
		waiterofbanpen = (RelativeLayout) findViewById(R.id.waiterofbanpen);
		waiterofzhuanghuang = (RelativeLayout) findViewById(R.id.waiterofzhuanghuang);
		waiterofpeijian = (RelativeLayout) findViewById(R.id.waiterofpeijian);
		waiterofkuaixiu = (RelativeLayout) findViewById(R.id.waiterofkuaixiu);
		waiterofbanpen.setOnClickListener(this);
		waiterofzhuanghuang.setOnClickListener(this);
		waiterofpeijian.setOnClickListener(this);
		waiterofkuaixiu.setOnClickListener(this);
		bgbanpen = (ImageView) findViewById(R.id.bgbanpen);
		bgzhuanghuang = (ImageView) findViewById(R.id.bgzhuanghuang);
		bgpeijian = (ImageView) findViewById(R.id.bgpeijian);
		bgkuaixiu = (ImageView) findViewById(R.id.bgkuaixiu);
		tebanpen = (TextView) findViewById(R.id.tebanpen);
		tezhuanghuang = (TextView) findViewById(R.id.tezhuanghuang);
		tepeijian = (TextView) findViewById(R.id.tepeijian);
		tekuaixiu = (TextView) findViewById(R.id.tekuaixiu);

		NeedAdapter needadapter = new NeedAdapter();
		homecompanyanswer = (ListView) findViewById(R.id.homecompanyanswer);
		homecompanyanswer.setAdapter(needadapter);
		homecompanyanswer
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// A tapped row is stored again with hasnewmsg "false" and its dot is
						// hidden; the needlist entry itself keeps its old flag until the list is
						// reloaded.
						String hasnewmsg = "false";
						String unitid = needlist.get(position).unitid;
						String needid = needlist.get(position).needid;
						String content = needlist.get(position).content;
						String date = needlist.get(position).date;
						String haspic = needlist.get(position).haspic;
						String username = needlist.get(position).companyname;
						CompanyData needhelp = new CompanyData(unitid, content,
								date, haspic, hasnewmsg, username, needid);
						CompanyManager.getInstance(HomeTheseond.this).insert(
								needhelp);
						view.findViewById(R.id.hasnewmsg).setVisibility(
								View.INVISIBLE);
						// The local chat table for this company is the name UserNameManager maps
						// to its unitid; it is set on the shared GetTableforTalkhelp and passed to
						// TalkingMsg.
						String tablename = UserNameManager.getInstance(
								HomeTheseond.this).getUserName(unitid);
						GetTableforTalkhelp gettable = GetTableforTalkhelp
								.getinstence();
						gettable.setTablename(tablename);
						Intent intent = new Intent(HomeTheseond.this,
								TalkingMsg.class);
						intent.putExtra("tablename", tablename);
						intent.putExtra("carid", username);
						intent.putExtra("needid", needid);
						intent.putExtra("companyid", unitid);
						startActivity(intent);
					}
				});

		homecompanyanswer
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Asks for confirmation before deleting this company's chat records;
						// cancelling does nothing.
						AlertDialog dialog = new AlertDialog.Builder(
								HomeTheseond.this)
								.setTitle("删除该商家的聊天记录?")
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										})
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Opens the company's chat table by its mapped name
												// and calls cancle with a TalkingData carrying only
												// the company name; needlist and the list view are
												// left as they are.
												CompanyData company = needlist.get(position);
												new TalkingHelper(HomeTheseond.this, UserNameManager.getInstance(HomeTheseond.this)
														.getUserName(company.unitid)).cancle(new TalkingData(company.companyname, "", "", "", "", ""));
											}
										}).create();
						dialog.show();
						return true;
					}
				});

		title_shangjia = (TextView) findViewById(R.id.title_shangjia);
		title_shangjia.setOnClickListener(this);
		title_xuqiu = (TextView) findViewById(R.id.title_xuqiu);
		RelativeLayout title_map = (RelativeLayout) findViewById(R.id.title_map);
		title_xuqiu.setOnClickListener(this);
		title_map.setVisibility(View.INVISIBLE);
		title_shangjia.setBackgroundResource(R.drawable.top_left1);
		title_shangjia.setTextColor(android.graphics.Color.WHITE);
		title_xuqiu.setTextColor(getResources().getColor(R.color.greeofapp));
		title_xuqiu.setBackgroundResource(R.drawable.top_right2);
		RelativeLayout iv_orther = (RelativeLayout) findViewById(R.id.iv_orther);
		iv_orther.setOnClickListener(new OnClickListener() {
			private Bundle data;

			@Override
			public void onClick(View v) {
				// Assumes the parent activity is a MainTabActivity; otherwise the cast throws.
				MainTabActivity parent = (MainTabActivity) getParent();
				Message message = new Message();
				data = new Bundle();
				String setMenu = parent.setMenu();
				// A "content" answer means the content is showing, so "menu" is sent next; any
				// other non-empty answer means "content" is sent. An empty answer keeps the local
				// flag.
				if (!setMenu.equals("")) {
					if (setMenu.equals("content")) {
						isshowmenu = true;
					} else {
						isshowmenu = false;
					}
				}
				if (isshowmenu) {
					data.putString("show", "menu");
					isshowmenu = false;

				} else {
					data.putString("show", "content");
					isshowmenu = true;

				}
				message.setData(data);
				// The parent's handler receives a Bundle whose "show" key holds "menu" or
				// "content".
				parent.searchHandler.sendMessage(message);
			}

		});
		gridpop = new GridPop(this, R.layout.pop_list);
		waiter_commit = (TextView) findViewById(R.id.waiter_commit);
		waiter_commit.setOnClickListener(this);
		check_picture1 = (MyImageView) findViewById(R.id.check_picture1);
		check_picture2 = (MyImageView) findViewById(R.id.check_picture2);
		check_picture3 = (MyImageView) findViewById(R.id.check_picture3);
		check_picture1.setOnClickListener(this);
		check_picture2.setOnClickListener(this);
		check_picture3.setOnClickListener(this);

		needcontent = (EditText) findViewById(R.id.needcontent);

		waiteroftime = (Button) findViewById(R.id.waiteroftime);
		// Toggles the validity popup, switching the button to its pressed drawable only when
		// opening it.
		waiteroftime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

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
		stringArray = new ArrayList<String>();
		// Seven choices, one for each of 1 to 7 days, shown by MywaiteraAdapter in the popup.
		for (int i = 1; i <= 7; i++) {
			stringArray.add("有效期" + i + "天");
		}
		poplistview = gridpop.getAllItemGrid();
		MywaiteraAdapter adapter = new MywaiteraAdapter();
		poplistview.setAdapter(adapter);
		poplistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen label becomes the button text, which the submit handler later parses
				// for its day count.
				waiteroftime.setText(stringArray.get(position));
				gridpop.dismiss();
				waiteroftime.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.youxiaotime1));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.waiterofbanpen:
			// Each category case sets its own flag and clears the other three, then SetBackColor
			// redraws all four tiles.
			isbanpen = true;
			iszhuanghaugn = false;
			ispeijian = false;
			iskuaixiu = false;
			SetBackColor();
			break;
		case R.id.waiterofzhuanghuang:
			isbanpen = false;
			iszhuanghaugn = true;
			ispeijian = false;
			iskuaixiu = false;
			SetBackColor();
			break;
		case R.id.waiterofpeijian:
			isbanpen = false;
			iszhuanghaugn = false;
			ispeijian = true;
			iskuaixiu = false;
			SetBackColor();
			break;
		case R.id.waiterofkuaixiu:
			isbanpen = false;
			iszhuanghaugn = false;
			ispeijian = false;
			iskuaixiu = true;
			SetBackColor();
			break;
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
			String needtype = "";
			// The progress dialog is stored in the field so AddAppNeedM can dismiss it; each early
			// return below dismisses it first.
			dialog = new progressDialogs(this, "正在发出需求，请稍后...");
			dialog.progressbarLogin();
			String holdtime = waiteroftime.getText().toString();
			// Keeps the last single digit found in the button text; with labels of 1 to 7 days,
			// "有效期3天" gives "3". If no digit is present, the whole text is sent.
			Pattern p = Pattern.compile("[0-9]"); // 按指定模式在字符串查找
			Matcher m = p.matcher(holdtime); // 获取 matcher 对象
			while (m.find()) { // 如果匹配成功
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
			// At most one flag is true, so these checks pick a single type label, or leave it
			// empty.
			if (isbanpen) {
				needtype = "机修";
			}
			if (iszhuanghaugn) {
				needtype = "装潢";
			}
			if (ispeijian) {
				needtype = "改装";
			}
			if (iskuaixiu) {
				needtype = "其他";
			}

			// Sends the text, type, day count and whatever photos are in pictulist on a background
			// task.
			AddAppNeedM needhelp = new AddAppNeedM(holdtime, needtype,
					needcontents);
			needhelp.execute("");
			break;
		case R.id.title_shangjia:
			// Returns to the first page only if the second page is showing, restoring the first
			// tab's highlighted look.
			if (isselect == false) {
				title_shangjia.setBackgroundResource(R.drawable.top_left1);
				title_shangjia.setTextColor(android.graphics.Color.WHITE);
				title_xuqiu.setBackgroundResource(R.drawable.top_right2);
				title_xuqiu.setTextColor(getResources().getColor(
						R.color.greeofapp));
				vfFling.showNext();
				isselect = true;
			}

			break;
		case R.id.title_xuqiu:
			// Moves to the second page only if the first page is showing.
			if (isselect) {
				title_shangjia.setBackgroundResource(R.drawable.top_left2);
				title_shangjia.setTextColor(getResources().getColor(
						R.color.greeofapp));
				title_xuqiu.setBackgroundResource(R.drawable.top_right1);
				title_xuqiu.setTextColor(android.graphics.Color.WHITE);
				vfFling.showNext();
				isselect = false;
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Gives each category tile its selected or unselected drawable and text colour according to
	 * the four flags.
	 */
	private void SetBackColor() {
		if (isbanpen) {
			bgbanpen.setBackgroundResource(R.drawable.kuaixiu1);
			tebanpen.setTextColor(getResources().getColor(R.color.greeofapp));
		} else {
			bgbanpen.setBackgroundResource(R.drawable.kuaixiu2);
			tebanpen.setTextColor(getResources().getColor(R.color.waiterblack));
		}

		if (iszhuanghaugn) {
			bgzhuanghuang.setBackgroundResource(R.drawable.zhuanghuang2);
			tezhuanghuang
					.setTextColor(getResources().getColor(R.color.greeofapp));
		} else {
			bgzhuanghuang.setBackgroundResource(R.drawable.zhuanghuang1);
			tezhuanghuang.setTextColor(getResources().getColor(
					R.color.waiterblack));
		}
		if (ispeijian) {
			bgpeijian.setBackgroundResource(R.drawable.banpen1);
			tepeijian.setTextColor(getResources().getColor(R.color.greeofapp));
		} else {
			bgpeijian.setBackgroundResource(R.drawable.banpen2);
			tepeijian.setTextColor(getResources().getColor(R.color.waiterblack));
		}
		if (iskuaixiu) {
			bgkuaixiu.setBackgroundResource(R.drawable.qita1);
			tekuaixiu.setTextColor(getResources().getColor(R.color.greeofapp));
		} else {
			bgkuaixiu.setBackgroundResource(R.drawable.qita2);
			tekuaixiu.setTextColor(getResources().getColor(R.color.waiterblack));
		}
	}

	/**
	 * Shows a chooser whose two entries start the camera (request 0) or the gallery picker
	 * (request 1); onActivityResult tells them apart by these codes.
	 */
	private void ShowDialog() {
		View inflate = getLayoutInflater().inflate(R.layout.waiter_photo, null);
		RelativeLayout waiterphoto = (RelativeLayout) inflate
				.findViewById(R.id.waiterphoto);
		waiterphoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				startActivityForResult(intent, 0);
				dialogofwash.dismiss();
			}
		});
		RelativeLayout waitercamera = (RelativeLayout) inflate
				.findViewById(R.id.waitercamera);
		waitercamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 1);
				dialogofwash.dismiss();
			}
		});
		dialogofwash = new AlertDialog.Builder(this).setView(inflate).create();
		dialogofwash.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver resolver = getContentResolver();
		if (data == null) {

		} else {
			final progressDialogs dialog = new progressDialogs(this,
					"图片压缩中，请稍后...");
			dialog.progressbarLogin();
			// Gallery result: the full image is read from the content URI, decoded, shown, and
			// compressed if decoding gave a bitmap; otherwise, and on any exception, the progress
			// dialog is dismissed.
			if (requestCode == 1) {

				try {
					/**
					 * 读取uri所在的图片
					 * **/
					Uri originalUri = data.getData();
					mContents = readStream(resolver.openInputStream(Uri
							.parse(originalUri.toString())));
					Bitmap myBitmap = getPicFromBytes(mContents, null);
					imageviewturn.setImageBitmap(myBitmap);
					/**
					 * 在另一个线程中把bitmap压缩成byte数组
					 * **/
					if (myBitmap != null) {
						Setimagechang setimage = new Setimagechang(myBitmap,
								dialog);
						setimage.execute("");
					} else {
						dialog.dismissthedialog();
					}

				} catch (Exception e) {
					System.out.println(e.getMessage());
					dialog.dismissthedialog();
				}

			} else if (requestCode == 0) {
				// Camera result, handled only when external storage is mounted: the "data" extra
				// bitmap is saved as a JPEG at quality 100 under a timestamped name, then shown
				// and compressed.
				String sdStatus = Environment.getExternalStorageState();
				if (sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
					Bundle bundle = data.getExtras();
					Bitmap bitmap = (Bitmap) bundle.get("data");// 获取相机返回的数据，并转换为Bitmap图片格式

					FileOutputStream b = null;
					File file = new File("/sdcard/myImage/");
					file.mkdirs();// 创建文件夹
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyyMMddHHmmss");// 用于时间戳命名图片
					Date date = new Date();
					String str = dateFormat.format(date);
					String fileName = "/sdcard/myImage/" + str + ".jpg";

					try {
						b = new FileOutputStream(fileName);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						try {
							if (b != null) {
								b.flush();
								b.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}

						// The display and compression run in finally, so they happen even if the
						// file could not be written.
						if (data != null && imageviewturn != null) {
							Bundle extras = data.getExtras();
							Bitmap cameraBitmap = (Bitmap) extras.get("data");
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

	/**
	 * Shows one row per needlist entry with the company name, last content, date, and a dot when
	 * hasnewmsg is "true".
	 */
	private class NeedAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return needlist.size();
		}

		@Override
		public Object getItem(int position) {
			return needlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Inflates the row only when no recycled view is given and keeps its child views in a
			// ViewHolder tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.view_service_need_list, null);
				vh = new ViewHolder();
				vh.tvCardNum = (TextView) convertView
						.findViewById(R.id.tv_service_car_number);
				vh.tvContent = (TextView) convertView
						.findViewById(R.id.tv_service_content);
				vh.tvDate = (TextView) convertView
						.findViewById(R.id.tv_service_date);
				vh.hasnewmsg = (ImageView) convertView
						.findViewById(R.id.hasnewmsg);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			CompanyData clientNeed = needlist.get(position);
			String date = clientNeed.date;
			if (clientNeed.hasnewmsg.equals("true")) {
				vh.hasnewmsg.setVisibility(View.VISIBLE);
			} else {
				vh.hasnewmsg.setVisibility(View.INVISIBLE);
			}
			vh.tvContent.setText(clientNeed.content);
			vh.tvDate.setText(date);
			vh.tvCardNum.setText(clientNeed.companyname);
			return convertView;
		}

		class ViewHolder {
			TextView tvCardNum;
			TextView tvContent;
			TextView tvDate;
			ImageView hasnewmsg;
		}
	}

	/**
	 * Decodes bytes into a bitmap, using the options when given; null bytes give null, and data
	 * BitmapFactory cannot decode also yields null.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {

		if (bytes != null) {

			if (opts != null) {

				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);

			} else {

				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

			}
		}
		return null;

	}

	/**
	 * Copies the stream into memory in 1024-byte chunks until read returns -1, then closes both
	 * streams; an empty stream gives an empty array.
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
	 * Compresses one bitmap off the main thread and records the bytes for the slot that was
	 * current when the task was created.
	 */
	class Setimagechang extends AsyncTask<String, Void, byte[]> {

		Bitmap mbitmap;
		progressDialogs dialog;
		/**
		 * Captured at construction, so a later change of imageviewturn does not redirect this
		 * result to another slot.
		 */
		MyImageView slot = imageviewturn;

		public Setimagechang(Bitmap myBitmap, progressDialogs dialog) {
			mbitmap = myBitmap;
			this.dialog = dialog;
		}

		@Override
		protected byte[] doInBackground(String... params) {
			BitmapChang bitmapchange = new BitmapChang();
			return bitmapchange.compressBitmap(mbitmap);
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			dialog.dismissthedialog();
			// Replacing a slot's photo: the first time, the tag is null and nothing is removed;
			// the second time, the earlier array is removed by identity, so pictulist still holds
			// one entry for that slot.
			pictulist.remove(slot.getTag());
			slot.setTag(result);
			pictulist.add(result);

		}
	}

	private double latitude;

	private double lontitude;

	private ImageView vipred_point;

	/**
	 * Lists the validity labels; each call inflates a fresh row.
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
			View inflate = getLayoutInflater().inflate(
					R.layout.pop_item_list, null);
			TextView time_name = (TextView) inflate.findViewById(R.id.time_name);
			time_name.setText(stringArray.get(position));
			return inflate;
		}

	}

	/**
	 * Runs GetPictureAndStore.getpicture for the path passed as the first parameter off the main
	 * thread.
	 */
	class Myasyntask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			GetPictureAndStore getpic = new GetPictureAndStore(params[0]);
			return getpic.getpicture();
		}
	}

	/**
	 * Sends the need to the AddAppNeedM SOAP method and reports success or failure with a toast.
	 */
	class AddAppNeedM extends AsyncTask<String, Void, String> {

		private String result;
		/**
		 * One-byte arrays fill the picture fields that have no photo.
		 */
		byte[] picone = new byte[] { 1 }, pictwo = new byte[] { 1 },
				picthree = new byte[] { 1 };
		String holdtimes;
		String needtypes;
		String needcontentss;

		public AddAppNeedM(String holdtime, String needtype, String needcontents) {
			holdtimes = holdtime;
			needtypes = needtype;
			needcontentss = needcontents;
		}

		@Override
		protected String doInBackground(String... params) {
			// Photos fill picture1 to picture3 in list order; with two photos, picture3 keeps its
			// one-byte placeholder.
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
			String NAMESPACE = "http://appservice.example/";
			String METHOD_NAME = "AddAppNeedM";
			SoapObject soapObject = new SoapObject(NAMESPACE, METHOD_NAME);
			soapObject.addProperty("AppUnitInfID", userid);
			soapObject.addProperty("NeedContent", needcontentss);
			soapObject.addProperty("picture1", picone);
			soapObject.addProperty("picture2", pictwo);
			soapObject.addProperty("picture3", picthree);
			soapObject.addProperty("Lng", String.valueOf(lontitude));
			soapObject.addProperty("Lat", String.valueOf(latitude));
			soapObject.addProperty("type", needtypes);
			soapObject.addProperty("limitdt", holdtimes);
			soapObject.addProperty("appindex", "");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// dotNet is set for the ASMX service, and MarshalBase64 lets the byte arrays be sent
			// as base64 elements.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut = soapObject;
			envelope.dotNet = true;
			new MarshalBase64().register(envelope);

			AndroidHttpTransport httpTranstation = new AndroidHttpTransport(
					"http://www.appservice.example:8006/AppService/AppService.asmx");
			httpTranstation.debug = true; // 传输调试信息
			try {
				// The SOAP action is the namespace plus the method name. The reply's "string"
				// property is the result; on an IO or parse error result stays null, which
				// onPostExecute reports as failure.
				httpTranstation.call(NAMESPACE + METHOD_NAME, envelope);
				if (envelope.getResponse() != null) {
					result = ((SoapObject) envelope.getResponse())
							.getProperty("string").toString();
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
			/**
			 * 上传需求并返回result,显示上传成功或者失败。
			 * **/
			dialog.dismissthedialog();
			if (result != null && !"".endsWith(result) && !result.equals("")) {
				// Only the exact text "True" counts as success; then the stored photos and the
				// three slot images are cleared, while the typed need text is kept.
				if (result.equals("True")) {
					Toast.makeText(HomeTheseond.this, "上传成功",
							Toast.LENGTH_SHORT).show();
					pictulist.clear();
					check_picture1.setImageBitmap(null);
					check_picture2.setImageBitmap(null);
					check_picture3.setImageBitmap(null);
				} else {
					Toast.makeText(HomeTheseond.this, "上传失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(HomeTheseond.this, "上传失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Loads the stored conversation rows into needlist off the main thread, then rebinds the list
	 * with a new adapter.
	 */
	class GetSqlNeedHelp extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			CompanyManager instance = CompanyManager
					.getInstance(HomeTheseond.this);
			ArrayList<CompanyData> query = instance.query();
			needlist.addAll(query);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			homecompanyanswer.setAdapter(new NeedAdapter());
		}
	}

	/**
	 * Reacts to a chat broadcast by fetching its detail, saving it into the local tables, and
	 * refreshing the list.
	 */
	class TalkBroadcastRecieve extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The "values" extra is used as the ChatID for the GetChatDetail call.
			String chatid = intent.getStringExtra("values");
			final HashMap<String, String> hash = new HashMap<String, String>();
			hash.put("ChatID", chatid);
			ConnectToWebServerservice connectto = new ConnectToWebServerservice(
					"GetChatDetail", hash, new GetWebserverResult.Getresult() {

						@Override
						public Void getresult(SoapObject result) {
							String string = result.getProperty("string")
									.toString();
							try {
								// Only the first object of the returned JSON array is read; a
								// missing key throws JSONException, and the message is then
								// dropped.
								JSONArray jsonArray = new JSONArray(string);
								JSONObject jsonObject = jsonArray
										.getJSONObject(0);
								String needID = jsonObject.getString("NeedID");
								String userfrom = jsonObject
										.getString("UserFrom");
								String chatcontent = jsonObject
										.getString("ChatContent");
								String chatpicture = jsonObject
										.getString("ChatPicture");
								String receivedate = jsonObject
										.getString("OperaterDt");
								String unitid = jsonObject.getString("Unitid");
								String companyname = jsonObject.getString("CarID");
								String haspic;
								if ("".equals(chatpicture)
										|| chatpicture.equals("")) {
									haspic = "false";
								} else {
									haspic = "true";

									// The picture task gets the path as received, before it is
									// shortened below.
									Myasyntask myasyn = new Myasyntask();
									myasyn.execute(chatpicture);

									// 去掉 "ChatImage" 及其后一个字符之前的路径
									while (true) {
										int num = chatpicture.indexOf("ChatImage");
										if (num > 0) {
											chatpicture = chatpicture.substring(num + 9+1);
										} else {
											break;
										}
									}
									chatpicture = ConnectionUrl.ALBUM_PATH
											+ chatpicture;
								}
								// A fresh random name is used only when this unitid has none yet;
								// otherwise the stored name is reused, so all messages from one
								// company go into the same table.
								String userName = userName();
								UserNametoData usernames = new UserNametoData(
										userName, unitid);
								if (UserNameManager
										.getInstance(HomeTheseond.this)
										.hascarid(usernames)) {
									ArrayList<UserNametoData> queryname = UserNameManager
											.getInstance(HomeTheseond.this)
											.query(usernames);
									userName = queryname.get(0).username;
								} else {
									UserNameManager.getInstance(
											HomeTheseond.this).insert(
											usernames);
								}
								TalkingData talkingData = new TalkingData(
										companyname, chatcontent, chatpicture,
										receivedate, userfrom, "成功");
								// Stored with hasnewmsg "true", so the list shows the new-message
								// dot for this company.
								CompanyData companydata = new CompanyData(
										unitid, chatcontent, receivedate, haspic,
										"true", companyname, needID);
								CompanyManager.getInstance(HomeTheseond.this)
										.insert(companydata);
								GetTableforTalkhelp gettable = GetTableforTalkhelp
										.getinstence();
								gettable.setTablename(userName);
								TalkingHelper talkhelp = new TalkingHelper(
										HomeTheseond.this, userName);
								talkhelp.insert(talkingData);
								// Tells other components through a "com.huihui.ruhui" broadcast
								// that a message was stored.
								Intent intent = new Intent();
								intent.setAction("com.huihui.ruhui");
								sendBroadcast(intent);
								// needlist is replaced with a fresh query and a new adapter is
								// set, so the list shows the latest rows.
								needlist = CompanyManager.getInstance(
										HomeTheseond.this).query();
								homecompanyanswer
										.setAdapter(new NeedAdapter());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							return null;
						}
					});
			connectto.execute("");
		}

	}

	public void ShowPoint() {
		vipred_point.setVisibility(View.VISIBLE);
	}
	public void HindPoint() {
		vipred_point.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The red point shows if any of the three "stateofpoint" flags is true, and is checked
		// again each time the activity resumes.
		SharedPreferences sp_point = getSharedPreferences("stateofpoint", Context.MODE_PRIVATE);
		boolean jisuan = sp_point.getBoolean("jisuan", false);
		boolean xiaoxi = sp_point.getBoolean("xiaoxi", false);
		boolean youhui = sp_point.getBoolean("youhui", false);
		if(jisuan || xiaoxi || youhui) {
			ShowPoint();
		}else {
			HindPoint();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, which always runs before this.
		unregisterReceiver(talkbroadcast);
		super.onDestroy();
	}
}
