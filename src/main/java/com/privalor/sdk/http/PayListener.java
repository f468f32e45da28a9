/*
 * Payment result with separate success, failure and cancel paths.
 */
package com.privalor.sdk.http;

/**
 * 支付回调
 */
public interface PayListener {

	public void PaySuccess(String result);

	public void PayFailure(String errorID);

	public void PayCancel(String errorID);

}
