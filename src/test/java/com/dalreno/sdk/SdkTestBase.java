/*
 * Shared harness: one PlatformServer per test class set up as the JVM's proxy, and a fresh
 * MainActivity and SDK for every test, whose listeners append one line per callback to calls.
 * Helpers find SDK dialog views by resource name through ViewUtils and advance the main looper in
 * 50 ms steps until a condition holds. The login helpers build on each other: loginNew runs
 * openLogin, registerAccount and login, and logOutAndOpenAutoLogin clears calls so the next login
 * is at index 0.
 */
package com.dalreno.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalreno.sdk.http.LogOutListener;
import com.dalreno.sdk.http.LoginListener;
import com.dalreno.sdk.http.PayListener;
import com.privalor.sdk.login.LoginManager;
import com.privalor.sdk.server.PlatformServer;
import com.privalor.sdk.utils.ViewUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The demo app against the stand-in server; the game's listeners record what the SDK tells them. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected static PlatformServer server;
	private static int count;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	/**
	 * Lines look like "LoginSuccess <userID> <username> <sign>", "PayCancel <errorID>" or "LogOut
	 * <result>".
	 */
	protected final List<String> calls = new ArrayList<>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = new PlatformServer();
		// Plain http goes to the server's port and https through its CONNECT socket, so the SDK's
		// hosts reach this server without name lookups.
		server.useAsProxy();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@Before
	public void openApp() throws Exception {
		// the SDK keeps singletons in statics, which outlive a test here
		reset(VqsManager.class, "vqsManager", null);
		reset(com.privalor.sdk.JJWManager.class, "manager", null);
		reset(com.privalor.sdk.floatwindow.ACTFloat.class, "actFloat", null);
		reset(com.privalor.sdk.pay.PayFunc.class, "needCheck", false);
		com.privalor.sdk.pay.PayFunc.PayOrderId = "";
		// The codes payNew answers with a web page: "31" gives mweb_url, "41" gives web_url.
		com.privalor.sdk.JJWManager.PAY_STYLE_WX = "31";
		com.privalor.sdk.JJWManager.PAY_STYLE_ZFB = "41";
		LoginManager.loginManager = null;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Needs the activity built on the line above.
		VqsManager.getInstance().init(activity, new LoginListener() {
			public void LoginSuccess(String result, String userID, String username, String logintime, String sign) {
				calls.add("LoginSuccess " + userID + " " + username + " " + sign);
			}

			public void LoginFailure(String errorID) {
				calls.add("LoginFailure " + errorID);
			}
		}, new PayListener() {
			public void PaySuccess(String result) {
				calls.add("PaySuccess " + result);
			}

			public void PayFailure(String errorID) {
				calls.add("PayFailure " + errorID);
			}

			public void PayCancel(String errorID) {
				calls.add("PayCancel " + errorID);
			}
		});
		VqsManager.getInstance().setLogOutListerner(new LogOutListener() {
			public void LogOut(String result) {
				calls.add("LogOut " + result);
			}
		});
	}

	private static void reset(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static String unique(String prefix) {
		// For example, nanoTime % 1000000 = 482913 with count 3 gives "user4829133".
		return prefix + System.nanoTime() % 1000000 + count++;
	}

	/** Runs the main looper, its clock going on, until the condition holds. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of 50 ms looper time, 25 s in all; the 10 ms real sleep lets server
		// threads answer between rounds.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		// Checked once more so a timeout fails the test instead of returning quietly.
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected void awaitCall(String prefix) throws InterruptedException {
		await(() -> calls.stream().anyMatch(c -> c.startsWith(prefix)));
	}

	protected void idle(long millis) throws InterruptedException {
		// Rounds in 50 ms steps, so idle(120) runs 3 rounds, 150 ms.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T find(Dialog dialog, String id) {
		// The id is resolved in the activity's package, then looked up inside the dialog's views.
		return (T) dialog.findViewById(ViewUtils.getIdByName(activity, "id", id));
	}

	protected void type(Dialog dialog, String id, String text) {
		this.<TextView>find(dialog, id).setText(text);
	}

	protected void tap(Dialog dialog, String id) {
		find(dialog, id).performClick();
	}

	protected static LoginManager sdk() {
		return LoginManager.getInstance();
	}

	/** 登录 in the demo: on a new device with no kept account, the SDK's login screen. */
	protected void openLogin() throws InterruptedException {
		activity.findViewById(R.id.login).performClick();
		await(() -> sdk().getLoginView().isShowing());
	}

	/** 注册 on the login screen, by account; the login screen comes back. */
	protected void registerAccount(String account, String pwd) throws InterruptedException {
		tap(sdk().getLoginView(), "jjw_login_register_tv");
		type(sdk().getRegisterView(), "jjw_register_account_et", account);
		type(sdk().getRegisterView(), "jjw_register_pwd_et", pwd);
		tap(sdk().getRegisterView(), "jjw_register_id_tv");
		await(() -> sdk().getLoginView().isShowing());
	}

	/** The account and password on the SDK's login screen, then its 登录. */
	protected void login(String account, String pwd) throws InterruptedException {
		type(sdk().getLoginView(), "jjw_login_account_et", account);
		type(sdk().getLoginView(), "jjw_login_pwd_et", pwd);
		tap(sdk().getLoginView(), "jjw_login_login_tv");
		// The prefix "Login" matches both LoginSuccess and LoginFailure, so this waits for either
		// result.
		awaitCall("Login");
	}

	/** A new account, registered and logged in from the demo's 登录. */
	protected String loginNew() throws InterruptedException {
		String account = unique("user");
		openLogin();
		registerAccount(account, "pw123456");
		login(account, "pw123456");
		return account;
	}

	/** 注销 then 登录 again: the kept account shows on the auto login screen. */
	protected void logOutAndOpenAutoLogin() throws InterruptedException {
		activity.findViewById(R.id.cancel).performClick();
		// Drops the LogOut line and older ones, so calls.get(0) is the next login.
		calls.clear();
		activity.findViewById(R.id.login).performClick();
		await(() -> sdk().getAutoLoginView().isShowing());
	}

	/** The float window's button, while it is on the game's screen. */
	protected TextView floatButton() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			// The float button is taken to be the direct child of the content view whose text is
			// 客服.
			if (child instanceof TextView && "客服".contentEquals(((TextView) child).getText())) {
				return (TextView) child;
			}
		}
		return null;
	}
}
