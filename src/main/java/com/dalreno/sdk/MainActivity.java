/*
 * Drives a VqsManager from one screen. On creation it builds login, pay and logout listeners and
 * registers them with the manager. The login, pay and cancel handlers take a View and start login,
 * payment and logout. Each lifecycle callback is passed to the manager before the superclass runs.
 * A successful login sends player info back to the manager.
 */
package com.dalreno.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dalreno.sdk.http.LogOutListener;
import com.dalreno.sdk.http.LoginListener;
import com.dalreno.sdk.http.PayListener;
import com.dalreno.sdk.http.PlayerCallBackInterface;

public class MainActivity extends Activity {
	private VqsManager vqsManager;
	private LoginListener loginListener;
	private PayListener payListener;
	private LogOutListener logOutListener;
	
	/**
	 * Appended to the order id so each pay tap in this activity instance sends a different id. It
	 * lives only in memory and restarts at 0 when the activity is recreated.
	 */
	private int orderNumber = 0;
	public void getSome(){
		try{
			// Creates a context for another package with its code included, so that package's
			// class loader can load a class by name. The loaded class needs a public no-argument
			// constructor and a public print(String) method for the next steps to succeed.
			Context c = createPackageContext("主包命", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			Class<?> clazz = c.getClassLoader().loadClass("R文件资源文件地址");
			Object owner = clazz.newInstance();
			clazz.getMethod("print", String.class).invoke(owner, "Hello");
		}catch(Exception e){}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must run before init below, because init receives the listener fields, and they stay
		// null until initCallback assigns them.
		initCallback();
		/**
		 * 为登录设置LoginListener
		 * 为支付设置PayListener
		 */
		vqsManager = VqsManager.getInstance();
		vqsManager.init(MainActivity.this,loginListener,payListener);
		vqsManager.setLogOutListerner(logOutListener);
	}
	/**
	 * 设置游戏资料
	 * 
	 * playerid 角色ID
	 * nickname 昵称
	 * profession 职业
	 * lvl 等级
	 * gang 阵营
	 * diamonds 仙石
	 * viplvl VIP等级
	 * gamename 游戏名称
	 * servicename 服务器名
	 * 
	 */
	private void setGameInfo(){
		vqsManager.setGameInfo("playerid","nickname",
				"profession", "lvl","gang","diamonds",
				"viplvl", "gamename", "servicename");
	}
	/**
	 * 获取游戏资料
	 * playerid 角色ID
	 * nickname 昵称
	 * profession 职业
	 * lvl 等级
	 * gang 阵营
	 * diamonds 仙石
	 * viplvl VIP等级
	 * gamename 游戏名称
	 * servicename 服务器名
	 * 
	 */
	private void getGameInfo(){
		// The data comes back through the callback, not as a return value. onSuccess receives the
		// nine fields in the same order that setGameInfo takes them.
		vqsManager.getGameInfo(new PlayerCallBackInterface() {
			
			@Override
			public void onSuccess(String playerid, String nickname, String profession,
					String lvl, String gang, String diamonds, String viplvl,
					String gamename, String servicename) {
			}
			
			@Override
			public void onFailure(String errorID) {
			}
		});
	}
	
	
	private void initCallback(){
		loginListener = new LoginListener() {
			
			// When login succeeds, player info is pushed to the manager at once, with null passed
			// as the last (server name) argument.
			@Override
			public void LoginSuccess(String result,String userID,String username, String logintime,String sign) {
				//设置游戏资料
				vqsManager.setGameInfo("playerid","nickname","profession", "lvl","gang","diamonds","viplvl", "gamename", null);
			}
			
			@Override
			public void LoginFailure(String errorID) {
			}
		};
		payListener = new PayListener() {
			
			@Override
			public void PaySuccess(String result) {
			}
			
			@Override
			public void PayFailure(String errorID) {
				
				
			}
			
			@Override
			public void PayCancel(String errorID) {
				
			}
		};
		logOutListener = new LogOutListener() {
			
			@Override
			public void LogOut(String result) {
			}
		};
	}
	
	/**
	 * 登录函数
	 */
	public void login(View v){
		vqsManager.login();
	}
	/**
	 * 支付函数
	 */
	public void pay(View v){
		// The counter is incremented before the id is built, so the first tap sends "…1", the
		// second "…2".
		orderNumber++;
		vqsManager.Pay("10", "产品名称","游戏订单id"+orderNumber, "customparameter");
	}
	
	public void cancel(View v){
		vqsManager.LogOut();
	}
	@Override
	protected void onResume() {
		vqsManager.onResume();
		super.onResume();
	}
	@Override
	protected void onPause() {
		vqsManager.onPause();
		super.onPause();
	}
	@Override
	protected void onStop() {
		vqsManager.onStop();
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		vqsManager.onDestroy();
		super.onDestroy();
	}
}
