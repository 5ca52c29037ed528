package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's payment SDK (PayTask), a billing service that is not rebuilt here. pay
 * answers as the real one does when the player cancels: the result string with resultStatus 6001.
 * Nothing is paid.
 */
public class PayTask {

	/**
	 * The one answer of this stand-in.
	 */
	private static String sResult = "resultStatus={6001};memo={用户中途取消};result={}";

	public PayTask(Activity activity) {
	}

	/**
	 * Blocks until the payment ends and answers "resultStatus={..};memo={..};result={..}".
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return sResult;
	}
}
