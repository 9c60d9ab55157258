/*
 * A LinearLayout that reports the raw screen Y of every press to an optional listener, without
 * changing how touches are dispatched.
 */
package com.belvenix.mobile.zs.common.bottomtabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 报告每次按下位置的 LinearLayout
 * 
 */
public class MyLinearLayout extends LinearLayout {
	private LinearLayoutListenser mListener;

	public interface LinearLayoutListenser {
		void setdown(float down);
	}

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLinearLayoutListenser(LinearLayoutListenser listener) {
		mListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Interception runs before children see the event, so the press is reported even when a
		// child consumes it; calling super leaves interception unchanged.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mListener != null)
			mListener.setdown(ev.getRawY());
		return super.onInterceptTouchEvent(ev);
	}
}
