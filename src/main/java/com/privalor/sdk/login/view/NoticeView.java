/*
 * Dialog whose WebView loads the notice URL from the logged-in UserInfo each time it is shown.
 * Closing it cancels the dialog and then calls LoginFunc.showBind, so the bind step follows the
 * notice.
 */
package com.privalor.sdk.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import com.privalor.sdk.login.LoginFunc;
import com.privalor.sdk.login.LoginManager;
import com.privalor.sdk.utils.ViewUtils;

/**
 * 游戏公告
 */
public class NoticeView extends Dialog {

	private WebView jjw_notice_wv;

	public NoticeView(Activity activity) {
		super(activity);
		setContentView(ViewUtils.getIdByName(getContext(), "layout", "jjw_notice_view"));
		jjw_notice_wv = findViewById(ViewUtils.getIdByName(getContext(), "id", "jjw_notice_wv"));
		findViewById(ViewUtils.getIdByName(getContext(), "id", "jjw_notice_close_tv")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels before showBind runs, so this dialog is gone by the time the next step
				// starts.
				cancel();
				LoginFunc.showBind();
			}
		});
	}

	@Override
	public void show() {
		super.show();
		// Loaded on every show, after super.show; LoginManager must already hold a UserInfo, or
		// this throws.
		jjw_notice_wv.loadUrl(LoginManager.getInstance().getUserInfo().getNotice());
	}
}
