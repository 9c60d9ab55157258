/*
 * TabPageIndicator subclass that keeps all library behaviour and only provides the constructor
 * used when inflating from XML.
 */
package com.belvenix.mobile.zs.common.voteview;

import android.content.Context;
import android.util.AttributeSet;

import com.viewpagerindicator.TabPageIndicator;

/**
 * 显示各页标题的标签栏
 * 
 */
public class UmeTabPageIndicator extends TabPageIndicator {

	public UmeTabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
