package com.quicksdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrovan.game.SdkTestCase;
import com.quicksdk.download.ApkDownloader;
import com.quicksdk.utility.AppConfig;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The channel host's APK download from the platform server: its handler messages and the file. */
public class ApkDownloaderTest extends SdkTestCase {

	private final List<Integer> messages = new ArrayList<>();
	private ApkDownloader cancelOnProgress;
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
			if (msg.what == 3 && cancelOnProgress != null) {
				cancelOnProgress.cancel(); // the user cancels once the first bytes have come
			}
			return super.sendMessageAtTime(msg, uptimeMillis);
		}

		@Override
		public void handleMessage(Message msg) {
			messages.add(msg.what);
		}
	};

	@Test
	public void downloadsTheApkUnderItsName() throws Exception {
		AppConfig.getInstance().init("demo", 1, "test-app-key", "示例游戏");
		ApkDownloader downloader = new ApkDownloader(game, handler);
		File apk = new File(downloader.getDownloadDir(), "game1001.apk");
		apk.delete();
		downloader.download(url("/files/1001.apk"), "game1001.apk");
		waitFor("download", () -> messages.contains(5) || messages.contains(4));
		assertEquals(2, (int) messages.get(0));
		assertTrue(messages.indexOf(3) > 0 && messages.indexOf(3) < messages.indexOf(5));
		assertTrue(apk.length() > 65536);
		assertFalse(new File(downloader.getDownloadDir(), downloader.apkFileName).exists());
	}

	@Test
	public void cancelAndBadUrl() throws Exception {
		ApkDownloader downloader = new ApkDownloader(game, handler);
		cancelOnProgress = downloader;
		downloader.download(url("/files/1002.apk"), "game1002.apk");
		waitFor("cancel", () -> messages.contains(6));
		assertFalse(messages.contains(5));
		assertFalse(new File(downloader.getDownloadDir(), "game1002.apk").exists());
		assertFalse(new File(downloader.getDownloadDir(), downloader.apkFileName).isFile());

		messages.clear();
		new ApkDownloader(game, handler).download(url("/nothing.apk"), "game1003.apk");
		waitFor("failure", () -> messages.contains(4));
		assertFalse(messages.contains(5));
		assertFalse(new File(downloader.getDownloadDir(), "game1003.apk").exists());
	}

	private static String url(String path) {
		return System.getProperty("evrovan.server") + path;
	}
}
