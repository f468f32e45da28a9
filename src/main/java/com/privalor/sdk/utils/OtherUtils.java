/*
 * Small helpers: an emptiness test for null, strings and JSONArrays, a click-target match, and two
 * checks backed by SharedPreferencesUtils.
 */
package com.privalor.sdk.utils;

import android.view.View;

import org.json.JSONArray;

public class OtherUtils {

	private static final String FIRST_START = "first_start";

	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof String) {
			return ((String) obj).length() == 0;
		}
		if (obj instanceof JSONArray) {
			return ((JSONArray) obj).length() == 0;
		}
		// Any other type, even an empty collection, counts as non-empty.
		return false;
	}

	public static boolean isclicked(View v, View target) {
		// A null target never matches, even when v is also null.
		return target != null && v == target;
	}

	/** 应用首次启动时为true，之后为false */
	public static boolean isAppFristStart() {
		// The flag is written on the first call, so only that call returns true;
		// SharedPreferencesUtils.init must have run first.
		if (isEmpty(SharedPreferencesUtils.getStringDate(FIRST_START))) {
			SharedPreferencesUtils.setStringDate(FIRST_START, "1");
			return true;
		}
		return false;
	}

	/** key下保存的时间至今不足24小时为true（用户是否已推迟绑定） */
	public static boolean is24hLater(String key) {
		try {
			// A missing key reads as "", which fails to parse and returns false.
			long time = Long.parseLong(SharedPreferencesUtils.getStringDate(key));
			// 24*60*60*1000 = 86,400,000 ms, so a time saved 23 hours ago gives true and one saved
			// 25 hours ago gives false.
			return System.currentTimeMillis() - time < 24 * 60 * 60 * 1000L;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
