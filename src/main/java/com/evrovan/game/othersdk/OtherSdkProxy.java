package com.evrovan.game.othersdk;

import android.app.Activity;
import android.content.Context;

import com.evrovan.game.common.callback.InitCallback;
import com.evrovan.game.common.callback.LoginListener;
import com.evrovan.game.common.callback.SwitchUserListener;
import com.evrovan.game.user.UserInfo;
import com.otherchannel.sdk.ChannelSdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands init, login, switch account and exit to another channel's SDK when the game bundles one
 * (the system property evrovan.otherSdk set to "true"); otherwise the SDK's own path runs.
 */
public class OtherSdkProxy {

	private static class OtherSdkProxyHolder {
		private static final OtherSdkProxy INSTANCE = new OtherSdkProxy();
	}

	public static OtherSdkProxy getInstance() {
		return OtherSdkProxyHolder.INSTANCE;
	}

	public boolean isOtherSDK() {
		return Boolean.getBoolean("evrovan.otherSdk");
	}

	public void init(Context context, final InitCallback callback) {
		ChannelSdk.getInstance().init(context, new ChannelSdk.InitListener() {
			@Override
			public void onSuccess() {
				callback.initSuccess();
			}

			@Override
			public void onFailed(int code, String msg) {
				callback.initFail(code, msg);
			}
		});
	}

	public void login(Activity activity, final LoginListener listener) {
		ChannelSdk.getInstance().login(activity, new ChannelSdk.LoginListener() {
			@Override
			public void onSuccess(ChannelSdk.Account account) {
				listener.loginSuccess(0, toUserInfo(account));
			}

			@Override
			public void onFailed(int code, String msg) {
				listener.loginFail(code, msg);
			}
		});
	}

	public void switchUser(Context context, final SwitchUserListener listener) {
		ChannelSdk.getInstance().switchAccount(context, new ChannelSdk.LoginListener() {
			@Override
			public void onSuccess(ChannelSdk.Account account) {
				listener.switchSuccess(0, toUserInfo(account));
			}

			@Override
			public void onFailed(int code, String msg) {
				listener.switchFail(code, msg);
			}
		});
	}

	public void onExit() {
		ChannelSdk.getInstance().exit();
	}

	/**
	 * The channel's account: its token is the session, it has no platform sgid, and its type (0)
	 * is not the platform's own account (1).
	 */
	private UserInfo toUserInfo(ChannelSdk.Account account) {
		JSONObject profile = new JSONObject();
		try {
			profile.put("nickName", account.name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new UserInfo(account.uid, account.token, "", 0, profile.toString());
	}
}
