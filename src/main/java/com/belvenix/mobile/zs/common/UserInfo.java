/*
 * Public fields of a user-center reply, each starting as an empty string rather than null.
 */
package com.belvenix.mobile.zs.common;

/**
 * 用户中心返回的用户信息，ErrorCode 为 "0" 时成功
 * 
 */
public class UserInfo {
	public String ErrorCode = "";
	public String ErrorMseeage = "";
	public String UID = "";
	public String UserName = "";
	public String NickName = "";
	public String Phone = "";
	public String Mail = "";
}
