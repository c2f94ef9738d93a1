/*
 * Declares what a channel integration must provide: forwarding of every Activity lifecycle and
 * result event, plus login, logout, pay, exit, real-name lookup and game data. Results come back
 * through the callback types, whose codes are described on them, e.g. ExitListener gives 1 for
 * exit and 404 for cancel.
 */
package com.sp.sdk.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;

/**
 * 渠道接口
 */
public interface IChannelAPI {
    /**
     * Receives the ConfigParams and reports readiness through InitCallback, where code 1 means
     * success.
     */
    void onCreate(Activity activity, Bundle savedInstanceState, ConfigParams configParams, InitCallback initCallback);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onBackPressed(Activity activity);

    void pay(String price, String extendInfo, String productId, String productName, PayCallback payCallback);

    void exit(ExitListener exitListener);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void setLogoutListener(LogoutCallback logoutCallback);

    void getCertificationInfo(CertificationInfoCallback callback);

    void login(LoginCallback loginCallback);

    void logout();

    void setGameData(GameData data);
}
