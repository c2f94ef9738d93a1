/*
 * Implements a draggable floating button in its own WindowManager window; it is dragged with the
 * finger, snaps to the nearer screen edge, and half-hides itself by animation when idle. The
 * constructor fills the caller's layout params from the saved position, inflates the button and
 * starts the hide timer. While the user drags, onTouchEvent moves the window and shows a shaded
 * full-screen hint; on release the button either snaps, or offers a hide dialog if it was dropped
 * in the bottom-middle zone, or counts as a tap. The Timer thread posts HIDE and the snap posts
 * MOVE_SLOWLY frames, both to a main-looper handler, which is the only place that animates. The
 * touch code, the timer and the handler share x, xStart, distance, frame, isTouch and isCancel.
 * The snap target and side are saved to preferences and read back in the constructor.
 */
package com.sp.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.logic.NoDuplicateClickListener;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.PreferebceManager;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("RtlHardcoded")
public class FloatLayout extends FrameLayout {
    /**
     * Message codes handled by the handler below.
     */
    private static final int KEEP_TO_SIDE = 0;
    private static final int HIDE = 1;
    private static final int MOVE_SLOWLY = 2;
    private static final int HAVENEW = 3;
    /**
     * Delay in ms between snap frames, about 60 frames per second.
     */
    private static final int FREQUENCY = 16;

    private int statusBarHeight;//状态栏的高度
    private WindowManager windowManager;//windows管理器
    private WindowManager.LayoutParams windowManagerParams;//悬浮窗管理器参数
    private boolean isMove = false;//是否移动
    private Timer timer;
    private TimerTask timerTask;
    private boolean isHide;
    private boolean isRight = false;
    private Animation animleft;
    private Animation animreleft;
    private Animation animRight;
    private Animation animreRight;
    private boolean isTouch = false;//是否在触摸
    private Activity context;//activity 的context
    private float mX;//当触摸事件结束时 x 的值
    private float xStart;//滑动动画的起点
    private NoDuplicateClickListener mClickListener;
    private PopupWindow popupWindow;
    private boolean isDismissFloat = false;
    private int screenWidth;
    /**
     * Cleared when a snap starts and set again after its final frame. A tap made while it is false
     * reaches no listener.
     */
    private boolean canClick = true;
    /**
     * Scale factor for frameCount: 20 in landscape, 12 in portrait, and left at 0 for any other
     * orientation value.
     */
    private int step;
    private PreferebceManager mPreferenceManager = null;
    /**
     * Armed whenever a half-hide animation plays. The next touch event clears it and plays the
     * reverse animation for the current side.
     */
    private boolean isReAnim = false;
    private TextView mTextView = null;
    /**
     * When true, drags skip the hide-zone overlay and taps redraw the badge background.
     */
    private boolean isNew;
    private LinearLayout mHideFloatLayout = null;
    private FrameLayout mRootLayout = null;

    /**
     * Reads the status_bar_height dimension id from the internal R$dimen class by reflection. Any
     * failure is printed and leaves the result at -1.
     */
    public static int getStatusHeight(Context context) {

        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int resId = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    /**
     * Serves two modes. After a release (isUp), x already holds the edge target, so distance is
     * the remaining travel, frame is reset and the frame loop starts 16 ms later. While dragging,
     * the window is placed at raw position minus the in-view touch offset; for example, a raw x of
     * 300 with the touch 40 px into the view gives a window x of 260.
     */
    private void updateViewPosition() {
        if (isUp) {
            canClick = false;
            distance = xStart - x;
            frame = 0;
            windowManagerParams.y = (int) (y - mTouchY);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    handler.sendEmptyMessage(MOVE_SLOWLY);
                }
            }, FREQUENCY);
        } else {
            windowManagerParams.x = (int) (x - mTouchX);
            windowManagerParams.y = (int) (y - mTouchY);
            windowManager.updateViewLayout(this, windowManagerParams);//刷新显示
        }
    }

    private float x;
    private float y;
    private View floatView;

    private float mTouchX;//刚开始触摸时的x
    private float mTouchY;//刚开始触摸时的y

    /**
     * The params object is modified in place, and the caller then uses it to add this view.
     */
    public FloatLayout(Activity context, WindowManager.LayoutParams params,
                       WindowManager windowManager) {
        super(context);
        this.context = context;
        floatView = this;
        this.windowManager = windowManager;
        int layoutId = XResourceUtil.getLayoutId(context, "sp_float_window");
        contentView = LayoutInflater.from(context).inflate(layoutId, this);
        mainBtn = contentView.findViewById(XResourceUtil.getId(context, "ll_float_main_btn"));
        this.windowManagerParams = params;
        isMove = false;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            step = 20;
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            step = 12;
        }

        statusBarHeight = getStatusHeight(context);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        mPreferenceManager = new PreferebceManager(context);
        // The window is not focusable and not touch-modal, so touches outside the button go to the
        // windows beneath it.
        params.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;

        params.format = PixelFormat.RGBA_8888;

        params.flags = params.flags
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;

        params.gravity = Gravity.LEFT | Gravity.TOP;   //调整悬浮窗口至左上角
        // 以屏幕左上角为原点，设置x、y初始值，相对于gravity
        params.x = (int) mPreferenceManager.getFloatX();
        params.y = (int) mPreferenceManager.getFloatY();

        // 设置悬浮框的宽度
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        animleft = AnimationUtils.loadAnimation(context, XResourceUtil.getAnimId(context, "sp_widget_half_left"));
        animreleft = AnimationUtils.loadAnimation(context, XResourceUtil.getAnimId(context, "sp_widget_re_half_left"));
        animRight = AnimationUtils.loadAnimation(context, XResourceUtil.getAnimId(context, "sp_widget_half_right"));
        animreRight = AnimationUtils.loadAnimation(context, XResourceUtil.getAnimId(context, "sp_widget_re_half_right"));
        // The saved side chooses which half-hide and reverse animations are used until the next
        // snap.
        isRight = mPreferenceManager.isDisplayRight();
        // Started here, so the button half-hides 20 ms after it is built.
        startTimerCount();
    }

    public void cancelTimerCount() {
        // isCancel is set first, so a task already running on the timer thread skips posting HIDE.
        // The null checks make repeated calls harmless.
        isCancel = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public View getView() {
        return mainBtn;
    }

    public boolean isHide() {
        return isHide;
    }

    private LinearLayout mainBtn;
    private View contentView;

    private float distance;
    private int frame;
    private int frameCount;
    private boolean isUp;
    private boolean isCancel;//定时是否取消

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event marks a touch in progress. Only ACTION_UP and ACTION_CANCEL clear it, and the
        // hide timer checks this flag.
        isTouch = true;
        isUp = false;
        // Reset on every event; only a release that ends a drag sets it again, just before the
        // snap.
        xStart = 0;
        // Raw values are screen coordinates, while getX and getY below are relative to the view;
        // the difference gives the window position.
        x = event.getRawX();
        y = event.getRawY();
        if (isReAnim) {
            isReAnim = false;
            mainBtn.startAnimation(isRight ? animreRight : animreleft);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records where inside the view the finger landed and stops the hide timer, so the
                // button stays visible while it is held.
                isMove = false;
                mTouchX = event.getX();
                mTouchY = event.getY();
                cancelTimerCount();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveDistanceX = Math.abs((int) (event.getX() - mTouchX));
                int moveDistanceY = Math.abs((int) (event.getY() - mTouchY));
                // A drag starts only after the finger moves more than 5 px on either axis from the
                // down point. Smaller movement stays a tap.
                if (moveDistanceX > 5 || moveDistanceY > 5) {
                    isMove = true;
                    if (isNew) {
                        setShowNewPoint();
                        updateViewPosition();
                    } else {
                        // Builds the hint overlay: a label centered 10 dp above the bottom, over a
                        // gradient that fades from translucent black at the bottom to transparent.
                        // Because of the null check, only the first move of a drag creates and
                        // shows the full-screen PopupWindow.
                        mTextView = new TextView(context);
                        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        mTextView.setLayoutParams(textParams);
                        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        mTextView.setTextColor(Color.WHITE);
                        mTextView.setText("拖到此处隐藏");
                        mHideFloatLayout = new LinearLayout(context);
                        FrameLayout.LayoutParams hideParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        hideParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
                        hideParams.bottomMargin = CommonUtil.getDip(context, 10);
                        mHideFloatLayout.setLayoutParams(hideParams);
                        mHideFloatLayout.setOrientation(LinearLayout.VERTICAL);
                        mHideFloatLayout.setGravity(Gravity.CENTER);


                        mHideFloatLayout.addView(mTextView);

                        mRootLayout = new FrameLayout(context);
                        int shadowColor = Color.parseColor("#A0000000");
                        GradientDrawable drawable = new GradientDrawable(
                                GradientDrawable.Orientation.BOTTOM_TOP,
                                new int[]{shadowColor, Color.TRANSPARENT});
                        mRootLayout.setBackgroundDrawable(drawable);
                        mRootLayout.addView(mHideFloatLayout);
                        if (popupWindow == null) {
                            popupWindow = new PopupWindow(mRootLayout,
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            popupWindow.setFocusable(true);
                            popupWindow.setTouchable(true);
                            popupWindow.showAtLocation(mRootLayout, Gravity.CENTER, 0, 0);// 设置layout在PopupWindow中显示的位置
                        }
                        Display display = context.getWindowManager().getDefaultDisplay();
                        int displayWidth = display.getWidth();
                        int displayHeight = display.getHeight();
                        // The hide zone is the bottom 100 px between width/2.8 and width/1.6. On a
                        // 1080x1920 display that is y >= 1820 and x between about 385 and 675.
                        if (y >= displayHeight - 100 && x >= displayWidth / 2.8 && x <= displayWidth / 1.6) {
                            isDismissFloat = true;
                        } else {
                            isDismissFloat = false;
                        }
                        updateViewPosition();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                isTouch = false;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                // Confirming removes the floating view through FloatManager. The other two buttons
                // only close the dialog. The snap below still runs either way.
                if (isDismissFloat) {
                    final MainDialog dialog = new MainDialog(context);
                    dialog.setCancelIsGone(true);
                    dialog.setTipText("是否隐藏悬浮窗(摇晃手机可再次打开)");
                    dialog.setCancelText("取消");
                    dialog.setOtherText("取消");
                    dialog.setConfimText("隐藏");
                    dialog.setOnCancelListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setOnOhterListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setOnConfirmListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            FloatManager.getInstance(context).removeView();
                        }
                    });
                    dialog.setCancelable(true);
                    dialog.show();

                }
                // Integer division happens before the value is widened to float, so a width of
                // 1081 gives 540.
                final float halfScreenWidth = screenWidth / 2;
                // Snap example in portrait with width 1080: a release at raw x 300 with a 40 px
                // offset gives xStart 260, target 0 and distance 260. frameCount is then
                // 2*12*260/1080 = 5. On the right side, raw 900 with a view width of 120 gives
                // xStart 860 and target 960, so distance is -100 and the button moves right.
                if (isMove) {
                    isUp = true;
                    mX = mTouchX;
                    isMove = false;
                    if (x <= halfScreenWidth) {
                        xStart = x - mTouchX;
                        x = 0;
                        isRight = false;
                    } else {
                        // The right edge animates from the window's current x to the width less
                        // the view width.
                        xStart = x - mTouchX;
                        x = screenWidth - floatView.getWidth();
                        isRight = true;
                    }
                    // The saved x is the edge target rather than the drop point, so the next
                    // construction starts at the edge.
                    mPreferenceManager.setFloatX(x);
                    mPreferenceManager.setFloatY(y - mTouchY);
                    mPreferenceManager.setDisplayRight(isRight);
                    updateViewPosition();
                } else {
                    // Not a drag, so it is a tap. The listener is called only when no snap is in
                    // progress, and the hide timer restarts.
                    if (isNew) {
                        setShowNewPoint();
                    }
                    if (mClickListener != null && canClick) {
                        mClickListener.onClick(this);

                    }
                    startTimerCount();
                }
                // Clears the offsets so the next event sequence starts from a fresh ACTION_DOWN.
                mTouchY = mTouchX = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture neither snaps nor clicks. It only removes the overlay and
                // restarts the hide timer.
                isTouch = false;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                startTimerCount();
                break;
            default:
                break;
        }

        // Every event is consumed, so the inflated children never receive touches.
        return true;
    }


    public void startTimerCount() {
        // Cancels any earlier timer so only one is pending. isCancel is reset afterwards because
        // cancelTimerCount has just set it.
        cancelTimerCount();
        isCancel = false;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {

                if (!isTouch && !isCancel)//没有触摸屏幕~~~就隐藏一半
                {
                    // The task runs on the Timer's own thread, so it only posts a message. The
                    // handler applies the animation on the main thread.
                    handler.sendEmptyMessage(HIDE);
                }
            }
        };
        // One-shot task after 20 ms, not repeating. It fires after creation and again after each
        // finished snap, tap or cancelled touch; each start cancels the timer before it.
        timer.schedule(timerTask, 20);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case KEEP_TO_SIDE:
                    break;
                case HIDE:
                    // isHide is never cleared in this class once it is set.
                    isHide = true;
                    if (isRight) {
                        isReAnim = true;
                        mainBtn.startAnimation(animRight);
                    } else {
                        isReAnim = true;
                        mainBtn.startAnimation(animleft);
                    }
                    break;
                case MOVE_SLOWLY:
                    // Runs one call after the final frame, before frameCount is recomputed. Then frame
                    // exceeds frameCount, so clicks re-enable and the hide timer restarts.
                    if (frame == frameCount + 1) {
                        canClick = true;
                    }
                    // The frame count grows with distance. With step 12, distance 540 and width 1080
                    // this gives 12 frames, about 192 ms.
                    frameCount = (int) (2 * step * Math.abs(distance) / screenWidth);
                    if (frame <= frameCount) {
                        // Linear interpolation from xStart, reaching xStart - distance, the edge
                        // target, at frame == frameCount.
                        windowManagerParams.x = (int) (xStart - (frame * distance / frameCount));
                        windowManager.updateViewLayout(floatView, windowManagerParams);//刷新显示
                        // With frameCount 5 this lays out frames 0 through 5, which is six
                        // updates. The seventh message ends the snap.
                        frame++;
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                handler.sendEmptyMessage(MOVE_SLOWLY);
                            }
                        }, FREQUENCY);
                    } else {
                        startTimerCount();
                    }
                    break;
                case HAVENEW:
                    // HAVENEW switches on the new-message badge state.
                    setLeftRightResource();
                    break;
                default:
                    break;
            }

        }

    };

    public void setNoDuplicateClickListener(NoDuplicateClickListener listener) {
        this.mClickListener = listener;
    }

    /**
     * Saves true under the isnew key and sets isNew, which changes both the drag and tap paths in
     * onTouchEvent.
     */
    public void setLeftRightResource() {
        XPreferenceUtil.setParam(context, "isnew", true);
        isNew = true;
        if (isHide) {
            if (isRight) {
                mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(context, "sp_little_flower"));
            } else {
                mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(context, "sp_little_flower"));
            }
        } else {
            mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(context, "sp_little_flower"));
        }
    }

    /**
     * Only resets the background. isNew and the saved flag stay as they are.
     */
    public void setHideNewPoint() {
        //普通的提示
        mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(context, "sp_little_flower"));
    }

    public void setAllHideNewPoint() {

        isNew = false;
        XPreferenceUtil.setParam(context, "isnew", false);
    }

    public void setShowNewPoint() {
        //有新消息的提示
        if (isRight) {
            mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(context, "sp_little_flower"));
        } else {
            mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(context, "sp_little_flower"));
        }
    }

    public void startReLeftAnimation() {
        // 自动回弹
        if (isRight) {
            mainBtn.startAnimation(animreRight);
        } else {
            mainBtn.startAnimation(animreleft);
        }
    }
}
