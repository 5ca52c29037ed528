/*
 * Shows a non-cancelable dialog whose confirm button opens the system details page for this app's
 * package and whose cancel button just closes it. Instances come only from the nested Builder,
 * which holds the activity.
 */
package com.evrovan.game.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Shown after a permission was refused: offers to open the app's settings page, where the
 * player can grant it.
 */
public class AppSettingsDialog {

	private Activity mActivity;

	private AppSettingsDialog(Activity activity) {
		mActivity = activity;
	}

	public void show() {
		// setCancelable(false) stops the back key from closing the dialog, so the player must pick
		// one of the two buttons.
		new AlertDialog.Builder(mActivity)
				.setTitle("权限申请")
				.setMessage("游戏需要的权限被拒绝了，请在设置中打开")
				.setCancelable(false)
				.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", mActivity.getPackageName(), null));
						mActivity.startActivity(intent);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	public static class Builder {

		private Activity mActivity;

		public Builder(Activity activity) {
			mActivity = activity;
		}

		public AppSettingsDialog build() {
			return new AppSettingsDialog(mActivity);
		}
	}
}
