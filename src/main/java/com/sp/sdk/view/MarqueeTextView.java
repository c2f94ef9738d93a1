/*
 * Scrolls single-line text by moving the view's own scroll offset, frame by frame. startScrollShow
 * resets the counters and posts the view as a Runnable. Each run call advances mCurrentX and
 * reposts itself every FRAME_DELAY ms. A circle starts at offset -viewWidth, with the text just
 * off the right edge, and ends when the offset reaches the text width, with the text gone off the
 * left. After mCircleTimes circles stopScroll resets the offset and notifies the listener.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字：文字从右侧进入、向左移出为一圈，滚动 circleTimes 圈后停止并回调 onScrollStatus(false)
 */
public class MarqueeTextView extends TextView implements Runnable {
    /**
     * 每帧间隔（毫秒）
     */
    private static final int FRAME_DELAY = 16;

    private int mCircleTimes = 1;
    private int mSpeed = 80;//每秒移动的像素
    /**
     * Circles finished since the last startScrollShow.
     */
    private int mCircleCount;
    private float mCurrentX;
    /**
     * Stays false until the first frame with a non-zero width sets the start offset.
     */
    private boolean mStarted;
    /**
     * True while idle; run returns at once, so frames already posted do nothing.
     */
    private boolean mStopped = true;
    private MarqueeScrollListener mListener;

    public MarqueeTextView(Context context) {
        super(context);
        setSingleLine(true);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }

    public void setMarqueeScrollListener(MarqueeScrollListener listener) {
        this.mListener = listener;
    }

    public void setCircleTimes(int circleTimes) {
        this.mCircleTimes = circleTimes;
    }

    /**
     * @param speed 每秒移动的像素
     */
    public void setSpeed(int speed) {
        this.mSpeed = speed;
    }

    /**
     * 从头开始滚动（run() 每帧推进一步）
     */
    public void startScrollShow() {
        mCircleCount = 0;
        mStarted = false;
        mStopped = false;
        post(this);
    }

    @Override
    public void run() {
        // Dropping any pending copy keeps at most one frame scheduled, so calling startScrollShow
        // during a scroll restarts it rather than doubling the speed.
        removeCallbacks(this);
        if (mStopped) {
            return;
        }
        int viewWidth = getWidth();
        // Before layout the width is 0 and the start offset cannot be known, so run retries on the
        // next frame.
        if (viewWidth == 0) {
            // 尚未布局，稍后再试
            postDelayed(this, FRAME_DELAY);
            return;
        }
        if (!mStarted) {
            mStarted = true;
            mCurrentX = -viewWidth;
        }
        float textWidth = getPaint().measureText(getText().toString());
        // Step per frame. At the default speed, 80 * 16 / 1000 = 1.28 px. A speed of 50 would give
        // 0.8 px, which the 1 px floor raises to 1.
        mCurrentX += Math.max(1f, mSpeed * FRAME_DELAY / 1000f);
        // Example: with a 300 px view and 500 px of text, the offset goes from -300 to 500. That
        // is 800 px, or 625 frames at 1.28 px, about 10 s per circle.
        if (mCurrentX >= textWidth) {
            // 一圈结束，从右侧重新进入
            mCircleCount++;
            // A circle count of 1 or less stops after the first circle.
            if (mCircleCount >= mCircleTimes) {
                stopScroll();
                return;
            }
            mCurrentX = -viewWidth;
        }
        scrollTo((int) mCurrentX, 0);
        postDelayed(this, FRAME_DELAY);
    }

    private void stopScroll() {
        mStopped = true;
        scrollTo(0, 0);
        if (mListener != null) {
            mListener.onScrollStatus(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes pending frames so run is not called on a view that is no longer attached.
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    public interface MarqueeScrollListener {
        void onScrollStatus(boolean status);
    }
}
