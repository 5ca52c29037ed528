package com.evrovan.game.user.bean;

/**
 * Graphic captcha asked for before a phone-login SMS is sent (code 6 of sendPhoneLoginSmsCaptcha).
 */
public class SMSCaptchaBean {
	public String url;
	public String captchaToken;
}
