/*
 * Downscales an image file and returns it as Base64 through Common.Bitmap2StrByBase64. The first
 * decode reads only the dimensions, and then sampleSize doubles until both sides fit within 1024.
 */
package com.norverio.hanyoyo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norverio.hanyoyo.common.Common;

public class ImageUtil {
	private static final int MAX_SIDE = 1024;

	/**
	 * 压缩图片，返回 JPEG 的 Base64 字符串
	 */
	public static String scal(String imagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		int sampleSize = 1;
		// Example: a 3000x2000 image needs a sampleSize of 4 and decodes at 750x500.
		while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		String base64 = Common.Bitmap2StrByBase64(bitmap);
		bitmap.recycle();
		return base64;
	}
}
