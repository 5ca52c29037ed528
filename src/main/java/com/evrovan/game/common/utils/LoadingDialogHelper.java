/*
 * The shown dialog lives in one static field, so show can close an earlier dialog and a later
 * dismiss can reach it from anywhere.
 */
package com.evrovan.game.common.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Shows one loading dialog (a spinner with a title and a message) at a time; dismiss closes it
 * and does nothing when none is showing.
 */
public class LoadingDialogHelper {

	private static LoadingDialog sLoadingDialog;

	public static void show(FragmentManager fragmentManager, String title, String message) {
		// Without this, the earlier dialog would stay open with no reference left to close it.
		dismiss();
		sLoadingDialog = LoadingDialog.newInstance(title, message);
		sLoadingDialog.show(fragmentManager, "sogou_game_sdk_loading_dialog");
	}

	public static void dismiss() {
		if (sLoadingDialog != null) {
			// Allowing state loss lets this run after the host has saved its state, where a plain
			// dismiss would throw.
			sLoadingDialog.dismissAllowingStateLoss();
			sLoadingDialog = null;
		}
	}

	public static class LoadingDialog extends DialogFragment {

		private static final String KEY_TITLE = "title";
		private static final String KEY_MESSAGE = "message";

		/**
		 * Title and message go in the arguments, so a dialog recreated by the fragment manager
		 * still finds them.
		 */
		static LoadingDialog newInstance(String title, String message) {
			Bundle args = new Bundle();
			args.putString(KEY_TITLE, title);
			args.putString(KEY_MESSAGE, message);
			LoadingDialog dialog = new LoadingDialog();
			dialog.setArguments(args);
			return dialog;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setTitle(getArguments().getString(KEY_TITLE));
			dialog.setMessage(getArguments().getString(KEY_MESSAGE));
			return dialog;
		}
	}
}
