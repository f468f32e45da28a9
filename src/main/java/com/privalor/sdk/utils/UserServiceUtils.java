/*
 * Starts external apps for customer service: the dialer with a number filled in, or a QQ chat
 * through the mqqwpa scheme.
 */
package com.privalor.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UserServiceUtils {

	/** 拨打电话 */
	public static void startPhone(Context context, String phone) {
		// ACTION_DIAL only fills in the number and the user still places the call, so no call
		// permission is needed.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	/** 打开QQ与该号码聊天 */
	public static void startQQ(Context context, String qq) {
		// startActivity throws ActivityNotFoundException when no installed app handles this
		// scheme.
		context.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq)));
	}
}
