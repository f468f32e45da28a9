/*
 * Turns an error code or message into a short Toast.
 */
package com.privalor.sdk;

import android.content.Context;
import android.widget.Toast;

public class ErrorUtils {

	/** "404"：网络错误；""：数据错误；其余直接提示 */
	public static void Error(Context context, String msg) {
		if ("404".equals(msg)) {
			msg = "网络连接失败，请检查网络";
		} else if (msg == null || msg.length() == 0) {
			msg = "数据异常，请稍后重试";
		}
		// Toast.show needs a thread with a Looper, so callers should be on the main thread.
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
