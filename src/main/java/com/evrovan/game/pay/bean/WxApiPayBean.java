package com.evrovan.game.pay.bean;

/**
 * A WeChat app order: its id and the pay string (orderInfo) for the WeChat pay plugin.
 */
public class WxApiPayBean {

	public String orderId;
	public UnionPayBean.Params params;
}
