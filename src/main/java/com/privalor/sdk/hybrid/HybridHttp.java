/*
 * Sends the hybrid-channel login and top-up requests and hands payment off to the payment plugins.
 * Login and OtherPay build a JSON payload with JsonUtils.String2JsonABC, pass it through
 * Encrypt.encode and ZipUtils.compress, and POST the bytes with HttpUtils.Post. Each response goes
 * through Encrypt.decode and is parsed as JSON, where an "error" of "0" means success. A login
 * result reaches the caller's LoginListener, a successful top-up continues into HybridPay, and
 * failures go to HybridError, a toast or the pay listener held by JJWManager.
 */
package com.privalor.sdk.hybrid;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.dalreno.sdk.hybrid.Hybrid;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.privalor.sdk.JJWManager;
import com.privalor.sdk.http.HttpCallBackInterface;
import com.privalor.sdk.http.HttpUtils;
import com.privalor.sdk.http.LoginListener;
import com.privalor.sdk.pay.PayFunc;
import com.privalor.sdk.utils.DeviceUtils;
import com.privalor.sdk.utils.Encrypt;
import com.privalor.sdk.utils.JsonUtils;
import com.privalor.sdk.utils.OtherUtils;
import com.privalor.sdk.utils.ZipUtils;

import org.json.JSONObject;

public class HybridHttp {
	/**
	 * These are public and not final, so other code can reassign them before a request is built;
	 * CHANNEL is sent in both the login and the top-up payloads.
	 */
	public static String INTERFACE_PAY ="http://203.0.113.10:8800/index.php/channel/Test/pay";
	public static String INTERFACE_LOGIN ="http://203.0.113.10:8800/index.php/channel/Test/login";
	public static String CHANNEL ="99wan";
	/**
	 * hybrid 登陆
	 * @param context
	 * @param userid  用户id
	 * @param username  游戏中角色名
	 * @param usersign   用户登陆标识sign
	 * @param loginlistener
	 */
	public static void Login(final Context context, final String userid,final String username,final String usersign,final LoginListener loginlistener)
	{
		// Payload fields, in order: userid, usersign, CHANNEL, device info, game id.
		String beforejm = JsonUtils.String2JsonABC(userid,usersign,CHANNEL,DeviceUtils.getDeviceInfo(context),DeviceUtils.gameid).toString();
        String jiami = Encrypt.encode(beforejm);
        
        byte[] entity = ZipUtils.compress(jiami.getBytes());
		
		HttpUtils.Post(INTERFACE_LOGIN, new HttpCallBackInterface() {
				
				@Override
				public void onSuccess(String result) {
					 try{
			            	JSONObject json = new JSONObject(Encrypt.decode(result));
			            	String error = json.getString("error");
			            	
			            	String msg = json.getString("msg");
			            	// Only error "0" is read for a data object; any other code calls
			            	// HybridLogin and shows the server msg through HybridError.
			            	if(error.equals("0"))
			            	{
			            		JSONObject data = json.getJSONObject("data");
			            		String closed = data.getString("closed");
			            		String jjw_userid = data.getString("userid");
			            		String jjw_sign = data.getString("sign"); 
			            		String jjw_logintime = data.getString("logintime");
			            		String jjw_username = data.getString("username");
			            		// A "closed" value other than "0" fails the login even though
			            		// error was "0": error "0" with closed "1" gives
			            		// LoginFailure(msg).
			            		if(closed.equals("0"))
			            		{
			            		loginlistener.LoginSuccess("success", jjw_userid, jjw_username, jjw_logintime, jjw_sign);	
			            		}else{
			            		loginlistener.LoginFailure(msg);
			            		}
			            	}else{
			            		
			            		HybridLogin(context,loginlistener);
			            		HybridError.Error(context,msg);
			            		}
			            } catch (Exception e) {
			            	HybridLogin(context,loginlistener);
			            	Toast.makeText(context, "服务器验证失败1", Toast.LENGTH_SHORT).show();
			            	e.printStackTrace();
						}      
						
				}
					
				@Override
				public void onFailure(String errorID) {
				
					HybridLogin(context,loginlistener);
					Toast.makeText(context, "网络链接失败"+DeviceUtils.gameid, Toast.LENGTH_SHORT).show();
				}
				
			},entity);
		
	}
	
	
	/**
	 * 充值hybrid	充值
	 * @param context
	 * @param userid 用户id
	 * @param money 用户充值金额，整型
	 * @param productname 
	 * @param orderid
	 * @param customparameter
	 */
	public static void OtherPay(final Context context,final String userid,final String money, final String productname,final String orderid,final String customparameter)
	{
		 String beforejm = null;
		 // An empty customparameter is sent as the literal "sss", so the payload always has seven
		 // fields in the same order.
		 if(OtherUtils.isEmpty(customparameter))
		 {
			 beforejm = JsonUtils.String2JsonABC(DeviceUtils.gameid,userid,money,productname,orderid,CHANNEL,"sss").toString();
		 }else{
		 beforejm = JsonUtils.String2JsonABC(DeviceUtils.gameid,userid,money,productname,orderid,CHANNEL,customparameter).toString();
		 }
		 String jiami = Encrypt.encode(beforejm);
	    
	        byte[] entity = ZipUtils.compress(jiami.getBytes());
	        HttpUtils.Post(INTERFACE_PAY, new HttpCallBackInterface() {		
				@Override
				public void onSuccess(String result) {
					 try{
						 JSONObject json = new JSONObject(Encrypt.decode(result));
			            	String error = json.getString("error");
			            	
			            	// data is read before error is checked, so a response without data,
			            	// userid or payorer throws and reports "充值失败2" instead of the server
			            	// msg.
			            	JSONObject data = json.getJSONObject("data");
			            	String new_userid = data.getString("userid");
			            	String payorer = data.getString("payorer");//第三方订单号
			            	if(error.equals("0"))
			            	{
			            		// money is parsed as a float and divided by 100: "600" becomes 6.0
			            		// and is passed on as "6.0". A non-numeric money throws, which is
			            		// caught as "充值失败2".
			            		Float f = Float.valueOf(money);
			    				// The server's userid and payorer are passed on, not the caller's
			    				// userid and orderid.
			    				HybridPay(context,productname,new_userid,payorer,f/100+"");
			    				
			            	}else{
			            		JJWManager.getInstance().getPayListener().PayFailure("充值失败1");
			            		String msg = json.getString("msg");
			            		HybridError.Error(context,msg);
			            		}
			            	 }catch (Exception e) {
			            	 JJWManager.getInstance().getPayListener().PayFailure("充值失败2");
						}
					
				}
					
				@Override
				public void onFailure(String errorID) {
					JJWManager.getInstance().getPayListener().PayFailure(errorID);
				}
			},entity);
	        
	   }
	/**
	 * hybrid Sdk init
	 * @param activity
	 */
	public static void HybridInit(Activity activity)
	{
		
	}
	/**
	 * hybrid LoginInit
	 * @param context
	 * @param loginlistener
	 */
	public static void HybridLogin(Context context,LoginListener loginlistener)
	{
		
	}
	/**
	 * 按支付平台发起支付，"51" 走微信支付，其余走现在支付插件
	 * @param activity
	 * @param payDate
	 * @param payModeString
	 */
	public static void setCallback(Activity activity,String payDate,String payModeString)
	{
		 // payModeString must not be null, because equals is called on it.
		 if (payModeString.equals("51")) {
             PayFunc.hfb_wxPay(activity, payDate);
         } else
             IpaynowPlugin.getInstance().setCallResultActivity(activity).pay(payDate);

	}
	/**
	 * 初始化现在支付插件
	 * @param activity
	 */
	public static void payInit(Activity activity)
	{
		IpaynowPlugin.getInstance().init(activity);
	}
	/**
	 * hybrid Sdk pay
	 * @param context
	 * @param productname
	 * @param userid
	 * @param orderid
	 * @param money
	 */
	public static void HybridPay(Context context,String productname,String userid,String orderid,String money)
	{
		// The money string arrives already formatted by OtherPay.
		Hybrid.Pay(context,productname,userid,orderid,money);
	}
	public static void onResume(Activity acitivty)
	{
		
	}
	public static void onPause(Activity activity)
	{
		
	}
	public static void onStop(Activity activity)
	{
		
	}
	public static void onDestroy(Activity activity)
	{
		
	}
}
