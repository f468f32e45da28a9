/*
 * Handler on the main looper that counts down the code-resend delay once a second. Each message
 * shows the seconds left and posts the next one 1000 ms later. At zero it hides the label, shows
 * the code button again and resets. Example with Code_Time 60: the first message shows 60秒, the
 * sixtieth shows 1秒, and the next restores the button.
 */
package com.privalor.sdk.login.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privalor.sdk.login.LoginManager;

/**
 * 验证码倒计时
 */
class CodeTimer extends Handler {

	private ImageView unclicked_iv;
	private TextView code_time_tv;
	/**
	 * Count of ticks already shown; reset only when the countdown reaches zero.
	 */
	private int passed = 0;

	CodeTimer(ImageView unclicked_iv, TextView code_time_tv) {
		super(Looper.getMainLooper());
		this.unclicked_iv = unclicked_iv;
		this.code_time_tv = code_time_tv;
	}

	@Override
	public void handleMessage(Message msg) {
		int left = LoginManager.Code_Time - passed;
		if (left > 0) {
			code_time_tv.setText(left + "秒");
			passed++;
			// Message code 0 is arbitrary, since handleMessage ignores msg.
			sendEmptyMessageDelayed(0, 1000);
		} else {
			code_time_tv.setVisibility(View.INVISIBLE);
			unclicked_iv.setVisibility(View.VISIBLE);
			passed = 0;
		}
	}
}
