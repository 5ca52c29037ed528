package com.evrovan.game.user.listener;

import com.evrovan.game.user.data.User;

/**
 * Result of a login screen or a login request: the logged-in User, or the code and message of the
 * failure (code 1 = cancelled by the player).
 */
public interface UserLoginListener {
	void loginSuccess(int code, User user);

	void loginFail(int code, String msg);
}
