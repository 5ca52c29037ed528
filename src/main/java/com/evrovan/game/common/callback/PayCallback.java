/*
 * Receives a payment's outcome with its order id and app data.
 */
package com.evrovan.game.common.callback;

public interface PayCallback {

	void paySuccess(String orderId, String appData);

	void payFail(int code, String orderId, String appData);
}
