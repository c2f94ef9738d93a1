/*
 * Checks one runtime permission and, if it is missing, asks the activity to request it, so the
 * caller learns the outcome later through the activity's permission result callback.
 */
package com.sp.sdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils {

    /**
     * 已授权返回 true; 否则发起申请(结果走 Activity.onRequestPermissionsResult)并返回 false
     */
    public static boolean cheackPermissionAndRequest(Activity activity, String permission, int requestCode) {
        // 6.0 以下安装时即授权
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // A false return only means a request was started; the caller must wait for the result
        // that carries the same requestCode.
        activity.requestPermissions(new String[]{permission}, requestCode);
        return false;
    }
}
