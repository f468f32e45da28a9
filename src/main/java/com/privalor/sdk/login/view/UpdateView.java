/*
 * Dialog with no content or behaviour beyond the base Dialog.
 */
package com.privalor.sdk.login.view;

import android.app.Activity;
import android.app.Dialog;

public class UpdateView extends Dialog {

	public UpdateView(Activity activity) {
		super(activity);
	}
}
