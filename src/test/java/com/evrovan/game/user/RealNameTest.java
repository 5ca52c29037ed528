/*
 * Tests the real-name form, RealNameActivity with its RealNameFragment, as three callers reach it:
 * the personal centre row, a forced check before paying, and the prompt after logging in. Outcomes
 * arrive through the callback, which sets result to "ok" or to the code and message; realName()
 * clears result before starting the activity, so each check sees only its own outcome. fill()
 * types a name, an id and a phone, then submits.
 */
package com.evrovan.game.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.sdk.SogouGamePlatform;
import com.evrovan.game.sdk.core.SogouCenterActivity;
import com.evrovan.game.server.PlatformServer;
import com.evrovan.game.user.listener.RealNameCallback;
import com.evrovan.game.user.ui.normal.PreventAddictionService;
import com.evrovan.game.user.ui.normal.SogouNormalLoginActivity;
import com.evrovan.game.user.ui.realname.RealNameActivity;
import com.evrovan.game.user.ui.realname.RealNameFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RealNameTest extends UserTestCase {
	private String result;
	private final RealNameCallback callback = new RealNameCallback() {
		@Override
		public void realNameSuccess() {
			result = "ok";
		}

		@Override
		public void realNameFail(int code, String msg) {
			result = code + " " + msg;
		}
	};

	private void fill(Activity a, String name, String id) {
		type(a, "sogou_game_sdk_real_name_et", name);
		type(a, "sogou_game_sdk_document_number_et", id);
		type(a, "sogou_game_sdk_phone_number_et", "13500135000");
		click(a, "sogou_game_sdk_real_name_submit_btn");
	}

	private RealNameActivity realName(boolean prompt, int state, int amount) {
		result = null;
		RealNameActivity.realName(game, callback, prompt, state, amount);
		return startedActivity(RealNameActivity.class);
	}

	@Test
	public void realNameFormFromPersonalCentre() throws Exception {
		login("kate1", "abc123");
		SogouCenterActivity c = personalCentre();
		click(c, "sogou_game_sdk_personal_center_user_auth");
		frag(c, RealNameFragment.class);
		// Inside the centre the form has no close button.
		assertEquals(View.GONE, find(c, "sogou_game_sdk_iv_close").getVisibility());
		fill(c, "", "110101199001011237");
		// An empty name is caught on the screen; the next id is one the server turns down with its
		// own message.
		assertEquals("请输入您的名字!", text(c, "sogou_game_sdk_real_name_error_info_tv"));
		fill(c, "张三", "110101199001011230");
		waitFor("wrong id", () -> "证件号码错误".equals(text(c, "sogou_game_sdk_real_name_error_info_tv")));
		fill(c, "张三", "110101199001011237");
		waitFor("done", () -> "实名认证成功".equals(toast()));
		// The stored user info now records the account as verified, and no service starts after
		// this id.
		assertTrue(UserManager.getInstance().getUserInfo().getUserInfo().contains("\"authed\":true"));
		assertNull(shadowOf(app).getNextStartedService());
		waitFor("centre", () -> "已认证".equals(text(c, "sogou_game_sdk_personal_center_user_auth_title_tips_tv")));
	}

	@Test
	public void forcedBeforePayForMinorStartsAntiAddictionThenPayAmountAlert() throws Exception {
		login("leo1", "abc123");
		RealNameActivity a = realName(false, 0, 0); // as the S-coin pay asks for it
		assertEquals(View.VISIBLE, find(a, "no_real_name_tip").getVisibility());
		click(a, "sogou_game_sdk_iv_close");
		// Closing the forced form reports code -1 and finishes the activity.
		assertEquals("-1 退出实名认证", result);
		assertTrue(a.isFinishing());

		RealNameActivity b = realName(false, 0, 0);
		// An array holds the value because the lambda cannot assign a local variable.
		final Boolean[] finished = new Boolean[1];
		frag(b, RealNameFragment.class).setCommitAuthListener(isFinish -> finished[0] = isFinish);
		assertNull(finished[0]); // nothing submitted yet
		fill(b, "李四", "110101201201011231");
		waitFor("done", () -> result != null);
		assertEquals("ok", result);
		assertTrue(finished[0]);
		// This id is followed by PreventAddictionService starting; the test builds and creates the
		// service from that same intent, because Robolectric only records started services.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(PreventAddictionService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(PreventAddictionService.class, service).create();
		// Three hours of main-looper time run the service's delayed work, which sets isTanKuang in
		// the threeAfter preferences and shows the minor's toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
		assertTrue(SPUtils.getInstance("threeAfter").getBoolean("isTanKuang"));
		assertTrue(toast().startsWith("您是未成年用户"));

		RealNameActivity alert = realName(true, 1, 10000); // as the third-party pay asks before 100 yuan
		waitFor("limit", () -> "充值限制".equals(text(alert, "sogou_game_sdk_tv_title_amount")));
		// The alert's text names the limit of 50, and its OK button reports code -2.
		assertTrue(text(alert, "sogou_game_sdk_tv_context_amount").contains("50"));
		click(alert, "sogou_game_sdk_btn_ok_amount");
		assertEquals("-2 退出实名认证", result);
		assertTrue(alert.isFinishing());
	}

	@Test
	public void needAuthPromptOpensAfterLoginAndSwitchUntilVerified() throws Exception {
		PlatformServer.addAccount("noah1", "abc123", null);
		platformLogin("mia1");
		RealNameActivity a = opened(RealNameActivity.class);
		// After a platform login the prompt opens for the unverified account; switching account
		// finishes it and opens the normal login screen.
		assertEquals("实名认证", text(a, "sogou_game_sdk_tv_title"));
		assertEquals("根据国家规定，游戏用户需要进行实名认证。", text(a, "sogou_game_sdk_tv_context"));
		click(a, "switch_account");
		assertTrue(a.isFinishing());
		logIn(opened(SogouNormalLoginActivity.class), "noah1");

		RealNameActivity b = opened(RealNameActivity.class);
		// The second account's prompt can be skipped, which only finishes it.
		assertEquals(View.VISIBLE, find(b, "sogou_game_sdk_tv_skip").getVisibility());
		click(b, "sogou_game_sdk_tv_skip");
		assertTrue(b.isFinishing());

		got = null;
		// got is cleared so the wait sees this auto-login; the prompt opens again, and its OK
		// button leads on to the form.
		SogouGamePlatform.getInstance().login(game, listener);
		waitFor("auto-login", () -> got != null);
		RealNameActivity c = opened(RealNameActivity.class);
		click(c, "sogou_game_sdk_btn_ok");
		frag(c, RealNameFragment.class);
		fill(c, "王五", "110101199001011237");
		// A verified id finishes the prompt's activity, and the centre then shows the account as
		// verified.
		waitFor("verified", c::isFinishing);
		SogouCenterActivity centre = personalCentre();
		waitFor("centre", () -> "已认证".equals(text(centre, "sogou_game_sdk_personal_center_user_auth_title_tips_tv")));

		// With the local flag cleared, login sets it again from the server and starts no prompt.
		SPUtils.getInstance().put("is_authed", false);
		SogouGamePlatform.getInstance().login(game, listener);
		waitFor("survey", () -> SPUtils.getInstance().getBoolean("is_authed"));
		assertNull(shadowOf(app).peekNextStartedActivity());
	}
}
