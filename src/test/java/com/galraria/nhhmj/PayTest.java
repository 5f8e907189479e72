/*
 * Each test starts a payment or login from MainActivity as Unity would, steps into the screen it
 * launches through Unity.startNext, and checks the answer Unity receives. UnionPay goes through
 * UpmpPay and its plugin's PayActivity, WeChat answers through the entry screens, and XqtPay goes
 * through XqtPayActivity. The Yibao tests drive WebViewActivity's WebViewClient by hand, using
 * URLs shaped like the site's callback, success and bank pages.
 */
package com.galraria.nhhmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galraria.nhhmj.wxapi.WXEntryActivity;
import com.galraria.nhhmj.wxapi.WXPayEntryActivity;
import com.unionpay.uppay.PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Payments, WeChat and QQ login, each through MainActivity and the screens it starts. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void launch() {
		controller = Unity.launch();
		main = controller.get();
		Unity.drain();
	}

	@Test
	public void alipayAnswersUnpaid() {
		main.Unity_openAlipay("signature,partner=\"2088\"");
		assertTrue(Unity.last("Android_Cz_Alipay").startsWith("resultStatus={6001}"));
		// The account check reports through isAccountValid, which is read after drain; no account
		// is present here, so it stays false.
		AliPay aliPay = new AliPay(main);
		aliPay.IsAliPayAccountValid();
		Unity.drain();
		assertFalse(aliPay.isAccountValid);
	}

	@Test
	public void unionPayCancelIsMinusOne() {
		// UpmpPay starts the plugin's PayActivity for a result, with the trade number in the tn
		// extra.
		main.Unity_OpenUpmpPay("201612171234567890", "00");
		UpmpPay upmp = Unity.startNext(UpmpPay.class);
		ShadowActivity.IntentForResult pay = shadowOf(upmp).getNextStartedActivityForResult();
		assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
		assertEquals("201612171234567890", pay.intent.getStringExtra("tn"));
		// The plugin screen runs and finishes with its own result, which is handed back to UpmpPay
		// the way Android would.
		PayActivity plugin = Robolectric.buildActivity(PayActivity.class, pay.intent).setup().get();
		shadowOf(upmp).receiveResult(pay.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		// With nothing paid, the plugin's result maps to -1, and UpmpPay closes.
		assertEquals("-1", Unity.last("GetUpmoPayResult"));
		assertTrue(upmp.isFinishing());
	}

	@Test
	public void unionPayAnswersSuccessAndFail() {
		// Pairs of pay_result text and the code Unity should get: success gives 1, fail gives 0.
		String[][] answers = { { "success", "1" }, { "fail", "0" } };
		for (String[] answer : answers) {
			main.Unity_OpenUpmpPay("tn", "00");
			UpmpPay upmp = Unity.startNext(UpmpPay.class);
			Intent pay = shadowOf(upmp).getNextStartedActivityForResult().intent;
			shadowOf(upmp).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("pay_result", answer[0]));
			assertEquals(answer[1], Unity.last("GetUpmoPayResult"));
		}
	}

	@Test
	public void wechatPayAnswersUnpaid() {
		// The order is a single string of seven comma-separated fields.
		main.UnityOpenWxPay("wxappid,partner1,_,prepay1,1481980000,sign1,nonce1");
		// The pay entry screen answers with errCode -2, which reaches Unity unchanged and sets
		// isPayWxEntryActivityOn.
		Unity.startNext(WXPayEntryActivity.class);
		assertEquals("-2", Unity.last("WxPayResult"));
		assertTrue(MainActivity.isPayWxEntryActivityOn);
		// A pause and resume of MainActivity leaves the last answer at -2.
		controller.pause().resume();
		assertEquals("-2", Unity.last("WxPayResult"));
		// The WeChat support checks all report true in this setup.
		assertTrue(main.IsSuportWxPay() && main.IsIntallWx() && main.IsSuportSendToWx());
	}

	@Test
	public void wechatPayIgnoresEmptyOrders() {
		// null, empty and "-" orders are each refused before any screen starts.
		for (String order : new String[] { null, "", "-" })
			main.UnityOpenWxPay(order);
		Unity.drain();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(MainActivity.isPayWxEntryActivityOn);
	}

	@Test
	public void wechatShareAnswersSuccess() {
		main.ShareToWxWithWebPage("http://localhost/game", "nhhmj", "come and play", 1, MainActivityTest.picture());
		Unity.startNext(WXEntryActivity.class);
		assertEquals("0", Unity.last("WxShareResult"));
		main.ShareToWx(MainActivityTest.picture(), MainActivityTest.picture(), 2);
		Unity.startNext(WXEntryActivity.class);
		// Unity.sent lists every WxShareResult answer, so each of the two shares must give 0.
		assertEquals(2, Unity.sent("WxShareResult").stream().filter("0"::equals).count());
	}

	@Test
	public void wechatLoginSendsTheCode() {
		// The code arrives through WXEntryActivity, which sends "-" instead of a code when errCode
		// is nonzero.
		main.WechatLogin();
		Unity.startNext(WXEntryActivity.class);
		String code = Unity.last("WechatLoginResult");
		assertNotEquals("-", code);
		assertFalse(code.isEmpty());
		// A pause and resume leaves the last code as it was.
		controller.pause().resume();
		assertEquals(code, Unity.last("WechatLoginResult"));
	}

	@Test
	public void wechatRefreshRegistersTheApp() {
		// Through the manifest, WeChat's refresh action must resolve to AppRegister; onReceive is
		// then called directly and only has to return.
		Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		assertEquals(AppRegister.class.getName(),
				app.getPackageManager().queryBroadcastReceivers(refresh, 0).get(0).activityInfo.name);
		new AppRegister().onReceive(app, refresh);
	}

	@Test
	public void xqtPayAnswersUnpaid() {
		// The info string reaches XqtPayActivity as its info extra; with nothing paid the answer
		// is neither success nor fail, so Unity gets -1.
		main.OpenXqtPay("order=1001&amount=6");
		XqtPayActivity xqt = Unity.startNext(XqtPayActivity.class);
		assertEquals("-1", Unity.last("GetUpmoPayResult"));
		assertTrue(xqt.isFinishing());
	}

	@Test
	public void xqtPayRefusesWrongParameters() {
		// null, empty or "-" info starts no screen.
		for (String info : new String[] { null, "", "-" })
			main.OpenXqtPay(info);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Opens the Yibao page and checks that webView1 loaded the given URL.
	 */
	private WebViewActivity yibao() {
		main.OpenYiBaoWebView("http://localhost/yibao/pay");
		WebViewActivity page = Unity.startNext(WebViewActivity.class);
		assertEquals("http://localhost/yibao/pay", shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
		return page;
	}

	@Test
	public void yibaoCallbackPaysAndClosesThePage() {
		WebViewActivity page = yibao();
		WebView web = page.findViewById(R.id.webView1);
		// A URL containing CallbackApi.do counts as paid: Unity gets 1 and the page closes at
		// once.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/pay/CallbackApi.do?order=1");
		assertEquals("1", Unity.last("GetUpmoPayResult"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void yibaoSuccessPageThenBackPays() {
		WebViewActivity page = yibao();
		WebView web = page.findViewById(R.id.webView1);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A success URL is loaded as a normal page, and the payment is reported only when back is
		// pressed.
		client.shouldOverrideUrlLoading(web, "http://localhost/pay/success?order=1");
		assertEquals("http://localhost/pay/success?order=1", shadowOf(web).getLastLoadedUrl());
		page.findViewById(R.id.btnback).performClick();
		assertEquals("1", Unity.last("GetUpmoPayResult"));
	}

	@Test
	public void yibaoPlainRedirectThenBackIsUnpaidAndLoadingPageStays() {
		WebViewActivity page = yibao();
		WebView web = page.findViewById(R.id.webView1);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Bank URLs, with or without a query, are loaded as normal pages.
		client.shouldOverrideUrlLoading(web, "http://localhost/pay/bank?order=1");
		assertEquals("http://localhost/pay/bank?order=1", shadowOf(web).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(web, "http://localhost/pay/bank");
		assertEquals("http://localhost/pay/bank", shadowOf(web).getLastLoadedUrl());
		// While a page is loading, neither the back button nor the back key closes the screen.
		client.onPageStarted(web, "http://localhost/pay/bank", null);
		page.findViewById(R.id.btnback).performClick();
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(page.isFinishing());
		// Once loading has ended, back on a page that never reached success answers 0 and closes
		// the screen.
		client.onPageFinished(web, "http://localhost/pay/bank");
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("0", Unity.last("GetUpmoPayResult"));
		assertTrue(page.isFinishing());
	}
}
