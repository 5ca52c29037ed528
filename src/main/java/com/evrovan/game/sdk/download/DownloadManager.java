/*
 * Keeps one task per app id in a process-wide list and turns each game click into the next step
 * for that task. Tasks report progress and status back through package-private notify methods,
 * which post every event to SoHandler before calling the registered listeners.
 */
package com.evrovan.game.sdk.download;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.game.common.bean.GameBean;
import com.evrovan.game.common.utils.GameUtils;
import com.evrovan.game.common.utils.SoHandler;
import com.evrovan.game.sdk.SogouGamePlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the game downloads of this process. A click on a game starts, pauses or resumes its
 * download, or installs (opens when installed) a finished one. Listeners hear on the main thread.
 */
public class DownloadManager {

	/**
	 * Copy-on-write lists let iteration go on while other code adds or removes entries, without
	 * ConcurrentModificationException; a listener may even unregister itself during a callback.
	 */
	private List<DownloadTask> mTasks = new CopyOnWriteArrayList<>();
	private CopyOnWriteArrayList<DownloadProgressListener> mListeners = new CopyOnWriteArrayList<>();

	private static class DownloadManagerHolder {
		private static final DownloadManager INSTANCE = new DownloadManager();
	}

	public static DownloadManager getInstance() {
		return DownloadManagerHolder.INSTANCE;
	}

	public void clickGameDownload(GameBean gameBean) {
		// No task: create and start one. Downloading: pause. Finished: open the game if it is
		// installed, else install the APK, and return without an event since the status is
		// unchanged. Paused or failed: start again, resuming from the saved bytes.
		DownloadTask task = getTaskByAppId(gameBean.appId);
		if (task == null) {
			task = new DownloadTask(gameBean);
			mTasks.add(task);
			task.start();
		} else if (task.status == DownloadTask.STATUS_DOWNLOADING) {
			task.pause();
		} else if (task.status == DownloadTask.STATUS_FINISHED) {
			Context context = SogouGamePlatform.getInstance().getApplicationContext();
			if (GameUtils.isAppInstalled(context, task.mGameBean.packageName)) {
				GameUtils.openApp(context, task.mGameBean.packageName);
			} else {
				GameUtils.install(context, task.getApkFile());
			}
			return;
		} else {
			task.start();
		}
		notifyStatusChanged(task);
	}

	public DownloadTask getTaskByAppId(String appId) {
		for (DownloadTask task : mTasks) {
			if (TextUtils.equals(task.mGameBean.appId, appId)) {
				return task;
			}
		}
		return null;
	}

	public int getDownloadProgress(String appId) {
		DownloadTask task = getTaskByAppId(appId);
		return task == null ? 0 : task.progress;
	}

	public List<DownloadTask> getDownloadingTask() {
		return getTasks(false);
	}

	public List<DownloadTask> getDownloadedTask() {
		return getTasks(true);
	}

	/**
	 * Splits on finished alone, so paused and failed tasks count as downloading; with tasks in
	 * states 2, 3, 4 and 5, the first list gets three and the second gets one.
	 */
	private List<DownloadTask> getTasks(boolean finished) {
		List<DownloadTask> list = new ArrayList<>();
		for (DownloadTask task : mTasks) {
			if ((task.status == DownloadTask.STATUS_FINISHED) == finished) {
				list.add(task);
			}
		}
		return list;
	}

	/**
	 * Forgets the game's task; its file stays.
	 */
	public void remove(GameBean gameBean) {
		mTasks.remove(getTaskByAppId(gameBean.appId));
	}

	/**
	 * Stops the game's download, deletes its file and forgets it.
	 */
	public void deleteStatus(GameBean gameBean) {
		DownloadTask task = getTaskByAppId(gameBean.appId);
		if (task != null) {
			// Pausing first, under the task's lock, makes its thread fail its next write check, so
			// nothing writes the file after it is deleted.
			task.pause();
			task.getApkFile().delete();
			mTasks.remove(task);
		}
	}

	/**
	 * Pauses every running download.
	 */
	public void stopLoadingTask() {
		for (DownloadTask task : mTasks) {
			if (task.status == DownloadTask.STATUS_DOWNLOADING) {
				task.pause();
				notifyStatusChanged(task);
			}
		}
	}

	public void addDownloadProgressListener(DownloadProgressListener listener) {
		// addIfAbsent keeps a listener from being called twice per event when it registers again.
		mListeners.addIfAbsent(listener);
	}

	public void removeDownloadProgressListener(DownloadProgressListener listener) {
		mListeners.remove(listener);
	}

	void notifyProgress(DownloadTask task) {
		notifyListeners(task, true);
	}

	void notifyStatusChanged(DownloadTask task) {
		notifyListeners(task, false);
	}

	private void notifyListeners(final DownloadTask task, final boolean progress) {
		// Posting moves listener calls off the download thread; the task is passed by reference,
		// so a listener sees its fields as they are when the runnable runs.
		SoHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				for (DownloadProgressListener listener : mListeners) {
					if (progress) {
						listener.setProgress(task);
					} else {
						listener.statusChanged(task);
					}
				}
			}
		});
	}

	public interface DownloadProgressListener {
		void setProgress(DownloadTask task);

		void statusChanged(DownloadTask task);
	}
}
