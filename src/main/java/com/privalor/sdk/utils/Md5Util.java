/*
 * Hashes UTF-8 text with MD5 and formats the digest as lowercase hex.
 */
package com.privalor.sdk.utils;

import java.security.MessageDigest;

public class Md5Util {

	/** 小写十六进制的md5 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff maps each byte to 0..255, so negative bytes still print as two hex
				// digits; a 16-byte digest gives 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure, including a null text, returns "".
			return "";
		}
	}
}
