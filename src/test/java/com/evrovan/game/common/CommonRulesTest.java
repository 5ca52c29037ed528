/*
 * Checks rules shared across the SDK: MD5 and the personal centre's sign, whole-year ages, the
 * mobile number format, auto login and its switch, the login window's size in each orientation,
 * and what device registration and init config report when the server is broken or gone.
 */
package com.evrovan.game.common;

import android.app.Activity;
import android.view.WindowManager;

import com.evrovan.game.SdkTestCase;
import com.evrovan.game.common.bean.SDKInitConfig;
import com.evrovan.game.common.callback.InitCallback;
import com.evrovan.game.common.callback.LoginListener;
import com.evrovan.game.common.manager.DeviceManager;
import com.evrovan.game.common.manager.InitConfigManager;
import com.evrovan.game.common.utils.AgeUtils;
import com.evrovan.game.common.utils.MD5;
import com.evrovan.game.common.utils.StringUtil;
import com.evrovan.game.common.view.SwitchView;
import com.evrovan.game.sdk.core.SogouCenterActivity;
import com.evrovan.game.sdk.fragment.PersonalCenterFragment;
import com.evrovan.game.server.PlatformServer;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;
import com.evrovan.game.user.ui.normal.SogouNormalLoginActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class CommonRulesTest extends SdkTestCase {

	@Test
	public void signIsTheMd5OfTheSortedParamsAndTheAppKey() {
		// Fixed digests pin MD5.crypt for empty input, ASCII digits and Chinese text.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.crypt(""));
		assertEquals("006f52e9102a8d3be2fe5614f42ba989", MD5.crypt("168"));
		assertEquals("a7bac2239fcdcb3a067903d8077c4a07", MD5.crypt("中文"));
		// The TreeSet yields "a=1" before "b=2" whatever order they are added in, so getSign
		// always sees the params sorted.
		assertEquals("c140a83ab3b4295f50b5534f5c632264", PersonalCenterFragment.getSign(new TreeSet<>(Arrays.asList("b=2", "a=1"))));
	}

	@Test
	public void ageCountsWholeYearsInBothBirthdayForms() {
		LocalDate adult = LocalDate.now().minusYears(18);
		// Exactly 18 years ago gives 18. A day later gives 17, because that birthday is still
		// tomorrow. The 28th of the month before has passed (18). The 1st of the month after is
		// still to come (17).
		LocalDate[] birthdays = {adult, adult.plusDays(1), adult.minusMonths(1).withDayOfMonth(28), adult.plusMonths(1).withDayOfMonth(1)};
		int[] ages = {18, 17, 18, 17};
		for (int i = 0; i < ages.length; i++) {
			// Each birthday is tried both as yyyyMMdd (BASIC_ISO_DATE) and as yyyy-MM-dd
			// (LocalDate.toString).
			assertEquals(ages[i], AgeUtils.getAgeFromBirthTime(birthdays[i].format(DateTimeFormatter.BASIC_ISO_DATE)));
			assertEquals(ages[i], AgeUtils.getAgeFromBirthTime(birthdays[i].toString()));
		}
	}

	@Test
	public void mobileIsElevenDigitsStartingWithOneThreeToOneNine() {
		for (String number : new String[]{"13800138000", "15912345678", "19900000000"}) {
			assertTrue(number, StringUtil.isMobile(number));
		}
		// Rejected: empty, a second digit below 3, a first digit other than 1, ten or twelve
		// digits, a letter, spaces and a +86 prefix.
		for (String number : new String[]{"", "12800138000", "23800138000", "1380013800", "138001380001", "1380013800a",
				"138 0013 800", "+8613800138000"}) {
			assertFalse(number, StringUtil.isMobile(number));
		}
	}

	@Test
	public void autoLoginIsOnUntilThePersonalCentreSwitchTurnsItOff() throws Exception {
		// No screen is filled in for the second call, so getting the same user id back shows that
		// auto login answered it.
		UserInfo first = login("spuser", "pass1234");
		UserInfo[] again = new UserInfo[1];
		UserManager.getInstance().login(game, into(again));
		waitFor("auto login", () -> again[0] != null);
		assertEquals(first.getUserId(), again[0].getUserId());
		SogouCenterActivity.start(game, null);
		SogouCenterActivity center = startedActivity(SogouCenterActivity.class);
		find(center, "user_center_tab_portrait").performClick();
		waitFor("personal centre", () -> find(center, "update_wifi_switch") != null);
		SwitchView autoLogin = (SwitchView) find(center, "update_wifi_switch");
		assertTrue(autoLogin.isOpened());
		// Turning the switch off makes the next login open the normal login screen, which
		// startedActivity asserts by class.
		autoLogin.performClick();
		UserManager.getInstance().login(game, into(again));
		startedActivity(SogouNormalLoginActivity.class);
	}

	@Test
	public void floatingWindowIsSizedForEachOrientation() {
		// Portrait 400x800dp at mdpi expects a 360x480 window; landscape expects 480x380. Both are
		// read from the window's layout params.
		RuntimeEnvironment.setQualifiers("w400dp-h800dp-port-mdpi");
		UserManager.getInstance().login(game, into(new UserInfo[1]));
		ActivityController<SogouNormalLoginActivity> screen = Robolectric.buildActivity(SogouNormalLoginActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		SogouNormalLoginActivity created = screen.get();
		assertSize(created, 360, 480);
		RuntimeEnvironment.setQualifiers("w800dp-h400dp-land");
		screen.configurationChange();
		// configurationChange keeps this instance rather than recreating it, so the landscape size
		// is applied to the live window.
		assertSame(created, screen.get());
		assertSize(created, 480, 380);
	}

	@Test
	public void nullBodyAndFailureEndInInitFailAndTheLastConfig() throws Exception {
		PlatformServer.setInitConfig("hideChannel", "6");
		assertEquals("ok, got 6", initChain());
		HttpServer errors = ServerClientTest.serveErrors();
		try {
			// Against the error server, both calls fail. Registration reports -1 and the config
			// callback gets the last config fetched, still 6.
			assertEquals("-1 网络错误, last 6", initChain());
		} finally {
			errors.stop(0);
		}
		// With nothing listening after errors.stop, the connection is refused and the outcome is
		// the same.
		assertEquals("-1 网络错误, last 6", initChain());
	}

	/**
	 * Runs device registration and the init config fetch, then joins both results into one string
	 * such as "ok, got 6". Slot 0 holds the device result and slot 1 the config.
	 */
	private String initChain() throws Exception {
		final String[] got = new String[2];
		DeviceManager.getInstance().registerDeviceId(new InitCallback() {
			@Override
			public void initSuccess() {
				got[0] = "ok";
			}

			@Override
			public void initFail(int errorCode, String message) {
				got[0] = errorCode + " " + message;
			}
		});
		InitConfigManager.getInstance().getSDKInitConfig(new InitConfigManager.SDKInitConfigCallback() {
			@Override
			public void onGetSuccess(SDKInitConfig config) {
				got[1] = "got " + config.hideChannel;
			}

			@Override
			public void onGetFail(SDKInitConfig lastConfig) {
				got[1] = "last " + lastConfig.hideChannel;
			}
		}, true);
		waitFor("device and config", () -> got[0] != null && got[1] != null);
		return got[0] + ", " + got[1];
	}

	/**
	 * Puts the logged-in user into box[0] and fails the test on any login failure.
	 */
	private static LoginListener into(final UserInfo[] box) {
		return new LoginListener() {
			@Override
			public void loginSuccess(int code, UserInfo userInfo) {
				box[0] = userInfo;
			}

			@Override
			public void loginFail(int code, String msg) {
				fail(code + " " + msg);
			}
		};
	}

	private static void assertSize(Activity activity, int width, int height) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		assertEquals(width, params.width);
		assertEquals(height, params.height);
	}
}
