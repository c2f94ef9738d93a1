/*
 * Declares the calls a game makes into the SDK: login, logout, user validation, real-name display
 * and lookup, payment, exit, game data, and forwarding of Activity lifecycle events. Compared with
 * IChannelAPI it adds validUser and showCertification, and it takes different arguments for pay,
 * setGameData and onCreate.
 */
package com.sp.sdk.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.GameData;

/**
 * 游戏调用的 SDK 接口
 */
public interface IGameController {
    void exit(ExitListener exitListener);

    void login(LoginCallback callback);

    void logout();

    void validUser(String username, int autoLogin);

    void setLogoutListener(LogoutCallback logoutListener);

    void getCertificationInfo(CertificationInfoCallback callback);

    /**
     * The callback receives code 1 when certification succeeds and 404 when it is closed without
     * certifying.
     */
    void showCertification(CertificationCallback callback);

    /**
     * The total price is passed as text, together with the game's own order serial.
     */
    void pay(String productName, String productDesc, String totalPriceStr, String cpOrderSerial, PayCallback callback);

    void setGameData(GameData gameData, int channelOperation);

    void onCreate(Activity activity, Bundle savedInstanceState, int loginType, InitCallback initCallback);

    void onBackPressed(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onDestroy(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onStop(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
