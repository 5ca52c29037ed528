/*
 * Holds only a package-visible log tag for this channel adapter.
 */
package com.quicksdk.apiadapter.sogou;

/**
 * 渠道适配的Activity部分，这里只有日志标签
 */
public class ActivityAdapter {

	static String logTag = "channel.sogou";

}
