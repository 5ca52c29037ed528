package com.evrovan.game.pay.listener;

/**
 * The status of an order on the server: paid, not paid yet (ask again), or an error (no such order).
 */
public interface GetPayStatusListener {

	void payStatusSucc(String orderId);

	void payStatusUnknow();

	void payStatusError(int code);
}
