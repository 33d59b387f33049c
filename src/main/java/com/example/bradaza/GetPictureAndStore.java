/*
 * Downloads an image by a server-relative path, decodes it to a Bitmap and caches it as a JPEG
 * under ConnectionUrl.ALBUM_PATH. getpicture opens a network stream on the calling thread, so it
 * must run off the Android main thread. savepicture runs only after a successful decode, and it
 * reduces the path to the part after its last "ChatImage" segment to form the cache file name.
 */
package com.example.bradaza;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.zenvidor.analysis.ConnectionUrl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

//获取图片
public class GetPictureAndStore {
	private String filePath;
    /**
     * Keeps the last decoded image; stays null when the download or decode failed.
     */
    private Bitmap  bitmap;
    private InputStream is;
    private FileInputStream ins;
	public GetPictureAndStore(String filepath) {
		this.filePath = filepath;
	}
	public Bitmap getpicture() {
		
		try {
			URL url = new URL("http://www.app.example:8006/" + filePath);
			is = url.openStream();   
			bitmap = BitmapFactory.decodeStream(is);//转换为bitmap对象
			if (bitmap != null) {
				savepicture(bitmap,filePath);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e ){
			e.printStackTrace();
		}finally {
			try {
				if (is!=null) {
					is.close();
				}				
			} catch (IOException e) {
				e.printStackTrace();
			}				
		}		
		return bitmap;
	}
	private void savepicture(Bitmap bm,String filePath)
	{
		// 创建文件夹
        File dirFile = new File(ConnectionUrl.ALBUM_PATH);
        if(!dirFile.exists()){              
            // mkdir creates only the last directory level, so the parent of ALBUM_PATH must
            // already exist.
            dirFile.mkdir();              
        }  
        // Cuts through each "ChatImage" plus one separator (9 letters + 1 = 10):
        // "Upload/ChatImage/a.jpg" gives index 7, substring(17) gives "a.jpg"; a match at index 0
        // is left in place.
        int num=filePath.indexOf("ChatImage");
        while (num>0) {
        	filePath=filePath.substring(num+10);
        	 num=filePath.indexOf("ChatImage");

		}
        Log.e("filePath", filePath);
		File  myfiltpath = new File(ConnectionUrl.ALBUM_PATH + filePath);
		 Log.e("StaticData.ALBUM_PATH + filePath",  ConnectionUrl.ALBUM_PATH + filePath);
	try {
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myfiltpath));
		// JPEG at quality 80 regardless of the source format, so the cached file is usually
		// smaller than the download.
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos); //将图片压缩到流中 
		bos.flush(); 
		bos.close();	
	} catch (FileNotFoundException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}

	}
	public Bitmap readpicture(String  filepath)
	{
		StringBuffer buffer = new StringBuffer();
		byte[] temtype = new byte[1024];
		try {
			ins = new  FileInputStream(filepath);
			 int len = 0;  
			 while((len = ins.read(temtype)) != -1){
			buffer.append(len);
		}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
		
			try {
				if (ins!=null) {
					ins.close();
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
		
	}
	/**
	 * True only for MEDIA_MOUNTED, so storage mounted read-only or not present reports false.
	 */
	public boolean ExistSDCard() {  
	    if (Environment.getExternalStorageState().equals(  
	            Environment.MEDIA_MOUNTED)) {  
	        return true;  
	    } else  
	        return false;  
	}

}
