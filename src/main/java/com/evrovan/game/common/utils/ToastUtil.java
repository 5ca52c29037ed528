package com.evrovan.game.common.utils;

import android.os.Looper;
import android.widget.Toast;

import com.evrovan.game.common.CommonModule;

/**
 * Toasts on the application context. Callers on other threads (the web page's JS bridge) are
 * handed to the main thread.
 */
public class ToastUtil {

	public static void showShortMessage(String msg) {
		show(msg, Toast.LENGTH_SHORT);
	}

	public static void showShortMessage(int resId) {
		show(ResourceUtil.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showLongMessage(String msg) {
		show(msg, Toast.LENGTH_LONG);
	}

	private static void show(final String msg, final int duration) {
		Runnable toast = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CommonModule.getInstance().getContext(), msg, duration).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			toast.run();
		} else {
			SoHandler.getInstance().post(toast);
		}
	}
}
