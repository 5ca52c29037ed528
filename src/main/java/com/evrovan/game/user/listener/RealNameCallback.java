package com.evrovan.game.user.listener;

/**
 * Result of the real-name screens. Codes: -1 cancelled, -2 the recharge-amount alert was closed.
 */
public interface RealNameCallback {
	void realNameSuccess();

	void realNameFail(int code, String msg);
}
