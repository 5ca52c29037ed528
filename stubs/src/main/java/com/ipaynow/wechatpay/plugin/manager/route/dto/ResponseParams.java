package com.ipaynow.wechatpay.plugin.manager.route.dto;

/**
 * Stand-in for the ipaynow plugin's pay result (see WechatPayPlugin).
 */
public class ResponseParams {

	public String respCode;
	public String errorCode;
	public String respMsg;
}
