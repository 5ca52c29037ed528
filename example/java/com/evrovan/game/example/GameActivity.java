/*
 * Plays the game side of the example. On creation it sets up SogouGamePlatform with the
 * application context, gid 1, and the same key and name that ChannelHost registers, then lays out
 * one button per SDK call. The activity itself is every callback the SDK takes, and each callback
 * reports through ExampleRun.say.
 */
package com.evrovan.game.example;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evrovan.game.common.callback.LoginListener;
import com.evrovan.game.common.callback.OnExitCallback;
import com.evrovan.game.common.callback.PayCallback;
import com.evrovan.game.common.callback.SwitchUserListener;
import com.evrovan.game.sdk.SogouGamePlatform;
import com.evrovan.game.user.UserInfo;

/** The game: sets the SDK up and offers its calls as plain buttons. */
public class GameActivity extends FragmentActivity implements LoginListener, SwitchUserListener, PayCallback, OnExitCallback {

	/**
	 * Holds the buttons in the order button() adds them. ExampleRun taps them by child index, so
	 * reordering the calls below changes which SDK call each tap makes.
	 */
	LinearLayout buttons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SogouGamePlatform sdk = SogouGamePlatform.getInstance();
		buttons = new LinearLayout(this);
		// init is called before any button is added, so no click can reach the SDK before init has
		// been called.
		sdk.init(new SogouGamePlatform.Builder().context(getApplicationContext()).gid(1)
				.appKey("example-app-key").appName("示例游戏").build());
		button("登录", () -> sdk.login(this, this));
		button("支付", () -> sdk.pay(this, "60元宝", 6, "example-order", false, this));
		button("悬浮菜单", () -> {
			sdk.createFloatMenu(this, this, false).show();
			// Reports straight after show returns, so tapping this button also sets ExampleRun's
			// answer.
			ExampleRun.say("game: float menu shown");
		});
		button("切换账号", () -> sdk.switchUser(this, this));
		button("退出", () -> sdk.exit(this, this));
		setContentView(buttons);
	}

	/**
	 * Each click runs action through the view's click listener, on the main thread. Buttons are
	 * appended, so a button's index follows the order of these calls.
	 */
	private void button(String text, Runnable action) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(v -> action.run());
		buttons.addView(button);
	}

	public void loginSuccess(int code, UserInfo user) {
		ExampleRun.say("game: logged in, userId " + user.getUserId());
	}

	public void loginFail(int code, String msg) {
		ExampleRun.say("game: login failed " + code + " " + msg);
	}

	public void switchSuccess(int code, UserInfo user) {
		ExampleRun.say("game: switched to userId " + user.getUserId());
	}

	public void switchFail(int code, String msg) {
		ExampleRun.say("game: switch failed " + code + " " + msg);
	}

	public void paySuccess(String orderId, String appData) {
		ExampleRun.say("game: paid, order " + orderId);
	}

	public void payFail(int code, String orderId, String appData) {
		ExampleRun.say("game: not paid, code " + code + ", order " + orderId);
	}

	public void onCompleted() {
		ExampleRun.say("game: exit confirmed");
	}
}
