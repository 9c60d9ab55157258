/*
 * Image and phone-number helpers: a wrapper that turns a bitmap into a drawable, a sampled decode
 * that shrinks a picture until its longer side is at most THUMB_SIZE, and a mainland mobile-number
 * check.
 */
package com.belvenix.mobile.zs.ntclient.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片和号码的工具
 * 
 */
public class Tools {
	private static final int THUMB_SIZE = 480;

	public static Drawable bitmap2Drawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	/** 读取图片文件，缩小到 THUMB_SIZE 以内 */
	public static Bitmap getThumImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int size = Math.max(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		// Doubling matches the decoder's power-of-two sampling; for a 2000-pixel side it tries
		// 2000, 1000, 500, 250 and stops at 8. A file that can't be read gives no positive size,
		// so the loop is skipped and the second decode returns null.
		while (size / options.inSampleSize > THUMB_SIZE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 是否大陆手机号 */
	public static boolean isMobileNO(String mobiles) {
		// Eleven digits, starting with 1 and then 3 to 9; the input must not be null.
		return mobiles.matches("^1[3-9]\\d{9}$");
	}
}
