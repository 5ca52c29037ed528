package com.evrovan.game.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the SDK's screens. mContext is the host activity, set when the fragment is attached.
 */
public abstract class BaseFragment extends Fragment {

	protected String TAG = getClass().getSimpleName();
	protected Context mContext;
	/**
	 * The root view; subclasses that keep it across onCreateView calls store it here.
	 */
	protected View view;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	/**
	 * The host activity as clazz, or null when the activity does not implement it.
	 */
	protected <T> T getActivityCallback(Class<T> clazz) {
		Activity activity = getActivity();
		if (clazz.isInstance(activity)) {
			return clazz.cast(activity);
		}
		return null;
	}

	protected boolean isLandScape() {
		return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
