/*
 * Stand-in for the analytics SDK's StatService (an outside statistics
 * service no package registry serves): the app reports each page shown and
 * left here; this plain stand-in records and sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
