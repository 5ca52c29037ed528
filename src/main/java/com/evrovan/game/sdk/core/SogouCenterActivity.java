package com.evrovan.game.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.base.BaseTransparentActivity;
import com.evrovan.game.common.callback.SwitchUserListener;
import com.evrovan.game.common.listener.CallBackListener;

/**
 * The centre that the float menu opens: the home page first, then the pages it leads to, each on
 * the back stack so that back returns to the page before it.
 */
public class SogouCenterActivity extends BaseTransparentActivity implements CallBackListener {

	/**
	 * Set by start before the activity is created; the home page hands it to the personal centre.
	 */
	private static SwitchUserListener mSwitchUserListener;

	public static void start(Context context, SwitchUserListener switchUserListener) {
		mSwitchUserListener = switchUserListener;
		context.startActivity(new Intent(context, SogouCenterActivity.class));
	}

	@Override
	public void getFloatWindowScale(WindowScale windowScale) {
		windowScale.landscapeWidthScale = 0.7f;
		windowScale.landscapeHeightScale = 0.95f;
		windowScale.portraitWidthScale = 0.95f;
		windowScale.portraitHeightScale = 0.7f;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFragment(HomeFragment.newInstance(mSwitchUserListener), false);
	}

	@Override
	public void onAddFragment(BaseFragment fragment) {
		addFragment(fragment, true);
	}

	@Override
	public void onReplaceFragment(BaseFragment fragment) {
		replaceFragment(fragment, true);
	}

	@Override
	public void onBackPress() {
		onBackPressed();
	}

	@Override
	public void onFinish() {
		finish();
	}
}
