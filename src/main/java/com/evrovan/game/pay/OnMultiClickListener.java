package com.evrovan.game.pay;

import android.view.View;

/**
 * A click listener that lets through one click per second; quicker repeats are dropped.
 */
public abstract class OnMultiClickListener implements View.OnClickListener {

	private static final long MIN_CLICK_DELAY_TIME = 1000;
	private long mLastClickTime;

	public abstract void onMultiClick(View v);

	@Override
	public void onClick(View v) {
		long now = System.currentTimeMillis();
		if (now - mLastClickTime >= MIN_CLICK_DELAY_TIME) {
			mLastClickTime = now;
			onMultiClick(v);
		}
	}
}
