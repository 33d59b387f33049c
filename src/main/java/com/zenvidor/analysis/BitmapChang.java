/*
 * Turns a bitmap into JPEG bytes with limits on both pixel size and byte size.
 */
package com.zenvidor.analysis;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapChang {
	private static final int MAX_SIDE = 800;
	private static final int MAX_BYTES = 100 * 1024;

	/**
	 * JPEG bytes of the bitmap, scaled to at most MAX_SIDE pixels a side and compressed until
	 * they fit in MAX_BYTES (or the quality reaches 20).
	 */
	public static byte[] compressBitmap(Bitmap bitmap) {
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (side > MAX_SIDE) {
			// Integer scaling keeps the aspect ratio: 1600x1200 has side 1600 and becomes 800x600.
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIDE / side,
					bitmap.getHeight() * MAX_SIDE / side, true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality steps down 90, 80, and so on to 20. At 20 the bytes are returned even if they
		// are still over MAX_BYTES.
		while (out.size() > MAX_BYTES && quality > 20) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}

}
