/*
 * Callback for player game data: onSuccess receives each profile field as a String, onFailure an
 * error id.
 */
package com.privalor.sdk.http;

/**
 * 游戏资料回调
 */
public interface PlayerCallBackInterface {

	public void onSuccess(String playerid, String nickname, String profession, String lvl, String gang,
			String diamonds, String viplvl, String gamename, String servicename);

	public void onFailure(String errorID);

}
