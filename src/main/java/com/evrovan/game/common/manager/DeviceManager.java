/*
 * Keeps the device's identity in SPUtils: a random id made on first use, and the sequence number
 * the server returns when that id is registered. registerDeviceId sends the id with the game's GID
 * and reports the outcome through InitCallback.
 */
package com.evrovan.game.common.manager;

import android.os.Build;
import android.text.TextUtils;

import com.evrovan.game.common.callback.InitCallback;
import com.evrovan.game.common.constants.GameSDKConfigs;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.sdk.network.GameSDKServerClient;

import java.util.UUID;

/**
 * The device's id (made once and kept) and the sequence number the server gives it when it is
 * registered.
 */
public class DeviceManager {

	/**
	 * These are the SPUtils keys; changing them loses the stored id and sequence number.
	 */
	private static final String KEY_DEVICE_ID = "device_id";
	private static final String KEY_SEQ = "device_seq";

	private static final DeviceManager sInstance = new DeviceManager();

	private DeviceManager() {
	}

	public static DeviceManager getInstance() {
		return sInstance;
	}

	/**
	 * synchronized so that two first calls cannot each make and store a different UUID. An empty
	 * or missing stored value counts as none and is replaced.
	 */
	public synchronized String getDeviceId() {
		String deviceId = SPUtils.getInstance().getString(KEY_DEVICE_ID);
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = UUID.randomUUID().toString();
			SPUtils.getInstance().put(KEY_DEVICE_ID, deviceId);
		}
		return deviceId;
	}

	/**
	 * Empty until the device is registered.
	 */
	public String getSeq() {
		return SPUtils.getInstance().getString(KEY_SEQ);
	}

	/**
	 * Registers the device with the server and keeps the sequence number it answers.
	 */
	public void registerDeviceId(final InitCallback callback) {
		// GameSDKConfigs.GID is read here, so CommonModule.init must have run first; otherwise 0
		// is sent.
		GameSDKServerClient.getGameServerService()
				.registerDevice(getDeviceId(), GameSDKConfigs.GID, Build.MODEL, Build.VERSION.RELEASE)
				.enqueue(new SdkCallback<JsonDataBaseResponse<String>>() {
					@Override
					public void onResponse(JsonDataBaseResponse<String> body) {
						if (body == null) {
							callback.initFail(-1, "网络错误");
						} else if (body.getCode() == 0 && !TextUtils.isEmpty(body.getData())) {
							SPUtils.getInstance().put(KEY_SEQ, body.getData());
							callback.initSuccess();
						} else {
							callback.initFail(body.getCode(), body.getMsg());
						}
					}

					@Override
					public void onFailure(Throwable t) {
						callback.initFail(-1, "网络错误");
					}
				});
	}
}
