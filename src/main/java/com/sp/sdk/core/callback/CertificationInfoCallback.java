package com.sp.sdk.core.callback;

/**
 * 实名信息: type 9 未实名或出错, 10 未成年, 11 已成年
 */
public interface CertificationInfoCallback {
    void onResult(int type, int age, String msg);
}
