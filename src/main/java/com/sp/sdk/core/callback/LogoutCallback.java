/*
 * Callback with no arguments, handed to the channel through MainController.setLogoutListener.
 */
package com.sp.sdk.core.callback;

/**
 * 登出回调
 */
public interface LogoutCallback {
    void onResult();
}
