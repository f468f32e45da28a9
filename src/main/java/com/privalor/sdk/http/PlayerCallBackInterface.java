package com.privalor.sdk.http;

/**
 * 播放器回调
 */
public interface PlayerCallBackInterface {

	public void onSuccess(String url, String gid, String episode, String player, String seconds, String is_vip,
			String money, String account, String time);

	public void onFailure(String errorID);

}
