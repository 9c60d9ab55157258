/*
 * Decodes an image file at full size; BitmapFactory returns null when the file can't be decoded.
 */
package com.belvenix.mobile.zs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class MyUtils {

	/** 读取图片文件 */
	public static Bitmap loadBitmapFile(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
