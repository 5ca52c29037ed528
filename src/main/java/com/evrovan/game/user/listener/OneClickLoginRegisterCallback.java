package com.evrovan.game.user.listener;

import com.evrovan.game.user.bean.OneClickLoginRegisterBean;

/**
 * Answer to one poll of the one-click registration: the account made for the phone, or the
 * server's code (99999 = not ready yet).
 */
public interface OneClickLoginRegisterCallback {
	void registerSucc(OneClickLoginRegisterBean bean);

	void registerFail(int code, String msg);
}
