/*
 * Same article list as WZFirstFragment, for category 4.
 */
package com.belvenix.mobile.zs.ntclient.activity;

/**
 * 问政观察室的文章列表
 * 
 */
public class WZSecFragment extends WZFirstFragment {

	@Override
	protected int getCategory() {
		return 4;
	}
}
