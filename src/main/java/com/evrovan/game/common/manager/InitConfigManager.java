package com.evrovan.game.common.manager;

import android.text.TextUtils;

import com.evrovan.game.common.CommonModule;
import com.evrovan.game.common.CpConfig;
import com.evrovan.game.common.bean.SDKInitConfig;
import com.evrovan.game.common.constants.GameSDKConfigs;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.sdk.network.GameSDKServerClient;
import com.google.gson.Gson;

/**
 * Fetches the game's SDKInitConfig from the server. The last one fetched is kept, in memory and
 * in SPUtils, and is handed to onGetFail when a fetch fails.
 */
public class InitConfigManager {

	private static final String KEY_CONFIG = "sdk_init_config";

	private static final InitConfigManager sInstance = new InitConfigManager();

	private SDKInitConfig mConfig;
	/**
	 * The game setup (CommonModule's CpConfig) that mConfig was fetched for.
	 */
	private CpConfig mConfigFor;

	private InitConfigManager() {
	}

	public static InitConfigManager getInstance() {
		return sInstance;
	}

	/**
	 * @param refresh true asks the server again (pay reads the payment switch this way); false
	 *                answers with the config fetched before since the SDK was set up, if there is one
	 */
	public void getSDKInitConfig(final SDKInitConfigCallback callback, boolean refresh) {
		final CpConfig cpConfig = CommonModule.getInstance().getCpConfig();
		if (!refresh && mConfig != null && mConfigFor == cpConfig) {
			callback.onGetSuccess(mConfig);
			return;
		}
		GameSDKServerClient.getGameServerService()
				.getSDKInitConfig(GameSDKConfigs.GID, DeviceManager.getInstance().getSeq())
				.enqueue(new SdkCallback<JsonDataBaseResponse<SDKInitConfig>>() {
					@Override
					public void onResponse(JsonDataBaseResponse<SDKInitConfig> body) {
						if (body != null && body.getCode() == 0 && body.getData() != null) {
							mConfig = body.getData();
							mConfigFor = cpConfig;
							SPUtils.getInstance().put(KEY_CONFIG, new Gson().toJson(mConfig));
							callback.onGetSuccess(mConfig);
						} else {
							callback.onGetFail(getLastConfig());
						}
					}

					@Override
					public void onFailure(Throwable t) {
						callback.onGetFail(getLastConfig());
					}
				});
	}

	/**
	 * The config kept from an earlier fetch; an empty one (game not closed) when there is none.
	 */
	private SDKInitConfig getLastConfig() {
		String json = SPUtils.getInstance().getString(KEY_CONFIG);
		if (TextUtils.isEmpty(json)) {
			return new SDKInitConfig();
		}
		return new Gson().fromJson(json, SDKInitConfig.class);
	}

	public interface SDKInitConfigCallback {

		void onGetSuccess(SDKInitConfig config);

		void onGetFail(SDKInitConfig lastConfig);
	}
}
