package com.evrovan.game.common.utils;

import com.evrovan.game.user.UserInfo;

public class CommonUtil {

	/**
	 * The user id that analytics events carry; "" when no one is logged in.
	 */
	public static String getHostId(UserInfo userInfo) {
		if (userInfo == null) {
			return "";
		}
		return String.valueOf(userInfo.getUserId());
	}

	/**
	 * Whether the game runs on a cloud phone, where the player pays by scanning a QR code. Set with
	 * the system property evrovan.haimaCloud=true.
	 */
	public static boolean isInHaimaCloud() {
		return Boolean.getBoolean("evrovan.haimaCloud");
	}
}
