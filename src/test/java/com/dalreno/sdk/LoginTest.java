/*
 * Drives the demo's MainActivity through the SDK's login, register, bind and customer service
 * screens against an in-process PlatformServer, then checks the dialogs, toasts and lines in
 * calls. The server is static for the whole class and keeps its accounts between tests, so each
 * test makes its names with unique() and resets the operator fields it changed. The SDK's statics
 * and the activity are rebuilt before every test by SdkTestBase.openApp.
 */
package com.dalreno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import com.privalor.sdk.activity.UserServiceActivity;
import com.privalor.sdk.login.LoginManager;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** 登录 and the SDK's login, register, notice, bind and customer service screens. */
public class LoginTest extends SdkTestBase {

	@After
	public void resetServer() {
		// The server outlives each test, so a notice left set would put the notice screen in front
		// of every later login in this class.
		server.notice = "";
	}

	@Test
	public void aDeviceThatLoggedInBeforeLogsInWithItsAccountOnANewInstall() throws Exception {
		// The test expects the SDK to send this id with the login, so that the server's device map
		// ties it to the new account and can name it again once the local data is wiped below.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		String account = loginNew();
		// a new install: no preferences, nothing on external storage
		activity.getSharedPreferences("jjw_sdk", 0).edit().clear().commit();
		new File(Environment.getExternalStorageDirectory(), "jjw/.userid").delete();
		// Calling the @Before method again gives a fresh activity and fresh SDK statics inside the
		// same test, as after a restart, while the server still knows the device.
		openApp();
		activity.findViewById(R.id.login).performClick();
		await(() -> sdk().getAutoLoginView().isShowing());
		// The auto login screen is expected to show the account found for the device, prefixed
		// with 账号：.
		assertEquals("账号：" + account,
				this.<TextView>find(sdk().getAutoLoginView(), "jjw_autologin_user_tv").getText().toString());
		awaitCall("LoginSuccess");
	}

	@Test
	public void theKeptAccountLogsInByItselfUnlessTheUserSwitches() throws Exception {
		String account = loginNew();
		// The first logOutAndOpenAutoLogin lets the kept account log in with no tap; calls was
		// cleared, so index 0 is that login.
		logOutAndOpenAutoLogin();
		awaitCall("LoginSuccess");
		// The spaces around the name keep a shorter account that is a prefix of another one from
		// matching.
		assertTrue(calls.get(0).contains(" " + account + " "));
		logOutAndOpenAutoLogin();
		tap(sdk().getAutoLoginView(), "jjw_autologin_switch_tv");
		// Three seconds of looper time in 50 ms steps; calls staying empty shows that no automatic
		// login fired after the switch.
		idle(3000);
		assertTrue(sdk().getLoginView().isShowing());
		assertTrue(calls.toString(), calls.isEmpty());
	}

	@Test
	public void aWrongPasswordOrAnEmptyFieldLogsNobodyIn() throws Exception {
		String account = unique("user");
		openLogin();
		// Both fields are empty here, so the test expects only a toast and no request, which is
		// why the loading view stays hidden.
		tap(sdk().getLoginView(), "jjw_login_login_tv");
		assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(sdk().getLoadingView().isShowing());
		registerAccount(account, "right");
		// PlatformServer.login compares field c with the stored password and fails with 账号或密码错误,
		// which is expected both as the LoginFailure argument and as the toast.
		login(account, "wrong");
		assertEquals("[LoginFailure 账号或密码错误]", calls.toString());
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registeringATakenAccountShowsTheServersMsg() throws Exception {
		String account = unique("user");
		openLogin();
		registerAccount(account, "pw");
		// A second registration of the same name: registerNts finds it already in accounts and
		// answers 账号已存在, and the register screen stays open.
		tap(sdk().getLoginView(), "jjw_login_register_tv");
		type(sdk().getRegisterView(), "jjw_register_account_et", account);
		type(sdk().getRegisterView(), "jjw_register_pwd_et", "pw");
		tap(sdk().getRegisterView(), "jjw_register_id_tv");
		await(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(sdk().getRegisterView().isShowing());
	}

	@Test
	public void registeringByPhoneTakesTheTextedCode() throws Exception {
		// For example, nanoTime % 1000000 = 482913 and count 3 give "1384829133".
		String phone = unique("138");
		openLogin();
		tap(sdk().getLoginView(), "jjw_login_register_tv");
		type(sdk().getRegisterView(), "jjw_register_phone_et", phone);
		// Tapping the code icon sends sendmsg; the label is read just after it first ends in 秒,
		// before a whole second of looper time has passed, so it still holds the starting count.
		tap(sdk().getRegisterView(), "jjw_register_code_unclicked_iv");
		TextView time = find(sdk().getRegisterView(), "jjw_register_code_time_tv");
		await(() -> time.getText().toString().endsWith("秒"));
		assertEquals(LoginManager.Code_Time + "秒", time.getText().toString());
		type(sdk().getRegisterView(), "jjw_register_pwd_et", "pw");
		// "x" can't match the four-digit code, so codeMatches on the server fails with 验证码错误.
		type(sdk().getRegisterView(), "jjw_register_code_et", "x");
		tap(sdk().getRegisterView(), "jjw_register_phone_tv");
		await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The code the server drew for this phone in sendMsg.
		type(sdk().getRegisterView(), "jjw_register_code_et", server.lastCode(phone));
		tap(sdk().getRegisterView(), "jjw_register_phone_tv");
		await(() -> sdk().getLoginView().isShowing());
		login(phone, "pw");
		// A phone registration stores the phone number itself as the username, so the login answer
		// names the phone.
		assertTrue(calls.get(0).contains(" " + phone + " "));
	}

	@Test
	public void aNoticeComesFirstThenTheBindNoticeWhichLaterPutsOff() throws Exception {
		// The login answer carries this as gamenotice, and the notice screen is expected to load
		// it in its WebView.
		server.notice = "http://notice.sdk.example/today";
		loginNew();
		assertTrue(sdk().getNoticeView().isShowing());
		assertEquals(server.notice, shadowOf((WebView) find(sdk().getNoticeView(), "jjw_notice_wv"))
				.getLastLoadedUrl());
		tap(sdk().getNoticeView(), "jjw_notice_close_tv");
		// A name-registered account starts with isbinding "0", so closing the notice leads to the
		// bind notice.
		assertTrue(sdk().getBindNoticeView().isShowing());
		tap(sdk().getBindNoticeView(), "jjw_bindnotice_later_tv");
		assertFalse(sdk().getBindNoticeView().isShowing());
		logOutAndOpenAutoLogin();
		awaitCall("LoginSuccess");
		// The notice is still set, so it shows again after the automatic login; closing it this
		// time brings no bind notice, because of the earlier 稍后.
		tap(sdk().getNoticeView(), "jjw_notice_close_tv");
		assertFalse(sdk().getBindNoticeView().isShowing());
	}

	@Test
	public void bindingAPhoneLetsItLogInAsTheAccount() throws Exception {
		String account = loginNew();
		String phone = unique("139");
		tap(sdk().getBindNoticeView(), "jjw_bindnotice_bind_tv");
		type(sdk().getBindView(), "jjw_bind_phone_et", phone);
		tap(sdk().getBindView(), "jjw_bind_code_unclicked_iv");
		await(() -> server.lastCode(phone) != null);
		// The server records the code before it answers, so lastCode can be non-null while the
		// answer carrying the msgid is still on its way to the SDK; these 200 ms let the SDK take
		// it in before bind uses it.
		idle(200);
		type(sdk().getBindView(), "jjw_bind_code_et", server.lastCode(phone));
		tap(sdk().getBindView(), "jjw_bind_bind_tv");
		// The bind screen is expected to close once the SDK's user info shows the account as
		// bound.
		await(() -> "1".equals(sdk().getUserInfo().getIsbind()));
		assertFalse(sdk().getBindView().isShowing());
		logOutAndOpenAutoLogin();
		tap(sdk().getAutoLoginView(), "jjw_autologin_switch_tv");
		// No account is named after the phone, so the server finds its owner by the bound number
		// and answers error "2" with the owner's name; the test expects the SDK to log in again
		// under that name.
		login(phone, "pw123456");
		assertTrue(calls.toString(), calls.get(0).contains(" " + account + " "));
	}

	@Test
	public void theFloatWindowOpensCustomerService() throws Exception {
		loginNew();
		floatButton().performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Robolectric only records the started intent, so the customer service activity is built
		// from it by hand.
		UserServiceActivity service = Robolectric.buildActivity(UserServiceActivity.class, intent).setup().get();
		TextView qq1 = service.findViewById(R.id.jjw_userserver_qq1);
		// The first qq entry of the qqserver answer, filled in once the request returns.
		await(() -> qq1.getText().toString().equals("客服QQ1 : 800001"));
		service.findViewById(R.id.jjw_userserver_phone).performClick();
		// The hotline from the qqserver answer, as a dial link.
		assertEquals("tel:400-000-0000", shadowOf(service).getNextStartedActivity().getData().toString());
		qq1.performClick();
		assertTrue(shadowOf(service).getNextStartedActivity().getData().toString().contains("800001"));
		service.findViewById(R.id.jjw_userservice_activity_back_tv).performClick();
		assertTrue(service.isFinishing());
	}
}
