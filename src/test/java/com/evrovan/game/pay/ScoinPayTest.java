package com.evrovan.game.pay;

import android.view.View;

import com.evrovan.game.pay.activity.SogouPayActivity;
import com.evrovan.game.server.PlatformServer;
import com.evrovan.game.user.ui.realname.RealNameActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** S-coin pay (balance, pay password, the server's deduction) and the real-name gate before paying. */
public class ScoinPayTest extends PayCase {

	/**
	 * Selects S-coin and moves the clock past the fast-click guard, so the next tap counts.
	 */
	private SogouPayActivity scoinWindow() throws Exception {
		SogouPayActivity w = pay(SogouPayActivity.class, false);
		find(w, "sogou_game_sdk_pay_channel_scoin").performClick();
		passTime();
		return w;
	}

	private void shown(SogouPayActivity w, String container) throws Exception {
		waitFor(container, () -> find(w, container).getVisibility() == View.VISIBLE);
	}

	@Test
	public void scoinPaysWithItsPasswordAndTheServerDeducts() throws Exception {
		login();
		PlatformServer.addScoin("player1", 10);
		SogouPayActivity w = scoinWindow();
		// A player without a pay password first sees the set-password panel, whose two fields must
		// match.
		shown(w, "sogou_game_sdk_pay_scoin_first");
		type(w, "sogou_game_sdk_pay_scoin_input_pwd", "123456");
		type(w, "sogou_game_sdk_pay_scoin_input_pwd_confirm", "123465");
		find(w, "sogou_game_sdk_ok").performClick();
		assertEquals("两次输入的密码不一致", text(w, "sogou_game_sdk_pay_input_pay_pwd_error_tips"));
		type(w, "sogou_game_sdk_pay_scoin_input_pwd_confirm", "123456");
		find(w, "sogou_game_sdk_ok").performClick();
		shown(w, "sogou_game_sdk_pay_scoin_not_first_rl");
		type(w, "sogou_game_sdk_pay_scoin_not_first_input_pwd", "654321");
		tapPay(w);
		// A wrong password only gives a toast; the game's callback hears nothing.
		toast("支付密码错误");
		assertNull(result);
		type(w, "sogou_game_sdk_pay_scoin_not_first_input_pwd", "123456");
		tapPay(w);
		// 600 fen is taken from the balance of 10 S-coins.
		assertOrder("paid role=7", 600, "scoin", 1);

		SogouPayActivity again = pay(SogouPayActivity.class, false);
		// The new window shows what is left: 10 minus 6 is 4.
		waitFor("balance", () -> text(again, "sogou_game_sdk_pay_scoin_balance").equals("S豆余额：4"));
		type(again, "sogou_game_sdk_pay_scoin_not_first_input_pwd", "123456");
		tapPay(again);
		// A balance of 4 can't cover 6, so there is only a toast and no result.
		toast("对不起，金额不足\n请选择其他充值方式");
		assertNull(result);
	}

	/** Fills the real-name form in its window and submits it. */
	private void realName(RealNameActivity r) throws Exception {
		type(r, "sogou_game_sdk_real_name_et", "张三");
		type(r, "sogou_game_sdk_document_number_et", "110101199003071233");
		type(r, "sogou_game_sdk_phone_number_et", "13800138000");
		find(r, "sogou_game_sdk_real_name_submit_btn").performClick();
		// The form counts as sent once its activity finishes.
		waitFor("real name", r::isFinishing);
	}

	/** Taps pay and waits for the pay-amount alert with the server's user check. */
	private RealNameActivity alert(SogouPayActivity w) throws Exception {
		tapPay(w);
		RealNameActivity r = opened(RealNameActivity.class);
		// The title reads 实名认证 only after the server's user check has answered.
		waitFor("user check", () -> text(r, "sogou_game_sdk_tv_title_amount").equals("实名认证"));
		return r;
	}

	@Test
	public void realNameGateBeforePaying() throws Exception {
		login();
		PlatformServer.setInitConfig("limitYoungPay", "1");
		SogouPayActivity w = pay(SogouPayActivity.class, false);
		RealNameActivity r = alert(w);
		// With limitYoungPay 1, OK just closes the alert and leaves no loading dialog on the pay
		// window.
		find(r, "sogou_game_sdk_btn_ok_amount").performClick();
		assertTrue(r.isFinishing());
		w.getSupportFragmentManager().executePendingTransactions();
		assertNull(w.getSupportFragmentManager().findFragmentByTag("sogou_game_sdk_loading_dialog"));

		PlatformServer.setInitConfig("limitYoungPay", "2");
		// With limitYoungPay 2, OK goes on to an Alipay order, which fails with -1.
		find(alert(pay(SogouPayActivity.class, false)), "sogou_game_sdk_btn_ok_amount").performClick();
		assertOrder("fail -1", 600, "alipay", 0);

		PlatformServer.setInitConfig("authMoneyNeed", true);
		// With authMoneyNeed on, tapping pay opens the real-name form. Once it is sent, the next
		// payment goes on to an order.
		tapPay(scoinWindow());
		realName(opened(RealNameActivity.class));
		payWith(pay(SogouPayActivity.class, false), "alipay");
		assertOrder("fail -1", 600, "alipay", 0);
	}
}
