/*
 * Hex MD5 of a string's UTF-8 bytes, always 32 lowercase characters; any checked exception is
 * rethrown as a RuntimeException.
 */
package com.belvenix.mobile.zs.utils;

import java.security.MessageDigest;

public class MD5Util {

	/** 小写十六进制的 MD5 */
	public static String MD5Encode(String origin) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					origin.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, so each byte prints
				// as exactly two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
