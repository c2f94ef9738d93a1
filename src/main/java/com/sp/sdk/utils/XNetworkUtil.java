/*
 * Classifies the active network connection as none, Wi-Fi or anything else, using the older
 * NetworkInfo API.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class XNetworkUtil {

    /**
     * 当前网络类型: -1 无网络, 1 Wi-Fi, 2 移动数据(及其他)
     */
    @SuppressWarnings("deprecation")
    public static int getAPNType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected yet also counts as none.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Any non-Wi-Fi type, such as Ethernet or Bluetooth, also gives 2.
        return 2;
    }
}
