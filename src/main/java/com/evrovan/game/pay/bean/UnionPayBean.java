package com.evrovan.game.pay.bean;

/**
 * A UnionPay order: its id and the transaction number (orderInfo) for the UnionPay plugin.
 */
public class UnionPayBean {

	public String orderId;
	public Params params;

	public static class Params {
		public String orderInfo;
	}
}
