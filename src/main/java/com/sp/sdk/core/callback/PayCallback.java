package com.sp.sdk.core.callback;

import com.sp.sdk.entity.PayOrder;

/**
 * 支付结果: status 7 获取支付信息成功, 404 失败
 */
public interface PayCallback {
    void onResult(PayOrder payOrder);
}
