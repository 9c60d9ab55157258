/*
 * A GridView that adds only the constructor needed to inflate it from XML.
 */
package com.belvenix.mobile.zs.common.bottomtabview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
