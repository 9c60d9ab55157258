/*
 * Static helpers that read and write string and boolean values in one private preferences file,
 * looked up again on every call.
 */
package com.belvenix.mobile.zs.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 程序的所有配置存在同一个文件里
 * 
 */
public class PreferenceData {
	private static final String NAME = "PreferenceData";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getMQString(Context context, String key,
			String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void putMQString(Context context, String key, String value) {
		// commit() writes synchronously, so a value stored here is readable as soon as the call
		// returns, at the cost of blocking the caller.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void putMQBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}
}
