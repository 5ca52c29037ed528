/*
 * Lazily builds the SDK's one Retrofit instance and the GameSDKServerService made from it. Both
 * getters are synchronized, so concurrent first calls still create just one of each.
 */
package com.evrovan.game.sdk.network;

import android.os.Handler;
import android.os.Looper;

import com.evrovan.game.common.constants.NetworkConstants;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GameSDKServerClient {

	private static Retrofit sRetrofit;
	private static GameSDKServerService sService;

	/**
	 * The one Retrofit of the SDK, on the platform host. Answers are handed on on the main thread.
	 */
	public static synchronized Retrofit getRetrofit() {
		if (sRetrofit == null) {
			final Handler handler = new Handler(Looper.getMainLooper());
			sRetrofit = new Retrofit.Builder()
					.baseUrl(NetworkConstants.HOST + "/")
					.callbackExecutor(new Executor() {
						@Override
						public void execute(Runnable command) {
							// Retrofit hands enqueue callbacks to this executor, so each answer
							// runs on the main looper.
							handler.post(command);
						}
					})
					.addConverterFactory(GsonConverterFactory.create())
					.build();
		}
		return sRetrofit;
	}

	public static synchronized GameSDKServerService getGameServerService() {
		if (sService == null) {
			// Built from getRetrofit, so the first call here also builds the Retrofit.
			sService = getRetrofit().create(GameSDKServerService.class);
		}
		return sService;
	}
}
