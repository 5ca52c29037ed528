/*
 * Tests the one-click login screen that login opens when a SIM is present. Tapping its button
 * sends an SMS through SmsManager, shadowed by Robolectric; the test then fires that SMS's sent
 * intent with a result code, and PlatformServer.deliverSms plays the SMS reaching the server. The
 * fragment polls the server through its handler, where a pending message 100 means a poll is
 * waiting. open() must run first, since it sets screen, fragment and polls for the helpers.
 */
package com.evrovan.game.user;

import android.app.Activity;
import android.os.Handler;
import android.telephony.SmsManager;

import com.evrovan.game.server.PlatformServer;
import com.evrovan.game.user.ui.normal.SogouNormalLoginActivity;
import com.evrovan.game.user.ui.oneclick.OneClickLoginFragment;
import com.evrovan.game.user.ui.oneclick.SogouOneClickLoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OneClickLoginTest extends UserTestCase {
	private static final String BUTTON = "sogou_game_sdk_btn_one_click_login";
	private SogouOneClickLoginActivity screen;
	private OneClickLoginFragment fragment;
	/**
	 * The fragment's own handler, read by reflection, so tests can see whether a poll is queued.
	 */
	private Handler polls;

	private void open() throws Exception {
		setSim(true);
		UserManager.getInstance().login(game, listener);
		screen = startedActivity(SogouOneClickLoginActivity.class);
		fragment = frag(screen, OneClickLoginFragment.class);
		polls = (Handler) field(fragment, "mHandler");
	}

	/** Taps one-click login, lets the SMS go out and waits for the first "not there yet" poll; gives the SMS. */
	private ShadowSmsManager.TextSmsParams send() throws Exception {
		ShadowSmsManager.TextSmsParams sms = send(Activity.RESULT_OK);
		waitFor("poll", () -> polls.hasMessages(100));
		return sms;
	}

	private ShadowSmsManager.TextSmsParams send(int result) throws Exception {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Cleared so the wait below only matches the SMS of this tap.
		sms.clearLastSentTextMessageParams();
		click(screen, BUTTON);
		waitFor("sms", () -> sms.getLastSentTextMessageParams() != null);
		// Reports the send result the way the radio would, through the SMS's sent intent:
		// RESULT_OK lets polling start, an error code ends the attempt.
		sms.getLastSentTextMessageParams().getSentIntent().send(app, result, null);
		return sms.getLastSentTextMessageParams();
	}

	private void deliver(String phone, ShadowSmsManager.TextSmsParams sms) {
		// The phone is the SMS's sender, while destination and text are what the app sent;
		// passTime then runs the next poll.
		assertTrue(PlatformServer.deliverSms(phone, sms.getDestinationAddress(), sms.getText()));
		passTime();
	}

	@Test
	public void oneClickSendsSmsToServerNumberPollsAndLogsIn() throws Exception {
		open();
		// Unticking the agreement blocks the tap with a toast; it is ticked again before the SIM
		// check.
		find(screen, "sogou_game_sdk_reg_mobile_agree_btn_main").performClick();
		click(screen, BUTTON);
		assertEquals(str("sogo_game_sdk_check_sogou_user_protocal"), toast());
		find(screen, "sogou_game_sdk_reg_mobile_agree_btn_main").performClick();
		setSim(false);
		click(screen, BUTTON);
		assertEquals(str("sogou_game_sdk_no_sim"), toast());
		setSim(true);
		ShadowSmsManager.TextSmsParams sms = send();
		// The poll runs and finds nothing yet, so another one is queued and no login has happened.
		passTime();
		waitFor("poll again", () -> polls.hasMessages(100));
		assertNull(got);
		deliver("13900139000", sms);
		waitFor("login", () -> got != null);
		assertTrue(got.getUserInfo().contains("139****9000"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void pollingEndsAfter15sAndPhoneOfAnotherAccountHandsOverToNormalLogin() throws Exception {
		PlatformServer.addAccount("dave", "pw1234", "13700137000");
		open();
		send();
		// The polling start is set 15001 ms back, one millisecond past 15 s, so the next poll
		// gives up with the fail toast.
		f(OneClickLoginFragment.class, "pollingStartStamp").set(fragment, System.currentTimeMillis() - 15001);
		passTime();
		assertEquals(str("sogo_game_sdk_one_click_login_fail"), toast());
		// A phone bound to another account hands over to the normal screen with that account's
		// name filled in; logging in there also finishes the one-click screen.
		deliver("13700137000", send());
		waitFor("bound", () -> str("sogo_game_sdk_bind_phone_existed").equals(toast()));
		SogouNormalLoginActivity normal = startedActivity(SogouNormalLoginActivity.class);
		assertEquals("dave@evrovan.com", text(normal, "sogou_game_sdk_account_et"));
		type(normal, "sogou_game_sdk_password_et", "pw1234");
		click(normal, "sogou_game_sdk_login_btn");
		waitFor("login", () -> got != null);
		assertTrue(got.getUserInfo().contains("dave"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void otherLoginSmsNotSentAndUnreachableServer() throws Exception {
		open();
		click(screen, "sogou_game_sdk_btn_other_login");
		assertEquals(SogouNormalLoginActivity.class.getName(), next());
		// A generic send failure ends the attempt with the fail toast.
		send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		waitFor("not sent", () -> str("sogo_game_sdk_one_click_login_fail").equals(toast()));
		send();
		// With the server stopped the poll fails and the normal screen is started.
		PlatformServer.stop();
		passTime();
		assertEquals(SogouNormalLoginActivity.class.getName(), started());
		// Reset so the wait below cannot match the earlier fail toast.
		ShadowToast.reset();
		click(screen, BUTTON); // nor can the SMS number be had
		waitFor("number failed", () -> str("sogo_game_sdk_one_click_login_fail").equals(toast())
				&& screen.getSupportFragmentManager().findFragmentByTag("sogou_game_sdk_loading_dialog") == null);
	}
}
