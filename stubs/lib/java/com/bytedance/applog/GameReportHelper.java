/*
 * Stand-in for the bytedance game event reporter: it only logs the events it is given.
 */
package com.bytedance.applog;

import android.util.Log;

public class GameReportHelper {
    private static final String TAG = "GameReportHelper";

    public static void onEventRegister(String method, boolean isSuccess) {
        Log.i(TAG, "register: method=" + method + ", success=" + isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNum,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Log.i(TAG, "purchase: type=" + contentType + ", name=" + contentName + ", id=" + contentId
                + ", num=" + contentNum + ", channel=" + paymentChannel + ", currency=" + currency
                + ", success=" + isSuccess + ", amount=" + currencyAmount);
    }
}
