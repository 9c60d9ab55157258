/*
 * Stand-in for the app's modified pull-to-refresh library (no package
 * registry serves it): the list that PullToRefreshListView wraps.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.widget.ListView;

public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}
}
