package com.evrovan.game.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovan.game.common.CommonModule;

/**
 * Values kept on the device, in one SharedPreferences file of the application context (or in the
 * file named by getInstance(String)). A key never written reads as false, 0 or "".
 */
public class SPUtils {

	private static final SPUtils sInstance = new SPUtils("sogou_game_sdk");

	private final String mFileName;

	private SPUtils(String fileName) {
		mFileName = fileName;
	}

	public static SPUtils getInstance() {
		return sInstance;
	}

	public static SPUtils getInstance(String fileName) {
		return new SPUtils(fileName);
	}

	private SharedPreferences sp() {
		return CommonModule.getInstance().getContext().getSharedPreferences(mFileName, Context.MODE_PRIVATE);
	}

	public void put(String key, String value) {
		sp().edit().putString(key, value).apply();
	}

	public void put(String key, int value) {
		sp().edit().putInt(key, value).apply();
	}

	public void put(String key, boolean value) {
		sp().edit().putBoolean(key, value).apply();
	}

	public String getString(String key) {
		return sp().getString(key, "");
	}

	public int getInt(String key) {
		return sp().getInt(key, 0);
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp().getBoolean(key, defValue);
	}

	public void remove(String key) {
		sp().edit().remove(key).apply();
	}
}
