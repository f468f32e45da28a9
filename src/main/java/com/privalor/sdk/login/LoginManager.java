/*
 * Holds the login UI state as a lazily created singleton: the host activity, the game's
 * LoginListener, the current UserInfo and one instance of each login dialog. init stores the
 * activity and listener and then builds every view, so it must run before login or any view
 * getter. Otherwise those fields are null. login tries identities in order: a server device check
 * on first start, or else the native stored ID, then the SD-card ID, and finally the manual login
 * dialog. A found identity opens the auto-login dialog.
 */
package com.privalor.sdk.login;

import android.app.Activity;
import android.view.View;

import com.privalor.sdk.UserInfo;
import com.privalor.sdk.http.HttpCallBackInterface;
import com.privalor.sdk.http.HttpUtils;
import com.privalor.sdk.http.LoginListener;
import com.privalor.sdk.login.view.AutoLoginView;
import com.privalor.sdk.login.view.BindNoticeView;
import com.privalor.sdk.login.view.BindView;
import com.privalor.sdk.login.view.LoadingView;
import com.privalor.sdk.login.view.LoginView;
import com.privalor.sdk.login.view.NoticeView;
import com.privalor.sdk.login.view.RegisterView;
import com.privalor.sdk.login.view.UpdateView;
import com.privalor.sdk.utils.DeviceUtils;
import com.privalor.sdk.utils.Encrypt;
import com.privalor.sdk.utils.IDUtils;
import com.privalor.sdk.utils.OtherUtils;

import org.json.JSONObject;

public class LoginManager {

		public static int Code_Time = 60;
		
		public static LoginManager loginManager;
		
		private Activity activity;
		private LoginListener loginListener;
		private UserInfo userinfo;
		
		private AutoLoginView autologinView;
		private LoadingView loadingView;
		private LoginView loginView;
		private BindView bindView;
		private NoticeView noticeView;
		private RegisterView registerView;
		private UpdateView updateView;
		private BindNoticeView bindnoticeView;
		
		public UserInfo getUserInfo()
		{
			// Creates an empty UserInfo on first use, so callers such as LoginFunc.setUserInfo
			// never receive null from here.
			if(OtherUtils.isEmpty(userinfo))
			{
				userinfo = new UserInfo();
			}
			return userinfo;
		}
		
		/**
		 * The instance is created on the first call and reused afterwards; the views and user
		 * state live on this one object.
		 */
		public static LoginManager getInstance() {
			if (OtherUtils.isEmpty(loginManager)) {
				loginManager = new LoginManager();
			}
			return loginManager;
		}

		public void init(final Activity activity, LoginListener loginListener) {
			this.activity = activity;
			// The listener must be set before initView, because the login and auto-login views
			// receive it when they are constructed.
			this.loginListener = loginListener;
			initView();
			
		}
		
		/**
		 * 获取老用户帐号
		 */
		private void getOldId(){
			byte[] entity = Encrypt.encryptWithABC(DeviceUtils.getDeviceInfo(activity),DeviceUtils.gameid);
	    	
	     	HttpUtils.Post("http://api.sdk-platform.example/checkdevice",new HttpCallBackInterface() {				
					@Override
					public void onSuccess(String result) {
						 try{
			            	JSONObject json = new JSONObject(Encrypt.decode(result));
			            	String error = json.getString("error");
			            	// Error "0" means the device is known. The returned account and pwd
			            	// are saved with IDUtils.setUserID before the auto-login dialog opens.
			            	// Any other code, a parse failure or a network failure falls back to
			            	// the SD-card ID.
			            	if(error.equals("0")){
			            		//老用户
			            		JSONObject data = json.getJSONObject("data");
			            		String account = data.getString("account");
			            		String pwd = data.getString("pwd");
			            		IDUtils.setUserID(account, pwd);	            		
			            		autoLogin();
			            	}else{
			            		//新用户	
			            		SDcardIDLogin();
			            	}
			            } catch (Exception e) {
			            	//返回数据异常	
			            	SDcardIDLogin();
						}      
							
					}
						
					@Override
					public void onFailure(String errorID) {
						//网络错误
						SDcardIDLogin();
				
					}
					
				},entity);
		}
		
		public void login(){
			// On the first start the server is asked about the device; on later starts the native
			// stored ID is read.
			if(OtherUtils.isAppFristStart()){
				getOldId();
			}else{
				// The stored UserInfo replaces the current one, so autoLogin shows the stored
				// username.
				getInstance().userinfo = IDUtils.getNativeID();
				if(OtherUtils.isEmpty(getInstance().userinfo))
				{
					SDcardIDLogin();
				}else{
					autoLogin();
				}
			}
		}
		
		private void SDcardIDLogin(){
			getInstance().userinfo = IDUtils.getSDcardID();
			if(OtherUtils.isEmpty(getInstance().userinfo))
			{
				// With no ID found on the SD card either, the user must log in by hand.
				loginView.show();
			}else{
				autoLogin();
			}
		}
		
		public AutoLoginView getAutoLoginView(){
			return autologinView;
		}
		public NoticeView getNoticeView(){
			return noticeView;
		}
		public BindNoticeView getBindNoticeView(){
			return bindnoticeView;
		}
		public BindView getBindView(){
			return bindView;
		}
		public LoadingView getLoadingView(){
			return loadingView;
		}
		public RegisterView getRegisterView(){
			return registerView;
		}
		public UpdateView getUpdateView(){
			return updateView;
		}
		public LoginView getLoginView(){
			return loginView;
		}

		private void autoLogin(){
			
			// The auto-login dialog shows the username of the current userinfo, so that field must
			// already be set on every path that reaches here.
			autologinView.setUserID(getInstance().userinfo.getUsername());
			autologinView.show();
		}
		
		
		private void initView() {
			// Each view is built with the activity stored by init. The login and auto-login views
			// also receive the listener stored there.
			initLoginView();
	        initAutologinView();
	        initLoadingView();
	        initRegisterView();
	        initBindView();
	        initBindNoticeView();
	        initNoticeView();
	        initUpdateView();
		}
	  
		private void initUpdateView(){
    	updateView = new UpdateView(activity);
		}
	
		private void initNoticeView(){
			noticeView = new NoticeView(activity);
		}
  
		private void initLoadingView(){
			loadingView = new LoadingView(activity);
		}
  
		private void initRegisterView(){	  
		registerView = new RegisterView(activity, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click on the register control returns from the register dialog to the login
				// dialog.
				if(OtherUtils.isclicked(v, registerView.getRegister()))
				{
					//点击register注册
					loginView.show();
					registerView.cancel();
				}
				
			}
		});
	  }
	
		private void initAutologinView(){
		autologinView = new AutoLoginView(activity, loginListener);	
		}
  
		private void initLoginView(){	  
		loginView = new LoginView(activity,loginListener);
      }
  
		private void initBindNoticeView(){
			bindnoticeView = new BindNoticeView(activity);
		}
  
		private void initBindView(){
			bindView = new BindView(activity);
    }
	
	
		
	
}
