package com.sp.sdk.core.callback;

/**
 * 退出结果: code 1 退出, 404 取消
 */
public interface ExitListener {
    void onExit(int code, String msg);
}
