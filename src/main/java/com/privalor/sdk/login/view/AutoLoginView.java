/*
 * Dialog that shows the remembered account and, 1.5 seconds after show, logs in with the name and
 * password held in LoginManager's user info. The delayed Runnable checks isShowing, so if the
 * dialog is closed before it fires, no login happens. Tapping switch cancels the pending login and
 * opens LoginManager's login view instead.
 */
package com.privalor.sdk.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.privalor.sdk.UserInfo;
import com.privalor.sdk.http.LoginListener;
import com.privalor.sdk.login.LoginFunc;
import com.privalor.sdk.login.LoginManager;
import com.privalor.sdk.utils.ViewUtils;

/**
 * 自动登录，可切换账号
 */
public class AutoLoginView extends Dialog {

	private Activity activity;
	private LoginListener loginListener;
	private TextView jjw_autologin_user_tv;
	/**
	 * Bound to the main looper, so the delayed login runs on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable loginRunnable = new Runnable() {
		@Override
		public void run() {
			// Skips the login if the dialog was dismissed during the delay by any means other than
			// switch.
			if (isShowing()) {
				UserInfo info = LoginManager.getInstance().getUserInfo();
				// The stored password goes through as it is, with no hashing here, whereas
				// LoginView hashes typed input first.
				LoginFunc.Login(activity, info.getUsername(), info.getPassword(), loginListener);
			}
		}
	};

	public AutoLoginView(Activity activity, LoginListener loginListener) {
		super(activity);
		this.activity = activity;
		this.loginListener = loginListener;
		setContentView(ViewUtils.getIdByName(getContext(), "layout", "jjw_autologin_view"));
		jjw_autologin_user_tv = findViewById(ViewUtils.getIdByName(getContext(), "id", "jjw_autologin_user_tv"));
		findViewById(ViewUtils.getIdByName(getContext(), "id", "jjw_autologin_switch_tv")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//切换账号
				handler.removeCallbacks(loginRunnable);
				// The pending login has already been removed, so it cannot fire after the switch;
				// the manual login view then takes over.
				cancel();
				LoginManager.getInstance().getLoginView().show();
			}
		});
	}

	public void setUserID(String name) {
		// Shows the name prefixed with "账号：".
		jjw_autologin_user_tv.setText("账号：" + name);
	}

	@Override
	public void show() {
		super.show();
		// Clears any earlier posting so that repeated show calls schedule one login, not several.
		// The user gets 1500 ms to tap switch.
		handler.removeCallbacks(loginRunnable);
		handler.postDelayed(loginRunnable, 1500);
	}
}
