/*
 * One article's fields as public strings that default to "", so readers need no null checks unless
 * a caller stores null. Serializable lets the whole object be written out with Java serialization.
 */
package com.belvenix.mobile.zs.ntclient.model.news;

import java.io.Serializable;

/**
 * 一条文章（或新版本信息）
 * 
 */
public class NewsInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String title = "";
	public String publishtime = "";
	public String comment_count = "";// 阅读（评论）数
	public String thumburl = "";
	public String type = "";// video 为视频
	public String downurl = "";// 视频地址
	public String content = "";
	public String playurl = "";
	public String desc = "";
}
