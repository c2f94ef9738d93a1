/*
 * Passes a click on only if a full second of elapsed realtime has gone by since the last accepted
 * one; clicks at 5000, 5600 and 6000 ms pass, drop, pass.
 */
package com.sp.sdk.logic;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击：一秒内的重复点击被丢弃
 */
public abstract class NoDuplicateClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    // 初值保证第一次点击总能通过
    private long mLastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < MIN_CLICK_DELAY_TIME) {
            return;
        }
        mLastClickTime = now;
        onNoDuplicateClick(v);
    }

    public abstract void onNoDuplicateClick(View v);
}
