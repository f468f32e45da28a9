/*
 * Login result: id, name, login time and sign on success, or an error id.
 */
package com.privalor.sdk.http;

/**
 * 登录回调
 */
public interface LoginListener {

	public void LoginSuccess(String result, String userid, String username, String logintime, String sign);

	public void LoginFailure(String errorID);

}
