/*
 * Single-method callback; the response string is delivered as is, without parsing.
 */
package com.sp.sdk.core.callback;

/**
 * 原生页面接收接口返回的原始文本
 */
public interface NativeCallback {
    void onResult(String resultStr);
}
