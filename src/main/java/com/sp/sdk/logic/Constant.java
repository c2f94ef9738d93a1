/*
 * Holds the log tag, the root address with the addresses derived from it, and the API method names
 * sent to the server. updataUrl must run after BASE_H5_URL is set and before any derived address
 * is read, because those fields stay null until then.
 */
package com.sp.sdk.logic;

import android.text.TextUtils;

import com.sp.sdk.core.MainSDK;

import java.util.Map;

/**
 * 常量: 日志标签、服务器地址和接口名
 */
public class Constant {
    public static final String TAG = "SPSDK";

    /** JLibrary(设备标识)是否初始化成功 **/
    public static boolean JLibraryInit = false;

    /** H5 与接口的根地址, 由 MasterAPI.initUrl 设定 **/
    public static String BASE_H5_URL = "";

    /**
     * Each of these is BASE_H5_URL plus a fixed path, e.g. a root R gives R + "/sdk/api"; if the
     * root changes they keep their old values until updataUrl runs again.
     */
    public static String BASE_URL;
    public static String LOGIN_H5;
    public static String GET_PASSWORD_PAGE;
    public static String USER_CENTER;
    public static String SCROLL_TEXT_URL;
    public static String IMG_CODE_URL;

    /**
     * Starts empty and nothing in this class assigns it; WEBSOCKET_URLDATA is a path to append to
     * a root.
     */
    public static String WEBSOCKET_URL = "";
    public static final String WEBSOCKET_URLDATA = "/ws/sdk";

    /* 接口名 */
    public static final String REGISTER = "user.register";
    public static final String LOGIN = "user.login";
    public static final String CHANGE_PASSWORD = "user.change_password";
    public static final String PHONE_LOGIN = "user.phone_login";
    public static final String GET_PASSWORD = "user.get_password";
    public static final String BINDING_PHONE = "user.binding_phone";
    public static final String REAL_NAME_AUTHENTICATION = "user.real_name";
    public static final String DEVICE_ACTIVE = "device.active";
    public static final String COMBINE_SDK_PAY = "combine.pay";
    public static final String ENTER_GAME = "game.enter";
    public static final String PAY_STATUS_QUERY = "pay.status";
    public static final String VALID_USER = "user.valid";
    public static final String COMBINE_SDK_LOGIN = "combine.login";
    public static final String ANTI_ADDICTION = "user.anti_addiction";
    public static final String SDK_PAY_SWITCH = "sdk.pay_switch";
    public static final String SDK_CONFIG = "sdk.config";
    public static final String SDK_FILTER_SWITCH = "sdk.filter_switch";
    public static final String PAY_SUBMIT = "pay.submit";

    /**
     * 由 BASE_H5_URL 推出各地址; plugin_config.properties 里非空的 SDK_BASE_URL 优先
     */
    public static void updataUrl() {
        Map<String, String> config = MainSDK.getSdkBaseConfig();
        // A non-empty SDK_BASE_URL overwrites BASE_H5_URL itself, so later reads of the root see
        // it too; a missing config or empty value keeps the current root.
        if (config != null && !TextUtils.isEmpty(config.get("SDK_BASE_URL"))) {
            BASE_H5_URL = config.get("SDK_BASE_URL");
        }
        // Plain concatenation, so a root ending in "/" yields a double slash.
        BASE_URL = BASE_H5_URL + "/sdk/api";
        LOGIN_H5 = BASE_H5_URL + "/h5/login";
        GET_PASSWORD_PAGE = BASE_H5_URL + "/h5/password";
        USER_CENTER = BASE_H5_URL + "/h5/user";
        SCROLL_TEXT_URL = BASE_H5_URL + "/sdk/notice";
        IMG_CODE_URL = BASE_H5_URL + "/sdk/captcha";
    }
}
