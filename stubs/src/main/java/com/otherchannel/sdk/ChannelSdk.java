// Stand-in for another channel's SDK that a game may bundle beside this one (OtherSdkProxy hands init, login, switch account and exit to it); none ships with the project. Its account is a local one kept on the device.
package com.otherchannel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ChannelSdk {

	private static final ChannelSdk instance = new ChannelSdk();

	private Context mContext;

	private ChannelSdk() {
	}

	public static ChannelSdk getInstance() {
		return instance;
	}

	public void init(Context context, InitListener listener) {
		if (context == null) {
			listener.onFailed(-1, "context is null");
			return;
		}
		mContext = context.getApplicationContext();
		listener.onSuccess();
	}

	/**
	 * Logs in the device's local account, made on the first login.
	 */
	public void login(Activity activity, LoginListener listener) {
		if (mContext == null) {
			listener.onFailed(-2, "channel sdk not initialised");
			return;
		}
		SharedPreferences sp = getPreferences();
		if (!sp.contains("uid")) {
			newAccount();
		}
		listener.onSuccess(new Account(sp.getLong("uid", 0), sp.getString("name", null), sp.getString("token", null)));
	}

	/**
	 * Makes a new local account in place of the old one and logs it in.
	 */
	public void switchAccount(Context context, LoginListener listener) {
		if (mContext != null) {
			newAccount();
		}
		login(null, listener);
	}

	/**
	 * Ends the session: login and switch account need init again.
	 */
	public void exit() {
		mContext = null;
	}

	private SharedPreferences getPreferences() {
		return mContext.getSharedPreferences("other_channel_sdk", Context.MODE_PRIVATE);
	}

	private void newAccount() {
		long uid = System.currentTimeMillis();
		getPreferences().edit().putLong("uid", uid).putString("name", "渠道玩家" + uid)
				.putString("token", UUID.randomUUID().toString()).commit();
	}

	public static class Account {
		public final long uid;
		public final String name;
		public final String token;

		Account(long uid, String name, String token) {
			this.uid = uid;
			this.name = name;
			this.token = token;
		}
	}

	public interface InitListener {
		void onSuccess();

		void onFailed(int code, String msg);
	}

	public interface LoginListener {
		void onSuccess(Account account);

		void onFailed(int code, String msg);
	}
}
