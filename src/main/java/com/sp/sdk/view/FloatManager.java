/*
 * Keeps one floating button on the current Activity's window, plus an accelerometer listener that
 * brings the button back after it is removed. getInstance binds the singleton to an Activity and
 * cleans up the old window's button and listener when the Activity changes. showFloat adds a
 * FloatLayout through the WindowManager and stops shake listening. removeView detaches the button
 * and starts listening, and onSensorChanged calls showFloat once a shake passes the threshold.
 * mFloatLayout being non-null means a button is attached, and mListening tracks whether this
 * object is registered with the SensorManager.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.NoDuplicateClickListener;
import com.sp.sdk.utils.XCommUtil;

/**
 * 悬浮按钮管理：显示、隐藏（摇晃手机再次显示）、清除
 */
public class FloatManager implements SensorEventListener {
    private static final String TAG = "FloatManager";
    /**
     * 任一轴加速度超过该值（m/s²，约 1.5 倍重力）视为摇晃
     */
    private static final float SHAKE_THRESHOLD = 15f;

    /**
     * One shared instance for all Activities; getInstance is synchronized so concurrent first
     * calls create only one.
     */
    private static FloatManager sInstance;

    /**
     * Window owner for the button and source of the SensorManager; replaced only when getInstance
     * gets a different non-null Activity.
     */
    private Activity mActivity;
    private WindowManager mWindowManager;
    /**
     * Set only after addView succeeds, so it means "a button is on screen"; showFloat and
     * detachFloat both check it first.
     */
    private FloatLayout mFloatLayout;
    private SensorManager mSensorManager;
    /**
     * Holds the result of registerListener, so stopShakeListening unregisters only after a
     * successful registration and startShakeListening never registers twice.
     */
    private boolean mListening;

    private FloatManager() {
    }

    /**
     * A null activity returns the instance still bound to its previous Activity. Example:
     * getInstance(A) and then getInstance(B) detaches A's button and stops listening before B is
     * stored, so the next showFloat adds to B's window.
     */
    public static synchronized FloatManager getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new FloatManager();
        }
        if (activity != null && activity != sInstance.mActivity) {
            // 换了 Activity：先清掉挂在旧窗口上的按钮和监听
            sInstance.clean();
            sInstance.mActivity = activity;
        }
        return sInstance;
    }

    /**
     * 在当前 Activity 的窗口上显示悬浮按钮
     */
    public void showFloat() {
        // Returning when a button already exists means repeated shakes while it is shown do not
        // stack extra buttons.
        if (mActivity == null || mActivity.isFinishing() || mFloatLayout != null) {
            return;
        }
        // Once the button is back, shaking is no longer needed. This also removes the listener
        // when showFloat is reached from onSensorChanged.
        stopShakeListening();
        mWindowManager = mActivity.getWindowManager();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.RGBA_8888);
        // With LEFT|TOP gravity, the x and y of params count from the window's top-left corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        FloatLayout floatLayout = new FloatLayout(mActivity, params, mWindowManager);
        floatLayout.setNoDuplicateClickListener(new NoDuplicateClickListener() {
            @Override
            public void onNoDuplicateClick(View v) {
                // 打开用户中心
                XCommUtil.startWebViewActivity(mActivity, "", Constant.USER_CENTER, "spsdk", false,
                        SPWebviewActivity.class);
            }
        });
        // mFloatLayout is assigned only after addView returns. A failed add therefore leaves the
        // manager in the "not shown" state, and cancelTimerCount is called on the layout that
        // never got attached.
        try {
            mWindowManager.addView(floatLayout, params);
            mFloatLayout = floatLayout;
        } catch (RuntimeException e) {
            floatLayout.cancelTimerCount();
            Log.e(TAG, "showFloat failed: " + e.getMessage());
        }
    }

    /**
     * 移除悬浮按钮，摇晃手机可再次显示
     */
    public void removeView() {
        // Listening starts only if a button was actually removed, so calling removeView when
        // nothing is shown does not turn on the accelerometer.
        if (detachFloat()) {
            startShakeListening();
        }
    }

    /**
     * 移除悬浮按钮并停止摇晃监听
     */
    public void clean() {
        detachFloat();
        stopShakeListening();
    }

    /**
     * Returns whether a button was attached. The field is cleared before removeView, so even if
     * removal throws (logged and swallowed) the manager treats the button as gone and a later
     * showFloat can add a new one.
     */
    private boolean detachFloat() {
        if (mFloatLayout == null) {
            return false;
        }
        FloatLayout floatLayout = mFloatLayout;
        mFloatLayout = null;
        floatLayout.cancelTimerCount();
        try {
            mWindowManager.removeView(floatLayout);
        } catch (RuntimeException e) {
            Log.e(TAG, "removeView failed: " + e.getMessage());
        }
        return true;
    }

    private void startShakeListening() {
        // Without an Activity there is no SensorManager to ask; the mListening check keeps one
        // registration at most.
        if (mListening || mActivity == null) {
            return;
        }
        mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // With no accelerometer, mListening stays false, so a removed button returns only through
        // a direct showFloat call.
        if (sensor == null) {
            Log.e(TAG, "no accelerometer, shake to show is off");
            return;
        }
        mListening = mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    private void stopShakeListening() {
        if (mListening) {
            mSensorManager.unregisterListener(this);
            mListening = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events from other sensor types are ignored; an event with a null sensor is still
        // checked.
        if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float[] values = event.values;
        // Checks at most three axes and guards against a shorter array. Example: values {2, 9.8,
        // 16} trips on the third axis because 16 > 15, while a phone at rest reads about 9.8 on
        // one axis and stays below the threshold.
        for (int i = 0; i < 3 && i < values.length; i++) {
            if (Math.abs(values[i]) > SHAKE_THRESHOLD) {
                showFloat();
                return;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // 精度变化不影响摇晃判断
    }
}
