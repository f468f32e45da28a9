/*
 * Prompt asking the user to bind a phone. Bind closes it and opens LoginManager's bind view. Any
 * other registered button, here "later", stores the current time under BIND_NOTICE and closes.
 * OtherUtils.is24hLater reads that key and returns true within 24 hours of the stored time.
 */
package com.privalor.sdk.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.privalor.sdk.login.LoginManager;
import com.privalor.sdk.utils.OtherUtils;
import com.privalor.sdk.utils.SharedPreferencesUtils;
import com.privalor.sdk.utils.ViewUtils;

/**
 * 绑定手机提示
 */
public class BindNoticeView extends Dialog implements View.OnClickListener {

	private View jjw_bindnotice_bind_tv;

	public BindNoticeView(Activity activity) {
		super(activity);
		setContentView(ViewUtils.getIdByName(getContext(), "layout", "jjw_bindnotice_view"));
		jjw_bindnotice_bind_tv = findViewById(ViewUtils.getIdByName(getContext(), "id", "jjw_bindnotice_bind_tv"));
		jjw_bindnotice_bind_tv.setOnClickListener(this);
		findViewById(ViewUtils.getIdByName(getContext(), "id", "jjw_bindnotice_later_tv")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the bind button is matched; every other click falls to the "later" branch.
		if (OtherUtils.isclicked(v, jjw_bindnotice_bind_tv)) {
			cancel();
			LoginManager.getInstance().getBindView().show();
		} else {
			//稍后绑定，记下时间
			SharedPreferencesUtils.setStringDate("BIND_NOTICE", String.valueOf(System.currentTimeMillis()));
			// The time just stored is milliseconds since the epoch as a decimal string, the form
			// is24hLater parses.
			cancel();
		}
	}
}
