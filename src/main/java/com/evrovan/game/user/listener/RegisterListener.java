package com.evrovan.game.user.listener;

import com.evrovan.game.common.bean.CaptchaBean;

/**
 * Result of a registration. On code 6 the server asks for a graphic captcha and captchaBean holds
 * it; a null msg means the request did not reach the server.
 */
public interface RegisterListener {
	void registerSuccess();

	void registerFail(int code, CaptchaBean captchaBean, String msg);
}
