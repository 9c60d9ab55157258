/*
 * Wraps an AlertDialog with one or two buttons and reports clicks to a single listener, as index 0
 * for the positive button and 1 for any other.
 */
package com.belvenix.mobile.zs.ntclient.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 提示对话框：标题、内容和按钮，按钮序号 0 为确定，1 为取消
 * 
 */
public class MyAlertDialog {
	public interface OnMyAlertDialogButtonClickedListener {
		void onMyAlertDialogButtonClicked(View v, AlertDialog alertDialog,
				int index);
	}

	private AlertDialog mDialog;

	public MyAlertDialog(Context context, String title, String message,
			String[] buttons, final OnMyAlertDialogButtonClickedListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title).setMessage(message);
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Any button other than the positive one maps to 1, e.g. BUTTON_NEGATIVE gives
				// index 1.
				int index = which == DialogInterface.BUTTON_POSITIVE ? 0 : 1;
				// mDialog is read only at click time, after create() in the constructor has set
				// it.
				listener.onMyAlertDialogButtonClicked(mDialog.getButton(which),
						mDialog, index);
			}
		};
		builder.setPositiveButton(buttons[0], click);
		// buttons needs at least one entry; a second adds the negative button, and any further
		// entries are ignored.
		if (buttons.length > 1)
			builder.setNegativeButton(buttons[1], click);
		mDialog = builder.create();
	}

	public void show() {
		mDialog.show();
	}
}
