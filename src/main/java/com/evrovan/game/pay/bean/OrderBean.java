package com.evrovan.game.pay.bean;

/**
 * An order made by the server. params depends on the call: the Alipay order string, the WeChat H5
 * pay page's URL or the QR code picture (Base64). status is the pay state that orderStatus answers.
 */
public class OrderBean {

	private String orderId;
	public String params;
	/**
	 * 1 when the order is paid, 0 while it waits for the payment.
	 */
	public int status;

	public String getOrderId() {
		return orderId;
	}

	public String getParams() {
		return params;
	}
}
