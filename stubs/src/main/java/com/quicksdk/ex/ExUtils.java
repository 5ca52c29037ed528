// Stand-in for the channel host framework's exception utility: writes a throwable to the log.
package com.quicksdk.ex;

import android.util.Log;

public class ExUtils {

	private static final String TAG = "QuickSDK";

	public static void printThrowableInfo(Throwable throwable) {
		Log.e(TAG, Log.getStackTraceString(throwable));
	}
}
