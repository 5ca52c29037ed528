/*
 * Tests registration from the normal login screen's register link. RegisterFragment checks name
 * and password on the screen, asks the server whether a name is free when the name field loses
 * focus, and shows a captcha dialog when the server asks for one. Success leads through
 * RegisterSuccessFragment to BindPhoneFragment, where the player either binds a phone or goes
 * back, and either way enters the game through the listener. Binding from the personal centre uses
 * the same fragment. openRegister() sets s, which register() and blurName() need.
 */
package com.evrovan.game.user;

import android.view.View;

import com.evrovan.game.common.utils.MD5;
import com.evrovan.game.sdk.core.SogouCenterActivity;
import com.evrovan.game.server.PlatformServer;
import com.evrovan.game.user.network.UserServerServiceClient;
import com.evrovan.game.user.ui.normal.PhoneLoginCaptchaDialog;
import com.evrovan.game.user.ui.normal.SogouNormalLoginActivity;
import com.evrovan.game.user.ui.register.BindPhoneFragment;
import com.evrovan.game.user.ui.register.BindPhoneSuccessFragment;
import com.evrovan.game.user.ui.register.RegisterFragment;
import com.evrovan.game.user.ui.register.RegisterSuccessFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RegisterTest extends UserTestCase {
	private SogouNormalLoginActivity s;

	private void openRegister() throws Exception {
		UserManager.getInstance().login(game, listener);
		s = startedActivity(SogouNormalLoginActivity.class);
		click(s, "sogou_game_sdk_register_tv");
		frag(s, RegisterFragment.class);
	}

	/** Fills the form, taps register and gives the error line (null once the form has made way for success). */
	private String register(String name, String password) {
		type(s, "sogou_game_sdk_account_et", name);
		type(s, "sogou_game_sdk_password_et", password);
		click(s, "sogou_game_sdk_register_btn");
		passTime();
		return find(s, "sogou_game_sdk_error_tv") == null ? null : text(s, "sogou_game_sdk_error_tv");
	}

	private void blurName(String name) {
		type(s, "sogou_game_sdk_account_et", name);
		// Focusing the account field and then the password field makes the name lose focus, which
		// starts the availability check.
		find(s, "sogou_game_sdk_account_et").requestFocus();
		find(s, "sogou_game_sdk_password_et").requestFocus();
	}

	@Test
	public void registerChecksNameAndPasswordAsksCaptchaWhenToldAndEntersLogin() throws Exception {
		PlatformServer.addAccount("frank1", "abc123", null);
		openRegister();
		// Each row holds a name, a password and the suffix of the expected string: an empty name,
		// a 3-character name, a name with '#', a 5-character password and a password with '$'.
		String[][] wrong = {{"", "abc123", "enter_register_account"}, {"ab1", "abc123", "register_account_length_error"},
				{"ab#cd", "abc123", "register_account_error"}, {"erin1", "12345", "register_password_length_error"},
				{"erin1", "abc$12", "register_password_illegal"}};
		for (String[] c : wrong) {
			// The name is the assertion message, so a failure shows which row broke.
			assertEquals(c[0], str("sogo_game_sdk_" + c[2]), register(c[0], c[1]));
		}
		// Unticking the agreement blocks registering with its own message; it is ticked again
		// below.
		click(s, "sogou_game_sdk_reg_agree_btn");
		assertEquals(str("sogo_game_sdk_check_sogou_user_protocal"), register("erin1", "abc123"));
		click(s, "sogou_game_sdk_reg_agree_btn");
		blurName("Frank1");
		waitFor("taken", () -> str("sogo_game_sdk_register_account_existed").equals(text(s, "sogou_game_sdk_error_tv")));
		// The field now holds the name in lower case, and the server found that name taken.
		assertEquals("frank1", text(s, "sogou_game_sdk_account_et"));
		blurName("erin1");
		waitFor("free", () -> find(s, "sogou_game_sdk_username_available_iv").getVisibility() == View.VISIBLE);

		// someone registered a moment ago: the server asks for a captcha
		assertEquals(0, UserServerServiceClient.getUserService().register("gina1@evrovan.com", MD5.crypt("abc123"), null, null).execute().body().getCode());
		// After the direct registration above, the form's request gets a captcha dialog and a
		// toast.
		register("erin1", "abc123");
		PhoneLoginCaptchaDialog d = frag(s, PhoneLoginCaptchaDialog.class);
		assertEquals("请输入验证码", toast());
		solveCaptcha(d, "验证码错误");
		frag(s, RegisterSuccessFragment.class);
		assertTrue(text(s, "sogou_game_sdk_tv_register_success").contains("erin1@evrovan.com"));
		// The right answer registers the account and closes the dialog; the success text names the
		// new account.
		assertFalse(d.isAdded());

		click(s, "sogou_game_sdk_btn_enter_game");
		frag(s, BindPhoneFragment.class);
		click(s, "sogou_game_sdk_back_img_button"); // no phone now: the account enters the game
		waitFor("login", () -> got != null);
		assertTrue(got.getUserInfo().contains("erin1@evrovan.com"));
		assertTrue(s.isFinishing());
	}

	@Test
	public void bindPhoneAfterRegisterEntersGameWithThePhone() throws Exception {
		// The added account already holds this phone, so binding it to the new account is refused.
		PlatformServer.addAccount("ivan1", "abc123", "13600136001");
		openRegister();
		register("erin1", "abc123");
		frag(s, RegisterSuccessFragment.class);
		click(s, "sogou_game_sdk_btn_enter_game");
		frag(s, BindPhoneFragment.class);
		click(s, "sogou_game_sdk_btn_bind");
		// An empty phone is caught before any request.
		assertEquals(str("sogo_game_sdk_input_phone_num_please"), text(s, "sogou_game_sdk_error_tv"));
		type(s, "sogou_game_sdk_phone_et", "13600136001");
		click(s, "sogou_game_sdk_btn_send_code");
		waitFor("taken", () -> "该手机号已绑定其他账号".equals(text(s, "sogou_game_sdk_error_tv")));
		type(s, "sogou_game_sdk_phone_et", "13600136000");
		click(s, "sogou_game_sdk_btn_send_code");
		// A sent code turns the button into a resend countdown.
		waitFor("sent", () -> text(s, "sogou_game_sdk_btn_send_code").startsWith("重新发送"));
		type(s, "sogou_game_sdk_code_et", PlatformServer.lastSmsCode("13600136000"));
		click(s, "sogou_game_sdk_btn_bind");
		frag(s, BindPhoneSuccessFragment.class);
		assertEquals("恭喜您，手机号13600136000已绑定成功", text(s, "sogou_game_sdk_tv_bind_phone_success"));
		// Binding alone does not log in; got is set only by the enter-game button, and the user
		// info then holds the bound phone as secMobile.
		assertNull(got);
		click(s, "sogou_game_sdk_btn_enter_game");
		assertTrue(got.getUserInfo().contains("\"secMobile\":\"13600136000\""));
	}

	@Test
	public void bindPhoneFromPersonalCentre() throws Exception {
		login("jack1", "abc123");
		SogouCenterActivity c = personalCentre();
		// Before binding, the row invites the player to set a phone.
		waitFor("survey", () -> "立即设置".equals(text(c, "sogou_game_sdk_personal_center_bind_phone_title_tips_iv")));
		click(c, "sogou_game_sdk_personal_center_bind_phone");
		frag(c, BindPhoneFragment.class);
		// Here the bind form has a close button.
		assertEquals(View.VISIBLE, find(c, "sogou_game_sdk_iv_close").getVisibility());
		type(c, "sogou_game_sdk_phone_et", "13600136002");
		click(c, "sogou_game_sdk_btn_send_code");
		waitFor("sent", () -> PlatformServer.lastSmsCode("13600136002") != null);
		type(c, "sogou_game_sdk_code_et", "abcdef");
		click(c, "sogou_game_sdk_btn_bind");
		// A made-up code gets the server's message; the real code binds, and the row then shows
		// the phone masked.
		waitFor("wrong code", () -> "短信验证码错误或已过期".equals(text(c, "sogou_game_sdk_error_tv")));
		type(c, "sogou_game_sdk_code_et", PlatformServer.lastSmsCode("13600136002"));
		click(c, "sogou_game_sdk_btn_bind");
		waitFor("bound", () -> "绑定成功".equals(toast()));
		assertTrue(UserManager.getInstance().getUserInfo().getUserInfo().contains("13600136002"));
		waitFor("back in the centre", () -> "136****6002".equals(text(c, "sogou_game_sdk_personal_center_bind_phone_title_tips_iv")));
	}
}
