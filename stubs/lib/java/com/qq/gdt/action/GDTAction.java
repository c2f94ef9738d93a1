/*
 * Stand-in for the Tencent GDT user-action (ad) service: it only logs the actions it is given.
 */
package com.qq.gdt.action;

import android.util.Log;

public class GDTAction {
    private static final String TAG = "GDTAction";

    public static void logAction(String action) {
        Log.i(TAG, "logAction: " + action);
    }
}
