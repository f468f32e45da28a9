/*
 * Dialog showing the jjw_loading_view layout. Because setCancelable is false, neither back nor an
 * outside touch dismisses it, so whoever shows it must close it.
 */
package com.privalor.sdk.login.view;

import android.app.Activity;
import android.app.Dialog;

import com.privalor.sdk.utils.ViewUtils;

/**
 * 登录中
 */
public class LoadingView extends Dialog {

	public LoadingView(Activity activity) {
		super(activity);
		setContentView(ViewUtils.getIdByName(getContext(), "layout", "jjw_loading_view"));
		setCancelable(false);
	}
}
