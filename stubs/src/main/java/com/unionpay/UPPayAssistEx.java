package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the UnionPay payment SDK, a billing service that is not rebuilt here.
 * startPayByJAR starts the SDK's pay screen (com.unionpay.uppay.PayActivity) for a result, as the
 * real one does; the screen answers to the caller's onActivityResult (see PayActivity).
 */
public class UPPayAssistEx {

	private static final int REQUEST_CODE = 10;

	public static void startPayByJAR(Context context, Class<?> payActivity, String spId, String sysProvider,
									 String orderInfo, String mode) {
		Intent intent = new Intent(context, payActivity);
		intent.putExtra("tn", orderInfo);
		intent.putExtra("mode", mode);
		((Activity) context).startActivityForResult(intent, REQUEST_CODE);
	}
}
