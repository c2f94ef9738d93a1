/*
 * Prepares the process before the game runs. attachBaseContext installs MultiDex, then initializes
 * JLibrary and records whether that worked in Constant.JLibraryInit. onCreate then sets the
 * hidden-API warning flag through reflection and initializes MainSDK with an SPChannelAPI, not in
 * test mode.
 */
package com.sp.sdk.core;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.bun.miitmdid.core.JLibrary;
import com.sp.channel.SPChannelAPI;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.LogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class GameApplication extends Application {

    /**
     * 关掉Android P的弹窗
     */
    private void closeAndroidPDialog() {
        // Each reflective block is wrapped on its own, so a missing class, member or access
        // failure only prints a stack trace and does not stop startup.
        try {
            Class clazz = Class.forName("android.content.pm.PackageParser$Package");
            Constructor constructor = clazz.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The flag is set on the instance returned by currentActivityThread. Marking
            // mHiddenApiWarningShown true makes the platform treat the hidden-API warning dialog
            // as already shown.
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install must run here, before classes from secondary dex files are loaded. That
        // is why it is in attachBaseContext rather than onCreate.
        super.attachBaseContext(base);

        // 解决65535问题
        MultiDex.install(this);

        // If JLibrary fails to initialize, the Exception is caught and recorded as false, so
        // startup continues and later code can check Constant.JLibraryInit.
        try {
            JLibrary.InitEntry(base);
            Constant.JLibraryInit = true;
        } catch (Exception e) {
            e.printStackTrace();
            Constant.JLibraryInit = false;
        }

        LogUtil.i(Constant.TAG, "JLibrary Init: " + Constant.JLibraryInit);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        closeAndroidPDialog();

        // With isTestMode false, review mode can only come from the is_review key of
        // game_config.properties.
        MainSDK.init(getApplicationContext(), new SPChannelAPI(), false);
    }
}
