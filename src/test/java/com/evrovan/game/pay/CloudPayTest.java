/*
 * Tests scan-code pay with the evrovan.haimaCloud property set: the cloud window's channels, a
 * scan code loaded from the server, the order polled until the server marks it paid, and a window
 * closed while its code loads. The pollers wait on the fake clock, so tick drives them.
 */
package com.evrovan.game.pay;

import android.view.View;
import android.widget.ImageView;

import com.evrovan.game.pay.activity.SogouQrCodePayActivity;
import com.evrovan.game.pay.fragment.QrCodePayFragment;
import com.evrovan.game.sdk.network.GameSDKServerClient;
import com.evrovan.game.server.PlatformServer;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Pay on a cloud phone: the channel choice, then a scan code from the server and the order status polling. */
public class CloudPayTest extends PayCase {

	@After
	public void leaveCloud() {
		// System properties outlive the test in this JVM, so cloud mode is switched off after each
		// test.
		System.clearProperty("evrovan.haimaCloud");
	}

	/** Picks a channel in the cloud pay window and waits for its scan code; returns the order it stands for. */
	private String scanCode(SogouQrCodePayActivity w, String channel) throws Exception {
		passTime();
		find(w, "qr_code_pay_" + channel).performClick();
		fragment(w, QrCodePayFragment.class);
		waitFor("scan code", () -> ((ImageView) find(w, "qr_code_alipay_iv")).getDrawable() != null);
		// the player's unpaid recharge records list the order, newest first
		UserInfo u = UserManager.getInstance().getUserInfo();
		// Reads the first entry of the first page, using the logged-in user's session key, sgid
		// and user id; that entry is the order just created.
		return GameSDKServerClient.getGameServerService().getRechargeRecord("", "", 2, 1, 10, u.getSessionKey(), u.getSgid(),
				u.getUserId()).execute().body().getData().getPageList().get(0).orderId;
	}

	@Test
	public void scanCodePayPollsTheOrderToItsResult() throws Exception {
		System.setProperty("evrovan.haimaCloud", "true");
		login();
		// With qrcodePay at 1 the Alipay choice is gone. Once it is set empty further down, Alipay
		// is offered again.
		PlatformServer.setInitConfig("qrcodePay", "1");
		SogouQrCodePayActivity w = pay(SogouQrCodePayActivity.class, false);
		assertEquals("游戏名称：示例游戏 账号：player1 金额：6元", text(w, "qr_code_pay_game_name") + " "
				+ text(w, "qr_code_pay_account") + " " + text(w, "qr_code_pay_num"));
		assertEquals(View.GONE, find(w, "qr_code_pay_alipay").getVisibility());
		String id = scanCode(w, "wechat");
		// Four or five minutes are both accepted, so the check holds however long the code took to
		// load.
		assertTrue(text(w, "qr_code_countdown_tv").matches("请用微信扫码支付，二维码[45]分\\d\\d秒后失效"));
		PlatformServer.markOrderPaid(id);
		tick("paid", () -> result != null);
		assertOrder("paid role=7", 600, "weixinScan", 1);
		assertEquals(id, orderId);

		PlatformServer.setInitConfig("qrcodePay", "");
		w = pay(SogouQrCodePayActivity.class, false);
		id = scanCode(w, "alipay");
		assertTrue(text(w, "qr_code_countdown_tv").startsWith("请用支付宝扫码支付"));
		find(w, "qr_code_pay_close").performClick();
		// Closing the window reports failure -1 at once, while the order stays unpaid (status 0)
		// on the server.
		assertEquals("fail -1", result);
		assertEquals("alipayScan 0", PlatformServer.order(id).get("channel") + " " + PlatformServer.order(id).get("status"));
		controller.destroy();
		tick("polling ends", () -> PlatformServer.pbEvents().contains("gnx/gnx_qrcode_pay_fail//"));
	}

	@Test
	public void windowClosedWhileTheScanCodeLoadsStartsNoPolling() throws Exception {
		System.setProperty("evrovan.haimaCloud", "true");
		login();
		SogouQrCodePayActivity w = pay(SogouQrCodePayActivity.class, false);
		passTime();
		find(w, "qr_code_pay_wechat").performClick();
		// Runs the fragment transaction now, so the code image and countdown views exist before
		// the window closes.
		w.getSupportFragmentManager().executePendingTransactions();
		View code = find(w, "qr_code_alipay_iv"), countdown = find(w, "qr_code_countdown_tv");
		find(w, "qr_code_pay_close").performClick();
		controller.destroy();
		waitFor("scan code", () -> ((ImageView) code).getDrawable() != null);
		// The code image still loads after destroy, but the countdown text stays empty.
		assertEquals("", text(countdown, "qr_code_countdown_tv"));
	}
}
