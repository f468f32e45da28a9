/*
 * Stand-in for the payment plugin (its library is served by no registry): it pays nothing. pay() answers
 * the result activity at once, as the plugin would after its own screen, with respCode "01": not paid.
 */
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class IpaynowPlugin {

	private static IpaynowPlugin plugin;
	private Activity resultActivity;

	public static IpaynowPlugin getInstance() {
		if (plugin == null) {
			plugin = new IpaynowPlugin();
		}
		return plugin;
	}

	public void init(Activity activity) {
	}

	public IpaynowPlugin setCallResultActivity(Activity activity) {
		resultActivity = activity;
		return this;
	}

	public void pay(String payData) {
		final Activity activity = resultActivity;
		final Intent result = new Intent();
		result.putExtra("respCode", "01");
		result.putExtra("errorCode", "PE000");
		result.putExtra("respMsg", "支付插件不可用，未付款");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class,
							Intent.class);
					method.setAccessible(true);
					method.invoke(activity, 0, Activity.RESULT_OK, result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
