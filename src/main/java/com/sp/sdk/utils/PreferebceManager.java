/*
 * Persists the floating button's x, y and docked edge in a private preferences file, and reads
 * each value with a fallback when nothing was saved yet.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 悬浮按钮的位置和停靠边
 */
public class PreferebceManager {

    private static final String PREF_NAME = "sp_sdk_float";
    private static final String KEY_FLOAT_X = "float_x";
    private static final String KEY_FLOAT_Y = "float_y";
    private static final String KEY_DISPLAY_RIGHT = "display_right";

    private final SharedPreferences mSp;
    /**
     * 未保存位置时的 y: 屏幕高度的 1/4, 避开顶部的公告栏
     */
    private final float mDefaultY;

    public PreferebceManager(Context context) {
        mSp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Computed once, from the screen height at construction; e.g. a 1920-pixel-tall screen
        // gives a default y of 480.
        mDefaultY = context.getResources().getDisplayMetrics().heightPixels / 4f;
    }

    public float getFloatX() {
        return mSp.getFloat(KEY_FLOAT_X, 0f);
    }

    public void setFloatX(float x) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following get returns the new value.
        mSp.edit().putFloat(KEY_FLOAT_X, x).apply();
    }

    public float getFloatY() {
        return mSp.getFloat(KEY_FLOAT_Y, mDefaultY);
    }

    public void setFloatY(float y) {
        mSp.edit().putFloat(KEY_FLOAT_Y, y).apply();
    }

    public boolean isDisplayRight() {
        // With nothing saved, the button therefore starts at x 0 with displayRight false.
        return mSp.getBoolean(KEY_DISPLAY_RIGHT, false);
    }

    public void setDisplayRight(boolean displayRight) {
        mSp.edit().putBoolean(KEY_DISPLAY_RIGHT, displayRight).apply();
    }
}
