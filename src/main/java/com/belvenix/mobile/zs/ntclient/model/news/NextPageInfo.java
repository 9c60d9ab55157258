/*
 * Mutable holder for the next page's address, which callers replace after each page and test
 * against "".
 */
package com.belvenix.mobile.zs.ntclient.model.news;

/**
 * 下一页的地址，"" 为已到最后一页
 * 
 */
public class NextPageInfo {
	private String nextPage;

	public NextPageInfo(String url) {
		nextPage = url;
	}

	public String getNextPage() {
		return nextPage;
	}

	public void setNextPage(String url) {
		nextPage = url;
	}
}
