package com.evrovan.game.user.listener;

import com.evrovan.game.common.bean.CaptchaBean;

/**
 * Answer to a request for a new graphic captcha.
 */
public interface GetCaptchaListener {
	void getCaptchaSucc(CaptchaBean captchaBean);

	void getCaptchaFail(int code, String message);
}
