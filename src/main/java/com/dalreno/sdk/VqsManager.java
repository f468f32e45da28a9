/*
 * Game-facing entry point that keeps one shared instance and forwards each call to the static
 * Hybrid class. init must run first, because it stores the Activity and the login and pay
 * listeners and calls Hybrid.init. login, Pay and the lifecycle methods later pass that stored
 * Activity on. The logout listener is set separately and only reaches Hybrid when login runs, so
 * it must be set before login. Player data given to setGameInfo stays in memory, and getGameInfo
 * hands it back unchanged.
 */
package com.dalreno.sdk;

import android.app.Activity;

import com.dalreno.sdk.http.LogOutListener;
import com.dalreno.sdk.http.LoginListener;
import com.dalreno.sdk.http.PayListener;
import com.dalreno.sdk.http.PlayerCallBackInterface;
import com.dalreno.sdk.hybrid.Hybrid;

/**
 * 游戏接入的SDK入口
 */
public class VqsManager {

	/**
	 * Created lazily by getInstance with no locking, so the first call should come from a single
	 * thread.
	 */
	private static VqsManager vqsManager;
	private Activity activity;
	private LoginListener loginListener;
	private PayListener payListener;
	private LogOutListener logOutListener;
	private String[] gameInfo;

	public static VqsManager getInstance() {
		if (vqsManager == null) {
			vqsManager = new VqsManager();
		}
		return vqsManager;
	}

	public void init(Activity activity, LoginListener loginListener, PayListener payListener) {
		this.activity = activity;
		this.loginListener = loginListener;
		this.payListener = payListener;
		Hybrid.init(activity);
	}

	public void setLogOutListerner(LogOutListener logOutListener) {
		this.logOutListener = logOutListener;
	}

	public void login() {
		Hybrid.Login(activity, loginListener, payListener, logOutListener);
	}

	/**
	 * @param money 金额，单位元
	 */
	public void Pay(String money, String productname, String orderid, String customparameter) {
		// Arguments reach Hybrid.Pay in a different order from this method's own: product name,
		// custom parameter, order id, then money.
		Hybrid.Pay(activity, productname, customparameter, orderid, money);
	}

	public void LogOut() {
		Hybrid.Exit();
	}

	public void setGameInfo(String playerid, String nickname, String profession, String lvl, String gang,
			String diamonds, String viplvl, String gamename, String servicename) {
		// Nine entries in a fixed order; getGameInfo reads them back by index 0 to 8, so both
		// places must change together.
		gameInfo = new String[] { playerid, nickname, profession, lvl, gang, diamonds, viplvl, gamename, servicename };
	}

	public void getGameInfo(PlayerCallBackInterface callBack) {
		// Before any setGameInfo call, the callback gets onFailure instead of onSuccess.
		if (gameInfo == null) {
			callBack.onFailure("未设置游戏资料");
		} else {
			callBack.onSuccess(gameInfo[0], gameInfo[1], gameInfo[2], gameInfo[3], gameInfo[4], gameInfo[5],
					gameInfo[6], gameInfo[7], gameInfo[8]);
		}
	}

	public void onResume() {
		Hybrid.onResume(activity);
	}

	public void onPause() {
		Hybrid.onPause(activity);
	}

	public void onStop() {
		Hybrid.onStop(activity);
	}

	public void onDestroy() {
		Hybrid.onDestory(activity);
	}
}
