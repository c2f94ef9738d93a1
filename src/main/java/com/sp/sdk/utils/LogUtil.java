/*
 * Wraps android.util.Log so info messages appear only while isDebug is set, while error messages
 * are always written.
 */
package com.sp.sdk.utils;

import android.util.Log;

/**
 * 日志: i 只在调试模式输出, e 总是输出
 */
public class LogUtil {

    public static boolean isDebug = false;

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
