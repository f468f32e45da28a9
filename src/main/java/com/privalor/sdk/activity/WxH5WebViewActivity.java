/*
 * Opens a payment web page in a WebView, taking its address from the JSON in the "data" intent
 * extra. It uses data.mweb_url, or falls back to data.web_url and sets isZFB. Every navigation is
 * intercepted: payment-app schemes and tel: links go to the system, mclient.alipay pages load
 * directly, and the rest go through loadurl. The activity closes itself on its second onResume.
 */
package com.privalor.sdk.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privalor.sdk.utils.OtherUtils;
import com.privalor.sdk.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WxH5WebViewActivity extends Activity {

	private WebView jjw_webview_activity_wv;
	/**
	 * False only for the first onResume. After that any resume, such as coming back from the
	 * payment app, finishes the activity.
	 */
	private boolean first;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ViewUtils.getIdByName(this, "layout", "jjw_webview_wx_activity"));
		initView();

	}

	boolean isOk;
	/**
	 * Set when mweb_url is empty and web_url is used; loadurl then loads without the Referer
	 * header.
	 */
	private boolean isZFB;

	private void initView() {
		jjw_webview_activity_wv = (WebView) ViewUtils.find(this, "id", "jjw_webview_activity_wv");
		jjw_webview_activity_wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A WebView cannot open these app schemes, so they go to the system as
				// ACTION_VIEW. If no app handles them, the exception is only printed.
				if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://platformapi")) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else if (url.startsWith("tel:")) {
					Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent1);
				} else if (url.startsWith("https://mclient.alipay")) {
					jjw_webview_activity_wv.loadUrl(url);
				} else {
					loadurl(url);
				}

				// Returning true for every URL keeps the WebView from navigating on its own; every
				// load goes through the explicit calls above.
				return true;
			}
		});
		WebSettings settings = jjw_webview_activity_wv.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		String data = getIntent().getStringExtra("data");
		JSONObject json_data;
		try {
			json_data = new JSONObject(data).optJSONObject("data");
			String mweb_url = json_data.optString("mweb_url");

			// Example: {"data":{"web_url":"u"}} gives an empty mweb_url, so "u" is used and isZFB
			// becomes true.
			if (OtherUtils.isEmpty(mweb_url)) {
				mweb_url = json_data.optString("web_url");
				isZFB = true;
			}
			Log.e("mweb_url", mweb_url);
			loadurl(mweb_url);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void loadurl(String url) {
		if (!OtherUtils.isEmpty(url)) {
			if (isZFB) {
				jjw_webview_activity_wv.loadUrl(url);
			} else {
				// The non-ZFB path sends a fixed Referer header with the request.
				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("Referer", "http://api.sdk.example");
				jjw_webview_activity_wv.loadUrl(url, extraHeaders);
			}
		}
	}

	@Override
	protected void onResume() {
		if (first)
			finish();
		first = true;
		super.onResume();
	}
}
