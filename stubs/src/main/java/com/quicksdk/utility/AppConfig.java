// Stand-in for the channel host framework's app settings: the product code and the channel parameters (gid, app key, app name).
package com.quicksdk.utility;

public class AppConfig {

	private static final AppConfig instance = new AppConfig();

	private String productCode;
	private int gid;
	private String appKey;
	private String appName;

	private AppConfig() {
	}

	public static AppConfig getInstance() {
		return instance;
	}

	/** The host fills its settings at its start. */
	public void init(String productCode, int gid, String appKey, String appName) {
		this.productCode = productCode;
		this.gid = gid;
		this.appKey = appKey;
		this.appName = appName;
	}

	public String getProductCode() {
		return productCode;
	}

	public int getGid() {
		return gid;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppName() {
		return appName;
	}
}
