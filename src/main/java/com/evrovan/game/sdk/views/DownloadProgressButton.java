/*
 * Sets its own text from DownloadManager's task for a game. It does not listen for changes, so
 * callers must call updateTaskState again whenever the download moves on.
 */
package com.evrovan.game.sdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evrovan.game.common.bean.GameBean;
import com.evrovan.game.common.utils.GameUtils;
import com.evrovan.game.sdk.download.DownloadManager;
import com.evrovan.game.sdk.download.DownloadTask;

/**
 * A game's download button: its text tells the state of the game's download and its progress.
 */
public class DownloadProgressButton extends TextView {

	public DownloadProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void updateTaskState(GameBean gameBean) {
		DownloadTask task = DownloadManager.getInstance().getTaskByAppId(gameBean.appId);
		if (task == null) {
			setText("下载");
		} else if (task.status == DownloadTask.STATUS_DOWNLOADING) {
			// For example, a progress of 42 shows "42%".
			setText(task.progress + "%");
		} else if (task.status == DownloadTask.STATUS_PAUSED) {
			setText("继续");
		} else if (task.status == DownloadTask.STATUS_FAILED) {
			setText("重试");
		} else if (GameUtils.isAppInstalled(getContext(), task.mGameBean.packageName)) {
			setText("打开");
		} else {
			setText("安装");
		}
	}
}
