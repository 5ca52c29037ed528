/*
 * Wraps android.util.Log at debug, info and error levels and reads the config on every call, so a
 * config set later takes effect.
 */
package com.evrovan.game.common.utils;

import android.util.Log;

import com.evrovan.game.common.CommonModule;
import com.evrovan.game.common.CpConfig;

/**
 * Logs only when the game's CpConfig asks for it (showLog).
 */
public class Logger {

	public static void d(String tag, String msg) {
		if (showLog()) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (showLog()) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (showLog()) {
			Log.e(tag, msg);
		}
	}

	private static boolean showLog() {
		CpConfig cpConfig = CommonModule.getInstance().getCpConfig();
		// No config yet means no logging.
		return cpConfig != null && cpConfig.isShowLog();
	}
}
