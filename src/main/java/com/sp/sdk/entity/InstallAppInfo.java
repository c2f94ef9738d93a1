/*
 * Mutable pair of values; a new instance reads as not installed, with version 0, until its setters
 * are called.
 */
package com.sp.sdk.entity;

/**
 * 应用安装信息，未安装时 versionCode 为 0
 */
public class InstallAppInfo {

    private boolean isInstall;
    private long versionCode;

    public boolean isInstall() {
        return isInstall;
    }

    public void setInstall(boolean install) {
        isInstall = install;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }
}
