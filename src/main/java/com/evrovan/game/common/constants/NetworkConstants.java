package com.evrovan.game.common.constants;

/**
 * The platform's hosts. The JVM system property evrovan.server (for example http://127.0.0.1:PORT)
 * points them at another server; it is read when this class is first used.
 */
public class NetworkConstants {

	public static final String HOST = System.getProperty("evrovan.server", "http://games.sdk.example");

	public static class URLs {
		public static final String API_H5_V2 = HOST + "/h5/v2/";
	}
}
