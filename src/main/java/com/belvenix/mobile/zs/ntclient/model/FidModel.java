/*
 * Lazily created singleton holding fixed category data; getInstance is synchronized, so concurrent
 * first calls still share one instance.
 */
package com.belvenix.mobile.zs.ntclient.model;

import com.belvenix.mobile.zs.ntclient.model.news.CategoryInfo;

/**
 * 各栏目在服务器上的版块号
 * 
 */
public class FidModel {
	private static FidModel instance;
	private final CategoryInfo live = new CategoryInfo(2, "直播");

	public static synchronized FidModel getInstance() {
		if (instance == null)
			instance = new FidModel();
		return instance;
	}

	/** 直播版块 */
	public CategoryInfo getLive() {
		return live;
	}
}
