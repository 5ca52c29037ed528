package com.evrovan.game.common.bean;

/**
 * A picture captcha the server asks for: the picture's address and the id to send back with the
 * answer.
 */
public class CaptchaBean {

	public String url;
	public String captchaId;
}
