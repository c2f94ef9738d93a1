package com.sp.sdk.core.callback;

/**
 * 实名信息(简化): type 同 CertificationInfoCallback
 */
public interface GetCertificationInfoCallback {
    void onResult(int type, String msg);
}
