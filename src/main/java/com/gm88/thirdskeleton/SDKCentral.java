/*
 * Holds the host's Activity and listener in static fields set by init, where a later call replaces
 * earlier values. makeCallBack posts each result to that Activity's UI thread and hands it to the
 * listener there.
 */
package com.gm88.thirdskeleton;

import android.app.Activity;

import com.gm88.gmcore.core.SDKCallBackListener;

/**
 * 插件与宿主的连接: 宿主调用 init, 插件通过 makeCallBack 把结果交还宿主
 */
public class SDKCentral {
    private static Activity mActivity;
    private static SDKCallBackListener mListener;

    public static void init(Activity activity, SDKCallBackListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public static Activity getActivity() {
        return mActivity;
    }

    public static void makeCallBack(final int code, final String msg) {
        // init must come first, since mActivity is dereferenced here.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onCallBack(code, msg);
                }
            }
        });
    }
}
