/*
 * Holds the update check result; two flags say whether to update and whether the update is forced.
 */
package com.evrovan.game.sdk.bean;

/**
 * 版本更新信息（checkUpdate 的 data）
 */
public class VersionBean {
    public boolean shouldUpdate;
    public String updateInfo;
    public boolean isForceUpdate;
    public String downloadUrl;
    public String versionName;
}
