/*
 * Builds a small "客服" label on each init and attaches it to the right-centre of the Activity's
 * content area. Tapping it opens UserServiceActivity. One shared instance holds the Activity and
 * the view, so init must run before show. show and hide both check the view's parent, so calling
 * either one twice in a row does no harm.
 */
package com.privalor.sdk.floatwindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privalor.sdk.activity.UserServiceActivity;

/**
 * 游戏界面上的悬浮客服按钮，点击打开客服页面
 */
public class ACTFloat {

	/**
	 * Created lazily by getInstance with no locking.
	 */
	private static ACTFloat actFloat;
	private Activity activity;
	private TextView floatView;

	public static ACTFloat getInstance() {
		if (actFloat == null) {
			actFloat = new ACTFloat();
		}
		return actFloat;
	}

	public void init(Activity activity) {
		// Detaches the view from any earlier init before it is replaced, so an old label cannot
		// stay on screen.
		hide();
		this.activity = activity;
		floatView = new TextView(activity);
		floatView.setText("客服");
		floatView.setTextColor(Color.WHITE);
		// ARGB colour with alpha 0xCC, so the button is partly transparent over the game.
		floatView.setBackgroundColor(0xCC2E7DD7);
		floatView.setGravity(Gravity.CENTER);
		floatView.setPadding(24, 16, 24, 16);
		floatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the Activity from the latest init, read when the click happens.
				ACTFloat.this.activity.startActivity(new Intent(ACTFloat.this.activity, UserServiceActivity.class));
			}
		});
	}

	public void show() {
		// Does nothing before init or while the view is already attached.
		if (floatView != null && floatView.getParent() == null) {
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			content.addView(floatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
		}
	}

	public void hide() {
		// Removes the view from whatever parent it has, so this works even if that parent is not
		// the content view.
		if (floatView != null && floatView.getParent() != null) {
			((ViewGroup) floatView.getParent()).removeView(floatView);
		}
	}
}
