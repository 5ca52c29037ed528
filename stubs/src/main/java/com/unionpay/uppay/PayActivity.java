package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the UnionPay SDK's pay screen, a billing service that is not rebuilt here. It
 * answers as the real one does when the player cancels: it finishes with the extra
 * "pay_result" = "cancel", which reaches the caller's onActivityResult. Nothing is paid.
 */
public class PayActivity extends Activity {

	/**
	 * The one answer of this stand-in ("success", "fail" or "cancel").
	 */
	private static String sPayResult = "cancel";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", sPayResult));
		finish();
	}
}
