// Stand-in for the channel host framework's server check of a channel login: answers from the user info it is given and the SDK's account profile.
package com.quicksdk.net;

import android.app.Activity;
import android.text.TextUtils;

import com.evrovan.game.common.utils.AgeUtils;
import com.evrovan.game.user.UserManager;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;

import org.json.JSONException;
import org.json.JSONObject;

public class Connect {

	private static final Connect instance = new Connect();

	private Connect() {
	}

	public static Connect getInstance() {
		return instance;
	}

	/**
	 * Fails when the uid or token is empty. Otherwise keeps the token as the channel token and, for a
	 * real-name verified account with a birthday, sets the age in extra and realName "1" for an adult.
	 */
	public void login(Activity activity, UserInfo userInfo, LoginNotifier notifier) {
		if (TextUtils.isEmpty(userInfo.getUID()) || TextUtils.isEmpty(userInfo.getToken())) {
			notifier.onFailed("uid或token为空", "");
			return;
		}
		userInfo.setChannelToken(userInfo.getToken());
		userInfo.setRealName("0");
		com.evrovan.game.user.UserInfo account = UserManager.getInstance().getUserInfo();
		if (account != null && !TextUtils.isEmpty(account.getUserInfo())) {
			try {
				JSONObject profile = new JSONObject(account.getUserInfo());
				String birthday = profile.optString("birthday");
				if (profile.optBoolean("authed") && !TextUtils.isEmpty(birthday)) {
					int age = AgeUtils.getAgeFromBirthTime(birthday);
					userInfo.setExtra(String.valueOf(age));
					userInfo.setRealName(age >= 18 ? "1" : "0");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		notifier.onSuccess(userInfo);
	}
}
