package com.evrovan.game.user;

import android.content.Context;

import com.evrovan.game.common.callback.LoginListener;
import com.evrovan.game.common.callback.SwitchUserListener;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.user.data.User;
import com.evrovan.game.user.listener.LogoutCallback;
import com.evrovan.game.user.listener.UserLoginListener;
import com.evrovan.game.user.ui.normal.SogouNormalLoginActivity;
import com.evrovan.game.user.util.LoginHelper;
import com.google.gson.Gson;

/**
 * Holds the logged-in account. The last account that logged in stays stored (SPUtils, as JSON)
 * after logout, so that the next login with auto-login on uses it; invalidUser drops it too.
 */
public class UserManager {
	private static final String KEY_STORED_USER = "stored_user";
	private UserInfo mUserInfo;
	/** The game's activity that login was called with: the real-name prompt opens over it. */
	private Context mGameContext;

	private UserManager() {
	}

	public static UserManager getInstance() {
		return UserManagerHolder.INSTANCE;
	}

	private static class UserManagerHolder {
		private static final UserManager INSTANCE = new UserManager();
	}

	/**
	 * Null while no one is logged in.
	 */
	public UserInfo getUserInfo() {
		return mUserInfo;
	}

	public Context getGameContext() {
		return mGameContext;
	}

	public boolean isLoggedIn() {
		return mUserInfo != null;
	}

	/**
	 * With auto-login on (the default) and a stored account, logs in with its session; otherwise,
	 * or when that fails, opens the login screen.
	 */
	public void login(final Context context, final LoginListener listener) {
		mGameContext = context;
		final UserLoginListener userLoginListener = new UserLoginListener() {
			@Override
			public void loginSuccess(int code, User user) {
				listener.loginSuccess(code, setUser(user));
			}

			@Override
			public void loginFail(int code, String msg) {
				listener.loginFail(code, msg);
			}
		};
		UserInfo stored = new Gson().fromJson(SPUtils.getInstance().getString(KEY_STORED_USER), UserInfo.class);
		if (SPUtils.getInstance().getBoolean("is_auto_login", true) && stored != null) {
			LoginHelper.autoLogin(stored, new UserLoginListener() {
				@Override
				public void loginSuccess(int code, User user) {
					userLoginListener.loginSuccess(code, user);
				}

				@Override
				public void loginFail(int code, String msg) {
					LoginHelper.login(context, userLoginListener);
				}
			});
		} else {
			LoginHelper.login(context, userLoginListener);
		}
	}

	/**
	 * Opens the normal login screen, which the player may cancel (switchFail code 1); the current
	 * account stays until another one logs in.
	 */
	public void switchUser(final Context context, final SwitchUserListener listener) {
		SogouNormalLoginActivity.login(context, null, 0, true, new UserLoginListener() {
			@Override
			public void loginSuccess(int code, User user) {
				UserInfo userInfo = setUser(user);
				// The survey (real-name state, S-coin, messages) belongs to the account.
				UserSurveyManager.getInstance().init(context.getApplicationContext());
				listener.switchSuccess(code, userInfo);
			}

			@Override
			public void loginFail(int code, String msg) {
				listener.switchFail(code, msg);
			}
		});
	}

	public void logout(LogoutCallback callback) {
		mUserInfo = null;
		UserSurveyManager.getInstance().clearSurveyBean();
		if (callback != null) {
			callback.logoutSuccess();
		}
	}

	/**
	 * Logs out and forgets the stored account, so the next login asks for one.
	 */
	public void invalidUser(LogoutCallback callback) {
		SPUtils.getInstance().remove(KEY_STORED_USER);
		logout(callback);
	}

	private UserInfo setUser(User user) {
		mUserInfo = user.toUserInfo();
		SPUtils.getInstance().put(KEY_STORED_USER, new Gson().toJson(mUserInfo));
		return mUserInfo;
	}
}
