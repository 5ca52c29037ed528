package com.evrovan.game.common.bean;

import java.util.Map;

/**
 * The game's settings on the platform, fetched by InitConfigManager.
 */
public class SDKInitConfig {

	/**
	 * "1" allows payment.
	 */
	public String paymentSwitch;

	/**
	 * true when the game has been stopped.
	 */
	public boolean gameClose;

	/**
	 * Whether paying needs a verified real name.
	 */
	public boolean authMoneyNeed;

	/**
	 * Whether the real-name prompt offers "下次再说".
	 */
	public boolean authOpenShow;

	/**
	 * "0" pays directly; "1" checks the amount with the server first and stops when a minor
	 * closes the alert; "2" checks likewise but pays after the alert.
	 */
	public String limitYoungPay;

	/**
	 * The pay window's tips by channel: "alipay", "weixin_xd", "unionpay", "s".
	 */
	public Map<String, TipsBean> tipsMap;

	/**
	 * The pay channels to hide, ids separated by commas (6 hides the vouchers).
	 */
	public String hideChannel;

	/**
	 * The scan-to-pay channels on a cloud phone: "1" hides Alipay, "2" hides WeChat, empty shows both.
	 */
	public String qrcodePay;

	/**
	 * A tip line: its text followed by a link that opens linkUrl.
	 */
	public static class TipsBean {
		public String text;
		public String linkText;
		public String linkUrl;
	}
}
