/*
 * Turns a picked image uri into a file path, and passes byte reading and bitmap decoding on to
 * HomeTheseond's static helpers.
 */
package com.example.bradaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.zenvidor.analysis.ConnectionUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class GetPicture {

	/**
	 * A file path holding the picture of the uri: the file itself, or a copy in the chat picture
	 * folder for a content uri.
	 */
	public String getpicpath(Uri uri, Context context) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// A content uri is copied into a new file under ConnectionUrl.ALBUM_PATH, named after the
		// current time in milliseconds. Errors are only printed, and the path is returned either
		// way.
		File file = new File(ConnectionUrl.ALBUM_PATH, System.currentTimeMillis() + ".jpg");
		try {
			byte[] bytes = readStream(context.getContentResolver().openInputStream(uri));
			FileOutputStream out = new FileOutputStream(file);
			out.write(bytes);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file.getPath();
	}

	public static byte[] readStream(InputStream inStream) throws Exception {
		return HomeTheseond.readStream(inStream);
	}

	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		return HomeTheseond.getPicFromBytes(bytes, opts);
	}

}
