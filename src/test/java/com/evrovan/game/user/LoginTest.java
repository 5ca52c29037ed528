/*
 * Drives UserManager.login from the game activity against PlatformServer and follows each way into
 * an account: a stored session that logs in with no screen, the normal login screen, the one-click
 * screen, phone login with SMS codes and a graphic captcha, and login through a web page. Every
 * test reads the outcome from got, which the shared listener sets on success, and from the
 * activities started, the texts of views found by name and the latest toast.
 */
package com.evrovan.game.user;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.server.PlatformServer;
import com.evrovan.game.user.ui.normal.H5LoginActivity;
import com.evrovan.game.user.ui.normal.NormalLoginFragment;
import com.evrovan.game.user.ui.normal.PhoneLoginCaptchaDialog;
import com.evrovan.game.user.ui.normal.SogouNormalLoginActivity;
import com.evrovan.game.user.ui.oneclick.SogouOneClickLoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends UserTestCase {

	@Test
	public void loginUsesStoredAccountElseOneClickWithSimElseNormalScreen() throws Exception {
		// The first login leaves a session behind, which the next login call reuses.
		UserInfo first = login("alice", "secret1");
		assertTrue(first.getUserInfo().contains("alice"));

		UserManager.getInstance().login(game, listener);
		waitFor("auto-login", () -> got != null);
		assertEquals(first.getUserId(), got.getUserId());
		// No activity was started, so the stored session logged in without any screen.
		assertNull(next());

		PlatformServer.start(); // the stored session is gone: the login screen opens instead
		UserManager.getInstance().login(game, listener);
		assertEquals(SogouNormalLoginActivity.class.getName(), started());

		// With auto-login off and a SIM present, login opens the one-click screen rather than the
		// normal one.
		SPUtils.getInstance().put("is_auto_login", false);
		setSim(true);
		UserManager.getInstance().login(game, listener);
		assertEquals(SogouOneClickLoginActivity.class.getName(), next());
	}

	@Test
	public void wrongPasswordShowsServerMessageThenServerAsksForCaptcha() throws Exception {
		PlatformServer.addAccount("bob", "right1", null);
		UserManager.getInstance().login(game, listener);
		SogouNormalLoginActivity s = startedActivity(SogouNormalLoginActivity.class);
		// Looked up once before the loop so the lambda can check its visibility on each pass.
		final View error = find(s, "sogou_game_sdk_error_tv");
		click(s, "sogou_game_sdk_login_btn");
		// An empty account is caught on the screen itself, before any request.
		assertEquals("请输入账号", text(s, "sogou_game_sdk_error_tv"));
		type(s, "sogou_game_sdk_account_et", "bob");
		type(s, "sogou_game_sdk_password_et", "wrong1");
		// Two wrong passwords in a row; on the second pass the error view is already visible, so
		// the wait ends at once and only the text assertion checks the server's answer.
		for (int i = 0; i < 2; i++) {
			click(s, "sogou_game_sdk_login_btn");
			waitFor("error", () -> error.getVisibility() == View.VISIBLE);
			assertEquals("账号或密码错误", text(s, "sogou_game_sdk_error_tv"));
		}
		// After those failures the right password brings up a captcha dialog; solveCaptcha answers
		// it wrongly first, then rightly.
		type(s, "sogou_game_sdk_password_et", "right1");
		click(s, "sogou_game_sdk_login_btn");
		solveCaptcha(frag(s, PhoneLoginCaptchaDialog.class), "验证码错误");
		waitFor("login", () -> got != null);
		assertTrue(got.getUserInfo().contains("bob"));
		// A successful login finishes the login screen.
		assertTrue(s.isFinishing());
	}

	@Test
	public void phoneLoginSendsSmsCodeAfterGraphicCaptchaWhenAsked() throws Exception {
		UserManager.getInstance().login(game, listener);
		SogouNormalLoginActivity s = startedActivity(SogouNormalLoginActivity.class);
		click(s, "sogou_game_sdk_switch_login_tv");
		assertEquals(View.VISIBLE, find(s, "sogou_game_sdk_phone_container").getVisibility());
		// Ten digits fail the phone check on the screen, before any request.
		type(s, "sogou_game_sdk_phone_et", "1380013800");
		click(s, "sogou_game_sdk_btn_send_code");
		assertEquals(str("sogo_game_sdk_input_valid_phone_num"), text(s, "sogou_game_sdk_error_tv"));
		type(s, "sogou_game_sdk_phone_et", "13800138000");
		// Eleven digits are shown in groups of three, four and four.
		assertEquals("138 0013 8000", text(s, "sogou_game_sdk_phone_et"));
		click(s, "sogou_game_sdk_btn_send_code");
		waitFor("sms", () -> "验证码发送成功".equals(toast()));
		click(s, "sogou_game_sdk_btn_send_code"); // a second SMS: the server wants a graphic captcha first
		PhoneLoginCaptchaDialog d = frag(s, PhoneLoginCaptchaDialog.class);
		solveCaptcha(d, "图形验证码错误");
		// The right answer closes the dialog and sends the SMS, which shows the same success toast
		// as the first send.
		waitFor("dialog closed", () -> !d.isAdded());
		assertEquals("验证码发送成功", toast());
		// A made-up code gets the server's message; the code the server really sent then logs in.
		type(s, "sogou_game_sdk_code_et", "abcdef");
		click(s, "sogou_game_sdk_login_btn");
		waitFor("error", () -> "短信验证码错误或已过期".equals(text(s, "sogou_game_sdk_error_tv")));
		type(s, "sogou_game_sdk_code_et", PlatformServer.lastSmsCode("13800138000"));
		click(s, "sogou_game_sdk_login_btn");
		waitFor("login", () -> got != null);
		// The user info carries the phone masked, with the first three and last four digits kept.
		assertTrue(got.getUserInfo().contains("138****8000"));
	}

	@Test
	public void phoneCaptchaDialogWithoutImageAsksForTheSms() throws Exception {
		UserManager.getInstance().login(game, listener);
		SogouNormalLoginActivity s = startedActivity(SogouNormalLoginActivity.class);
		// A dialog made with an empty image string and shown directly asks the server to send the
		// SMS, so a code is then stored for the phone.
		PhoneLoginCaptchaDialog.newInstance("", null, "13800138000", PhoneLoginCaptchaDialog.FROM_PHONE_LOGIN,
				frag(s, NormalLoginFragment.class)).show(s.getSupportFragmentManager());
		waitFor("sms", () -> "验证码发送成功".equals(toast()));
		assertTrue(PlatformServer.lastSmsCode("13800138000") != null);
	}

	@Test
	public void h5LoginExchangesTheTicketOfTheWebPage() throws Exception {
		PlatformServer.addAccount("carol", "pw1234", null);
		UserManager.getInstance().login(game, listener);
		SogouNormalLoginActivity s = startedActivity(SogouNormalLoginActivity.class);
		click(s, "sogou_game_sdk_h5_login_tv");
		H5LoginActivity h5 = startedActivity(H5LoginActivity.class);
		// The web view is the first child of the activity's content view.
		WebView web = (WebView) ((ViewGroup) h5.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/h5/v2/login/index.html"));
		String url = PlatformServer.webLoginResult("carol", "pw1234");
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The URL with one extra character carries a ticket the server does not accept; the client
		// returns true for both URLs, and only the real one logs in.
		assertTrue(client.shouldOverrideUrlLoading(web, url + "0"));
		waitFor("bad ticket", () -> "登录票据无效或已使用".equals(toast()));
		assertTrue(client.shouldOverrideUrlLoading(web, url));
		waitFor("login", () -> got != null);
		assertTrue(got.getUserInfo().contains("carol"));
		// Success finishes both the web page screen and the normal login screen below it.
		assertTrue(h5.isFinishing() && s.isFinishing());
	}
}
