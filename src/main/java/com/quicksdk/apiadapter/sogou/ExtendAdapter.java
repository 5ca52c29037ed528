/*
 * One eagerly created instance stores the channel's adult flag and age, which stay false and 0
 * until set.
 */
package com.quicksdk.apiadapter.sogou;

/**
 * 保存渠道登录校验得到的成年标记和年龄
 */
public class ExtendAdapter {

	private static final ExtendAdapter instance = new ExtendAdapter();

	private boolean adultChannel = false;
	private int ageChannel = 0;

	public static ExtendAdapter getInstance() {
		return instance;
	}

	public void setAdultChannel(boolean adult) {
		adultChannel = adult;
	}

	public void setAgeChannel(int age) {
		ageChannel = age;
	}

}
