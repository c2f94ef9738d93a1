/*
 * Static entry point that hands the channel API to MainController and loads two asset property
 * files into maps exposed by getters. Those getters return null until init has run. init also
 * starts X5 core preloading, which reports back through an asynchronous callback. It then derives
 * review mode and the jrtt flag from the game config and sets up Bugly crash reporting from the
 * base config's bugly_id.
 */
package com.sp.sdk.core;

import android.content.Context;
import android.util.Log;

import com.sp.sdk.logic.Constant;
import com.sp.sdk.master.IChannelAPI;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XDevicesUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.util.Map;

public class MainSDK {

    /**Sdk 基础配置文件**/
    private static Map<String, String> mSdkBaseConfig;

    // 审核模式
    public static boolean isReview = false;

    /**获取sdk基础配置文件信息
     **/
    public static Map<String, String> getSdkBaseConfig() {
        // Null until init has loaded plugin_config.properties.
        return mSdkBaseConfig;
    }

    /** 用户游戏配置 **/
    private static Map<String, String> mGameConfig;

    /**
     * Null until init has loaded game_config.properties.
     */
    public static Map<String, String> getGameConfig() {
        return mGameConfig;
    }

    // jrtt 渠道类型
    private static int jrttStatus;

    /**
     * Returns 1 once init has seen a channel id containing "jrtt", otherwise 0, the default for a
     * static int. Nothing here sets it back to 0.
     */
    public static int getJrttType() {
        return jrttStatus;
    }

    public static void init(Context context, IChannelAPI channelAPI, boolean isTestMode) {
        MainController mainController = MainController.getInstance();
        // The channel API is set first, so MainController has it even if a config file is missing
        // and init throws below.
        mainController.setChannelAPI(channelAPI);

        /* 预加载X5内核  */
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isOk) {
                // Only logs the X5 result. Init does not wait for it, and the SDK does not depend
                // on it here.
                Log.d(Constant.TAG, " x5内核加载是否成功 " + isOk);
            }

            @Override
            public void onCoreInitFinished() {

            }
        });

        // 读取sdk基础配置文件
        mSdkBaseConfig = CommonUtil.getAssetPropConfig(context, "plugin_config.properties");
        // A missing file stops init here, so review mode, the jrtt flag and Bugly are left unset.
        if(mSdkBaseConfig == null) {
            throw new RuntimeException(String.format("文件'%s'未找到,请添加该文件至Assets目录下", "plugin_config.properties"));
        }

        // 读取游戏Assets 游戏基础配置文件
        mGameConfig = CommonUtil.getAssetPropConfig(context, "game_config.properties");
        if(mGameConfig == null) {
            throw new RuntimeException(String.format("文件'%s'未找到,请添加该文件至Assets目录下", "game_config.properties"));
        }

        // game_config.properties must contain sp_channel, because channelId is dereferenced by
        // contains() below.
        String channelId = mGameConfig.get("sp_channel");

        // 渠道审核
        if(isTestMode) {
            // Test mode forces review on. Otherwise only the exact string "1" turns it on; for
            // example "true" does not. Nothing here sets isReview back to false.
            isReview = isTestMode;
        } else {
            if("1".equals(mGameConfig.get("is_review"))) {
                isReview = true;
            }
        }

        // This is a substring match, so an id such as "jrtt_ad" also sets the flag to 1.
        if(channelId.contains("jrtt")) {
            jrttStatus = 1;
        }

        // Bugly 初始化
        initBugly(context, mSdkBaseConfig.get("bugly_id"));
    }

    private static void initBugly(Context context, String appKey) {

        String packageName = context.getPackageName();
        // The process name decides uploading below. Only the main process, whose name equals the
        // package, uploads crashes, or any process when the name cannot be found. A process such
        // as "pkg:remote" gets false.
        String processName = XDevicesUtil.getAppProcessName(context);

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppPackageName(packageName);
        strategy.setAppVersion(XDeviceManager.getVersionName(context));

        // 设置上报进程
        strategy.setUploadProcess(processName == null || processName.equals(packageName));

        // 初始化Bugly
        CrashReport.initCrashReport(context, appKey, false, strategy);
    }

}
