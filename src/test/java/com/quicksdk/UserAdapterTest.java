package com.quicksdk;

import android.view.View;
import android.view.ViewGroup;

import com.evrovan.game.SdkTestCase;
import com.evrovan.game.sdk.SogouGamePlatform;
import com.evrovan.game.sdk.core.SogouCenterActivity;
import com.evrovan.game.server.PlatformServer;
import com.evrovan.game.user.UserManager;
import com.evrovan.game.user.network.UserServerServiceClient;
import com.evrovan.game.user.ui.normal.SogouNormalLoginActivity;
import com.quicksdk.apiadapter.sogou.UserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The channel adapter as the channel host drives it: login, logout and tool bar, switch account. */
public class UserAdapterTest extends SdkTestCase {

	private final UserAdapter adapter = UserAdapter.getInstance();
	/** What the notifiers received: a UserInfo, "failed:msg", "logout" or "cancel". */
	private Object got;

	@Before
	public void setUpHost() {
		adapter.setFloatMenu(null);
		Notifier n = new Notifier();
		QuickSDK.getInstance().setLoginNotifier(n).setLogoutNotifier(n).setSwitchAccountNotifier(n);
	}

	@Test
	public void loginChecksTheAccountAndShowsTheFloatMenu() throws Exception {
		long userId = PlatformServer.addAccount("adapter1", "pass123", null);
		UserInfo user = (UserInfo) loginOnScreen("adapter1");
		assertEquals(String.valueOf(userId), user.getUID());
		assertEquals(UserManager.getInstance().getUserInfo().getSessionKey(), user.getChannelToken());
		assertEquals("0", user.getRealName());
		assertEquals("0", user.getAge());
		assertEquals(View.VISIBLE, floatView().getVisibility());

		// real-named as an adult, the next login (the stored account) is checked as one
		com.evrovan.game.user.UserInfo u = UserManager.getInstance().getUserInfo();
		assertEquals(0, UserServerServiceClient.getUserService().realName("110101199001011237", 1, "13800138000", "张三",
				u.getSessionKey(), u.getSgid(), u.getUserId()).execute().body().getCode());
		got = null;
		adapter.login(game);
		waitFor("login notifier", () -> got != null);
		user = (UserInfo) got;
		assertEquals("1", user.getRealName());
		assertEquals("18", user.getAge());
		assertTrue(Integer.parseInt(user.getExtra()) >= 36);
	}

	@Test
	public void failedSdkLoginReachesOnFailed() throws Exception {
		Field done = SogouGamePlatform.class.getDeclaredField("mIsInitFinished");
		done.setAccessible(true);
		done.set(SogouGamePlatform.getInstance(), false);
		PlatformServer.stopGame();
		adapter.login(game);
		waitFor("login notifier", () -> got != null);
		assertEquals("failed:code=1,msg=此款游戏已经停服!", got);
		assertEquals(null, adapter.getFloatMenu());
	}

	@Test
	public void logoutHidesTheToolBar() throws Exception {
		PlatformServer.addAccount("adapter2", "pass123", null);
		loginOnScreen("adapter2");
		adapter.hideToolBar();
		assertEquals(View.GONE, floatView().getVisibility());
		adapter.showToolBar();
		assertEquals(View.VISIBLE, floatView().getVisibility());
		GameRoleInfo role = new GameRoleInfo();
		adapter.setGameRoleInfo(game, role, true);
		Field kept = Class.forName("com.quicksdk.apiadapter.sogou.CheckGameRoleInfo").getDeclaredField("gameRoleInfo");
		kept.setAccessible(true);
		assertSame(role, kept.get(null));

		adapter.logout(game);
		assertEquals("logout", got);
		assertFalse(SogouGamePlatform.getInstance().isLogin());
		assertEquals(null, adapter.getUserInfo(game));
		adapter.showToolBar();   // no one logged in: the tool bar stays hidden
		assertEquals(View.GONE, floatView().getVisibility());
	}

	@Test
	public void switchAccountFromThePersonalCentre() throws Exception {
		PlatformServer.addAccount("adapter3", "pass123", null);
		long second = PlatformServer.addAccount("adapter4", "pass456", null);
		loginOnScreen("adapter3");
		got = null;
		floatView().performClick();
		SogouCenterActivity centre = startedActivity(SogouCenterActivity.class);
		find(centre, "user_center_tab_portrait").performClick();
		waitFor("personal centre", () -> find(centre, "sogou_game_sdk_personal_center_switch_account_btn") != null);
		find(centre, "sogou_game_sdk_personal_center_switch_account_btn").performClick();
		assertTrue(centre.isFinishing());
		SogouNormalLoginActivity screen = startedActivity(SogouNormalLoginActivity.class);
		type(screen, "sogou_game_sdk_account_et", "adapter4");
		type(screen, "sogou_game_sdk_password_et", "pass456");
		passTime();
		find(screen, "sogou_game_sdk_login_btn").performClick();
		waitFor("switch notifier", () -> got != null);
		assertEquals(String.valueOf(second), ((UserInfo) got).getUID());
		assertEquals(String.valueOf(second), adapter.getUserInfo(game).getUID());
	}

	/** Logs in through UserAdapter.login on the login screen, as the player would; returns what the notifier got. */
	private Object loginOnScreen(String userName) throws Exception {
		got = null;
		adapter.login(game);
		waitFor("login screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		SogouNormalLoginActivity screen = startedActivity(SogouNormalLoginActivity.class);
		type(screen, "sogou_game_sdk_account_et", userName);
		type(screen, "sogou_game_sdk_password_et", "pass123");
		find(screen, "sogou_game_sdk_login_btn").performClick();
		waitFor("login notifier", () -> got != null);
		return got;
	}

	/** The float menu: the view the adapter's FloatMenu added last to the game's window. */
	private View floatView() {
		ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
		return decor.getChildAt(decor.getChildCount() - 1);
	}

	private class Notifier implements LoginNotifier, LogoutNotifier, SwitchAccountNotifier {
		public void onSuccess(UserInfo userInfo) {
			got = userInfo;
		}

		public void onFailed(String message, String trace) {
			got = "failed:" + message;
		}

		public void onCancel() {
			got = "cancel";
		}

		public void onSuccess() {
			got = "logout";
		}
	}
}
