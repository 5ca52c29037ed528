/*
 * Plays the channel side of the example: it sets the app's channel config, makes one host object
 * the login, logout and switch-account notifier, starts the adapter and opens its login. Each
 * notifier callback reports through ExampleRun.say, which sets the answer that ExampleRun waits
 * for.
 */
package com.evrovan.game.example;

import android.app.Activity;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.sogou.SdkAdapter;
import com.quicksdk.apiadapter.sogou.UserAdapter;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.quicksdk.utility.AppConfig;

/** The channel host's part: its settings and notifiers, the adapter's start and login. */
public class ChannelHost implements LoginNotifier, LogoutNotifier, SwitchAccountNotifier {

	static void start(Activity game) {
		AppConfig.getInstance().init("example", 1, "example-app-key", "示例游戏");
		ChannelHost host = new ChannelHost();
		// These are registered before SdkAdapter.init and the login call below, so the outcome of
		// that first login already has this host to report to.
		QuickSDK.getInstance().setLoginNotifier(host).setLogoutNotifier(host).setSwitchAccountNotifier(host);
		SdkAdapter.init(game);
		UserAdapter.getInstance().login(game);
	}

	public void onSuccess(UserInfo user) {
		ExampleRun.say("host: logged in, uid " + user.getUID() + ", realName " + user.getRealName() + ", age " + user.getAge());
	}

	public void onSuccess() {
		ExampleRun.say("host: logged out");
	}

	public void onFailed(String message, String trace) {
		ExampleRun.say("host: failed " + message);
	}

	public void onCancel() {
		ExampleRun.say("host: cancelled");
	}
}
