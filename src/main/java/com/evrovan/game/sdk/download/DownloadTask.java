/*
 * Downloads one game's APK on a thread that start creates, and stops that thread cooperatively:
 * start and pause swap the owner thread under the task's lock, and run checks ownership before
 * each write and before reporting the final status. Progress is reported as a whole percent, and
 * only when it changes.
 */
package com.evrovan.game.sdk.download;

import com.evrovan.game.common.bean.GameBean;
import com.evrovan.game.common.utils.GameUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One game's APK download into GameUtils.getDownLoadDir()+appId+".apk". A paused download goes on
 * from the bytes already saved when the server answers the range with 206, else from the start.
 */
public class DownloadTask implements Runnable {

	public static final int STATUS_DOWNLOADING = 2;
	public static final int STATUS_PAUSED = 3;
	public static final int STATUS_FAILED = 4;
	public static final int STATUS_FINISHED = 5;

	public GameBean mGameBean;
	public int status;
	/**
	 * Percent, 0..100.
	 */
	public int progress;

	/**
	 * The thread that may write the file; pause clears it, so an older thread stops writing.
	 */
	private Thread mThread;

	DownloadTask(GameBean gameBean) {
		mGameBean = gameBean;
	}

	public File getApkFile() {
		return new File(GameUtils.getDownLoadDir() + mGameBean.appId + ".apk");
	}

	synchronized void start() {
		status = STATUS_DOWNLOADING;
		mThread = new Thread(this);
		mThread.start();
	}

	synchronized void pause() {
		// Clearing the owner is what stops the running thread; the thread is not interrupted and
		// may finish its current read first.
		mThread = null;
		status = STATUS_PAUSED;
	}

	@Override
	public void run() {
		int result = STATUS_FINISHED;
		HttpURLConnection conn = null;
		try {
			File file = getApkFile();
			long done;
			synchronized (this) {
				file.getParentFile().mkdirs();
				done = file.exists() ? file.length() : 0;
			}
			conn = (HttpURLConnection) new URL(mGameBean.wapDownloadUrl).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// With 300,000 bytes saved, the request asks for bytes=300000-; any answer other than
			// 206 resets done to 0, so the file is then opened for overwrite instead of append.
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				done = 0;
			}
			long length = conn.getContentLength();
			// On a 206 reply of 700,000 bytes after 300,000 saved, total is 1,000,000 and progress
			// counts from about 30; with no content length, the game's declared size is used.
			long total = length > 0 ? done + length : mGameBean.size;
			InputStream is = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file, done > 0);
			byte[] buffer = new byte[8 * 1024];
			int len;
			try {
				while ((len = is.read(buffer)) != -1) {
					synchronized (this) {
						if (mThread != Thread.currentThread()) {
							return;
						}
						out.write(buffer, 0, len);
					}
					done += len;
					// A total of 0 or less keeps the percent at 0 rather than dividing by zero.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent != progress) {
						progress = percent;
						DownloadManager.getInstance().notifyProgress(this);
					}
				}
			} finally {
				out.close();
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = STATUS_FAILED;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		synchronized (this) {
			// A thread that has lost ownership leaves the status to pause or to the newer run and
			// sends no event.
			if (mThread != Thread.currentThread()) {
				return;
			}
			status = result;
			if (result == STATUS_FINISHED) {
				progress = 100;
			}
		}
		DownloadManager.getInstance().notifyStatusChanged(this);
	}
}
