/*
 * Reports the outcome of a setup step, such as DeviceManager's device registration.
 */
package com.evrovan.game.common.callback;

public interface InitCallback {

	void initSuccess();

	void initFail(int errorCode, String message);
}
