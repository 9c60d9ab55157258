/*
 * RefreshableView with identical behaviour, adding only the constructor used for XML inflation.
 */
package com.belvenix.mobile.zs.common.bottomtabview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 网页的下拉刷新，同 RefreshableView
 * 
 */
public class RefreshableView1 extends RefreshableView {

	public RefreshableView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
