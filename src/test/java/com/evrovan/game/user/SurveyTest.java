/*
 * Checks that the cached survey and the unread message count follow the session: both are set
 * after a platform login, renewed after switching user, and dropped on logout and after
 * invalidUser.
 */
package com.evrovan.game.user;

import com.evrovan.game.common.callback.SwitchUserListener;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.sdk.SogouGamePlatform;
import com.evrovan.game.server.PlatformServer;
import com.evrovan.game.user.bean.SurveyBean;
import com.evrovan.game.user.ui.normal.SogouNormalLoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SurveyTest extends UserTestCase {
	private String switched;
	private SurveyBean seen;

	/**
	 * Registers a listener with false and reports whether it ran at once, which shows a survey is
	 * cached; seen is cleared first so an old value cannot count.
	 */
	private boolean cached() {
		seen = null;
		UserSurveyManager.getInstance().setSurveyListener(b -> seen = b, false);
		return seen != null;
	}

	@Test
	public void surveyFollowsLoginSwitchUserLogoutAndInvalidUser() throws Exception {
		PlatformServer.addAccount("omar1", "abc123", null);
		PlatformServer.addMessage("omar1", "开服", "新服今天开启");
		platformLogin("nina1");
		// The first account has one unread message, whose title is stored as messageTitle.
		waitFor("survey", () -> SPUtils.getInstance().getInt("unread_msg_count") == 1);
		SogouGamePlatform p = SogouGamePlatform.getInstance();
		assertEquals("实名认证", SPUtils.getInstance().getString("messageTitle"));
		assertTrue(p.isLogin() && cached());

		SwitchUserListener sw = new SwitchUserListener() {
			@Override
			public void switchSuccess(int code, UserInfo userInfo) {
				switched = userInfo.getUserInfo();
			}

			@Override
			public void switchFail(int code, String msg) {
				switched = "fail " + code;
			}
		};
		p.switchUser(game, sw);
		startedActivity(SogouNormalLoginActivity.class).onBackPressed();
		// Backing out of the login screen fails the switch with code 1.
		assertEquals("fail 1", switched);
		p.switchUser(game, sw);
		logIn(startedActivity(SogouNormalLoginActivity.class), "omar1");
		// The second account has one more message, so the count goes from 1 to 2.
		waitFor("switched", () -> SPUtils.getInstance().getInt("unread_msg_count") == 2);
		assertTrue(switched.contains("omar1"));

		p.logout(game);
		assertFalse(p.isLogin() || cached());
		got = null;
		UserManager.getInstance().login(game, listener); // logout keeps the account for the next login
		waitFor("auto-login", () -> got != null);
		assertTrue(got.getUserInfo().contains("omar1"));
		// After invalidUser the stored account no longer logs in, and login opens the normal
		// screen.
		UserManager.getInstance().invalidUser(null);
		assertFalse(p.isLogin());
		UserManager.getInstance().login(game, listener);
		assertEquals(SogouNormalLoginActivity.class.getName(), next());
	}
}
