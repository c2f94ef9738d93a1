/*
 * MainController.login uses it with LoginResult and treats failure code 8 specially.
 */
package com.sp.sdk.core.callback;

/**
 * SP 登录结果
 */
public interface SPCallback<T> {
    void onSuccess(int code, T data);

    void onFailure(int code);
}
