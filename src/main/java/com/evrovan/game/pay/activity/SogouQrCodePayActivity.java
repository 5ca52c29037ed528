package com.evrovan.game.pay.activity;

import android.os.Bundle;

import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.base.BaseTransparentActivity;
import com.evrovan.game.pay.bean.PayParam;
import com.evrovan.game.pay.fragment.HaiMaWanPayFragment;
import com.evrovan.game.pay.listener.QrCodePayCallback;
import com.evrovan.game.pay.manager.SogouPayManager;

/**
 * The pay window on a cloud phone: the channel choice (HaiMaWanPayFragment), then the QR code of
 * the chosen channel (QrCodePayFragment). The result goes on to the game and the window closes;
 * closing it cancels the payment.
 */
public class SogouQrCodePayActivity extends BaseTransparentActivity implements QrCodePayCallback {

	/**
	 * Whether paying needs a verified real name (the config's authMoneyNeed).
	 */
	public static boolean isAuthMoneyNeed;

	private PayParam mPayParam;

	@Override
	public void getFloatWindowScale(WindowScale windowScale) {
		windowScale.landscapeWidthScale = 0.6f;
		windowScale.landscapeHeightScale = 0.9f;
		windowScale.portraitWidthScale = 0.9f;
		windowScale.portraitHeightScale = 0.6f;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPayParam = SogouPayManager.getInstance().getPayParam();
		addFragment(HaiMaWanPayFragment.newInstance(mPayParam), false);
	}

	@Override
	public void onBackPressed() {
		onBack();
	}

	@Override
	public void onBack() {
		QrCodePayFail(-1, "-1", mPayParam.app_data);
	}

	@Override
	public void onReplace(BaseFragment fragment, boolean addToBackStack) {
		replaceFragment(fragment, addToBackStack);
	}

	@Override
	public void QrCodePaySuccess(String orderId, String appData) {
		SogouPayManager.getInstance().paySuccess(orderId, appData);
		finish();
	}

	@Override
	public void QrCodePayFail(int code, String orderId, String appData) {
		SogouPayManager.getInstance().payFail(code, orderId, appData);
		finish();
	}
}
