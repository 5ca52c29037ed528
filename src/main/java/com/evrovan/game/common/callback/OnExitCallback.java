package com.evrovan.game.common.callback;

public interface OnExitCallback {

	/**
	 * The player confirmed the exit.
	 */
	void onCompleted();
}
