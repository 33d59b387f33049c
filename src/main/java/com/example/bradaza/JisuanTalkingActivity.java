/*
 * Lets the user rate a finished service on three rating bars, write a comment and attach up to
 * three photos, then sends all of it to a SOAP web service. Car, user, phone and company ids are
 * read from preferences in onCreate. Each photo slot opens a camera-or-gallery chooser;
 * onActivityResult shows the image in the tapped slot and hands it to Setimagechang, which
 * compresses it off the main thread into hashpic. Submitting starts RecordSetDataFCar, which sends
 * hashpic's contents with the ratings and closes the screen when the service answers "1".
 */
package com.example.bradaza;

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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvidor.analysis.BitmapChang;
import com.zenvidor.analysis.progressDialogs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class JisuanTalkingActivity extends Activity implements OnClickListener {

	private RatingBar serverratringBar;
	private RatingBar shigongratingBar;
	private RatingBar xiaolvratingBar;
	private EditText recordcompanycontent;
	private TextView recordcompanycommit;
	private ImageView get_picture1;
	/**
	 * Compressed photo bytes in the order they were last set, not in slot order; each slot's
	 * ImageView tag holds its current array so that a replacement can remove the old one.
	 */
	private ArrayList<byte[]> hashpic = new ArrayList<byte[]>();
	
	private AlertDialog dialogofwash;
	/**
	 * The photo slot tapped most recently; onActivityResult and new Setimagechang tasks write to
	 * whichever view this names.
	 */
	private ImageView imageviewturn;
	private String phonenumber;
	private String userid;
	private String cardid;
	private String companyid;
	private progressDialogs uoloaddialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jisuan_talking);
		FindView();
		// Missing preference values become empty strings and are sent to the service unchanged.
		SharedPreferences sp = getSharedPreferences("touserid", MODE_PRIVATE);
		cardid = sp.getString("cardid", "");
		userid = sp.getString("userid", "");
		phonenumber = sp.getString("phonenumber", "");
		SharedPreferences sp_company = getSharedPreferences("nowcompany", MODE_PRIVATE);
		companyid = sp_company.getString("companyid", "");
	}

	private void FindView() {
		serverratringBar = (RatingBar) findViewById(R.id.serverratringBar);
		shigongratingBar = (RatingBar) findViewById(R.id.shigongratingBar);
		xiaolvratingBar = (RatingBar) findViewById(R.id.xiaolvratingBar);
		recordcompanycontent = (EditText) findViewById(R.id.recordcompanycontent);
		recordcompanycommit = (TextView) findViewById(R.id.recordcompanycommit);
		recordcompanycommit.setOnClickListener(this);
		get_picture1= (ImageView) findViewById(R.id.get_picture1);
		get_picture1.setOnClickListener(this);
		findViewById(R.id.get_picture2).setOnClickListener(this);
		findViewById(R.id.get_picture3).setOnClickListener(this);
		ImageView recordback = (ImageView) findViewById(R.id.iv_orther);
		recordback.setImageResource(R.drawable.regist_back);
		recordback.setOnClickListener(this);
		TextView tv_othershop = (TextView) findViewById(R.id.tv_othershop);
		tv_othershop.setText("结算评价");
		ImageView refresh_button = (ImageView) findViewById(R.id.refresh_button);
		refresh_button.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recordcompanycommit:
			String content = recordcompanycontent.getText().toString();
			// Only an empty comment is rejected; ratings and photos are optional and go out with
			// whatever they hold.
			if (content.equals("")) {
				Toast.makeText(JisuanTalkingActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
			} else {
				uoloaddialog = new progressDialogs(JisuanTalkingActivity.this, "正在上传评论，请稍后...");
				uoloaddialog.progressbarLogin();
				String type = "3";
				int serverratring = serverratringBar.getProgress();
				int shigongrating = shigongratingBar.getProgress();
				int xiaolvrating = xiaolvratingBar.getProgress();
			
				// Builds the ratings JSON by hand: progress 5, 4 and 3 on the server, shigong and
				// xiaolv bars gives {"xingji":"5","xiaolv":"3","shigong":"4"}. The values are
				// integers, so nothing needs escaping.
				String numstart="{\"xingji\":\""+serverratring+"\",\"xiaolv\":\""+xiaolvrating+"\",\"shigong\":\""+shigongrating+"\"}";
				RecordSetDataFCar recordsetdata = new RecordSetDataFCar(type,content,numstart);
				recordsetdata.execute("");
			}
			
			
			break;
		case R.id.get_picture1:
		case R.id.get_picture2:
		case R.id.get_picture3:
			// All three slots share this case; remembering the tapped view lets the later result
			// land in that slot.
			imageviewturn = (ImageView) v;
			ShowDialog();
			
			break;
		case R.id.iv_orther:
			finish();
			break;
		default:
			break;
		}
	}

	private void ShowDialog() {
		View inflate = getLayoutInflater().inflate(R.layout.waiter_photo, null);
		RelativeLayout waiterphoto = (RelativeLayout) inflate.findViewById(R.id.waiterphoto);
		waiterphoto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 0 marks a camera capture, which returns a small bitmap in the
				// result extras under "data".
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				startActivityForResult(intent, 0);
				dialogofwash.dismiss();
			}
		});
		RelativeLayout waitercamera = (RelativeLayout) inflate.findViewById(R.id.waitercamera);
		waitercamera.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 1 marks a gallery pick, which returns a content Uri rather than the
				// image itself.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);// 打开本地相册  
                startActivityForResult(intent, 1);
                dialogofwash.dismiss();
			}
		});
		dialogofwash = new AlertDialog.Builder(this).setView(inflate).create();
		dialogofwash.show();
	}
	
	
	@Override    
    protected void onActivityResult(int requestCode, int resultCode, Intent data)    
    {    
        super.onActivityResult(requestCode, resultCode, data);    
        ContentResolver resolver = getContentResolver();    
        // A cancelled pick or capture normally returns null data, so no dialog is opened and
        // nothing changes.
        if(data!=null){
        	 progressDialogs dialog = new progressDialogs(JisuanTalkingActivity.this, "图片压缩中，请稍后...");
        	 dialog.progressbarLogin();
             if(requestCode == 1)  
             {    
                 Uri originalUri = data.getData();          //获得图片的uri
                     byte[] mContent;
                     try {
                         // Reads the whole picked image into memory before decoding it. If the
                         // bytes cannot be decoded, getPicFromBytes yields null and the dialog is
                         // closed without compressing.
                         mContent = readStream(resolver.openInputStream(Uri.parse(originalUri.toString())));
                         Bitmap myBitmap = getPicFromBytes(mContent, null);
                         imageviewturn.setImageBitmap(myBitmap);  
                         if (myBitmap!=null) {	 
                        	 Setimagechang setimage = new Setimagechang(myBitmap,dialog);
                			 setimage.execute("");
								} else {
									dialog.dismissthedialog();
								}
                     } catch (Exception e) {
                         System.out.println(e.getMessage());
                         dialog.dismissthedialog();
                     }    
             }
             else if(requestCode == 0)  
             {    
            	 String sdStatus = Environment.getExternalStorageState(); 
                 if(!sdStatus.equals(Environment.MEDIA_MOUNTED)) {  // 检测sd是否可用
                     return;    
                 }    
                 Bundle bundle = data.getExtras(); 
                 Bitmap bitmap = (Bitmap) bundle.get("data");
                 FileOutputStream outStream = null; // 文件输出流    
                 // The captured bitmap is saved as a full-quality JPEG in this folder, named with
                 // a 14-digit yyyyMMddHHmmss timestamp.
                 String path = "/sdcard/myImage/";   // 存放照片的文件夹    
                 File file = new File(path);  
                 file.mkdirs();                      // 创建文件夹    
                 SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                 String fileName = path +format.format(new Date()) + ".jpg"; // 照片命名    
                 try    
                 {    
                     outStream = new FileOutputStream(fileName);   
                     bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream); // 把数据写入文件
                 }    
                 catch (FileNotFoundException e)    
                 {    
                     e.printStackTrace();    
                 }    
                 finally   
                 {    
                     try   
                     {    
                         if (outStream != null) {
                             outStream.flush();    
                             outStream.close();    
                         }
                     }    
                     catch (IOException e)   
                     {    
                         e.printStackTrace();    
                     }    
                     // This runs in the finally block, so the bitmap is shown and compressed even
                     // when writing the file failed.
                     if(data!=null){    
                         if(imageviewturn!=null)  
                         { 
                             Bitmap bitmap1 = (Bitmap)data.getExtras().get("data");    
                             imageviewturn.setImageBitmap(bitmap1);  
                             Setimagechang setimage = new Setimagechang(bitmap1,dialog);
                			 setimage.execute("");
                         }    
                     }    
                 }    
             }    
        }
           
    }    
      
   

   /**
    * Uses the given options when present; null bytes give null.
    */
   public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {    
           if (bytes != null)   
               if(opts!=null)   
                   return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,opts);    
               else  
                   return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);    
                              
           return null;    
   }     
   /**
    * Copies in 1024-byte chunks until read returns -1, then closes both streams. A 2500-byte
    * image, for example, can arrive as reads of 1024, 1024 and 452 bytes.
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
    * Compresses one bitmap off the main thread and replaces the bytes held for the slot that was
    * current when the task was built.
    */
   class Setimagechang extends AsyncTask<String, Void, byte[]>{
		Bitmap mbitmap;
		progressDialogs dialog;
		/**
		 * Captured when the task is built, so a tap on another slot while compression runs does
		 * not redirect this result.
		 */
		ImageView slot = imageviewturn;

		public Setimagechang(Bitmap myBitmap, progressDialogs dialog) {
			this.mbitmap = myBitmap;
			this.dialog = dialog;
		}
		@Override
		protected byte[] doInBackground(String... params) {
			return BitmapChang.compressBitmap(mbitmap);
		}
		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			dialog.dismissthedialog();
		    // remove(Object) compares with equals, which for arrays is identity, so this drops
		    // exactly the array the slot held before; on a slot's first photo nothing is removed.
		    // The new array goes to the end, so replacing slot one after filling slot two puts
		    // slot two's bytes first.
		    hashpic.remove(slot.getTag());
		    slot.setTag(result);
		    hashpic.add(result);
		}
	}
   
   class RecordSetDataFCar extends AsyncTask<String, Void, String>{
		private String result;
		/**
		 * Picture fields with no photo are sent as these one-byte arrays.
		 */
		byte[] pictureone = new byte[]{1};
		byte[] picturetwo = new byte[]{1};
		byte[] picturethree = new byte[]{1};
		String types;
		String contents;
		private String numstarts;
		
		public RecordSetDataFCar(String type, String content,String numstart) {
			this.types = type;
			this.contents=content;
			this.numstarts = numstart;
		}
		@Override
		protected String doInBackground(String... params) {
			// Copies as many arrays as hashpic holds, in list order, into picture1 to picture3.
			if (hashpic.size() == 3) {
				pictureone = hashpic.get(0);
				picturetwo = hashpic.get(1);
				picturethree = hashpic.get(2);
			}else if (hashpic.size()==2) {
				pictureone = hashpic.get(0);
				picturetwo = hashpic.get(1);
			}else if (hashpic.size()==1) {
				pictureone = hashpic.get(0);
			}
			String namespace ="http://tempuri.org/";
			String SOAP_ACTION = "http://tempuri.org/SetDataFCarNew";	
			String url = "http://www.carservice.example:8006/AppService/FastConstruct.asmx";
			SoapObject request = new SoapObject(namespace, "SetDataFCarNew");
			request.addProperty("Type", types);
			request.addProperty("CarId", cardid);
			request.addProperty("Content",contents);
			request.addProperty("UnitId", companyid);
			request.addProperty("xingji", numstarts);
			request.addProperty("picture1", pictureone);
			request.addProperty("picture2", picturetwo);
			request.addProperty("picture3", picturethree);
			request.addProperty("UserName", phonenumber);
			request.addProperty("UserID", userid);
			SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// dotNet shapes the envelope for an ASP.NET service. Registering MarshalBase64 lets
			// the byte-array properties be serialized as base64.
			envelop.dotNet = true;
			envelop.setOutputSoapObject(request);
			envelop.bodyOut = request;
			envelop.dotNet=true;
			MarshalBase64 marshalBase64 = new MarshalBase64();
			marshalBase64.register(envelop);
			AndroidHttpTransport httpTranstation = new AndroidHttpTransport(url);
			httpTranstation.debug=true;
			try {
				httpTranstation.call(SOAP_ACTION, envelop);
				// result stays null when the call throws or the response is empty, which
				// onPostExecute reports as a failure.
				if (envelop.getResponse() != null) {
					SoapObject sub = (SoapObject) envelop.getResponse();
					result = sub.getProperty(0).toString();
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
			uoloaddialog.dismissthedialog();
			// Only the answer "1" counts as success and closes the screen; any other non-null
			// answer just closes the progress dialog and leaves the form filled in.
			if (result == null) {
				Toast.makeText(JisuanTalkingActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
			} else if (result.equals("1")) {
				Toast.makeText(JisuanTalkingActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
}
