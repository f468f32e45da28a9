/*
 * Checks the SDK's start-up, logout, game info and float window lifecycle through the demo, and
 * calls HybridHttp directly against the server's hybrid paths. Each test gets a fresh activity and
 * SDK from SdkTestBase, and the listeners' lines in calls are compared with the expected results.
 */
package com.dalreno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalreno.sdk.http.LoginListener;
import com.dalreno.sdk.http.PlayerCallBackInterface;
import com.privalor.sdk.hybrid.HybridHttp;
import com.privalor.sdk.pay.PayActivity;
import com.privalor.sdk.utils.DeviceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The SDK's set-up, log out, game info, lifecycle, and the hybrid login check and pay. */
public class SdkTest extends SdkTestBase {

	@Test
	public void startSetsUpTheSdkAndLoginOpensItsLoginScreen() throws Exception {
		// Expected to be filled in by init in the @Before method, before any login.
		assertEquals("1001", DeviceUtils.gameid);
		openLogin();
		assertTrue(sdk().getLoginView().isShowing());
	}

	@Test
	public void loginGoesThroughTheHybridCheckAndShowsTheFloatWindow() throws Exception {
		String account = loginNew();
		// hybridLogin gives the account's playerid as userID, counted up from 50001, hence 5 and
		// digits; the sign is hex(16), 32 hex characters.
		assertTrue(calls.toString(), calls.get(0).matches("LoginSuccess 5\\d+ " + account + " [0-9a-f]{32}"));
		assertNotNull(floatButton());
	}

	@Test
	public void aSignTheHybridServerNeverIssuedIsRefused() throws Exception {
		// This sign was never put in the server's signs map, so hybridLogin answers 登录验证失败 and no
		// success may be reported.
		HybridHttp.Login(activity, "50001", "someone", "0123456789abcdef", new LoginListener() {
			public void LoginSuccess(String result, String userID, String username, String logintime, String sign) {
				calls.add("LoginSuccess");
			}

			public void LoginFailure(String errorID) {
			}
		});
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登录验证失败", ShadowToast.getTextOfLatestToast());
		assertTrue(calls.isEmpty());
	}

	@Test
	public void logOutTellsTheGameAndTakesTheFloatWindowAway() throws Exception {
		loginNew();
		activity.findViewById(R.id.cancel).performClick();
		assertEquals("LogOut success", calls.get(calls.size() - 1));
		assertNull(floatButton());
	}

	@Test
	public void gameInfoComesBackOnceSet() throws Exception {
		PlayerCallBackInterface callBack = new PlayerCallBackInterface() {
			public void onSuccess(String playerid, String nickname, String profession, String lvl, String gang,
					String diamonds, String viplvl, String gamename, String servicename) {
				calls.add(String.join(",", playerid, nickname, profession, lvl, gang, diamonds, viplvl, gamename,
						servicename));
			}

			public void onFailure(String errorID) {
				calls.add("failure");
			}
		};
		// Asked before any set, so the callback gets onFailure first.
		VqsManager.getInstance().getGameInfo(callBack);
		VqsManager.getInstance().setGameInfo("p", "n", "pr", "l", "g", "d", "v", "gn", "s");
		VqsManager.getInstance().getGameInfo(callBack);
		assertEquals("[failure, p,n,pr,l,g,d,v,gn,s]", calls.toString());
	}

	@Test
	public void destroyingTheGameScreenTakesTheFloatWindowAway() throws Exception {
		loginNew();
		controller.pause().stop();
		// A stopped game screen keeps the float window; only destroy removes it.
		assertNotNull(floatButton());
		controller.destroy();
		assertNull(floatButton());
	}

	@Test
	public void hybridPayOpensThePayScreenWithTheServersOrder() throws Exception {
		// hybridPay makes an order with newOrder, 16 hex characters, and echoes the userid; the
		// amount "1000" is expected to arrive as "1000.0".
		HybridHttp.OtherPay(activity, "50001", "1000", "元宝", "game-order-1", "");
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1000.0", intent.getStringExtra("money"));
		assertEquals("50001", intent.getStringExtra("customparameter"));
		assertTrue(intent.getStringExtra("paygameorder").matches("[0-9a-f]{16}"));
	}
}
