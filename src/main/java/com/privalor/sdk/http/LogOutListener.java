/*
 * Told when the user logs out; JJWManager passes "success".
 */
package com.privalor.sdk.http;

/**
 * 注销回调
 */
public interface LogOutListener {

	public void LogOut(String result);

}
