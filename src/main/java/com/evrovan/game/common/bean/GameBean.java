package com.evrovan.game.common.bean;

/**
 * A game offered on the home page or the web pages, and downloaded by DownloadManager.
 */
public class GameBean {

	public String appId;
	public String name;
	public String recommend;
	public String icon;
	/**
	 * 1 网游, 2 单机, 3 h5
	 */
	public int type;
	/**
	 * Size of the APK in bytes.
	 */
	public long size;
	public String wapDownloadUrl;
	public String packageName;
	public String category;
}
