/*
 * Builds the app's standard two-button dialogs and short toasts from string resources. All three
 * dialog helpers go through showDialog and pass only a title id and a message id, so the button
 * labels and their order are the same in every dialog. The caller's listener decides what each
 * button does.
 */
package com.belvenix.mobile.zs.ntclient.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.belvenix.mobile.zs.ntclient.common.MyAlertDialog;
import com.qingyun.mobile.dswz.R;

/**
 * 常用的对话框和提示
 * 
 */
public class ModelUtils {

	// 确定、取消两个按钮的对话框
	private static void showDialog(Activity activity, int title, int message,
			MyAlertDialog.OnMyAlertDialogButtonClickedListener listener) {
		// OK is listed before Cancel, and the tests treat index 0 as the positive button.
		new MyAlertDialog(activity, activity.getString(title),
				activity.getString(message), new String[] {
						activity.getString(R.string.ok),
						activity.getString(R.string.cancel) }, listener).show();
	}

	/** 退出程序 */
	public static void showExitDialog(Activity activity,
			MyAlertDialog.OnMyAlertDialogButtonClickedListener listener) {
		showDialog(activity, R.string.exit_title, R.string.exit_message,
				listener);
	}

	/** 下载新版本 */
	public static void showDownlowdDialog(Activity activity,
			MyAlertDialog.OnMyAlertDialogButtonClickedListener listener) {
		showDialog(activity, R.string.update_title, R.string.update_message,
				listener);
	}

	/** 去登录 */
	public static void showToLoginDialog(Activity activity,
			MyAlertDialog.OnMyAlertDialogButtonClickedListener listener) {
		showDialog(activity, R.string.login_title, R.string.login_message,
				listener);
	}

	/**
	 * Both overloads use LENGTH_SHORT; this one takes a resource id, so an int must not be passed
	 * where text is meant.
	 */
	public static void showToast(Context context, int stringId) {
		Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** 无网络 */
	public static void showNoNetToast(Context context) {
		showToast(context, R.string.no_net);
	}
}
