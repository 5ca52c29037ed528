/*
 * Lazily builds one shared SogouPayServerService from GameSDKServerClient's Retrofit;
 * synchronized, so concurrent first calls create only one.
 */
package com.evrovan.game.pay.network;

import com.evrovan.game.sdk.network.GameSDKServerClient;

public class SogouPayServerClient {

	private static SogouPayServerService sService;

	public static synchronized SogouPayServerService getGameServerService() {
		if (sService == null) {
			sService = GameSDKServerClient.getRetrofit().create(SogouPayServerService.class);
		}
		return sService;
	}
}
