/*
 * setUserID writes the account and password hash to both stores. getNativeID reads the preferences
 * copy and getSDcardID reads the file copy. Each returns null if either part is empty or
 * unreadable. The file holds the account on line one and the hash on line two.
 */
package com.privalor.sdk.utils;

import android.os.Environment;

import com.privalor.sdk.UserInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * 保存登录过的账号：SharedPreferences中一份，外部存储中一份（卸载重装后仍可找回）
 */
public class IDUtils {

	private static final String SP_ACCOUNT = "jjw_account";
	private static final String SP_PWD = "jjw_pwd";

	private static File getFile() {
		// Fixed path under the shared storage root, so it is the same for every app that uses this
		// code.
		return new File(Environment.getExternalStorageDirectory(), "jjw/.userid");
	}

	public static void setUserID(String account, String pwdMd5) {
		// Preferences are written before the file, so the preferences copy is kept even if the
		// file write fails.
		SharedPreferencesUtils.setStringDate(SP_ACCOUNT, account);
		SharedPreferencesUtils.setStringDate(SP_PWD, pwdMd5);
		try {
			File file = getFile();
			// Creates the jjw folder on first use; any failure in the file write is printed and
			// then ignored.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// An account containing a newline would split across the two lines and break the
			// read-back order.
			out.write((account + "\n" + pwdMd5).getBytes("utf-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static UserInfo getNativeID() {
		// Preferences return "" for missing keys, which toUserInfo turns into null.
		return toUserInfo(SharedPreferencesUtils.getStringDate(SP_ACCOUNT), SharedPreferencesUtils.getStringDate(SP_PWD));
	}

	public static UserInfo getSDcardID() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(getFile()), "utf-8"));
			String account = reader.readLine();
			// readLine gives null at end of file, so a one-line file yields null here and then a
			// null result.
			String pwd = reader.readLine();
			reader.close();
			return toUserInfo(account, pwd);
		} catch (Exception e) {
			// A missing file or denied storage access ends here as null.
			return null;
		}
	}

	private static UserInfo toUserInfo(String account, String pwd) {
		// Only a non-empty account and a non-empty password produce an object.
		if (OtherUtils.isEmpty(account) || OtherUtils.isEmpty(pwd)) {
			return null;
		}
		UserInfo info = new UserInfo();
		info.setUsername(account);
		info.setPassword(pwd);
		return info;
	}
}
