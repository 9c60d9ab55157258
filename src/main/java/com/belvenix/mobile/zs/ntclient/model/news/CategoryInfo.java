/*
 * Holds a category's numeric id and its display title, both set by the constructor.
 */
package com.belvenix.mobile.zs.ntclient.model.news;

public class CategoryInfo {
	public int id;
	public String title;

	public CategoryInfo(int id, String title) {
		this.id = id;
		this.title = title;
	}
}
