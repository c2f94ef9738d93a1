/*
 * Parses the JSON text from a native page into the subclass's type argument, found with
 * OKHttpCallback.typeArgument on the concrete class, and posts onResult(null, data) to the main
 * thread. The method argument is therefore always null on this path. Text Gson cannot parse, or
 * that parses to null, is only logged and never delivered.
 */
package com.sp.sdk.logic;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sp.sdk.core.callback.NativeCallback;
import com.sp.sdk.http.OKHttpCallback;


/**
 * 原生页面回调：把接口返回的文本按泛型 T 解析后在主线程回调 onResult(method, data)。
 * 返回内容无法解析时只打印日志，不回调。
 */
public abstract class DefNativeCallback<T> implements NativeCallback {

    private static final String TAG = "DefNativeCallback";
    private static final Gson GSON = new Gson();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public abstract void onResult(String method, T data);

    @Override
    public void onResult(String resultStr) {
        final T data;
        try {
            data = GSON.fromJson(resultStr, OKHttpCallback.typeArgument(getClass()));
        } catch (JsonParseException e) {
            Log.e(TAG, "parse result failed: " + resultStr, e);
            return;
        }
        if (data == null) {
            Log.e(TAG, "empty result");
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onResult(null, data);
            }
        });
    }
}
