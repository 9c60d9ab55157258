/*
 * Pull-to-refresh container: a hidden header sits above the content, and a downward drag past a
 * fixed distance, while no descendant can scroll up, fires the listener on release. The press
 * position is recorded during interception, the container then takes over the drag, and release
 * shows the header and calls onRefresh. The refreshing flag stays set until finishRefreshing posts
 * the reset to the UI thread, which blocks repeat refreshes meanwhile.
 */
package com.belvenix.mobile.zs.common.bottomtabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qingyun.mobile.dswz.R;

/**
 * 下拉刷新：内容在顶部时向下拉过一段距离松开即刷新
 * 
 */
public class RefreshableView extends LinearLayout {
	/**
	 * Raw-pixel distance the finger must move down from yDown; e.g. yDown 300 and current y 460
	 * gives 160, which counts as pulled.
	 */
	private static final int PULL_DISTANCE = 150;

	/** 手指按下的位置 */
	public float yDown;
	private PullToRefreshListener mListener;
	private TextView header;
	private boolean refreshing;

	public interface PullToRefreshListener {
		void onRefresh();
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setText(R.string.refreshing);
		header.setVisibility(View.GONE);
		// The header is added first, at index 0, so it stays above the content.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	/** id 为刷新的页面 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			yDown = ev.getRawY();
		// Only a move event is taken, and only once the pull distance is passed and nothing inside
		// can still scroll up; after that the gesture goes to onTouchEvent.
		return ev.getAction() == MotionEvent.ACTION_MOVE && isPulled(ev)
				&& !canScrollUp(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP && isPulled(ev)
				&& !refreshing && mListener != null) {
			refreshing = true;
			header.setVisibility(View.VISIBLE);
			mListener.onRefresh();
		}
		// Returning true keeps the rest of the gesture, including ACTION_UP, coming to this view.
		return true;
	}

	private boolean isPulled(MotionEvent ev) {
		return ev.getRawY() - yDown > PULL_DISTANCE;
	}

	// 里面的内容还能向上滚动时不刷新
	private static boolean canScrollUp(View view) {
		// Checks this view and then every descendant, depth first; one view that can still scroll
		// up is enough to block the pull.
		if (view.canScrollVertically(-1))
			return true;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (canScrollUp(group.getChildAt(i)))
					return true;
			}
		}
		return false;
	}

	/** 刷新结束，可在任何线程调用 */
	public void finishRefreshing() {
		post(new Runnable() {
			@Override
			public void run() {
				refreshing = false;
				header.setVisibility(View.GONE);
			}
		});
	}
}
