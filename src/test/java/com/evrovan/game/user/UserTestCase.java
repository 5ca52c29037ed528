package com.evrovan.game.user;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.evrovan.game.SdkTestCase;
import com.evrovan.game.common.callback.LoginListener;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.sdk.SogouGamePlatform;
import com.evrovan.game.sdk.core.SogouCenterActivity;
import com.evrovan.game.sdk.fragment.PersonalCenterFragment;
import com.evrovan.game.server.PlatformServer;
import com.evrovan.game.user.ui.normal.PhoneLoginCaptchaDialog;
import com.evrovan.game.user.ui.normal.SogouNormalLoginActivity;

import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the account tests share: a LoginListener that keeps the result, and ways to reach views, fragments and toasts. */
abstract class UserTestCase extends SdkTestCase {

	UserInfo got;

	final LoginListener listener = new LoginListener() {
		@Override
		public void loginSuccess(int code, UserInfo userInfo) {
			got = userInfo;
		}

		@Override
		public void loginFail(int code, String msg) {
		}
	};

	/** The class name of the activity started last, or null. */
	String next() {
		android.content.Intent i = shadowOf(app).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** Waits for an activity to be started and gives its class name. */
	String started() throws Exception {
		waitFor("an activity", () -> shadowOf(app).peekNextStartedActivity() != null);
		return next();
	}

	void click(Activity a, String id) {
		passTime();
		find(a, id).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	String str(String name) {
		return app.getString(ResUtils.getStringId(app, name));
	}

	/** The fragment of this class that the activity shows (dialogs included), once it is there. */
	<T extends Fragment> T frag(final FragmentActivity a, final Class<T> type) throws Exception {
		waitFor(type.getSimpleName(), () -> pick(a, type) != null && pick(a, type).getView() != null);
		return pick(a, type);
	}

	private static <T extends Fragment> T pick(FragmentActivity a, Class<T> type) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.isAdded()) {
				return type.cast(f);
			}
		}
		return null;
	}

	/** Answers the captcha dialog wrongly (the server's message shows, a new captcha loads), then rightly. */
	void solveCaptcha(PhoneLoginCaptchaDialog d, String wrongMessage) throws Exception {
		waitFor("captcha", () -> field(d, "captchaToken") != null);
		String firstId = (String) field(d, "captchaToken");
		answer(d, "x");
		waitFor("new captcha", () -> !firstId.equals(field(d, "captchaToken")));
		assertEquals(wrongMessage, toast());
		answer(d, PlatformServer.captchaAnswer((String) field(d, "captchaToken")));
	}

	private static void answer(PhoneLoginCaptchaDialog d, String text) {
		((TextView) find(d.getView(), "sogo_game_sdk_phone_login_et")).setText(text);
		find(d.getView(), "sogo_game_sdk_phone_login_chatpcha_btn").performClick();
	}

	/** Logs in as the game does: SogouGamePlatform.login with the SDK's whole start run again, then the login screen. */
	void platformLogin(String name) throws Exception {
		f(SogouGamePlatform.class, "mIsInitFinished").set(SogouGamePlatform.getInstance(), false);
		PlatformServer.addAccount(name, "abc123", null);
		SogouGamePlatform.getInstance().login(game, listener);
		logIn(opened(SogouNormalLoginActivity.class), name);
		waitFor("login", () -> got != null);
	}

	void logIn(SogouNormalLoginActivity s, String name) {
		passTime();
		enterLogin(s, name, "abc123");
	}

	/** The personal centre, opened as the float menu's tap and the home page's tab open it. */
	SogouCenterActivity personalCentre() throws Exception {
		SogouCenterActivity.start(game, null);
		SogouCenterActivity centre = startedActivity(SogouCenterActivity.class);
		click(centre, "user_center_tab_portrait");
		frag(centre, PersonalCenterFragment.class);
		return centre;
	}

	static Field f(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object field(Object o, String name) throws Exception {
		return f(o.getClass(), name).get(o);
	}
}
