/*
 * Builds the channel SDK's init settings from the host's AppConfig and hands them to
 * SogouGamePlatform. printThrowableInfo only passes a throwable on to ExUtils.
 */
package com.quicksdk.apiadapter.sogou;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.ex.ExUtils;
import com.quicksdk.utility.AppConfig;
import com.evrovan.game.sdk.SogouGamePlatform;

/**
 * 渠道SDK的初始化，参数取自宿主的配置
 */
public class SdkAdapter {

	public static void init(Activity activity) {
		Log.d(ActivityAdapter.logTag, "init");
		AppConfig appConfig = AppConfig.getInstance();
		// The SDK gets the application context, not the activity passed in.
		SogouGamePlatform.getInstance().init(new SogouGamePlatform.Builder()
				.context(activity.getApplicationContext())
				.gid(appConfig.getGid())
				.appKey(appConfig.getAppKey())
				.appName(appConfig.getAppName())
				.build());
	}

	public static void printThrowableInfo(Throwable throwable) {
		ExUtils.printThrowableInfo(throwable);
	}

}
