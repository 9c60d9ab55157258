/*
 * Stand-in for the app's modified pull-to-refresh library (no package
 * registry serves it): a container around a scrolling view. Pulling down
 * while the view is at its top calls onPullDownToRefresh, pulling up while
 * it is at its end calls onPullUpToRefresh; onRefreshComplete ends either.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	private static final int PULL_DISTANCE = 150;

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected final T mRefreshableView;
	private final int mTouchSlop;
	private OnRefreshListener2<T> mListener;
	private float mDownY;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	/** Shows that a refresh is under way, or that it ended. */
	protected abstract void showRefreshing(boolean refreshing);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		showRefreshing(false);
	}

	// +1: pulled down at the top; -1: pulled up at the end; 0: neither
	private int pull(MotionEvent ev, int distance) {
		float dy = ev.getY() - mDownY;
		if (dy > distance && !mRefreshableView.canScrollVertically(-1))
			return 1;
		if (dy < -distance && !mRefreshableView.canScrollVertically(1))
			return -1;
		return 0;
	}

	// takes the drag over at the touch slop, before the list claims it
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			mDownY = ev.getY();
		return ev.getAction() == MotionEvent.ACTION_MOVE && pull(ev, mTouchSlop) != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			mDownY = ev.getY();
		int pull = pull(ev, PULL_DISTANCE);
		if (ev.getAction() == MotionEvent.ACTION_UP && pull != 0
				&& !mRefreshing && mListener != null) {
			mRefreshing = true;
			showRefreshing(true);
			if (pull > 0)
				mListener.onPullDownToRefresh(this);
			else
				mListener.onPullUpToRefresh(this);
		}
		return true;
	}
}
