package com.evrovan.game.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Base of the SDK's dialogs: a title-less dialog whose subclasses inflate their own layout.
 * mActivity is the host activity, set when the dialog is attached.
 */
public class BaseDialogFragment extends DialogFragment {

	protected String TAG = getClass().getSimpleName();
	protected Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	public void show(FragmentManager manager) {
		show(manager, TAG);
	}
}
