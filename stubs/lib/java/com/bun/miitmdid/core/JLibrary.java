/*
 * Stand-in for the MSA device-identifier (OAID) library: it only logs that it was set up.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

public class JLibrary {
    private static final String TAG = "JLibrary";

    public static void InitEntry(Context context) {
        Log.i(TAG, "InitEntry: " + (context == null ? "null" : context.getPackageName()));
    }
}
