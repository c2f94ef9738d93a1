/*
 * Singleton facade over MainController for the game's code. Each IGameController method forwards
 * its arguments unchanged to MainController.getInstance(), so this class keeps no state of its
 * own. Login, payment, certification and game-data calls go through it, and so do the game
 * activity's lifecycle callbacks and its activity and permission results. The one method with its
 * own logic is the getCertificationInfo overload: it wraps a two-argument callback in the
 * three-argument interface MainController expects.
 */
package com.sp.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.GetCertificationInfoCallback;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.master.IGameController;

public class SPGameController implements IGameController {
    /**
     * 内部静态类持有外部类的单例的引用实现单例
     */
    private static class UserGameSDKHolder {
        /**
         * The holder class is only initialized on the first getInstance call. Class initialization
         * runs once, so every caller gets this same instance without locking.
         */
        private final static SPGameController INSTANCE = new SPGameController();
    }

    /**
     * A private constructor means getInstance is the only way to obtain an instance.
     */
    private SPGameController () {}

    /**
     * 获取单例SPGameController
     * @return SPGameController
     */
    public static SPGameController getInstance() {
        return UserGameSDKHolder.INSTANCE;
    }

    @Override
    public void exit(ExitListener exitListener) {
        // The listener is passed through as is; MainController decides when and how it is called.
        MainController.getInstance().exit(exitListener);
    }

    @Override
    public void login(LoginCallback callback) {
        // The login result reaches the game only through this callback. Nothing is returned or
        // stored here.
        MainController.getInstance().login(callback);
    }

    @Override
    public void logout() {
        MainController.getInstance().logout();
    }

    @Override
    public void validUser(String username, int autoLogin) {
        MainController.getInstance().validUser(username,autoLogin);
    }

    @Override
    public void setLogoutListener(LogoutCallback logoutListener) {
        // The listener is registered on MainController, so it outlives this call, and a later call
        // may replace it.
        MainController.getInstance().setLogoutListener(logoutListener);
    }

    @Override
    public void getCertificationInfo(CertificationInfoCallback callback) {
        MainController.getInstance().getCertificationInfo(callback);
    }

    @Override
    public void showCertification(CertificationCallback callback) {
        MainController.getInstance().showCertification(callback);
    }

    @Override
    public void pay(String productName, String productDesc, String totalPriceStr, String cpOrderSerial, PayCallback callback) {
        // The price is passed as a String exactly as given. Any parsing or validation happens in
        // MainController.
        MainController.getInstance().pay(productName, productDesc, totalPriceStr, cpOrderSerial, callback);
    }

    @Override
    public void setGameData(GameData gameData, int channelOperation) {
        MainController.getInstance().setGameData(gameData, channelOperation);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState, int loginType, InitCallback initCallback) {
        // loginType and initCallback go straight to MainController together with the activity and
        // saved state. Initialization results arrive through initCallback.
        MainController.getInstance().onCreate(activity, savedInstanceState, loginType, initCallback);
    }

    @Override
    public void onBackPressed(Activity activity) {
        MainController.getInstance().onBackPressed(activity);
    }

    @Override
    public void onPause(Activity activity) {
        // Each lifecycle method from here on relays the matching Activity callback with the same
        // activity, so MainController sees the game activity's state changes.
        MainController.getInstance().onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        MainController.getInstance().onResume(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        MainController.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onDestroy(Activity activity) {
        MainController.getInstance().onDestroy(activity);
    }

    @Override
    public void onStart(Activity activity) {
        MainController.getInstance().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        MainController.getInstance().onRestart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        MainController.getInstance().onStop(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // Every request code is forwarded, not only ones this SDK started, so MainController must
        // pick out its own results.
        MainController.getInstance().onActivityResult(activity, requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String permissions[], int[] grantResults) {
        // The permissions and grantResults arrays are passed as the same references, not copies.
        MainController.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Overload that adapts to the shorter callback. The age is dropped, and only the first and
     * third values are passed on. A null callback is allowed: the request is still made and the
     * result is discarded.
     */
    public void getCertificationInfo(final GetCertificationInfoCallback callback) {
        MainController.getInstance().getCertificationInfo(new CertificationInfoCallback() {
            @Override
            public void onResult(int type, int age, String msg) {
                // The wrapper is created even for a null callback, so MainController always
                // receives a non-null callback.
                if (null != callback) {
                    callback.onResult(type, msg);
                }
            }
        });
    }
}
