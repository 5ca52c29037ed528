/*
 * Reports page and event analytics to the server with the game's GID. Every overload ends in the
 * five-argument one, which queues the request and ignores both outcomes.
 */
package com.evrovan.game.common.manager;

import com.evrovan.game.common.constants.GameSDKConfigs;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.sdk.network.GameSDKServerClient;

/**
 * Sends each analytics event to the server. Whether it arrives does not matter to the caller.
 */
public class PVManager {

	private static final PVManager sInstance = new PVManager();

	private PVManager() {
	}

	public static PVManager getInstance() {
		return sInstance;
	}

	/**
	 * A missing action and extra are sent as empty strings, not null.
	 */
	public void sendPbRequest(String hostId, String page, String event) {
		sendPbRequest(hostId, page, event, "", "");
	}

	public void sendPbRequest(String hostId, String page, String event, String action) {
		sendPbRequest(hostId, page, event, action, "");
	}

	public void sendPbRequest(String hostId, String page, String event, String action, String extra) {
		// enqueue returns at once. The empty callbacks mean a failed send is neither retried nor
		// reported, and nothing waits on it.
		GameSDKServerClient.getGameServerService()
				.sendPb(hostId, GameSDKConfigs.GID, page, event, action, extra)
				.enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
					@Override
					public void onResponse(JsonDataBaseResponse<Object> body) {
					}

					@Override
					public void onFailure(Throwable t) {
					}
				});
	}
}
