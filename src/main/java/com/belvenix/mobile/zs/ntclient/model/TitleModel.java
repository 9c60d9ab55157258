/*
 * Title bar data: the type, which decides which buttons show, the title text and the click
 * listener shared by all buttons.
 */
package com.belvenix.mobile.zs.ntclient.model;

import android.app.Activity;
import android.view.View;

/**
 * 标题栏：类型、标题和按钮的点击监听
 * 
 */
public class TitleModel {
	public enum TitleOfActivity {
		main, other, wlwz
	}

	public TitleOfActivity type;
	public String title;
	public View.OnClickListener listener;

	public TitleModel(TitleOfActivity type, Activity activity,
			View.OnClickListener listener, String title) {
		this.type = type;
		this.listener = listener;
		this.title = title;
	}

	public TitleModel(TitleOfActivity type, Activity activity,
			View.OnClickListener listener, int stringId) {
		// The string resource is resolved through the activity before delegating, so the activity
		// must be non-null here.
		this(type, activity, listener, activity.getString(stringId));
	}
}
