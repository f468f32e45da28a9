/*
 * Runs the account flows of the login dialogs: SMS code request, password login, phone
 * registration and ID registration, plus the auto-login request. Each flow encrypts its fields
 * with Encrypt.encryptWithABC, POSTs them with HttpUtils.Post, decodes the reply with
 * Encrypt.decode and treats an "error" of "0" as success. A successful login writes the response
 * into the shared UserInfo held by LoginManager through setUserInfo, then opens the float window
 * and runs showNotice. showNotice either shows the notice or falls through to showBind. The
 * dialogs and the loading view all come from the LoginManager singleton, so LoginManager must be
 * initialised before any of these are called.
 */
package com.privalor.sdk.login;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privalor.sdk.ErrorUtils;
import com.privalor.sdk.JJWManager;
import com.privalor.sdk.UserInfo;
import com.privalor.sdk.floatwindow.ACTFloat;
import com.privalor.sdk.http.HttpCallBackInterface;
import com.privalor.sdk.http.HttpUtils;
import com.privalor.sdk.http.LoginListener;
import com.privalor.sdk.utils.DeviceUtils;
import com.privalor.sdk.utils.Encrypt;
import com.privalor.sdk.utils.IDUtils;
import com.privalor.sdk.utils.Md5Util;
import com.privalor.sdk.utils.OtherUtils;
import com.privalor.sdk.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFunc {
	public static final String PW_YET = "shadow123";
	public static String PW_NOW = "";
	/**
	 * Key under which sendMsg saves the msgid returned by the server.
	 */
	public static final String MSGID_SP = "msgid_sp";
	
	  //发短信，得到msgid,存到sp里
    public static void sendMsg(final Activity activity,final String phonenumber,final String type,final Handler handler,final ImageView unclicked_img,final ImageView click_img,final TextView code_time_tv){
    	
    	byte[] entity = Encrypt.encryptWithABC(phonenumber, type);
    	// The send button is swapped to its pressed image before the request, so every failure
    	// path below restores unclicked_img and hides click_img.
    	unclicked_img.setVisibility(View.INVISIBLE);
		click_img.setVisibility(View.VISIBLE);
      	HttpUtils.Post("http://api.sdk-platform.example/sendmsg",new HttpCallBackInterface() {
            @Override
            public void onSuccess(String result) {
            	 try{
            		JSONObject json = new JSONObject(Encrypt.decode(result));
                  	String error = json.getString("error");
                  	
                   if(!OtherUtils.isEmpty(error)&&error.equals("0"))
                   {              
                	   JSONObject jsonmsgid = json.getJSONObject("data");
                       String msgid = jsonmsgid.getString("msgid");
                       // When the server returns error "0" but an empty msgid, nothing is stored,
                       // the countdown does not start and the button stays in its pressed state.
                       if(!OtherUtils.isEmpty(msgid)){
                       	SharedPreferencesUtils.setStringDate(MSGID_SP, msgid);
                       	//发送验证码成功，倒计时
                       	handler.sendEmptyMessage(0);
                       	unclicked_img.setVisibility(View.INVISIBLE);
                       	code_time_tv.setVisibility(View.VISIBLE);
                       	click_img.setVisibility(View.INVISIBLE);
                       }
                   }
                   else{
                   	unclicked_img.setVisibility(View.VISIBLE);
                  	click_img.setVisibility(View.INVISIBLE);
                   	String msg = json.getString("msg");    		           
    					ErrorUtils.Error(activity,msg);
                   			}
            	 }catch (JSONException e) {
			
            		 unclicked_img.setVisibility(View.VISIBLE);
                    	click_img.setVisibility(View.INVISIBLE);
            		  // Only JSONException is caught here, and it shows an error with an empty
            		  // message; ErrorUtils.Error gets "404" only for a network failure.
            		  ErrorUtils.Error(activity,"");
					e.printStackTrace();
				}
            }
                
            @Override
            public void onFailure(String errorID) {
            	   unclicked_img.setVisibility(View.VISIBLE);
                	click_img.setVisibility(View.INVISIBLE);
            	   ErrorUtils.Error(activity,"404");
            }
        },entity);
    	
    }
	
	
    
    public static void Login(final Activity activity,final String username,final String pw_md5,final LoginListener loginlistener){
      
    	// The loading view is cancelled at the start of onSuccess and in onFailure. The error "2"
    	// retry calls Login again, which shows it again.
    	LoginManager.getInstance().getLoadingView().show();
    	byte[] entity = Encrypt.encryptWithABC(DeviceUtils.gameid,username,pw_md5,DeviceUtils.Gamechannel,DeviceUtils.getDeviceInfo(activity),DeviceUtils.getGameRSChannel(activity));
      	HttpUtils.Post("http://api.sdk-platform.example/login",new HttpCallBackInterface() {
                @Override
                public void onSuccess(String result) {
                	 try{
                		 LoginManager.getInstance().getLoadingView().cancel();
                		JSONObject json = new JSONObject(Encrypt.decode(result));
                      	String error = json.getString("error");
                      	if(!OtherUtils.isEmpty(error)&&error.equals("0")){
                      		JSONObject data = json.getJSONObject("data");
                  			// Every getString and getInt here throws if the key is absent, and the
                  			// catch below reports LoginFailure("error"). The response must
                  			// therefore carry all of these fields.
                  			int rebate_type = data.getInt("rebate_type");//返利类型
                  			String rebate = data.getString("rebate");//返利比例
                  			String discount = data.getString("discount");//折扣组
                  			String memberid = data.getString("memberid");
                  			String playerid = data.getString("playerid");
                  			String isbinding = data.getString("isbinding");//手机绑定标示 1：已绑定
                  			String dataUsername = data.getString("username");
                  			String mobileregister = data.getString("mobileregister");
                  			String gamenotice = data.getString("gamenotice");
                  			String sign = data.getString("sign");
                  			String logintime = data.getString("logintime");
                  			String phonenumber = data.getString("phonenumber");//phonenumber 手机号码
                  			String usercoin = data.getString("usercoin");//用户平台币
							
							// pay_type_35 is optional, because optJSONObject returns null when it
							// is missing. Each of wx and zfb overwrites the JJWManager pay style
							// only when non-empty, so a response with only wx keeps the earlier
							// PAY_STYLE_ZFB.
							JSONObject new_pay_type = data.optJSONObject("pay_type_35");
							if(!OtherUtils.isEmpty(new_pay_type)){
								String wx = new_pay_type.optString("wx");
								String zfb  = new_pay_type.optString("zfb");
								if(!OtherUtils.isEmpty(wx)){
									JJWManager.PAY_STYLE_WX = wx;
								}
								if(!OtherUtils.isEmpty(zfb)){
									JJWManager.PAY_STYLE_ZFB = zfb;
								}
							}
                  			// The hash sent by the caller, pw_md5, is stored as the password,
                  			// which AutoLogin later sends back from UserInfo.
                  			setUserInfo(dataUsername,pw_md5,memberid,playerid,isbinding,mobileregister,gamenotice,phonenumber,usercoin,rebate_type,rebate,discount);
                  			LoginManager.getInstance().getLoginView().cancel();
                      		// The ID is saved under the username the caller typed, not the
                      		// dataUsername returned by the server.
                      		IDUtils.setUserID(username, pw_md5);
                      		StartFloatWindow();
                      		// showNotice runs before the callback, so the notice or bind dialog is
                      		// already up when the game hears of the success.
                      		showNotice();
                      		//登录成功的回调
                       		loginlistener.LoginSuccess("success", playerid, dataUsername, logintime, sign);
      					
                      		
                      	}else if(!OtherUtils.isEmpty(error)&&error.equals("2")){
                      		//error 2 时用返回的账号重新登录
                      		JSONObject data = json.getJSONObject("data");
                      		// Error "2" retries with the account from data and the same pw_md5.
                      		// Each retry is a new request, and it stops only when the server
                      		// answers with another code.
                      		String account = data.getString("account");
                  			Login(activity, account, pw_md5, loginlistener);
                      	}
                      	else{
                      		String msg = json.getString("msg");
                      		// An empty msg with an unknown error code shows nothing and sends no
                      		// callback, so the listener is never told of the failure.
                      		if(!OtherUtils.isEmpty(msg)){
                      			ErrorUtils.Error(activity,msg);
                      			//登录失败的回调
                          		loginlistener.LoginFailure(msg);
                      		}
                      	}
                 }catch (Exception e) {
						e.printStackTrace();
						loginlistener.LoginFailure("error");
                	   ErrorUtils.Error(activity,"");
						
				}
                      	
                }
                    
                @Override
                public void onFailure(String errorID) {
                	LoginManager.getInstance().getLoadingView().cancel();
                	ErrorUtils.Error(activity,"404");		
                	//登录失败的回调
              		loginlistener.LoginFailure("error");
                }
            },entity);
      }  
    
    
	 //手机注册
    public static void PhoneRegister(final Activity activity, final String phonenumber, final String code, final String pw,String msgid){
		// Both Md5Util.md5(pw) and pw are in the payload, together with the msgid saved by sendMsg
		// that the caller passes in.
		byte[] entity = Encrypt.encryptWithABC(DeviceUtils.gameid,phonenumber,code,Md5Util.md5(pw),msgid,DeviceUtils.Gamechannel,DeviceUtils.getPhoneNumber(activity),pw,DeviceUtils.getGameRSChannel(activity));
		HttpUtils.Post("http://api.sdk-platform.example/register",new HttpCallBackInterface() {
                @Override
                public void onSuccess(String result) {
                	try{
                		LoginManager.getInstance().getLoadingView().cancel();
                		JSONObject json = new JSONObject(Encrypt.decode(result));
                    	String error = json.getString("error");
                    	if(!OtherUtils.isEmpty(error)&&error.equals("0")){
                    		//注册成功	    
                    		IDUtils.setUserID(phonenumber, Md5Util.md5(pw));
                      		LoginManager.getInstance().getRegisterView().cancel();
                			// On success the register dialog closes and the login dialog opens.
                			// The user has to log in again; no session is started here.
                			LoginManager.getInstance().getLoginView().show();
                    	
                    	}else{
                    		String msg = json.getString("msg");
                    		if(!OtherUtils.isEmpty(msg)){
                    			ErrorUtils.Error(activity,msg);
                    		}
                    	}
                    	}catch (JSONException e) {
                		ErrorUtils.Error(activity,"");
							e.printStackTrace();
                    	}

                }
                    
                @Override
                public void onFailure(String errorID) {
                	LoginManager.getInstance().getLoadingView().cancel();
                	ErrorUtils.Error(activity,"404");
                }
            },entity);
    }
    
  //ID注册
    public static void IDRegister(final Activity activity,final String userid,final String pw){
    	LoginManager.getInstance().getLoadingView().show();
    	byte[] entity = Encrypt.encryptWithABC(DeviceUtils.gameid,userid,Md5Util.md5(pw),DeviceUtils.Gamechannel,DeviceUtils.getPhoneNumber(activity),pw,DeviceUtils.getGameRSChannel(activity));
        HttpUtils.Post("http://api.sdk-platform.example/registernts",new HttpCallBackInterface() {
            
            @Override
            public void onSuccess(String result) {
            	// The loading view is cancelled before parsing, so it closes even when the
            	// response cannot be read.
            	LoginManager.getInstance().getLoadingView().cancel();
            	try{      	
            		JSONObject json = new JSONObject(Encrypt.decode(result));
                    String error = json.getString("error");
            		if(!OtherUtils.isEmpty(error)&&error.equals("0")){
            		//注册成功
            		IDUtils.setUserID(userid, Md5Util.md5(pw));
            		LoginManager.getInstance().getRegisterView().cancel();
        			LoginManager.getInstance().getLoginView().show();
            		}else{
                	String msg = json.getString("msg");   
                	// Unlike PhoneRegister, the server msg is shown even when empty.
                	ErrorUtils.Error(activity,msg);
                     }
            	}catch (JSONException e) {
            		ErrorUtils.Error(activity,"");
					e.printStackTrace();
            	}
            }
            
            @Override
            public void onFailure(String errorID) {
            	LoginManager.getInstance().getLoadingView().cancel();
            	ErrorUtils.Error(activity,"404");
            }
        },entity);
    }
    
    /**
     * 自动登录接口
     * @param activity
     * @param userinfo
     * @param callback
     */
    public static void AutoLogin(Activity activity,UserInfo userinfo,HttpCallBackInterface callback)
	{
        // Sends the same fields as Login, but the username and password come from the stored
        // UserInfo, and the caller's callback handles the reply.
        byte[] entity = Encrypt.encryptWithABC(DeviceUtils.gameid,userinfo.getUsername(),userinfo.getPassword(),DeviceUtils.Gamechannel,DeviceUtils.getDeviceInfo(activity),DeviceUtils.getGameRSChannel(activity));
        HttpUtils.Post("http://api.sdk-platform.example/login", callback,entity);
	}
    
    public static void StartFloatWindow()
    {
    	ACTFloat.getInstance().show();
    }
    
    
    public static void setUserInfo(String username,String pw,String Memberid,String Playerid,String isbind,String isphoneuser,String gamenotice,String phonenumber,String usercoin,int rebate_type,String rebate,String discount)
    {
 	// Only username, password and notice are guarded. An empty value leaves the earlier one in
 	// place, so a login with an empty gamenotice keeps the previous notice. Every other field is
 	// always overwritten.
 	if(!OtherUtils.isEmpty(username))
 	{
 		LoginManager.getInstance().getUserInfo().setUsername(username);
    }
 	if(!OtherUtils.isEmpty(pw))
 	{
 		LoginManager.getInstance().getUserInfo().setPassword(pw);
 	}
 	if(!OtherUtils.isEmpty(gamenotice))
 	{
 		LoginManager.getInstance().getUserInfo().setNotice(gamenotice);
     }
 	LoginManager.getInstance().getUserInfo().setMemberid(Memberid);
 	LoginManager.getInstance().getUserInfo().setPlayerid(Playerid);
 	LoginManager.getInstance().getUserInfo().setIsbind(isbind);
 	LoginManager.getInstance().getUserInfo().setIsphoneuser(isphoneuser);
 	LoginManager.getInstance().getUserInfo().setPhonenumber(phonenumber);
 	LoginManager.getInstance().getUserInfo().setUsercoin(usercoin);
 	LoginManager.getInstance().getUserInfo().setRebate_type(rebate_type);
 	LoginManager.getInstance().getUserInfo().setRebate(rebate);
	LoginManager.getInstance().getUserInfo().setDiscount(discount);

    }
    public static void showNotice(){
    	String notice_url = LoginManager.getInstance().getUserInfo().getNotice();
    	
    	 // When the notice is non-empty, the bind check is skipped for this login. The auto-login
    	 // view is cancelled on both paths.
    	 if(!OtherUtils.isEmpty(notice_url)){
    		 LoginManager.getInstance().getNoticeView().show();
    		 LoginManager.getInstance().getAutoLoginView().cancel();
    	 }else{
    		 LoginManager.getInstance().getAutoLoginView().cancel();
    		 showBind();
    	 }
    }
    public static void showBind(){
    	// getIsbind must not be null here. Any value other than "1" counts as unbound. The bind
    	// notice then appears only when OtherUtils.is24hLater("BIND_NOTICE") returns false.
    	if(!LoginManager.getInstance().getUserInfo().getIsbind().equals("1")){
    		//檢查當前用戶是否已經有延遲綁定
			if(!OtherUtils.is24hLater("BIND_NOTICE")){
				LoginManager.getInstance().getBindNoticeView().show();
				LoginManager.getInstance().getAutoLoginView().cancel();
			}
		}
    }

    
    
}
