/*
 * Stand-in for the app's modified pull-to-refresh library (no package
 * registry serves it): a MyListView whose first row is the pull indicator,
 * so the adapter's rows start at position 1.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<MyListView> {
	private TextView mIndicator;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected MyListView createRefreshableView(Context context) {
		MyListView list = new MyListView(context);
		mIndicator = new TextView(context);
		mIndicator.setGravity(Gravity.CENTER);
		list.addHeaderView(mIndicator, null, false);
		showRefreshing(false);
		return list;
	}

	@Override
	protected void showRefreshing(boolean refreshing) {
		mIndicator.setText(refreshing ? "正在加载..." : "下拉刷新");
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}
}
