/*
 * Collects form fields in insertion order for OkHttp.post; putting a key again replaces its value,
 * and int values are stored as decimal text.
 */
package com.sp.sdk.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表单请求参数
 */
public class OkHttpParams {

    private final Map<String, String> mParams = new LinkedHashMap<>();

    public void put(String key, String value) {
        mParams.put(key, value);
    }

    public void put(String key, int value) {
        mParams.put(key, String.valueOf(value));
    }

    Map<String, String> getParams() {
        return mParams;
    }
}
