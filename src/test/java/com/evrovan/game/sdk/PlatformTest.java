/*
 * Drives SogouGamePlatform through its public calls from the game activity against PlatformServer.
 * The listeners store outcomes in a shared two-slot array: slot 0 holds a success payload, and
 * slot 1 holds a failure written as code and message, or as the message alone for the pay check.
 * The SDK is a singleton that keeps its init across tests, so tests that need the init chain clear
 * its init flag by reflection first. The server is stopped, restarted or reconfigured between
 * calls to reach the failure branches of init, update and the pay limit check.
 */
package com.evrovan.game.sdk;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evrovan.game.common.CpConfig;
import com.evrovan.game.common.callback.LoginListener;
import com.evrovan.game.common.callback.OnExitCallback;
import com.evrovan.game.common.callback.SwitchUserListener;
import com.evrovan.game.common.manager.DeviceManager;
import com.evrovan.game.common.utils.GameUtils;
import com.evrovan.game.sdk.manager.AdManager;
import com.evrovan.game.server.PlatformServer;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.bean.GetUserCheckBean;
import com.evrovan.game.user.ui.normal.SogouNormalLoginActivity;
import com.evrovan.game.user.ui.realname.RealNameActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** SogouGamePlatform as the game calls it: init chain and login, logout, switch user, exit, update, payAmount, the proxy. */
public class PlatformTest extends PlayerCase {

	/**
	 * Slot 0 gets a UserInfo or GetUserCheckBean, slot 1 a failure string. Tests clear the slot
	 * they wait on before a new call, or a stale value would end waitFor early.
	 */
	private final Object[] result = new Object[2];
	private final SogouGamePlatform sdk = SogouGamePlatform.getInstance();
	private final LoginListener loginListener = new LoginListener() {
		@Override
		public void loginSuccess(int code, UserInfo userInfo) {
			result[0] = userInfo;
		}

		@Override
		public void loginFail(int code, String msg) {
			result[1] = code + " " + msg;
		}
	};
	private final SwitchUserListener switchListener = new SwitchUserListener() {
		@Override
		public void switchSuccess(int code, UserInfo userInfo) {
			result[0] = userInfo;
		}

		@Override
		public void switchFail(int code, String msg) {
			result[1] = code + " " + msg;
		}
	};

	/** The SDK keeps its init across tests: this test runs the whole chain. */
	private void resetInit() throws Exception {
		set(sdk, "mIsInitFinished", false);
	}

	/**
	 * getDeclaredField looks only at the target's own class, so the field must be declared there
	 * and not in a superclass. A missing name throws NoSuchFieldException.
	 */
	private static void set(Object target, String field, Object value) throws Exception {
		Field f = target.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}

	private CpConfig config() {
		// A fresh config for gid 1, used where a test calls init directly.
		return new SogouGamePlatform.Builder().context(app).gid(1).appKey("test-app-key").build();
	}

	private void enter(SogouNormalLoginActivity screen, String user, String password) throws Exception {
		enterLogin(screen, user, password);
		// Waits on either slot, so a failed login ends the wait too instead of timing out.
		waitFor("account", () -> result[0] != null || result[1] != null);
	}

	private Object failure() throws Exception {
		// Clears the failure slot so the wait below sees only this login's failure.
		result[1] = null;
		sdk.login(game, loginListener);
		waitFor("init failure", () -> result[1] != null);
		return result[1];
	}

	@Test
	public void initRegistersConfiguresChecksUpdateThenLogsIn() throws Exception {
		resetInit();
		PlatformServer.addAccount("alice", "pass1234", null);
		PlatformServer.addAccount("bob", "pass5678", null);
		sdk.login(game, loginListener);
		SogouNormalLoginActivity screen = opened(SogouNormalLoginActivity.class);
		// A non-empty seq right after login starts shows that the device step of init has run.
		assertFalse(DeviceManager.getInstance().getSeq().isEmpty());
		enter(screen, "alice", "pass1234");
		assertTrue(((UserInfo) result[0]).getUserInfo().contains("\"nickName\":\"alice\""));
		assertTrue(sdk.isLogin());
		opened(RealNameActivity.class); // alice has no real name: the prompt opens
		sdk.logout(game);
		assertFalse(sdk.isLogin());
		// init is done once: the next login goes straight to the stored account (auto-login)
		result[0] = null;
		sdk.login(game, loginListener);
		waitFor("auto-login", () -> result[0] != null);
		opened(RealNameActivity.class); // the prompt again, not the login screen

		result[0] = null;
		// switchUser opens the login screen again, and bob's login arrives through switchListener
		// in slot 0.
		sdk.switchUser(game, switchListener);
		enter(opened(SogouNormalLoginActivity.class), "bob", "pass5678");
		assertTrue(((UserInfo) result[0]).getUserInfo().contains("\"nickName\":\"bob\""));
		assertTrue(sdk.isLogin());
	}

	@Test
	public void initChainFailures() throws Exception {
		resetInit();
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = network.getActiveNetworkInfo();
		// With no active network, the login ends in a toast only. The network is restored
		// afterwards for the rest of the test.
		shadowOf(network).setActiveNetworkInfo(null);
		sdk.login(game, loginListener);
		assertEquals("请检查网络环境", ShadowToast.getTextOfLatestToast());
		shadowOf(network).setActiveNetworkInfo(connected);

		// READ_PHONE_STATE is denied so init asks for permissions. The answer {-1, 0, 0} denies
		// the first requested permission and grants the other two, since -1 and 0 are Android's
		// PERMISSION_DENIED and PERMISSION_GRANTED.
		shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		sdk.login(game, loginListener);
		ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
		game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, 0, 0});
		idle();
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("权限申请", shadowOf(settings).getTitle());
		// The positive button on the 权限申请 dialog opens this app's details in settings.
		settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		// Both slots are still null, so the permission path reported nothing to the listener.
		assertArrayEquals(new Object[2], result);

		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		PlatformServer.stop();
		// With the server down, init fails with code -1; failure() returns it as code and message.
		assertEquals("-1 网络错误", failure());
		PlatformServer.start();
		PlatformServer.stopGame();
		// A stopped game is reported with code 1, and the same text is also shown as a toast.
		assertEquals("1 此款游戏已经停服!", failure());
		assertEquals("此款游戏已经停服!", ShadowToast.getTextOfLatestToast());
		// unreachable server after a new init: the config kept from the last fetch still stops the game
		PlatformServer.stop();
		sdk.init(config());
		assertEquals("1 此款游戏已经停服!", failure());
		// None of these failures put a user in slot 0.
		assertNull(result[0]);
	}

	@Test
	public void exitShowsTheAdDialogAndCompletesOnConfirm() throws Exception {
		login("alice", "pass1234");
		set(AdManager.getInstance(), "mExitAd", null);
		// a game that inits again while logged in: the exit ad is loaded for that player, who is logged out
		sdk.init(config());
		assertFalse(sdk.isLogin());
		Field ad = AdManager.class.getDeclaredField("mExitAd");
		ad.setAccessible(true);
		// The exit ad loads in the background; waitFor polls the private field until it is set, so
		// exit below has it.
		waitFor("exit ad", () -> ad.get(AdManager.getInstance()) != null);
		int[] completed = {0};
		// The callback counts completions: cancel must leave the count at 0, and confirm must
		// raise it to 1.
		OnExitCallback callback = () -> completed[0]++;
		sdk.exit(game, callback);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The ad is the dialog's custom view, an ImageView.
		assertTrue(shadowOf(dialog).getView() instanceof ImageView);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(0, completed[0]);
		sdk.exit(game, callback);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, completed[0]);
	}

	@Test
	public void updateOfferCancelGoesOnUpdateDownloadsAndInstalls() throws Exception {
		resetInit();
		// A non-forced offer for 9.8, whose text becomes the dialog message.
		PlatformServer.setUpdateOffer(100, "9.8", false, "修复了一些问题");
		sdk.login(game, loginListener);
		waitFor("offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复了一些问题", shadowOf(offer).getMessage());
		// Declining a non-forced offer lets init go on to the login screen.
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		opened(SogouNormalLoginActivity.class);

		ComponentName installer = new ComponentName("com.android.packageinstaller", "Installer");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// An installer activity with an ACTION_VIEW filter for the APK type is registered so the
		// install intent resolves, and install permission is granted.
		pm.addActivityIfNotPresent(installer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("application/vnd.android.package-archive");
		pm.addIntentFilterForActivity(installer, filter);
		pm.setCanRequestPackageInstalls(true);
		// Init is cleared again so the next login fetches the new forced offer.
		resetInit();
		PlatformServer.setUpdateOffer(100, "9.9", true, "必须更新");
		sdk.login(game, loginListener);
		waitFor("forced offer", () -> ShadowAlertDialog.getLatestAlertDialog() != offer);
		AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
		// The forced offer hides its cancel button.
		assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		// the download starts before its dialog shows: a first show here loads slowly, so it is done once before
		ProgressDialog warm = new ProgressDialog(game);
		warm.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		warm.show();
		warm.dismiss();
		// Positive starts the download, and the installer follows once it is done.
		forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("installer", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The APK is named after the offered version inside the download dir. More than 65536
		// bytes shows that a real body arrived.
		assertTrue(new File(GameUtils.getDownLoadDir() + "9.9.apk").length() > 65536);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog ended at 100 and is no longer showing.
		assertEquals(100, ((ProgressBar) progress.findViewById(android.R.id.progress)).getProgress());
		assertFalse(progress.isShowing());
		// A forced update that reaches the installer reports nothing to the login listener.
		assertArrayEquals(new Object[2], result);

		// the forced update's download fails: its dialog closes and the login fails
		resetInit();
		sdk.login(game, loginListener);
		// The server still offers 9.9 as forced. The wait skips the old progress dialog until the
		// new offer shows.
		waitFor("offer again", () -> ShadowAlertDialog.getLatestAlertDialog() != progress);
		// The server stops after the offer is up, so it is the APK download that fails.
		PlatformServer.stop();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("failure", () -> result[1] != null);
		// A failed forced update ends the login with code 1004.
		assertEquals("1004 版本更新失败", result[1]);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void payAmountAsksTheServerForThePlayersLimits() throws Exception {
		login("alice", "pass1234");
		SogouGamePlatform.SDKgetUserCheck check = new SogouGamePlatform.SDKgetUserCheck() {
			@Override
			public void onGetSuccess(GetUserCheckBean bean) {
				result[0] = bean;
			}

			@Override
			public void onGetFail(String msg) {
				result[1] = msg;
			}
		};
		// alice has no real name, so the check returns the real-name texts.
		sdk.payAmount(100, check);
		waitFor("check", () -> result[0] != null);
		assertEquals("实名认证", ((GetUserCheckBean) result[0]).messageTitle);
		// a minor over the single limit: code 3005 hands over the server's texts too
		realName(MINOR_ID);
		result[0] = null;
		sdk.payAmount(10000, check);
		waitFor("minor's check", () -> result[0] != null);
		assertEquals("充值限制", ((GetUserCheckBean) result[0]).messageTitle);
		assertTrue(((GetUserCheckBean) result[0]).messageContent.contains("每月累计"));
		// a server that lost the session (restarted) refuses the check
		PlatformServer.stop();
		PlatformServer.start();
		sdk.payAmount(100, check);
		waitFor("refusal", () -> result[1] != null);
		assertEquals("登录已失效，请重新登录", result[1]);
		// Cleared so the next wait sees only the network failure.
		result[1] = null;
		PlatformServer.stop();
		sdk.payAmount(100, check);
		waitFor("failure", () -> result[1] != null);
		assertEquals("网络错误", result[1]);
	}

	@Test
	public void otherChannelSdkTakesInitLoginSwitchAndExit() throws Exception {
		// The property puts the SDK on the channel path for this test; finally clears it so later
		// tests run the normal path.
		System.setProperty("evrovan.otherSdk", "true");
		try {
			sdk.login(game, loginListener);
			waitFor("channel login", () -> result[0] != null);
			UserInfo channel = (UserInfo) result[0];
			assertEquals(0, channel.getUserType());
			assertTrue(channel.getUserInfo().contains("渠道玩家"));
			// No login screen is started, because the channel signs the player in directly.
			assertNull(shadowOf(app).peekNextStartedActivity());
			assertTrue(sdk.isLogin());
			sdk.switchUser(game, switchListener);
			waitFor("switched", () -> result[0] != channel);
			// The switch yields a new session key.
			assertNotEquals(channel.getSessionKey(), ((UserInfo) result[0]).getSessionKey());
			int[] completed = {0};
			sdk.exit(game, () -> completed[0]++);
			// Exit completes at once, with no ad or confirm dialog.
			assertEquals(1, completed[0]);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			System.clearProperty("evrovan.otherSdk");
		}
	}
}
