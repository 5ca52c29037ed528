package com.evrovan.game.user.listener;

/**
 * What PhoneLoginCaptchaDialog asks of the screen that opened it in the register and normal-login
 * flows.
 */
public interface RegisterDialogCallback {
	void refreshCaptcha(GetCaptchaListener callback);

	void register(String captcha, String captchaId, RegisterListener listener);

	void onBack();

	void login(String captcha, String captchaToken, UserLoginListener listener);
}
