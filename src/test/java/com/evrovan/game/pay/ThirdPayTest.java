package com.evrovan.game.pay;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.pay.activity.SogouPayActivity;
import com.evrovan.game.pay.dialog.VoucherDialog;
import com.evrovan.game.sdk.SogouGamePlatform;
import com.evrovan.game.server.PlatformServer;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pay window (SogouGamePlatform.pay / otherPay) with Alipay, WeChat app, UnionPay and vouchers. */
public class ThirdPayTest extends PayCase {

	@Test
	public void windowShowsOrderAndEachChannelOrdersThenFails() throws Exception {
		login();
		// hideChannel 4 hides S-coin and keeps UnionPay, as the visibility checks below show.
		PlatformServer.setInitConfig("hideChannel", "4");
		SogouPayActivity w = pay(SogouPayActivity.class, false);
		assertEquals("游戏名称：示例游戏 用户名：player1 金额：6元 支付宝支付遇到问题？查看帮助", text(w, "sogou_game_sdk_pay_appName") + " "
				+ text(w, "sogou_game_sdk_pay_user") + " " + text(w, "sogou_game_sdk_pay_money") + " " + text(w, "sogou_game_sdk_pay_tips"));
		assertEquals(View.GONE, find(w, "sogou_game_sdk_pay_channel_scoin").getVisibility());
		assertEquals(View.VISIBLE, find(w, "sogou_game_sdk_pay_channel_unionpay").getVisibility());
		payWith(w, "alipay");
		assertOrder("fail -1", 600, "alipay", 0);
		payWith(pay(SogouPayActivity.class, false), "wechat");
		// The WeChat app fails with code 1, unlike the -1 of Alipay and UnionPay.
		assertOrder("fail 1", 600, "weixin", 0);
		w = pay(SogouPayActivity.class, false);
		// The next window preselects the channel used last, here WeChat.
		assertTrue(find(w, "sogou_game_sdk_pay_channel_wechat").isSelected());
		payWith(w, "unionpay");
		// UnionPay starts its plugin for a result with request code 10. The plugin's own result is
		// then fed back to the window.
		Intent plugin = request(w, 10);
		PayActivity up = Robolectric.buildActivity(PayActivity.class, plugin).setup().get();
		shadowOf(w).receiveResult(plugin, shadowOf(up).getResultCode(), shadowOf(up).getResultIntent());
		assertOrder("fail -1", 600, "unionpay", 0);

		PlatformServer.setInitConfig("paymentSwitch", "0");
		while (shadowOf(app).getNextStartedActivity() != null) ;
		result = null;
		SogouGamePlatform.getInstance().pay(game, "钻石", 6, "role=7", false, callback);
		// paymentSwitch 0 stops the payment before any window opens: a toast and failure -1.
		toast("支付异常~");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("fail -1", result);
		// the payment switch can't be fetched: the game hears the failure
		PlatformServer.stop();
		result = null;
		SogouGamePlatform.getInstance().pay(game, "钻石", 6, "role=7", false, callback);
		waitFor("pay result", () -> result != null);
		assertEquals("fail -1", result);
	}

	/** Opens the voucher dialog of the window; its list once loaded. */
	private ListView vouchers(SogouPayActivity w) throws Exception {
		find(w, "sogou_game_sdk_pay_get_voucher_tv").performClick();
		VoucherDialog d = fragment(w, VoucherDialog.class);
		ListView list = d.getView().findViewById(ResUtils.getId(w, "sogou_game_sdk_pay_voucher_view_lv"));
		// The list gets an adapter only once the vouchers have loaded.
		waitFor("vouchers", () -> list.getAdapter() != null);
		return list;
	}

	/** Opens the voucher dialog of the window and picks its only usable voucher. */
	private void pickVoucher(SogouPayActivity w) throws Exception {
		ListView list = vouchers(w);
		// addVoucher's arguments read as value, minimum top-up and days valid (see the terms
		// test). On a 6-yuan order, 2 off from 5 is listed, while 10 off from 50 is not.
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals("使用代金券：2元", text(w, "sogou_game_sdk_pay_get_voucher_tv"));
	}

	@Test
	public void chosenVoucherLowersTheOrder() throws Exception {
		login();
		PlatformServer.addVoucher("player1", 2, 5, 7);
		PlatformServer.addVoucher("player1", 10, 50, 7);
		SogouPayActivity w = pay(SogouPayActivity.class, false);
		// The entry shows the no-voucher text until a voucher is picked.
		assertEquals("无可用代金券", text(w, "sogou_game_sdk_pay_get_voucher_tv"));
		pickVoucher(w);
		payWith(w, "alipay");
		assertOrder("fail -1", 600, "alipay", 0);
		// The 2-yuan voucher is stored as a 200-fen discount, while the amount stays 600.
		assertEquals(200, PlatformServer.order(orderId).get("discount"));
		// the voucher is used up by that order while another window holds it
		w = pay(SogouPayActivity.class, false);
		pickVoucher(w);
		PlatformServer.markOrderPaid(orderId);
		payWith(w, "alipay");
		toast("代金券不可用或已使用");
		// The server refuses the spent voucher with 3005, which reaches the game as the failure
		// code.
		assertEquals("fail 3005", result);
	}

	@Test
	public void everyVoucherShowsItsTerms() throws Exception {
		login();
		PlatformServer.addVoucher("player1", 2, 5, 7);
		PlatformServer.addVoucher("player1", 3, 6, 30);
		ListView list = vouchers(pay(SogouPayActivity.class, false));
		View second = list.getAdapter().getView(1, null, list);
		// The expected end date is now plus 30 days of 86400000 ms, formatted as yyyy-MM-dd.
		String end = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() + 30 * 86400000L));
		assertEquals("3元代金券 充值满6元使用,有效期至:" + end, text(second, "sogou_game_sdk_pay_voucher_item_title") + " "
				+ text(second, "sogou_game_sdk_pay_voucher_item_content"));
	}

	@Test
	public void refusedWechatH5OrderClosesTheLoadingDialog() throws Exception {
		login();
		PlatformServer.addVoucher("player1", 2, 5, 7);
		PlatformServer.setInitConfig("hideChannel", "10");
		SogouPayActivity w = pay(SogouPayActivity.class, false);
		pickVoucher(w);
		payWith(w, "alipay");
		assertOrder("fail -1", 600, "alipay", 0);
		// that order is paid while the next window holds its voucher, so the H5 order is refused
		w = pay(SogouPayActivity.class, false);
		pickVoucher(w);
		PlatformServer.markOrderPaid(orderId);
		payWith(w, "wechat");
		// hideChannel 10 sends WeChat through its H5 order, which the server refuses with 3005;
		// the loading dialog must close on that refusal.
		waitFor("refusal", () -> "fail 3005".equals(result));
		assertNull(w.getSupportFragmentManager().findFragmentByTag("sogou_game_sdk_loading_dialog"));
	}

	@Test
	public void otherPayTakesTheTypedAmountAndShowsTheRatio() throws Exception {
		login();
		// otherPay with a ratio of 2.5, a default of 6 yuan and a typed amount allowed.
		SogouGamePlatform.getInstance().otherPay(game, "元", 2.5f, "金币", 6, "srv=2", true, callback);
		SogouPayActivity w = opened(SogouPayActivity.class);
		assertEquals("兑换比例：1元 = 2.5金币", text(w, "sogou_game_sdk_pay_ratio"));
		type(w, "sogou_game_sdk_pay_input_other_amount", "3");
		type(w, "sogou_game_sdk_pay_input_other_amount", "");
		// Clearing the typed amount falls back to the 6 yuan the game passed.
		assertEquals("金额：6元", text(w, "sogou_game_sdk_pay_money"));
		type(w, "sogou_game_sdk_pay_input_other_amount", "30");
		assertEquals("金额：30元", text(w, "sogou_game_sdk_pay_money"));
		tapPay(w);
		// 30 yuan typed becomes an order of 3000 fen, under the product name passed in.
		assertOrder("fail -1", 3000, "alipay", 0);
		assertEquals("金币", PlatformServer.order(orderId).get("productName"));
	}

	@Test
	public void alipayResultStringIsParsed() throws Exception {
		Field answer = PayTask.class.getDeclaredField("sResult");
		answer.setAccessible(true);
		Object unpaid = answer.get(null);
		// Sets the Alipay SDK's static sResult to a result with status 9000. The old value is
		// restored in finally for later tests.
		answer.set(null, "resultStatus={9000};memo={};result={\"response\":{\"code\":\"10000\"}}");
		try {
			login();
			payWith(pay(SogouPayActivity.class, false), "alipay");
			// The game hears success from the parsed string, while the server order stays unpaid
			// at status 0.
			assertOrder("paid role=7", 600, "alipay", 0);
		} finally {
			answer.set(null, unpaid);
		}
	}

	@Test
	public void hiddenChannelsAndAmountLimits() throws Exception {
		login();
		PlatformServer.addVoucher("player1", 1, 1, 7);
		PlatformServer.setInitConfig("hideChannel", "3,6,15");
		SogouPayActivity w = pay(SogouPayActivity.class, true);
		// 0 is View.VISIBLE and 8 is View.GONE, so with 3,6,15 hidden only UnionPay is gone in
		// this window.
		assertEquals("0 0 8 0", find(w, "sogou_game_sdk_pay_channel_alipay").getVisibility() + " "
				+ find(w, "sogou_game_sdk_pay_channel_wechat").getVisibility() + " "
				+ find(w, "sogou_game_sdk_pay_channel_unionpay").getVisibility() + " "
				+ find(w, "sogou_game_sdk_pay_channel_scoin").getVisibility());
		// Here the voucher entry isn't shown, so the order below gets no discount.
		assertEquals(View.INVISIBLE, find(w, "sogou_game_sdk_pay_get_voucher_tv").getVisibility());
		// Amounts must be from 1 to 100000; both 0 and 100001 get the range toast.
		type(w, "sogou_game_sdk_pay_input_other_amount", "0");
		tapPay(w);
		toast("请输入1-100000内的金额！");
		find(w, "sogou_game_sdk_pay_channel_wechat").performClick();
		passTime();
		type(w, "sogou_game_sdk_pay_input_other_amount", "100001");
		// Clears the first toast, so the wait below needs a new one.
		ShadowToast.reset();
		tapPay(w);
		toast("请输入1-100000内的金额！");
		assertNull(result);
		find(w, "sogou_game_sdk_pay_channel_alipay").performClick();
		passTime();
		type(w, "sogou_game_sdk_pay_input_other_amount", "1");
		tapPay(w);
		// 1 yuan, the smallest allowed amount, gives a 100-fen order.
		assertOrder("fail -1", 100, "alipay", 0);
		assertEquals(0, PlatformServer.order(orderId).get("discount"));
	}
}
