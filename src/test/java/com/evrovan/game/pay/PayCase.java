package com.evrovan.game.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.evrovan.game.SdkTestCase;
import com.evrovan.game.common.callback.PayCallback;
import com.evrovan.game.sdk.SogouGamePlatform;
import com.evrovan.game.server.PlatformServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A logged-in player and the game's pay calls; records what reaches the game's PayCallback. */
public abstract class PayCase extends SdkTestCase {

	protected String orderId, result;
	/** The activity that opened() created last. */
	protected ActivityController<? extends Activity> controller;

	protected final PayCallback callback = new PayCallback() {
		@Override
		public void paySuccess(String id, String appData) {
			orderId = id;
			result = "paid " + appData;
		}

		@Override
		public void payFail(int code, String id, String appData) {
			orderId = id;
			result = "fail " + code;
		}
	};

	protected void login() throws Exception {
		login("player1", "secret1");
	}

	/** SogouGamePlatform.pay of 6 yuan, as the game calls it; the window it opens. */
	protected <T extends Activity> T pay(Class<T> window, boolean appModes) throws Exception {
		result = null;
		SogouGamePlatform.getInstance().pay(game, "钻石", 6, "role=7", appModes, callback);
		return opened(window);
	}

	/** Waits for the activity of this class to be started (skipping others), then creates and shows it. */
	protected <T extends Activity> T opened(Class<T> type) throws Exception {
		ActivityController<T> c = Robolectric.buildActivity(type, started(type.getName())).setup();
		controller = c;
		return c.get();
	}

	/** Waits for an intent of this activity class or action to be started, skipping others. */
	protected Intent started(String what) throws Exception {
		Intent[] found = new Intent[1];
		waitFor(what, () -> {
			for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
				found[0] = what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName()) ? i : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The intent started for a result with this request code. */
	protected Intent request(Activity a, int code) throws Exception {
		Intent[] found = new Intent[1];
		waitFor("request " + code, () -> {
			for (IntentForResult r; found[0] == null && (r = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
				found[0] = r.requestCode == code ? r.intent : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Picks a channel of the pay window and taps its pay button. */
	protected void payWith(Activity w, String channel) {
		find(w, "sogou_game_sdk_pay_channel_" + channel).performClick();
		tapPay(w);
	}

	protected void tapPay(Activity w) {
		passTime();
		find(w, "sogou_game_sdk_pay_ok").performClick();
	}

	/** Waits for the result, checks it and the order the server holds (amount in fen, channel, status). */
	protected void assertOrder(String result, int fen, String channel, int status) throws Exception {
		waitFor("pay result", () -> this.result != null);
		assertEquals(result, this.result);
		assertEquals(fen + " " + channel + " " + status, PlatformServer.order(orderId).get("amount") + " "
				+ PlatformServer.order(orderId).get("channel") + " " + PlatformServer.order(orderId).get("status"));
	}

	protected void toast(String text) throws Exception {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the link in a text view, as a player does. */
	protected void tapLink(View tv) {
		Spanned s = (Spanned) ((TextView) tv).getText();
		s.getSpans(0, s.length(), ClickableSpan.class)[0].onClick(tv);
	}

	/** Waits for a fragment of this class in the activity, running the clock on. */
	protected <T> T fragment(FragmentActivity a, Class<T> type) throws Exception {
		Object[] found = new Object[1];
		tick(type.getSimpleName(), () -> {
			for (Fragment f : a.getSupportFragmentManager().getFragments()) {
				found[0] = type.isInstance(f) && f.getView() != null ? f : found[0];
			}
			return found[0] != null;
		});
		return type.cast(found[0]);
	}

	/** Runs the fake clock on a second at a time until the condition holds (the pollers wait on it). */
	protected void tick(String what, Callable<Boolean> condition) throws Exception {
		waitFor(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return condition.call();
		});
	}
}
