/*
 * Client for the user-centre endpoints. Each public method names an action and its query
 * parameters, and request builds the GET URL, fetches it and copies the JSON answer into a
 * UserInfo. When the fetch returns nothing or the answer is not JSON, ErrorCode stays "-1" with
 * the network-failure message, so callers check ErrorCode instead of catching exceptions.
 */
package com.belvenix.mobile.zs.utils;

import com.belvenix.mobile.zs.common.UserInfo;
import com.belvenix.mobile.zs.ntclient.model.WAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心接口
 * 
 */
public class DataServerOperation {
	/**
	 * The action name is appended right after the trailing "a=", so the base has to keep ending
	 * with it.
	 */
	private static final String UCENTER = "http://app.newsapp.example/clouduser/ucenter/index.php?m=user&a=";

	public static UserInfo Login(String username, String password) {
		return request("login", "username", username, "password", password);
	}

	public static UserInfo Register(String username, String password) {
		return request("register", "username", username, "password", password);
	}

	/** 找回密码 */
	public static UserInfo Findpassword(String username) {
		return request("findpwd", "username", username);
	}

	public static UserInfo Resetmail(String uid, String password, String mail) {
		return request("resetmail", "uid", uid, "password", password, "mail",
				mail);
	}

	public static UserInfo Resetphone(String uid, String password, String phone) {
		return request("resetphone", "uid", uid, "password", password,
				"phone", phone);
	}

	public static UserInfo Resetnickname(String uid, String password,
			String nickname) {
		return request("resetnickname", "uid", uid, "password", password,
				"nickname", nickname);
	}

	public static UserInfo Resetpassword(String uid, String password,
			String newpassword) {
		return request("resetpassword", "uid", uid, "password", password,
				"newpassword", newpassword);
	}

	// params 为参数名和值交替
	private static UserInfo request(String action, String... params) {
		UserInfo info = new UserInfo();
		// These defaults are what comes back on every early exit: an empty answer, an encoding
		// failure or a JSON failure.
		info.ErrorCode = "-1";
		info.ErrorMseeage = "网络连接失败，请稍后再试";
		try {
			StringBuilder url = new StringBuilder(UCENTER).append(action);
			// Names and values alternate, so the array must have an even length; for example,
			// login with username u and password p gives ...a=login&username=u&password=p. Only
			// the values are URL-encoded.
			for (int i = 0; i < params.length; i += 2) {
				url.append('&').append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			String scontent = WAPI.get_content_from_remote_url(url.toString(),
					10000);
			if (scontent == null || scontent.length() == 0)
				return info;
			JSONObject jObject = new JSONObject(scontent);
			// optString gives "" for a missing key, so an answer without ErrorCode replaces the
			// "-1" default with "".
			info.ErrorCode = jObject.optString("ErrorCode");
			info.ErrorMseeage = jObject.optString("ErrorMseeage");
			info.UID = jObject.optString("UID");
			info.UserName = jObject.optString("UserName");
			info.NickName = jObject.optString("NickName");
			info.Phone = jObject.optString("Phone");
			info.Mail = jObject.optString("Mail");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
}
