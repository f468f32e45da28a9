/*
 * Base64 over UTF-8 text. encryptWithABC packs its arguments into a JSON object, encodes that, and
 * passes the bytes to ZipUtils.compress. decode reverses encode, and server replies are read with
 * it.
 */
package com.privalor.sdk.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * SDK与服务器之间的传输编码：UTF-8文本的Base64
 */
public class Encrypt {

	public static String encode(String text) {
		try {
			// NO_WRAP keeps the output on one line; decode uses DEFAULT, which also reads
			// unwrapped input.
			return Base64.encodeToString(text.getBytes("utf-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public static String decode(String text) {
		try {
			// Malformed Base64 is not caught here; Base64.decode throws IllegalArgumentException
			// to the caller.
			return new String(Base64.decode(text, Base64.DEFAULT), "utf-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/** 按 a,b,c... 组装参数，编码并压缩为请求体 */
	public static byte[] encryptWithABC(String... values) {
		// Example: ("7","138") becomes {"a":"7","b":"138"}, then Base64 text, and the ASCII bytes
		// of that text are compressed.
		return ZipUtils.compress(encode(JsonUtils.String2JsonABC(values).toString()).getBytes());
	}
}
