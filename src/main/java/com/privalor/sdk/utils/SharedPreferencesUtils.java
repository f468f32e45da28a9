/*
 * Single app-wide SharedPreferences store named jjw_sdk, read and written as strings.
 */
package com.privalor.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

	/**
	 * Null until init; every get or set before then throws NullPointerException.
	 */
	private static SharedPreferences sp;

	public static void init(Context context) {
		// Uses the application context, so the store does not keep a reference to the Activity.
		sp = context.getApplicationContext().getSharedPreferences("jjw_sdk", Context.MODE_PRIVATE);
	}

	public static void setStringDate(String key, String value) {
		// commit writes synchronously, so the value is on disk when this returns.
		sp.edit().putString(key, value).commit();
	}

	public static String getStringDate(String key) {
		// Missing keys read as "", which callers treat as empty.
		return sp.getString(key, "");
	}
}
