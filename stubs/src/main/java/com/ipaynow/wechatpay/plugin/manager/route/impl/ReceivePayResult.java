package com.ipaynow.wechatpay.plugin.manager.route.impl;

import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;

/**
 * Stand-in for the ipaynow plugin's result receiver (see WechatPayPlugin).
 */
public interface ReceivePayResult {

	void onIpaynowTransResult(ResponseParams resp);
}
