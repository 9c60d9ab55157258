/*
 * Static network and JSON helpers. The GET helper returns the body as UTF-8 text or null; parsers
 * take that text, return early on null or empty input, and fill lists, objects or maps owned by
 * the caller. Malformed JSON is logged and stops parsing, so entries added before the error stay.
 * The upload sends a multipart POST and returns the reply text for parse_commentupload_result.
 */
package com.belvenix.mobile.zs.ntclient.model;

import com.belvenix.mobile.zs.ntclient.activity.LiveListActivity;
import com.belvenix.mobile.zs.ntclient.model.news.CategoryInfo;
import com.belvenix.mobile.zs.ntclient.model.news.LiveInfo;
import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.belvenix.mobile.zs.ntclient.model.news.NextPageInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器接口：请求和解析
 * 
 */
public class WAPI {

	/** GET 请求，返回内容，无应答时返回 null */
	public static String get_content_from_remote_url(String url, int timeout) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The same timeout in milliseconds applies to connecting and to each read, e.g. 4000
			// allows four seconds for each.
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			// Any status other than 200 counts as no reply, as does any IOException, so callers
			// only ever see the body or null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies 4096-byte chunks until end of stream, then decodes the whole buffer as UTF-8
			// at once, so multibyte characters are never split across chunks.
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			// Runs on every path, including the early null return.
			if (conn != null)
				conn.disconnect();
		}
	}

	public static String get_content_from_remote_url1(String url, int timeout) {
		return get_content_from_remote_url(url, timeout);
	}

	/** 新版本：id 为 1 时强制更新，desc 为版本名，playurl 为安装包地址 */
	public static void parse_update_content(String scontent, NewsInfo ni) {
		if (scontent == null || scontent.length() == 0)
			return;
		try {
			JSONObject jObject = new JSONObject(scontent);
			// optInt and optString give 0 or "" for absent keys instead of throwing, so a partial
			// reply still fills the fields it has.
			ni.id = jObject.optInt("id");
			ni.desc = jObject.optString("version");
			ni.playurl = jObject.optString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 分类文章列表，并把下一页地址（最后一页为 ""）存入 next */
	public static void parse_fwz_detail_list_content(String scontent,
			ArrayList<NewsInfo> list, NextPageInfo next) {
		if (scontent == null || scontent.length() == 0)
			return;
		try {
			JSONObject jObject = new JSONObject(scontent);
			// A missing "posts" array throws here and ends parsing before the next-page value is
			// touched.
			JSONArray posts = jObject.getJSONArray("posts");
			for (int i = 0; i < posts.length(); i++) {
				JSONObject post = posts.getJSONObject(i);
				NewsInfo ni = new NewsInfo();
				ni.id = post.optInt("id");
				ni.title = post.optString("title");
				ni.publishtime = post.optString("date");
				ni.comment_count = post.optString("comment_count");
				ni.thumburl = post.optString("thumbnail");
				ni.content = post.optString("content");
				ni.downurl = post.optString("video");
				// Only posts with a non-empty video field get type "video"; the rest keep
				// NewsInfo's default type.
				if (ni.downurl.length() > 0)
					ni.type = "video";
				list.add(ni);
			}
			String url = next.getNextPage();
			// The page number is the text after the last "page=" in the current URL; e.g.
			// "…&page=2" with "pages" 5 gives "…&page=3", while page 5 of 5 gives "". The number
			// must be the last thing in the URL for parseInt to succeed.
			int index = url.lastIndexOf("page=") + 5;
			int page = Integer.parseInt(url.substring(index));
			next.setNextPage(page < jObject.optInt("pages") ? url.substring(0,
					index) + (page + 1) : "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 直播分类，每个分类一页 */
	public static void parse_category_content_live(String scontent,
			List<LiveListActivity.LiveListFragment> list) {
		if (scontent == null || scontent.length() == 0)
			return;
		try {
			// Expects a top-level array whose elements each have id and title; getInt and
			// getString throw on a missing key, stopping the loop with earlier fragments kept.
			JSONArray array = new JSONArray(scontent);
			for (int i = 0; i < array.length(); i++) {
				JSONObject category = array.getJSONObject(i);
				LiveListActivity.LiveListFragment fragment = new LiveListActivity.LiveListFragment();
				fragment.setInfo(new CategoryInfo(category.getInt("id"),
						category.getString("title")));
				list.add(fragment);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 分类下的直播流 */
	public static void parse_live_list_content(String scontent,
			ArrayList<LiveInfo> list) {
		if (scontent == null || scontent.length() == 0)
			return;
		try {
			JSONArray array = new JSONArray(scontent);
			for (int i = 0; i < array.length(); i++) {
				JSONObject live = array.getJSONObject(i);
				LiveInfo info = new LiveInfo();
				// Each element needs title and playurl; a missing key stops the loop, and the
				// streams already added stay in the list.
				info.title = live.getString("title");
				info.playUrl = live.getString("playurl");
				list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 发送意见反馈 */
	public static String getFeedbackResult(String username, String userid,
			String content, String name, String phone, String version,
			String osVersion, String device) {
		try {
			// Every parameter is percent-encoded as UTF-8, so spaces, ampersands and non-ASCII
			// text survive in the query string.
			String url = "http://api.newsapp.example/api/feedback.php?username="
					+ URLEncoder.encode(username, "UTF-8") + "&userid="
					+ URLEncoder.encode(userid, "UTF-8") + "&content="
					+ URLEncoder.encode(content, "UTF-8") + "&name="
					+ URLEncoder.encode(name, "UTF-8") + "&phone="
					+ URLEncoder.encode(phone, "UTF-8") + "&version="
					+ URLEncoder.encode(String.valueOf(version), "UTF-8")
					+ "&os=" + URLEncoder.encode(osVersion, "UTF-8")
					+ "&device=" + URLEncoder.encode(device, "UTF-8");
			return get_content_from_remote_url(url, 10000);
		} catch (IOException e) {
			// encode's UnsupportedEncodingException is an IOException and ends up here as null.
			return null;
		}
	}

	/** 上传问政：内容、部门、城区和图片（可无） */
	public static String getUploadResult(String uid, String username,
			String content, String department, String district,
			String imagepath) {
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(
					"http://api.newsapp.example/api/ugcUpload.php");
			Charset utf8 = Charset.forName("UTF-8");
			// Text parts are built with UTF-8 so non-ASCII content reaches the server unchanged.
			MultipartEntity mpEntity = new MultipartEntity();
			mpEntity.addPart("uid", new StringBody(uid, utf8));
			mpEntity.addPart("username", new StringBody(username, utf8));
			mpEntity.addPart("content", new StringBody(content, utf8));
			mpEntity.addPart("department", new StringBody(department, utf8));
			mpEntity.addPart("district", new StringBody(district, utf8));
			// The file part is added only when a picture was chosen, and it is always labelled
			// image/jpg whatever the file's real type.
			if (imagepath != null) {
				mpEntity.addPart("Filedata", new FileBody(new File(imagepath),
						"image/jpg"));
			}
			httppost.setEntity(mpEntity);
			HttpResponse response = httpclient.execute(httppost);
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs after success or failure, and only after the response body has been read into a
			// string, so the reply is never cut off.
			httpclient.getConnectionManager().shutdown();
		}
	}

	/** 提交结果：服务器的各项，message 无应答时为 "" */
	public static void parse_commentupload_result(String scontent,
			HashMap<String, String> map) {
		// Seeded first, so "message" exists even for a null, empty or unparsable reply; a reply
		// carrying its own message overwrites it.
		map.put("message", "");
		if (scontent == null || scontent.length() == 0)
			return;
		try {
			JSONObject jObject = new JSONObject(scontent);
			for (Iterator<String> keys = jObject.keys(); keys.hasNext();) {
				String key = keys.next();
				// Every top-level value is copied as text, so a numeric code 0 becomes "0", which
				// is what callers compare against.
				map.put(key, jObject.optString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
