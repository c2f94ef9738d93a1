/*
 * Sends in-app tip broadcasts and starts a web page activity, passing title, URL, JavaScript
 * interface name, login-page mark, POST data or flag as intent extras. All three web launchers get
 * their intent from webIntent, which picks the activity class and adds the new-task flag when
 * needed, then each fills its own set of extras before starting the activity.
 */
package com.sp.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sp.sdk.activity.SPWebviewActivity;

/**
 * 通用工具：应用内提示广播、打开网页页面
 */
public class XCommUtil {
    /** 提示广播的 action 与消息 extra，MainController 收到后以 toast 显示 */
    public static final String ACTION_TIP = "com.sp.sdk.tip";
    public static final String EXTRA_MSG = "msg";

    /**
     * 发送仅本应用接收的提示广播
     */
    public static void sendBroadcast(Context context, String msg) {
        Intent intent = new Intent(ACTION_TIP);
        intent.putExtra(EXTRA_MSG, msg);
        // Limiting the intent to this app's package means receivers in other apps never get the
        // message.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 打开网页（无 JS 接口）
     */
    public static void startWebViewActivity(Context context, String title, String url, Class<?> activity) {
        // Only title and URL are set here; tag, login mark, POST data and flag stay absent from
        // the intent.
        Intent intent = webIntent(context, activity);
        intent.putExtra(SPWebviewActivity.EXTRA_TITLE, title);
        intent.putExtra(SPWebviewActivity.EXTRA_URL, url);
        context.startActivity(intent);
    }

    /**
     * 打开网页，tag 为 JS 接口名，isLoginPage 标记登录页
     */
    public static void startWebViewActivity(Context context, String title, String url, String tag,
                                            boolean isLoginPage, Class<?> activity) {
        Intent intent = webIntent(context, activity);
        intent.putExtra(SPWebviewActivity.EXTRA_TITLE, title);
        intent.putExtra(SPWebviewActivity.EXTRA_URL, url);
        intent.putExtra(SPWebviewActivity.EXTRA_TAG, tag);
        intent.putExtra(SPWebviewActivity.EXTRA_LOGIN_PAGE, isLoginPage);
        context.startActivity(intent);
    }

    /**
     * 打开网页，flag 为 1 时以 POST 方式提交 postData（JSON）中的 data 字段
     */
    public static void startWebViewActivity(Context context, String url, String postData, String tag,
                                            int flag, Class<?> activity) {
        // This variant sets no title extra; postData and flag are passed through unchanged.
        Intent intent = webIntent(context, activity);
        intent.putExtra(SPWebviewActivity.EXTRA_URL, url);
        intent.putExtra(SPWebviewActivity.EXTRA_POST_DATA, postData);
        intent.putExtra(SPWebviewActivity.EXTRA_TAG, tag);
        intent.putExtra(SPWebviewActivity.EXTRA_FLAG, flag);
        context.startActivity(intent);
    }

    private static Intent webIntent(Context context, Class<?> activity) {
        // A null class falls back to SPWebviewActivity, so callers can pass null to get the
        // default page.
        Intent intent = new Intent(context, activity == null ? SPWebviewActivity.class : activity);
        // Starting an activity from a context that is not an Activity, such as the application or
        // a service, needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
