/*
 * Receives an account switch's outcome: the new user, or a code and a message.
 */
package com.evrovan.game.common.callback;

import com.evrovan.game.user.UserInfo;

public interface SwitchUserListener {

	void switchSuccess(int code, UserInfo userInfo);

	void switchFail(int code, String msg);
}
