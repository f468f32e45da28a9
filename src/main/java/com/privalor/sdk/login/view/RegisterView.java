/*
 * Sign-up dialog offering phone registration and plain account registration. The code button calls
 * LoginFunc.sendMsg with type "1" and this dialog's timer and code views. Phone sign-up passes
 * phone, code, password and the message id saved under LoginFunc.MSGID_SP to
 * LoginFunc.PhoneRegister. Account sign-up passes account and password to LoginFunc.IDRegister.
 * The back button is not handled here: clicks on it go to the listener the caller supplies, and
 * getRegister returns that same button.
 */
package com.privalor.sdk.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privalor.sdk.ErrorUtils;
import com.privalor.sdk.login.LoginFunc;
import com.privalor.sdk.utils.OtherUtils;
import com.privalor.sdk.utils.SharedPreferencesUtils;
import com.privalor.sdk.utils.ViewUtils;

/**
 * 手机注册，账号注册
 */
public class RegisterView extends Dialog implements View.OnClickListener {

	private Activity activity;
	private EditText jjw_register_phone_et;
	private EditText jjw_register_code_et;
	private EditText jjw_register_account_et;
	private EditText jjw_register_pwd_et;
	private ImageView jjw_register_code_unclicked_iv;
	private ImageView jjw_register_code_click_iv;
	private TextView jjw_register_code_time_tv;
	private View jjw_register_phone_tv;
	private View jjw_register_id_tv;
	private View jjw_register_back_tv;
	/**
	 * Separate from BindView's timer, so each dialog counts down on its own.
	 */
	private CodeTimer codeTimer;

	public RegisterView(Activity activity, View.OnClickListener listener) {
		super(activity);
		this.activity = activity;
		setContentView(ViewUtils.getIdByName(getContext(), "layout", "jjw_register_view"));
		jjw_register_phone_et = findViewById(ViewUtils.getIdByName(getContext(), "id", "jjw_register_phone_et"));
		jjw_register_code_et = findViewById(ViewUtils.getIdByName(getContext(), "id", "jjw_register_code_et"));
		jjw_register_account_et = findViewById(ViewUtils.getIdByName(getContext(), "id", "jjw_register_account_et"));
		jjw_register_pwd_et = findViewById(ViewUtils.getIdByName(getContext(), "id", "jjw_register_pwd_et"));
		jjw_register_code_unclicked_iv = findViewById(ViewUtils.getIdByName(getContext(), "id", "jjw_register_code_unclicked_iv"));
		jjw_register_code_click_iv = findViewById(ViewUtils.getIdByName(getContext(), "id", "jjw_register_code_click_iv"));
		jjw_register_code_time_tv = findViewById(ViewUtils.getIdByName(getContext(), "id", "jjw_register_code_time_tv"));
		jjw_register_phone_tv = findViewById(ViewUtils.getIdByName(getContext(), "id", "jjw_register_phone_tv"));
		jjw_register_id_tv = findViewById(ViewUtils.getIdByName(getContext(), "id", "jjw_register_id_tv"));
		jjw_register_back_tv = findViewById(ViewUtils.getIdByName(getContext(), "id", "jjw_register_back_tv"));
		codeTimer = new CodeTimer(jjw_register_code_unclicked_iv, jjw_register_code_time_tv);
		jjw_register_code_unclicked_iv.setOnClickListener(this);
		jjw_register_phone_tv.setOnClickListener(this);
		jjw_register_id_tv.setOnClickListener(this);
		// Only this button uses the outside listener; the other three report to onClick below.
		jjw_register_back_tv.setOnClickListener(listener);
	}

	public View getRegister() {
		// Returns the back button, the view wired to the caller's listener.
		return jjw_register_back_tv;
	}

	@Override
	public void onClick(View v) {
		// Both values are read on every click, because the phone and account branches both use the
		// password.
		String phone = jjw_register_phone_et.getText().toString();
		String pwd = jjw_register_pwd_et.getText().toString();
		if (OtherUtils.isclicked(v, jjw_register_code_unclicked_iv)) {
			//获取验证码
			if (OtherUtils.isEmpty(phone)) {
				ErrorUtils.Error(activity, "手机号不能为空");
				return;
			}
			// Type "1" marks sign-up; BindView uses "2".
			LoginFunc.sendMsg(activity, phone, "1", codeTimer, jjw_register_code_unclicked_iv, jjw_register_code_click_iv, jjw_register_code_time_tv);
		} else if (OtherUtils.isclicked(v, jjw_register_phone_tv)) {
			String code = jjw_register_code_et.getText().toString();
			// All three must be non-empty; strings made only of spaces count as filled.
			if (OtherUtils.isEmpty(phone) || OtherUtils.isEmpty(code) || OtherUtils.isEmpty(pwd)) {
				ErrorUtils.Error(activity, "手机号、验证码或密码不能为空");
				return;
			}
			// The message id is "" when no code request has stored one; the password is passed as
			// typed, with no hashing in this class.
			LoginFunc.PhoneRegister(activity, phone, code, pwd, SharedPreferencesUtils.getStringDate(LoginFunc.MSGID_SP));
		} else if (OtherUtils.isclicked(v, jjw_register_id_tv)) {
			String account = jjw_register_account_et.getText().toString();
			// Account sign-up needs no phone or code, only the account name and the shared
			// password field.
			if (OtherUtils.isEmpty(account) || OtherUtils.isEmpty(pwd)) {
				ErrorUtils.Error(activity, "账号或密码不能为空");
				return;
			}
			LoginFunc.IDRegister(activity, account, pwd);
		}
	}
}
