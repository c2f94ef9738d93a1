/*
 * Stand-in for the bytedance AppLog analytics service: it only logs what it is asked.
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class AppLog {
    private static final String TAG = "AppLog";
    private static boolean sEnableLog;

    public static void setEnableLog(boolean enable) {
        sEnableLog = enable;
        Log.i(TAG, "setEnableLog: " + enable);
    }

    public static void init(Context context, InitConfig config) {
        Log.i(TAG, "init: " + config + " (log " + sEnableLog + ")");
    }

    public static void setUserUniqueID(String id) {
        Log.i(TAG, "setUserUniqueID: " + id);
    }
}
