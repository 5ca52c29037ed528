/*
 * Runs the WeChat H5 route of the pay window against PlatformServer. openH5Page logs in, pays
 * through SogouPayActivity with the wechat choice and opens PayWebViewActivity from the intent the
 * pay window started. Each test then returns that intent to the pay window as a cancelled result
 * and checks the outcome it expects for a paid or unpaid order. The fields w, page and web are
 * filled by openH5Page, so every test calls it first.
 */
package com.evrovan.game.pay;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.pay.activity.FeedbackWebActivity;
import com.evrovan.game.pay.activity.PayWebViewActivity;
import com.evrovan.game.pay.activity.SogouPayActivity;
import com.evrovan.game.pay.dialog.WxH5PayStatusDialog;
import com.evrovan.game.server.PlatformServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat H5 pay (its page, the order status query, the status dialog) and the pay window's web pages. */
public class WxH5PayTest extends PayCase {

	/**
	 * Set by openH5Page and read by the tests after it: the pay window, the intent it started for
	 * the H5 page, and that page's activity.
	 */
	private SogouPayActivity w;
	private Intent page;
	private PayWebViewActivity web;

	/** Pays 6 yuan by WeChat H5 (the app route hidden) and opens the pay page; returns its order id. */
	private String openH5Page() throws Exception {
		login();
		// Set before the pay window is built, so the window opens with this init config in place.
		PlatformServer.setInitConfig("hideChannel", "10");
		w = pay(SogouPayActivity.class, false);
		payWith(w, "wechat");
		// page is the intent the pay window started under request code 110. It is kept so the
		// tests can hand it back to w as the page's result.
		page = request(w, 110);
		web = Robolectric.buildActivity(PayWebViewActivity.class, page).setup().get();
		assertEquals("微信支付", text(web, "sogou_game_sdk_web_title"));
		String url = loaded(web);
		// The order id is the last path segment of the loaded address: for a URL ending in
		// /pay/ab12 it is ab12. With no slash, lastIndexOf gives -1 and the whole URL is returned.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	private String loaded(Activity web) {
		// Robolectric's shadow records the last URL passed to loadUrl, so the address is read
		// without any network fetch.
		return shadowOf((WebView) find(web, "sogou_game_sdk_web_view")).getLastLoadedUrl();
	}

	@Test
	public void paidH5OrderIsFoundByTheStatusQuery() throws Exception {
		String id = openH5Page();
		// 600 is the 6 yuan pay in fen: 6 × 100.
		assertEquals(600, PlatformServer.order(id).get("amount"));
		PlatformServer.markOrderPaid(id);
		// The order is marked paid before a cancelled result is returned, so a paid outcome must
		// come from the server's order state and not from the result code.
		shadowOf(w).receiveResult(page, Activity.RESULT_CANCELED, null);
		assertOrder("paid role=7", 600, "weixinWap", 1);
		assertEquals(id, orderId);
	}

	@Test
	public void unpaidH5OrderShowsTheStatusDialogAndPollingEnds() throws Exception {
		String id = openH5Page();
		shadowOf(w).receiveResult(page, Activity.RESULT_CANCELED, null);
		WxH5PayStatusDialog dialog = fragment(w, WxH5PayStatusDialog.class);
		// No outcome reaches the game while the dialog is up; only the dialog's button ends the
		// pay, with the failure asserted next.
		assertEquals(null, result);
		dialog.getView().findViewById(ResUtils.getId(w, "sogo_game_sdk_pay_status_btn")).performClick();
		assertOrder("fail -1", 600, "weixinWap", 0);
		assertEquals(id, orderId);
		// After the failure, the status polling must stop by itself; tick waits for the timeout
		// event in the server's event log.
		tick("polling ends", () -> PlatformServer.pbEvents().contains("gnx/wxh5_pay_timeout//"));
	}

	@Test
	public void payPageHandsOverToWechatAndLinksOpenWebPages() throws Exception {
		openH5Page();
		WebView view = (WebView) find(web, "sogou_game_sdk_web_view");
		// Calls the page's WebViewClient directly, as the WebView would on a navigation. A weixin:
		// address must leave as an ACTION_VIEW intent carrying the address unchanged.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=1");
		assertEquals("weixin://wap/pay?prepayid=1", started(Intent.ACTION_VIEW).getDataString());

		String h5 = System.getProperty("evrovan.server") + "/h5/v2/";
		tapLink(find(w, "sogou_game_sdk_pay_tips"));
		FeedbackWebActivity help = opened(FeedbackWebActivity.class);
		assertEquals("搜狗游戏 " + h5 + "help/weixin.html", text(help, "sogou_game_sdk_web_title") + " " + loaded(help));
		tapLink(find(w, "sogou_game_sdk_pay_links_feedback"));
		FeedbackWebActivity service = opened(FeedbackWebActivity.class);
		assertEquals("客服中心", text(service, "sogou_game_sdk_web_title"));
		// Only the start of the address is fixed; more query parameters follow gid=1.
		assertTrue(loaded(service).startsWith(h5 + "service/index.html?gid=1&"));
		find(service, "sogou_game_sdk_web_back").performClick();
		assertTrue(service.isFinishing());
	}
}
