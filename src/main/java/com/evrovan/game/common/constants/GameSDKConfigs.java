package com.evrovan.game.common.constants;

/**
 * Values sent with the platform's requests. GID and APP_KEY are filled from the CpConfig by
 * CommonModule.init.
 */
public class GameSDKConfigs {

	public static int GID;

	public static String APP_KEY;

	/**
	 * The SDK's source id, sent as "sid" with orders.
	 */
	public static final int sid = 1;

	/**
	 * The same source id, as the web pages take it ("source=").
	 */
	public static final String SOURCE_ID = String.valueOf(sid);
}
