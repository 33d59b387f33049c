package com.zenvidor.analysis;

import android.os.Environment;

import java.io.File;

public class ConnectionUrl {
	/**
	 * Folder of the chat pictures, ending with '/'.
	 */
	public static String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/myImage/";

	static {
		new File(ALBUM_PATH).mkdirs();
	}

}
