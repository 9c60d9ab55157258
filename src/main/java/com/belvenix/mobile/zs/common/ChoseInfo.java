/*
 * Plain holder pairing an integer id with its display text for a selectable category or area.
 */
package com.belvenix.mobile.zs.common;

/**
 * 可选的分类或区域
 * 
 */
public class ChoseInfo {
	private int id;
	private String info;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
