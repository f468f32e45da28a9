/*
 * Callback pair for an HTTP request: the body on success, or an error id.
 */
package com.privalor.sdk.http;

/**
 * 网络请求回调
 */
public interface HttpCallBackInterface {

	public void onSuccess(String result);

	public void onFailure(String errorID);

}
