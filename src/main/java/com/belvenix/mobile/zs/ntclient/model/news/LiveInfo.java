/*
 * Plain holder for a live stream's title and play address, filled in field by field.
 */
package com.belvenix.mobile.zs.ntclient.model.news;

public class LiveInfo {
	public String title;
	public String playUrl;
}
