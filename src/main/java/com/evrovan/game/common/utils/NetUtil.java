/*
 * Asks the ConnectivityManager of the stored application context for the active network.
 */
package com.evrovan.game.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evrovan.game.common.CommonModule;

public class NetUtil {

	/**
	 * Whether the device has a connected network.
	 */
	public static boolean hasNet() {
		ConnectivityManager manager = (ConnectivityManager) CommonModule.getInstance().getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which reads as false.
		return info != null && info.isConnected();
	}
}
