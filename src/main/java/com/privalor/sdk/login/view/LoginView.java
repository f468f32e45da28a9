/*
 * Account-and-password dialog. Login checks that both fields are filled, hashes the password with
 * Md5Util into lowercase hex, and passes it with the constructor's listener to LoginFunc.Login.
 * Register opens LoginManager's register view and then closes this dialog.
 */
package com.privalor.sdk.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.privalor.sdk.ErrorUtils;
import com.privalor.sdk.http.LoginListener;
import com.privalor.sdk.login.LoginFunc;
import com.privalor.sdk.login.LoginManager;
import com.privalor.sdk.utils.Md5Util;
import com.privalor.sdk.utils.OtherUtils;
import com.privalor.sdk.utils.ViewUtils;

/**
 * 账号登录
 */
public class LoginView extends Dialog implements View.OnClickListener {

	private Activity activity;
	/**
	 * Kept from the constructor and handed to every login attempt.
	 */
	private LoginListener loginListener;
	private EditText jjw_login_account_et;
	private EditText jjw_login_pwd_et;
	private View jjw_login_login_tv;
	private View jjw_login_register_tv;

	public LoginView(Activity activity, LoginListener loginListener) {
		super(activity);
		this.activity = activity;
		this.loginListener = loginListener;
		setContentView(ViewUtils.getIdByName(getContext(), "layout", "jjw_login_view"));
		jjw_login_account_et = findViewById(ViewUtils.getIdByName(getContext(), "id", "jjw_login_account_et"));
		jjw_login_pwd_et = findViewById(ViewUtils.getIdByName(getContext(), "id", "jjw_login_pwd_et"));
		jjw_login_login_tv = findViewById(ViewUtils.getIdByName(getContext(), "id", "jjw_login_login_tv"));
		jjw_login_register_tv = findViewById(ViewUtils.getIdByName(getContext(), "id", "jjw_login_register_tv"));
		jjw_login_login_tv.setOnClickListener(this);
		jjw_login_register_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (OtherUtils.isclicked(v, jjw_login_login_tv)) {
			String account = jjw_login_account_et.getText().toString();
			String pwd = jjw_login_pwd_et.getText().toString();
			// Empty means null or zero length, so fields made only of spaces count as filled.
			if (OtherUtils.isEmpty(account) || OtherUtils.isEmpty(pwd)) {
				ErrorUtils.Error(activity, "账号或密码不能为空");
				return;
			}
			// Example: "abc" is sent as its 32-character hex MD5; the typed text itself never
			// reaches LoginFunc.Login.
			LoginFunc.Login(activity, account, Md5Util.md5(pwd), loginListener);
		} else if (OtherUtils.isclicked(v, jjw_login_register_tv)) {
			// The next dialog is shown first, then this one closes.
			LoginManager.getInstance().getRegisterView().show();
			cancel();
		}
	}
}
