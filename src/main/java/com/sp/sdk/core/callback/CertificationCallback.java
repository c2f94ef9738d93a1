package com.sp.sdk.core.callback;

/**
 * 实名认证结果: code 1 认证成功, 404 关闭未认证
 */
public interface CertificationCallback {
    void onResult(int code, String desc);
}
