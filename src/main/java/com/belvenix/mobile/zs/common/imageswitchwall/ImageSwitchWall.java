/*
 * Holder for a click callback that reports the parent, the clicked view and its position.
 */
package com.belvenix.mobile.zs.common.imageswitchwall;

import android.view.View;
import android.view.ViewGroup;

public class ImageSwitchWall {
	public interface OnItemClickListener {
		void onItemClick(ViewGroup parent, View view, int position);
	}
}
