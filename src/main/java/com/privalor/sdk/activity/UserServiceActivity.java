/*
 * Shows a customer-service screen with up to two QQ contacts and a hotline, filled in from a
 * server reply. onCreate loads the layout by name, wires the views, then posts to the QQ-server
 * endpoint. When the reply is decoded by Encrypt and its "error" field is "0", the QQ numbers and
 * hotline are shown and stored in fields that the tap listeners read. Otherwise any non-empty
 * "msg" is shown through ErrorUtils.
 */
package com.privalor.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privalor.sdk.ErrorUtils;
import com.privalor.sdk.http.HttpCallBackInterface;
import com.privalor.sdk.http.HttpUtils;
import com.privalor.sdk.utils.Encrypt;
import com.privalor.sdk.utils.OtherUtils;
import com.privalor.sdk.utils.UserServiceUtils;
import com.privalor.sdk.utils.ViewUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客服页面
 * 
 */
public class UserServiceActivity extends Activity implements View.OnClickListener {

	private TextView jjw_userservice_activity_back_tv;
	private TextView jjw_userserver_qq1;
	private TextView jjw_userserver_qq2;
	private TextView jjw_userserver_phone;

	/**
	 * These stay null until the server reply fills them, so the tap listeners check them and a tap
	 * that comes before the reply does nothing.
	 */
	private String qq1;
	private String qq2;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ViewUtils.getIdByName(this, "layout",
				"jjw_userservice_activity"));
		initView();
		// Runs after initView because the reply handler writes into the TextViews found there.
		getQQ();
	}

	private void initView() {
		jjw_userservice_activity_back_tv = (TextView) ViewUtils.find(this,
				"id", "jjw_userservice_activity_back_tv");
		jjw_userserver_qq1 = (TextView) ViewUtils.find(this, "id",
				"jjw_userserver_qq1");
		jjw_userserver_qq2 = (TextView) ViewUtils.find(this, "id",
				"jjw_userserver_qq2");
		jjw_userserver_phone = (TextView) ViewUtils.find(this, "id",
				"jjw_userserver_phone");
		jjw_userservice_activity_back_tv.setOnClickListener(this);
		jjw_userserver_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!OtherUtils.isEmpty(phone)) {
					UserServiceUtils.startPhone(UserServiceActivity.this,
							phone);
				}
			}
		});
		jjw_userserver_qq1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!OtherUtils.isEmpty(qq1)) {
					UserServiceUtils
							.startQQ(UserServiceActivity.this, qq1);
				}
			}
		});
		jjw_userserver_qq2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!OtherUtils.isEmpty(qq2)) {
					UserServiceUtils
							.startQQ(UserServiceActivity.this, qq2);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back view uses this listener; the QQ and phone views have their own listeners.
		if (OtherUtils.isclicked(v, jjw_userservice_activity_back_tv)) {
			finish();
		}
	}

	private void getQQ() {
		// With no parameters this resolves to the String varargs overload and posts an empty form
		// body.
		HttpUtils.Post("http://api.sdk.example/qqserver", new HttpCallBackInterface() {
			
			@Override
			public void onSuccess(String result) {
				try {
					String decode = Encrypt.decode(result);
					JSONObject json = new JSONObject(decode);
					String error = json.getString("error");
					// Only the string "0" counts as success; getString throws if "error" is
					// absent, which the catch below absorbs.
					if (!OtherUtils.isEmpty(error) && error.equals("0")) {
						JSONObject data = json.getJSONObject("data");
						JSONArray qq = data.getJSONArray("qq");
						if (!OtherUtils.isEmpty(qq)) {
							int length = qq.length();
							// For example, an array with one entry fills only qq1, so qq2 stays
							// null and its view keeps the layout's text.
							if (length > 0) {
								qq1 = qq.getJSONObject(0).getString("qq");
								jjw_userserver_qq1
										.setText("客服QQ1 : " + qq1);
								if (length > 1) {
									qq2 = qq.getJSONObject(1).getString("qq");
									jjw_userserver_qq2
											.setText("客服QQ2 : " + qq2);
								}
							}
						}
						// Read even when the qq array is empty; a missing "hotline" key throws
						// JSONException, so the hotline text is left unchanged.
						phone = data.getString("hotline");
						if (!OtherUtils.isEmpty(phone)) {
							jjw_userserver_phone.setText("24小时热线 : " + phone);
						}
					} else {
						String msg = json.getString("msg");
						if (!OtherUtils.isEmpty(msg)) {
							ErrorUtils.Error(UserServiceActivity.this, msg);
						}
					}
				} catch (Exception e) {
					// Parse errors are only printed, and onFailure is empty, so a failed request
					// leaves the screen as laid out.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errorID) {
			}
		});
	}

}
