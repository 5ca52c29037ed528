package com.evrovan.game.common;

import android.content.Context;

import com.evrovan.game.common.constants.GameSDKConfigs;

/**
 * Keeps what the game gave to SogouGamePlatform.init: the application context and the CpConfig.
 */
public class CommonModule {

	private static final CommonModule sInstance = new CommonModule();

	private Context mContext;
	private CpConfig mCpConfig;

	private CommonModule() {
	}

	public static CommonModule getInstance() {
		return sInstance;
	}

	public void init(Context context, CpConfig cpConfig) {
		mContext = context.getApplicationContext();
		mCpConfig = cpConfig;
		GameSDKConfigs.GID = cpConfig.getGid();
		GameSDKConfigs.APP_KEY = cpConfig.getAppKey();
	}

	/**
	 * The application context; null before init.
	 */
	public Context getContext() {
		return mContext;
	}

	public CpConfig getCpConfig() {
		return mCpConfig;
	}
}
