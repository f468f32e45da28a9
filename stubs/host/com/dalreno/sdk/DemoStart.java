/*
 * Stand-in for the Android device that runs the demo: Robolectric hosts the app. It starts the stand-in
 * server, opens MainActivity, taps 登录 and prints each screen's texts. Run it as the README says.
 */
package com.dalreno.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privalor.sdk.server.PlatformServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DemoStart {

	@Test
	public void start() throws Exception {
		PlatformServer server = new PlatformServer();
		server.useAsProxy();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		print("MainActivity", activity.getWindow().getDecorView());
		activity.findViewById(R.id.login).performClick();
		Dialog dialog = null;
		// A device runs its main looper by itself; here each pass advances it by 50 ms of
		// simulated time and sleeps 10 ms of real time, for at most 200 passes.
		for (int i = 0; i < 200 && dialog == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
			dialog = ShadowDialog.getLatestDialog();
		}
		print("登录 -> " + (dialog == null ? "nothing shown" : dialog.getClass().getSimpleName()),
				dialog == null ? null : dialog.getWindow().getDecorView());
		server.stop();
	}

	private static void print(String screen, View root) {
		System.out.println("== " + screen);
		printTexts(root);
	}

	private static void printTexts(View view) {
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println("   [" + text.getText() + (text.getHint() == null ? "" : text.getHint()) + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
