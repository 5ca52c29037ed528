/*
 * Keeps the exit ad and builds the exit dialog around it. init asks the server for the user's
 * "exit" ad and stores it in mExitAd. showExitDialog reads whatever is stored at that moment, so a
 * dialog opened before the answer arrives has no image. The two methods share only mExitAd.
 */
package com.evrovan.game.sdk.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.game.common.bean.AdBean;
import com.evrovan.game.common.callback.OnExitCallback;
import com.evrovan.game.common.constants.GameSDKConfigs;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.sdk.network.GameSDKServerClient;

/**
 * The exit ad: init loads the one the server has for the user, and the exit dialog shows it
 * above its question.
 */
public class AdManager {

	/**
	 * Null until init succeeds. It goes back to null when the server answers code 0 with no ad,
	 * because getAd's data is then null.
	 */
	private AdBean mExitAd;

	private static class AdManagerHolder {
		private static final AdManager INSTANCE = new AdManager();
	}

	public static AdManager getInstance() {
		return AdManagerHolder.INSTANCE;
	}

	public void init(long userId) {
		// A failed request or a nonzero code leaves the previously stored ad in place.
		GameSDKServerClient.getGameServerService().getAd(GameSDKConfigs.GID, "exit", userId)
				.enqueue(new SdkCallback<JsonDataBaseResponse<AdBean>>() {
					@Override
					public void onResponse(JsonDataBaseResponse<AdBean> responseObj) {
						if (responseObj != null && responseObj.getCode() == 0) {
							mExitAd = responseObj.getData();
						}
					}

					@Override
					public void onFailure(Throwable t) {
					}
				});
	}

	/**
	 * "退出" ends in onExitCallback.onCompleted; "取消" only closes the dialog.
	 */
	public void showExitDialog(Context context, final OnExitCallback onExitCallback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle("退出游戏")
				.setMessage("确定要退出游戏吗？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onExitCallback != null) {
							onExitCallback.onCompleted();
						}
					}
				})
				.setNegativeButton("取消", null);
		// An ad without an image URL is skipped, so the dialog then shows only its title, message
		// and buttons.
		if (mExitAd != null && !TextUtils.isEmpty(mExitAd.img)) {
			ImageView imageView = new ImageView(context);
			imageView.setAdjustViewBounds(true);
			// The image loads asynchronously into the view, so it may appear after the dialog is
			// already showing.
			ImageLoader.getInstance().displayImage(mExitAd.img, imageView);
			builder.setView(imageView);
		}
		builder.show();
	}
}
