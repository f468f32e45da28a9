/*
 * Reads per-app settings from the manifest's application meta-data, plus a few device values.
 * gameid and Gamechannel hold "" until init runs. Meta-data and phone-number lookups fall back to
 * "" when the meta-data, key or permission is missing, so those callers get a string back rather
 * than null or an exception.
 */
package com.privalor.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceUtils {

	/**
	 * Public and mutable; init overwrites it on each call.
	 */
	public static String gameid = "";
	public static String Gamechannel = "";

	/** 从应用的meta-data读取游戏id与渠道 */
	public static void init(Context context) {
		gameid = getMetaData(context, "JJW_GAMEID");
		Gamechannel = getMetaData(context, "JJW_CHANNEL");
	}

	private static String getMetaData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none; a numeric value comes back as its
			// decimal text through String.valueOf.
			Object value = info.metaData == null ? null : info.metaData.get(name);
			return value == null ? "" : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getDeviceInfo(Context context) {
		// Returns the ANDROID_ID setting directly, with no "" fallback, unlike the other getters.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getGameRSChannel(Context context) {
		// Read on each call; init does not cache it.
		return getMetaData(context, "JJW_RSCHANNEL");
	}

	/** 本机号码，无权限时为"" */
	public static String getPhoneNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm.getLine1Number();
			return number == null ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}
}
