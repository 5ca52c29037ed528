package com.evrovan.game.sdk.manager;

import android.content.Context;

import com.evrovan.game.common.callback.InitCallback;
import com.evrovan.game.common.utils.SoHandler;

/**
 * The update step of the SDK's start: runs VersionUtil's check and goes on once it is done.
 */
public class UpdateAndSubscribeDownloadManager {

	private static class UpdateAndSubscribeDownloadManagerHolder {
		private static final UpdateAndSubscribeDownloadManager INSTANCE = new UpdateAndSubscribeDownloadManager();
	}

	public static UpdateAndSubscribeDownloadManager getInstance() {
		return UpdateAndSubscribeDownloadManagerHolder.INSTANCE;
	}

	/**
	 * The check may end on the update's download thread, so the callback is handed to the main
	 * thread.
	 */
	public void checkUpdate(Context activity, final InitCallback callback) {
		VersionUtil.getVersionInfo(activity, new VersionUtil.VersionListener() {
			@Override
			public void checkVersionProcess(final int flag) {
				SoHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						if (flag == VersionUtil.UPDATE_SUCCESS) {
							callback.initSuccess();
						} else {
							callback.initFail(flag, "版本更新失败");
						}
					}
				});
			}
		});
	}
}
