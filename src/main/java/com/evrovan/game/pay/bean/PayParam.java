package com.evrovan.game.pay.bean;

import java.io.Serializable;

/**
 * The order the game asked for, as the pay window shows it. amount is in yuan.
 */
public class PayParam implements Serializable {

	public String product_name;
	public int amount;
	public String app_data;
	/**
	 * true lets the player type another amount.
	 */
	public boolean appModes;
	/**
	 * The player's display name.
	 */
	public String user;
	/**
	 * The game's exchange rate, shown in the pay window (otherPay); null for none.
	 */
	public String ratioTips;
	/**
	 * The scan-to-pay channels on a cloud phone: "1" hides Alipay, "2" hides WeChat.
	 */
	public String qrcodePay;
}
