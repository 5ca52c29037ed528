// Stand-in for the channel host framework's error collector: reports an error of a flow node (here, to the log).
package com.quicksdk.ex;

import android.util.Log;

public class ExCollector {

	public static void reportError(Throwable throwable, ExNode node) {
		Log.e("QuickSDK", "error at " + node + ": " + throwable);
	}
}
