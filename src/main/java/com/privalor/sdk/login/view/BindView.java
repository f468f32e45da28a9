/*
 * Dialog for binding a phone number to the logged-in account. The code button calls
 * LoginFunc.sendMsg with type "2" and hands it this dialog's CodeTimer and the three code views.
 * The bind button posts the member id, phone, code and the message id saved under
 * LoginFunc.MSGID_SP to the server. The reply is Base64-decoded JSON: error "0" marks the UserInfo
 * as bound and closes the dialog, and any other value shows the server's msg. Empty fields are
 * caught before any request goes out.
 */
package com.privalor.sdk.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privalor.sdk.ErrorUtils;
import com.privalor.sdk.UserInfo;
import com.privalor.sdk.http.HttpCallBackInterface;
import com.privalor.sdk.http.HttpUtils;
import com.privalor.sdk.login.LoginFunc;
import com.privalor.sdk.login.LoginManager;
import com.privalor.sdk.utils.Encrypt;
import com.privalor.sdk.utils.OtherUtils;
import com.privalor.sdk.utils.SharedPreferencesUtils;
import com.privalor.sdk.utils.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机
 */
public class BindView extends Dialog implements View.OnClickListener {

	private Activity activity;
	private EditText jjw_bind_phone_et;
	private EditText jjw_bind_code_et;
	private ImageView jjw_bind_code_unclicked_iv;
	private ImageView jjw_bind_code_click_iv;
	private TextView jjw_bind_code_time_tv;
	private View jjw_bind_bind_tv;
	private View jjw_bind_close_tv;
	/**
	 * Countdown tied to this dialog's code button and time label; created once, so its count
	 * carries across clicks.
	 */
	private CodeTimer codeTimer;

	public BindView(Activity activity) {
		super(activity);
		this.activity = activity;
		setContentView(ViewUtils.getIdByName(getContext(), "layout", "jjw_bind_view"));
		jjw_bind_phone_et = findViewById(ViewUtils.getIdByName(getContext(), "id", "jjw_bind_phone_et"));
		jjw_bind_code_et = findViewById(ViewUtils.getIdByName(getContext(), "id", "jjw_bind_code_et"));
		jjw_bind_code_unclicked_iv = findViewById(ViewUtils.getIdByName(getContext(), "id", "jjw_bind_code_unclicked_iv"));
		jjw_bind_code_click_iv = findViewById(ViewUtils.getIdByName(getContext(), "id", "jjw_bind_code_click_iv"));
		jjw_bind_code_time_tv = findViewById(ViewUtils.getIdByName(getContext(), "id", "jjw_bind_code_time_tv"));
		jjw_bind_bind_tv = findViewById(ViewUtils.getIdByName(getContext(), "id", "jjw_bind_bind_tv"));
		jjw_bind_close_tv = findViewById(ViewUtils.getIdByName(getContext(), "id", "jjw_bind_close_tv"));
		codeTimer = new CodeTimer(jjw_bind_code_unclicked_iv, jjw_bind_code_time_tv);
		jjw_bind_code_unclicked_iv.setOnClickListener(this);
		jjw_bind_bind_tv.setOnClickListener(this);
		jjw_bind_close_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read on every click, even close, because two branches need it.
		String phone = jjw_bind_phone_et.getText().toString();
		if (OtherUtils.isclicked(v, jjw_bind_code_unclicked_iv)) {
			//获取验证码
			if (OtherUtils.isEmpty(phone)) {
				ErrorUtils.Error(activity, "手机号不能为空");
				return;
			}
			// Type "2" is the bind case; RegisterView sends "1" for sign-up.
			LoginFunc.sendMsg(activity, phone, "2", codeTimer, jjw_bind_code_unclicked_iv, jjw_bind_code_click_iv, jjw_bind_code_time_tv);
		} else if (OtherUtils.isclicked(v, jjw_bind_bind_tv)) {
			String code = jjw_bind_code_et.getText().toString();
			// Both fields must be filled before any network call.
			if (OtherUtils.isEmpty(phone) || OtherUtils.isEmpty(code)) {
				ErrorUtils.Error(activity, "手机号或验证码不能为空");
				return;
			}
			bindPhone(phone, code);
		} else if (OtherUtils.isclicked(v, jjw_bind_close_tv)) {
			cancel();
		}
	}

	private void bindPhone(String phone, String code) {
		// final so the callback can update this same UserInfo object once the reply arrives.
		final UserInfo userinfo = LoginManager.getInstance().getUserInfo();
		// Values land under keys a to d in order: member id, phone, code, message id. The message
		// id is "" if none was saved.
		byte[] entity = Encrypt.encryptWithABC(userinfo.getMemberid(), phone, code, SharedPreferencesUtils.getStringDate(LoginFunc.MSGID_SP));
		// The request body is the compressed byte array from encryptWithABC, not form fields.
		HttpUtils.Post("http://api.sdk-platform.example/bindphone", new HttpCallBackInterface() {
			@Override
			public void onSuccess(String result) {
				try {
					// Encrypt.decode turns the Base64 reply back into UTF-8 JSON text before
					// parsing.
					JSONObject json = new JSONObject(Encrypt.decode(result));
					// getString throws if "error" is missing, which sends control to the catch
					// below.
					String error = json.getString("error");
					if (error.equals("0")) {
						// Only the in-memory flag changes; nothing here persists it.
						userinfo.setIsbind("1");
						ErrorUtils.Error(activity, "绑定成功");
						BindView.this.cancel();
					} else {
						// A missing "msg" also throws and ends in the data-error Toast.
						ErrorUtils.Error(activity, json.getString("msg"));
					}
				} catch (JSONException e) {
					// An empty message makes ErrorUtils show its data-error text.
					ErrorUtils.Error(activity, "");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errorID) {
				// Every transport failure shows the network message, whatever errorID holds.
				ErrorUtils.Error(activity, "404");
			}
		}, entity);
	}
}
