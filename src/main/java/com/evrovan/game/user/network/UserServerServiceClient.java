/*
 * Creates the user service from the shared Retrofit on first use and returns that one instance on
 * every later call.
 */
package com.evrovan.game.user.network;

import com.evrovan.game.sdk.network.GameSDKServerClient;

public class UserServerServiceClient {

	private static UserServerService sService;

	public static synchronized UserServerService getUserService() {
		if (sService == null) {
			sService = GameSDKServerClient.getRetrofit().create(UserServerService.class);
		}
		return sService;
	}
}
