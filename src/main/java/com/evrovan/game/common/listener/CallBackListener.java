package com.evrovan.game.common.listener;

import com.evrovan.game.common.base.BaseFragment;

/**
 * Implemented by the activity that hosts the SDK's fragments; the fragments find it through
 * BaseFragment.getActivityCallback and ask it to change screens.
 */
public interface CallBackListener {

	void onFinish();

	void onAddFragment(BaseFragment fragment);

	void onBackPress();

	void onReplaceFragment(BaseFragment fragment);
}
