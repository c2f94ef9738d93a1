/*
 * Reports device and package facts: a lazily created singleton returns the ANDROID_ID as the
 * device identifier, and static helpers read this app's version name and whether another package
 * is installed, with its version code. Missing values come back as empty strings or as an
 * InstallAppInfo marked not installed, instead of null or an exception.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.sp.sdk.entity.InstallAppInfo;

/**
 * 设备与应用信息
 */
public class XDeviceManager {

    private static XDeviceManager sInstance;

    private XDeviceManager() {
    }

    /**
     * synchronized ensures that threads calling this for the first time at the same moment still
     * share one instance.
     */
    public static synchronized XDeviceManager getInstance() {
        if (sInstance == null) {
            sInstance = new XDeviceManager();
        }
        return sInstance;
    }

    /**
     * 设备标识: 使用 ANDROID_ID(无需权限), 取不到时返回 ""
     */
    public String getImei(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName can be null when the manifest leaves it out, so it is turned into an
            // empty string.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 查询某个应用是否安装及其版本号, 从不返回 null
     */
    @SuppressWarnings("deprecation")
    public static InstallAppInfo getInstallAppInfo(Context context, String packageName) {
        InstallAppInfo appInfo = new InstallAppInfo();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            appInfo.setInstall(true);
            // From API 28 the long version code is used, since the int field is deprecated there;
            // older releases only have the int field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                appInfo.setVersionCode(info.getLongVersionCode());
            } else {
                appInfo.setVersionCode(info.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found leaves install false and the version code unset.
            appInfo.setInstall(false);
        }
        return appInfo;
    }
}
