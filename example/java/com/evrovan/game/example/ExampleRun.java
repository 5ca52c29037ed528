/*
 * Drives the whole example as one Robolectric test. It starts PlatformServer, prepares the
 * emulated device, adds two accounts and opens GameActivity, then plays login, float menu,
 * payment, account switch and exit by tapping views. Each SDK screen is caught as a started
 * activity and built by hand. After each tap the test runs the main looper until a callback sets
 * answer or five seconds pass, printing screens, taps, toasts and answers.
 */
package com.evrovan.game.example;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.server.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Plays the example against the server stand-in and prints what the SDK showed and answered. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	/**
	 * Holds the last line passed to say. tap clears it and await polls it, so a non-null value
	 * means a callback answered since the last tap.
	 */
	private static String answer;
	private Application app;

	static void say(String line) {
		System.out.println(answer = line);
	}

	@Test
	public void run() throws Exception {
		PlatformServer.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// Both accounts use the password 123456 that logIn types.
		PlatformServer.addAccount("player1", "123456", null);
		PlatformServer.addAccount("player2", "123456", null);
		GameActivity game = Robolectric.setupActivity(GameActivity.class);

		ChannelHost.start(game);
		logIn(screen(), "player1");
		tap(view(screen(), "sogou_game_sdk_tv_skip")); // the real-name prompt: an account with no real name
		// Buttons are indexed in GameActivity's creation order: 0 login, 1 pay, 2 float menu, 3
		// switch account, 4 exit. This taps the float menu, then pay.
		tap(game.buttons.getChildAt(2));
		tap(game.buttons.getChildAt(1));
		tap(view(screen(), "sogou_game_sdk_pay_ok"));
		await(() -> answer != null);
		tap(game.buttons.getChildAt(3));
		logIn(screen(), "player2");
		tap(view(screen(), "sogou_game_sdk_tv_skip"));
		tap(game.buttons.getChildAt(4));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog: " + shadowOf(dialog).getMessage());
		tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		await(() -> answer != null);
		PlatformServer.stop();
	}

	/**
	 * Waits for the SDK to start an activity, takes its intent off the queue and builds that
	 * activity class with it, because Robolectric does not launch started activities by itself.
	 */
	private Activity screen() throws Exception {
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("screen: " + type.getSimpleName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private View view(Activity screen, String id) {
		return screen.findViewById(ResUtils.getId(screen, id));
	}

	private void logIn(Activity screen, String user) throws Exception {
		((TextView) view(screen, "sogou_game_sdk_account_et")).setText(user);
		((TextView) view(screen, "sogou_game_sdk_password_et")).setText("123456");
		tap(view(screen, "sogou_game_sdk_login_btn"));
		await(() -> answer != null);
	}

	/**
	 * Runs the main looper two seconds ahead first, so delayed work from the last step has run.
	 * answer is cleared before the click, so the next await sees only this tap's result.
	 */
	private void tap(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		System.out.println("tap: " + ((TextView) view).getText());
		answer = null;
		view.performClick();
	}

	/** Runs the main looper until done (5 s at most), printing toasts. */
	private void await(Callable<Boolean> done) throws Exception {
		// Each round checks done first and then the deadline. It runs pending main-looper tasks,
		// prints and clears any toast, and sleeps 20 ms. The check after the loop fails the test
		// on a timeout.
		for (long end = System.currentTimeMillis() + 5000; !done.call() && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
				ShadowToast.reset();
			}
		}
		assertTrue("no answer", done.call());
	}
}
