/*
 * Logs a new account in, opens PayActivity from the demo's 支付 button and checks prices, pay ways
 * and what each way reports to the PayListener. Operator fields such as rebateType, discount and
 * payTypeZfb reach the SDK only through the login answer, so a test sets them before loginNew or
 * logs in again after changing them. Pay ways are chosen by tapping their tabs and then the pay
 * button, and the started intents are turned into real activities by hand.
 */
package com.dalreno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.privalor.sdk.activity.WxH5WebViewActivity;
import com.privalor.sdk.pay.PayActivity;
import com.privalor.sdk.pay.PayFunc;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** 支付 in the demo, the SDK's pay screen, its pay ways and the web pay page. */
public class PayTest extends SdkTestBase {
	/**
	 * Kept so a test can pause and resume the pay screen as if coming back to it from another app.
	 */
	private ActivityController<PayActivity> payController;
	private PayActivity pay;

	@After
	public void resetServer() {
		// Put back after each test because the server is shared by the whole class.
		server.rebateType = 1;
		server.payTypeZfb = "";
	}

	/** 支付 in the demo: the pay screen it opens. */
	private void openPay() throws InterruptedException {
		activity.findViewById(R.id.pay).performClick();
		// Robolectric only records the started intent; building it here makes the pay screen a
		// running activity.
		payController = Robolectric.buildActivity(PayActivity.class, shadowOf(activity).getNextStartedActivity())
				.setup();
		pay = payController.get();
	}

	private String text(int id) {
		return ((TextView) pay.findViewById(id)).getText().toString();
	}

	private Intent payWith(int way) throws InterruptedException {
		pay.findViewById(way).performClick();
		pay.findViewById(R.id.jjw_pay_topay_tv).performClick();
		// peek leaves the intent in place, so getNextStartedActivity below still returns it.
		await(() -> shadowOf(pay).peekNextStartedActivity() != null);
		return shadowOf(pay).getNextStartedActivity();
	}

	@Test
	public void thePayScreenShowsPriceCoinsRebateOrDiscountAndService() throws Exception {
		server.rebateType = 3;
		// With rebate type 3, a rebate of 0.1 is expected to show as 返利10.0% next to 支付宝 and leave
		// the total at 10.0.
		server.rebate = "0.1";
		loginNew();
		openPay();
		assertEquals("10.0", text(R.id.jjw_jjwpay_price_tv));
		// A new account has no coins: the login answer carries usercoin "0".
		assertEquals("0", text(R.id.jjw_jjwpay_coin_tv));
		assertEquals("(返利10.0%平台币)", text(R.id.jjw_jjwpay_ali_discount));
		assertEquals("10.0", text(R.id.jjw_pay_total_price_tv));
		await(() -> text(R.id.jjw_pay_activity_service_tv).contains("客服QQ1：800001"));
		server.rebateType = 4;
		server.discount = "0.8";
		// The new rebate type and discount only reach the SDK in a fresh login answer.
		logOutAndOpenAutoLogin();
		awaitCall("LoginSuccess");
		openPay();
		assertEquals("(8.0折)", text(R.id.jjw_jjwpay_wechat_discount));
		// 10.0 × 0.8 = 8.00, shown as 8.0折 on the 微信 way.
		assertEquals("8.00", text(R.id.jjw_pay_total_price_tv));
		pay.findViewById(R.id.jjw_jjwpay_jjw_tv).performClick();
		// Paying in platform coins is expected to drop the discount, so the total goes back to
		// 10.0.
		assertEquals("10.0", text(R.id.jjw_pay_total_price_tv));
		assertEquals("平台币", text(R.id.jjw_pay_total_coin_tv));
	}

	@Test
	public void platformCoinsPayWhenThereAreEnough() throws Exception {
		String account = loginNew();
		openPay();
		pay.findViewById(R.id.jjw_jjwpay_jjw_tv).performClick();
		pay.findViewById(R.id.jjw_pay_topay_tv).performClick();
		// payNew gets platform "0" and fen 1000; 0 coins × 100 < 1000, so it answers 平台币不足.
		await(() -> "平台币不足".equals(ShadowToast.getTextOfLatestToast()));
		server.addCoins(account, 25);
		pay.findViewById(R.id.jjw_pay_topay_tv).performClick();
		awaitCall("PaySuccess");
		assertEquals("PaySuccess 平台币success", calls.get(calls.size() - 1));
		assertTrue(pay.isFinishing());
		// 25 × 100 ≥ 1000, and (1000 + 99) / 100 = 10 coins are taken, leaving 15.
		assertEquals(15, server.coins(account));
	}

	@Test
	public void webPayLoadsItsPageWhichHandsPayLinksOnAndClosesOnReturn() throws Exception {
		loginNew();
		openPay();
		// The 微信 tab sends platform "31", which payNew answers with an mweb_url page for a new
		// order.
		Intent intent = payWith(R.id.jjw_jjwpay_wechat_tv);
		ActivityController<WxH5WebViewActivity> page = Robolectric.buildActivity(WxH5WebViewActivity.class, intent)
				.setup();
		ShadowWebView web = shadowOf((WebView) page.get().findViewById(R.id.jjw_webview_activity_wv));
		assertTrue(web.getLastLoadedUrl().startsWith("http://pay.sdk.example/wx?order=" + PayFunc.PayOrderId));
		assertEquals("http://api.sdk.example", web.getLastAdditionalHttpHeaders().get("Referer"));
		WebView view = page.get().findViewById(R.id.jjw_webview_activity_wv);
		// Links with a scheme other than http are expected to be handed to another app, with the
		// link as the started intent's data.
		web.getWebViewClient().shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=1");
		assertEquals("weixin://wap/pay?prepayid=1", shadowOf(page.get()).getNextStartedActivity().getDataString());
		web.getWebViewClient().shouldOverrideUrlLoading(view, "tel:4000000000");
		assertEquals("tel:4000000000", shadowOf(page.get()).getNextStartedActivity().getDataString());
		// no wallet app on the device: the page stays
		shadowOf(page.get().getApplication()).checkActivities(true);
		web.getWebViewClient().shouldOverrideUrlLoading(view, "alipays://platformapi/startapp?orderid=1");
		assertFalse(page.get().isFinishing());
		shadowOf(page.get().getApplication()).checkActivities(false);
		web.getWebViewClient().shouldOverrideUrlLoading(view, "http://pay.sdk.example/next");
		// An http link is loaded in the same WebView.
		assertEquals("http://pay.sdk.example/next", web.getLastLoadedUrl());
		page.pause().resume();
		// Coming back to the page after a pause closes it.
		assertTrue(page.get().isFinishing());
		// back on the pay screen: the order is asked after, and nothing was paid
		payController.pause().resume();
		// newOrder never marks an order paid, so checkpay answers have_pay 0 and the SDK is
		// expected to report a cancel.
		awaitCall("PayCancel");
		// 支付宝 on the web: its page without the Referer
		page = Robolectric.buildActivity(WxH5WebViewActivity.class, payWith(R.id.jjw_jjwpay_ali_tv)).setup();
		web = shadowOf((WebView) page.get().findViewById(R.id.jjw_webview_activity_wv));
		assertEquals("http://pay.sdk.example/zfb?order=" + PayFunc.PayOrderId, web.getLastLoadedUrl());
		assertNull(web.getLastAdditionalHttpHeaders());
	}

	@Test
	public void alipayOnTheWebOpensTheBrowserKeepingTheOrder() throws Exception {
		server.payTypeZfb = PayFunc.PAY_STYLE_ALI_WEB;
		loginNew();
		openPay();
		Intent intent = payWith(R.id.jjw_jjwpay_ali_tv);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The order number is expected between mhtOrderNo= and the next &; newOrder makes it from
		// 8 random bytes, hence the 16 characters below.
		assertTrue(intent.getDataString().contains("mhtOrderNo=" + PayFunc.PayOrderId + "&"));
		assertEquals(16, PayFunc.PayOrderId.length());
	}

	@Test
	public void thePluginsAnswerReachesTheGame() throws Exception {
		// "11" matches no case in payNew, so the server answers with the plugin's order string.
		server.payTypeZfb = "11";
		loginNew();
		openPay();
		pay.findViewById(R.id.jjw_pay_topay_tv).performClick();
		awaitCall("PayFailure");
		// The plugin's answer, respCode "01", is expected to end as PayFailure with this toast.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("交易状态:失败"));
		// onActivityResult is protected, so it is called through reflection.
		Method result = PayActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		result.setAccessible(true);
		for (String code : new String[] { "02", "03", "00" }) {
			result.invoke(pay, 0, -1, new Intent().putExtra("respCode", code));
		}
		// Expected mapping: "02" is cancel, "03" failure, "00" success.
		assertEquals("[PayCancel cancel, PayFailure failure, PaySuccess success]",
				calls.subList(calls.size() - 3, calls.size()).toString());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void backCancelsThePayment() throws Exception {
		loginNew();
		openPay();
		pay.findViewById(R.id.jjw_jjwpay_activity_back_tv).performClick();
		assertTrue(pay.isFinishing());
		openPay();
		pay.onBackPressed();
		// Index 0 is the login, so the two cancels follow it.
		assertEquals("[PayCancel cancel, PayCancel cancel]", calls.subList(1, calls.size()).toString());
	}
}
