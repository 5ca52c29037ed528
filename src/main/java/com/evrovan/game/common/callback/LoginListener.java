/*
 * Receives a login's outcome: the user with a code, or a code and a message.
 */
package com.evrovan.game.common.callback;

import com.evrovan.game.user.UserInfo;

public interface LoginListener {

	void loginSuccess(int code, UserInfo userInfo);

	void loginFail(int code, String msg);
}
