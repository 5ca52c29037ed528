package com.evrovan.game.common;

import android.content.Context;

/**
 * The game's settings, made by SogouGamePlatform.Builder.build().
 */
public class CpConfig {

	private final Context context;
	private final String appKey;
	private final String appName;
	private final int gid;
	private final boolean showLog;

	/**
	 * sdkOrientation and devMode are taken as the Builder hands them on; no part of the SDK reads
	 * them (the floating windows follow the current orientation).
	 */
	public CpConfig(Context context, String appKey, String appName, int gid,
					int sdkOrientation, boolean devMode, boolean showLog) {
		this.context = context;
		this.appKey = appKey;
		this.appName = appName;
		this.gid = gid;
		this.showLog = showLog;
	}

	public Context getContext() {
		return context;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppName() {
		return appName;
	}

	public int getGid() {
		return gid;
	}

	/**
	 * The game app's id for the platform's web pages: its package name.
	 */
	public String getAppId() {
		return context.getPackageName();
	}

	public boolean isShowLog() {
		return showLog;
	}
}
