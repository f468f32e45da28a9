/*
 * Adapts the privalor JJWManager to the dalreno listener interfaces. init creates JJW listeners
 * and registers them with the manager; each one forwards to dalreno listeners held in static
 * fields. Login stores the caller's three listeners and then starts the JJW login. A JJW login
 * success goes through HybridHttp.Login with the caller's login listener, while failures, pay
 * results and logout are forwarded directly. All state is static and shared process-wide. init
 * must run before Login, Pay, Exit, onPause and onDestory, which use manager directly.
 */
package com.dalreno.sdk.hybrid;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.privalor.sdk.hybrid.HybridHttp;

public class Hybrid {
	private static com.privalor.sdk.JJWManager manager;
	private static com.privalor.sdk.http.LoginListener jjwLoginListener;
	private static com.privalor.sdk.http.PayListener jjwPayListener;
	private static com.privalor.sdk.http.LogOutListener jjwLogOutListener;
	
	private static com.dalreno.sdk.http.LoginListener loginListener;
	private static com.dalreno.sdk.http.PayListener  payListener;
	private static com.dalreno.sdk.http.LogOutListener logoutListener;
	
	public static void init(final Activity activity){
		manager = com.privalor.sdk.JJWManager.getInstance();
		InstanceCallbackListener(activity);
		/**
		 * 为登录设置LoginListener
		 * 为支付设置PayListener
		 */
		manager.init(activity,jjwLoginListener,jjwPayListener);
		manager.setLogOutListerner(jjwLogOutListener);
	}
	
	private static void InstanceCallbackListener(final Activity activity){
		jjwLoginListener = new com.privalor.sdk.http.LoginListener() {
			
			@Override
			public void LoginSuccess(String result, String userid, String username,
					String logintime, String sign) {
				// Uses the activity captured at init, not the context later passed to Login.
				HybridHttp.Login(activity, userid, username, sign,loginListener);
			}
			
			@Override
			public void LoginFailure(String errorID) {
				loginListener.LoginFailure(errorID);
			}
		};
		
		jjwLogOutListener = new com.privalor.sdk.http.LogOutListener() {
			
			@Override
			public void LogOut(String result) {
				logoutListener.LogOut(result);
			}
		};
		jjwPayListener = new com.privalor.sdk.http.PayListener() {
			
			@Override
			public void PaySuccess(String result) {
				Log.d("TAG", "支付成功");
				payListener.PaySuccess(result);
			}
			
			@Override
			public void PayFailure(String errorID) {
				payListener.PayFailure(errorID);
			}
			
			@Override
			public void PayCancel(String errorID) {
				payListener.PayCancel(errorID);
			}
		};
	}
	
	public static void Login(Context context,com.dalreno.sdk.http.LoginListener vqs_loginlistener,
			com.dalreno.sdk.http.PayListener vqs_paylistener,
			com.dalreno.sdk.http.LogOutListener vqs_logoutlistener){
		payListener = vqs_paylistener;
		logoutListener = vqs_logoutlistener;
		loginListener = vqs_loginlistener;
		manager.login();
	}
	
	public static void Register(){
		
	}
	
	public static void Pay(Context context,String productname,String userid,String orderid,String money){
		// Parses the amount as a float and scales it by 100. For example, "12.5" becomes 1250.0,
		// and the string concatenation sends "1250.0". Non-numeric text throws
		// NumberFormatException.
		float cents = Float.valueOf(money)*100.0f;
		// The userid argument is passed in the manager's fourth parameter position.
		manager.Pay(cents+"",productname,orderid,userid);
	}
	
	public static void Exit(){
		manager.LogOut();
	}
	
	/**
	 * This method and onStop do nothing if init has not yet created the manager.
	 */
	public static void onResume(Activity activity){
		if(manager!=null)
			manager.onResume();
	}
	public static void onStop(Activity activity){
		if(manager!=null)
			manager.onStop();
	}
	public static void onPause(Activity activity){
		manager.onPause();
	}
	public static void onDestory(Activity activity){
		manager.onDestroy();
	}
}
