package com.evrovan.game.pay.listener;

import com.evrovan.game.common.base.BaseFragment;

/**
 * Implemented by the activity that hosts the cloud-phone pay screens.
 */
public interface QrCodePayCallback {

	void onBack();

	void onReplace(BaseFragment fragment, boolean addToBackStack);

	void QrCodePaySuccess(String orderId, String appData);

	void QrCodePayFail(int code, String orderId, String appData);
}
