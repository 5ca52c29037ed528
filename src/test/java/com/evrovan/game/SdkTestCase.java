package com.evrovan.game;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.evrovan.game.common.callback.LoginListener;
import com.evrovan.game.common.utils.GameUtils;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.sdk.SogouGamePlatform;
import com.evrovan.game.server.PlatformServer;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;
import com.evrovan.game.user.UserSurveyManager;
import com.evrovan.game.user.ui.normal.SogouNormalLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the platform server stand-in and the SDK as a game does (Builder, init), on a game
 * activity, with the permissions granted and no SIM (so login opens the normal login screen).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

	protected Application app;
	protected FragmentActivity game;

	@Before
	public void startSdk() throws Exception {
		clearLeftovers();
		PlatformServer.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SEND_SMS);
		setSim(false);
		SogouGamePlatform.getInstance().init(new SogouGamePlatform.Builder().context(app).gid(1)
				.appKey("test-app-key").appName("示例游戏").showLog(true).build());
		game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	@After
	public void stopServer() throws Exception {
		PlatformServer.stop();
		clearLeftovers();
	}

	/**
	 * Clears what one test leaves to the next in this JVM, where the app's singletons outlive a test: the
	 * fast-click guard's last click (the fake clock starts again with each test), FileProvider's roots (each
	 * test has its own files folder), the logged-in account and the survey listener of a page left open.
	 */
	private void clearLeftovers() throws Exception {
		Field lastClick = GameUtils.class.getDeclaredField("sLastClickTime");
		lastClick.setAccessible(true);
		lastClick.set(null, -1L);
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		UserManager.getInstance().logout(null);
		UserSurveyManager.getInstance().setSurveyListener(null, false);
	}

	protected void setSim(boolean present) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(present ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT);
	}

	/** Runs the main looper until the condition holds; fails after five seconds. */
	protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Lets the SDK's fast-click guards (GameUtils.isFastClick) through the next click. */
	protected void passTime() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** The activity started last, checked for its class, then created and shown. */
	protected <T extends Activity> T startedActivity(Class<T> type) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for an activity to be started, then checks its class, creates and shows it. */
	protected <T extends Activity> T opened(Class<T> type) throws Exception {
		waitFor(type.getSimpleName(), () -> shadowOf(app).peekNextStartedActivity() != null);
		return startedActivity(type);
	}

	protected View find(Activity activity, String idName) {
		return activity.findViewById(ResUtils.getId(activity, idName));
	}

	protected static View find(View root, String idName) {
		return root.findViewById(ResUtils.getId(root.getContext(), idName));
	}

	protected String text(Activity activity, String idName) {
		return ((TextView) find(activity, idName)).getText().toString();
	}

	protected static String text(View root, String idName) {
		return ((TextView) find(root, idName)).getText().toString();
	}

	protected void type(Activity activity, String idName, String text) {
		((TextView) find(activity, idName)).setText(text);
	}

	/** Adds the account on the server and logs it in through the login screen, as a player does. */
	protected UserInfo login(String userName, String password) throws Exception {
		PlatformServer.addAccount(userName, password, null);
		final UserInfo[] result = new UserInfo[1];
		UserManager.getInstance().login(game, new LoginListener() {
			@Override
			public void loginSuccess(int code, UserInfo userInfo) {
				result[0] = userInfo;
			}

			@Override
			public void loginFail(int code, String msg) {
				fail("login failed: " + code + " " + msg);
			}
		});
		enterLogin(startedActivity(SogouNormalLoginActivity.class), userName, password);
		waitFor("login", () -> result[0] != null);
		return result[0];
	}

	/** Types the account and password into the login screen and taps login, as a player does. */
	protected void enterLogin(SogouNormalLoginActivity screen, String userName, String password) {
		type(screen, "sogou_game_sdk_account_et", userName);
		type(screen, "sogou_game_sdk_password_et", password);
		find(screen, "sogou_game_sdk_login_btn").performClick();
	}
}
