/*
 * Channel-side entry point that keeps one shared instance. init must run before the other calls.
 * It stores the Activity and pay listener, sets up SharedPreferencesUtils and DeviceUtils for
 * later reads, hands the login listener to LoginManager, calls HybridHttp.payInit and prepares the
 * floating button. Pay starts PayActivity with the amount, game order id and custom parameter as
 * intent extras, and the pay listener is kept for getPayListener to return. LogOut hides the
 * floating button and reports to the logout listener.
 */
package com.privalor.sdk;

import android.app.Activity;
import android.content.Intent;

import com.privalor.sdk.floatwindow.ACTFloat;
import com.privalor.sdk.http.LogOutListener;
import com.privalor.sdk.http.LoginListener;
import com.privalor.sdk.http.PayListener;
import com.privalor.sdk.hybrid.HybridHttp;
import com.privalor.sdk.login.LoginManager;
import com.privalor.sdk.pay.PayActivity;
import com.privalor.sdk.pay.PayFunc;
import com.privalor.sdk.utils.DeviceUtils;
import com.privalor.sdk.utils.SharedPreferencesUtils;

/**
 * 渠道SDK入口
 */
public class JJWManager {
	/** 登录后按服务器返回的 pay_type_35 更新 */
	public static String PAY_STYLE_WX = PayFunc.PAY_STYLE_WX_WEB;
	public static String PAY_STYLE_ZFB = PayFunc.PAY_STYLE_ZFB_WEB;

	/**
	 * Created lazily by getInstance with no locking.
	 */
	private static JJWManager manager;
	private Activity activity;
	private PayListener payListener;
	private LogOutListener logOutListener;

	public static JJWManager getInstance() {
		if (manager == null) {
			manager = new JJWManager();
		}
		return manager;
	}

	public void init(Activity activity, LoginListener loginListener, PayListener payListener) {
		this.activity = activity;
		this.payListener = payListener;
		// Must come before anything that reads preferences, since SharedPreferencesUtils holds a
		// null store until init.
		SharedPreferencesUtils.init(activity);
		// Fills DeviceUtils.gameid and Gamechannel from meta-data; both stay "" until this runs.
		DeviceUtils.init(activity);
		LoginManager.getInstance().init(activity, loginListener);
		HybridHttp.payInit(activity);
		ACTFloat.getInstance().init(activity);
	}

	public void setLogOutListerner(LogOutListener logOutListener) {
		this.logOutListener = logOutListener;
	}

	public PayListener getPayListener() {
		return payListener;
	}

	public void login() {
		LoginManager.getInstance().login();
	}

	/**
	 * @param money 金额，单位分
	 */
	public void Pay(String money, String productname, String orderid, String customparameter) {
		// The extra keys money, paygameorder and customparameter must match what the receiving
		// activity reads.
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("money", money);
		intent.putExtra("paygameorder", orderid);
		intent.putExtra("customparameter", customparameter);
		activity.startActivity(intent);
	}

	public void LogOut() {
		// Removes the floating button from the screen before the game is told about the logout.
		ACTFloat.getInstance().hide();
		// setLogOutListerner must have been called first; the listener is used without a null
		// check.
		logOutListener.LogOut("success");
	}

	/**
	 * onResume, onPause and onStop have no work in this channel; only onDestroy acts.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
		// Detaches the floating button so it does not stay attached to the closing Activity's
		// content view.
		ACTFloat.getInstance().hide();
	}
}
